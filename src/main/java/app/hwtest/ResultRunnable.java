/*
 * Runs on the UI thread for VisionSubTestlet. That class posts action 0 from clearCaptureState, 1
 * from setCaptureListener and 2 from refreshPreview, so 2 is the only value it sends to the
 * default branch.
 */
package app.hwtest;

import app.camera.PreviewManager;
import camera.testlet.BaseTestlet;

import android.view.View;

/**
 * Runs a UI step for VisionSubTestlet. 0 and 1 both hide the shared capture button and the
 * view. Any other action also restarts the preview and shows errorView.
 */
public final class ResultRunnable implements Runnable {
    public final int action;
    public final VisionSubTestlet owner;

    public ResultRunnable(VisionSubTestlet owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        BaseTestlet target = this.owner;
        switch (action) {
            case 0:
                if (BaseTestlet.sharedState != null) {
                    // getClass only throws NullPointerException when owner is null.
                    target.getClass();
                    BaseTestlet.sharedState.hide();
                }
                target.hideView();
                return;
            case 1:
                if (BaseTestlet.sharedState != null) {
                    target.getClass();
                    BaseTestlet.sharedState.hide();
                }
                target.hideView();
                return;
            default:
                // Unlike actions 0 and 1, this branch does not call hideView.
                target.getClass();
                if (BaseTestlet.sharedState != null) {
                    BaseTestlet.sharedState.hide();
                }

                PreviewManager previewManager = PreviewManager.instance;
                if (previewManager != null) {
                    // Previews are resumed only when the PreviewManager singleton exists.
                    previewManager.resumeAll();
                }
                View errorView = target.errorView;
                if (errorView != null) {
                    errorView.setVisibility(0);
                }
        }
    }
}
