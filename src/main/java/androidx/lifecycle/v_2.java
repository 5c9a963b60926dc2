/*
 * Dispatches to registered observers on the main thread only; e marks a dispatch in progress and f
 * asks it to start over. A call to b made during a dispatch only sets f, and the running loop then
 * drops its pass and repeats from the first observer.
 */
package androidx.lifecycle;

import android.os.Looper;

import androidx.fragment.app.L_2;

import java.util.Map;

public class v_2 {

    public static final Object g = new Object();
    public boolean e;
    public boolean f;
    public final l.f_2 b = new l.f_2();
    public volatile Object c = g;
    public Object a;
    public volatile Object d = g;

    public static void a(String methodName) {
        ((k.a_2) k.a_2.y().b).getClass();
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Cannot invoke " + methodName + " on a background thread");
        }
    }

    public final void b(L_2 initiator) {
        a("setValue");
        if (e == false) {
            e = true;
            do {
                f = false;
                // Iterator registered with the map so that it tolerates additions during dispatch.
                l.f_2 observers = b;
                l.d_2 iterator = new l.d_2(observers);
                observers.d.put(iterator, Boolean.FALSE);
                while (iterator.hasNext()) {
                    ((u_2) ((Map.Entry) iterator.next()).getValue()).getClass();
                    // A nested call set f, so this pass stops and the outer do-while restarts it.
                    if (f) {
                    break;
                }
            }
            } while (f);
            e = false;
        } else {
            f = true;
        }
    }
}
