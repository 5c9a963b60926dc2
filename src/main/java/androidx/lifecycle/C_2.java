/*
 * Keeps one shared instance, b, whose b method passes its argument to p1.c.e and returns a new G_2
 * each call.
 */
package androidx.lifecycle;

public final class C_2 extends p1.d_2 implements o1.k_2 {
    public static final C_2 b = new C_2(1);
    public C_2(int i) {
        super(i);
    }
    @Override
    public final Object b(Object obj) {
        p1.c.e((Z.b_2) obj, "$this$initializer");
        return  new G_2();
    }
}
