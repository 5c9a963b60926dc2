/*
 * Attaches an x_2 to each activity before it is created, and counts activities down on the shared
 * owner. A stop that drops the started count to 0 dispatches ON_STOP while d is set. A pause that
 * drops the resumed count to 0 schedules h.
 */
package androidx.lifecycle;

import android.app.Activity;
import android.os.Bundle;

public final class y_2 extends EmptyActivityLifecycleCallbacks {

    final z_2 this$0;

    public y_2(z_2 owner) {
        this.this$0 = owner;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        android.app.Application.ActivityLifecycleCallbacks callbacks =
        	new x_2(this);
        activity.registerActivityLifecycleCallbacks(callbacks);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        z_2 owner = this.this$0;
        owner.b = owner.b - 1;
        owner = this.this$0;
        if (owner.b == 0 && owner.d) {
            owner.g.handleLifecycleEvent(k_2.ON_STOP);
            // Marks start as due, so the next 0-to-1 start in x_2 dispatches ON_START again.
            owner.e = true;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        z_2 owner = this.this$0;
        owner.c = owner.c - 1;
        if (owner.c == 0) {
            // The 700 ms delay lets a resume that arrives first cancel h in z_2.a, so h never
            // runs.
            owner.f.postDelayed(owner.h, 700L);
        }
    }
}
