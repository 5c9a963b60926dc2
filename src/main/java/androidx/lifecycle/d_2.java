/*
 * Declares an interface extending p whose single method a receives a q_2 owner.
 */
package androidx.lifecycle;

public interface d_2 extends p {
    public void a(q_2 owner);
}
