/*
 * Runs one UI step on a ChooseCalTypeMenu, chosen by mode: 0 hides the chooser panel, 1 enables
 * its controls, and any other value shows a long toast.
 */
package app.fentato;

import com.sec.android.app.camera.R;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public final class MenuActionTask implements Runnable {
    public final ChooseCalTypeMenu owner;
    public final int mode;

    public MenuActionTask(ChooseCalTypeMenu calTypeMenu, int i) {
        mode = i;
        owner = calTypeMenu;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ((View) owner.panel.view).setVisibility(View.INVISIBLE);
                return;
            case 1:
                owner.panel.enableControls();
                return;
            default:
                Context context = owner.cameraContext.getContext();
                // For example, a result of 4 shows the success text, while -4 (set on failure or
                // left from the start) shows global_fail.
                boolean succeeded = owner.result > 0;
                int messageId = R.string.global_fail;
                if (succeeded) {
                    messageId = R.string.success;
                }
                Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
                return;
        }
    }
}
