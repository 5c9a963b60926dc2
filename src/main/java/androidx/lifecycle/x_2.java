/*
 * Counts each activity's post-start on the shared owner; the 0-to-1 step dispatches ON_START while
 * e is set, which holds at first and again after ON_STOP. Post-resume goes to the owner's a.
 */
package androidx.lifecycle;

import android.app.Activity;

public final class x_2 extends EmptyActivityLifecycleCallbacks {

    final y_2 this$1;

    public x_2(y_2 callbacks) {
        this.this$1 = callbacks;
    }

    @Override
    public void onActivityPostStarted(Activity activity) {
        z_2 owner = this$1.this$0;
        owner.b = owner.b + 1;
        z_2 owner2 = this$1.this$0;
        if (owner2.b == 1 && owner2.e) {
            owner2.g.handleLifecycleEvent(k_2.ON_START);
            owner2.e = false;
        }
    }

    @Override
    public void onActivityPostResumed(Activity activity) {
        this$1.this$0.a();
    }
}
