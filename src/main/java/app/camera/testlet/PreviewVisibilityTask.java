/*
 * Shows, hides or restarts the file-path view of a SensorCaptureTestlet, chosen by an action code:
 * 0 shows it, 1 restarts the shared state and resumes previews, and any other code hides it.
 */
package app.camera.testlet;

import app.camera.PreviewManager;

import dispatch.CallbackDispatcher;

import camera.testlet.BaseTestlet;

import app.fentato.SensorCaptureTestlet;

import android.view.View;
import android.widget.ImageButton;

public final class PreviewVisibilityTask implements Runnable {

    public final int action;
    public final SensorCaptureTestlet target;

    public PreviewVisibilityTask(SensorCaptureTestlet target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                CallbackDispatcher sharedState = BaseTestlet.sharedState;
                // Disables the shared primary button before clearing the shared state; skipped
                // when no shared state exists.
                if (sharedState != null) {
                    ((ImageButton) sharedState.primaryView).setEnabled(false);
                    BaseTestlet.sharedState.clear();
                }

                SensorCaptureTestlet v = target;
                // The visibility check keeps the view from being added twice, which Android
                // rejects for a view that already has a parent.
                if (((View) v.filePath).getVisibility() != View.VISIBLE) {
                    ((View) v.filePath).setVisibility(View.VISIBLE);
                    v.container.addView((View) v.filePath);
                }
                break;

            case 1:
                sharedState = BaseTestlet.sharedState;
                if (sharedState != null) {
                    // Prepare, start and attach run in that order. Previews are then resumed
                    // whenever a PreviewManager instance exists, even if the shared state is
                    // missing.
                    sharedState.prepare();
                    BaseTestlet.sharedState.start();
                    BaseTestlet.sharedState.attach(target);
                }

                PreviewManager previewManager = PreviewManager.instance;
                if (previewManager != null) {
                    previewManager.resumeAll();
                }
                break;

            default:
                SensorCaptureTestlet v2 = target;
                // Mirrors action 0: only a view not already invisible is hidden and removed.
                if (((View) v2.filePath).getVisibility() != View.INVISIBLE) {
                    ((View) v2.filePath).setVisibility(View.INVISIBLE);
                    v2.container.removeView((View) v2.filePath);
                }
                break;
        }
    }
}
