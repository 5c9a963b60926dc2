/*
 * Process-wide lifecycle owner i, driven by y_2 and x_2: c counts resumed activities and b counts
 * started ones. d and e mark ON_RESUME and ON_START as due on the next first activity.
 */
package androidx.lifecycle;

import android.os.Handler;

import tasks.CancelRunnable;

public final class z_2 implements LifecycleOwner {

    public final static z_2 i = new z_2();
    public final CancelRunnable h;
    public boolean d;
    public Handler f;
    public final LifecycleRegistry g;
    public int c;
    public int b;
    public boolean e;

    public z_2() {
        h = new CancelRunnable(5, this);
        c = 0;
        d = true;
        b = 0;
        e = true;
        g = new LifecycleRegistry(this);
    }

    @Override
    public final LifecycleRegistry getLifecycle() {
        return g;
    }

    public final void a() {
        c = c + 1;
        // On the first resume, either dispatch ON_RESUME or, if it was already dispatched, cancel
        // the h that a pause posted.
        if (c == 1) {
            if (d) {
                g.handleLifecycleEvent(k_2.ON_RESUME);
                d = false;
            } else {
                f.removeCallbacks(h);
            }
        }
    }
}
