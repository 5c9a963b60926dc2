/*
 * UI-thread cleanup posted by DualPreTestlet, with the action chosen by type. Type 0 ends the
 * whole run: it releases the shared BaseTestlet state if present, hides the image view and calls
 * runOnAll on the PreviewManager singleton when one exists. Any other type only hides the review
 * buttons and the view between capture rounds.
 */
package app.test.view;

import app.camera.PreviewManager;

import camera.testlet.BaseTestlet;
import camera.testlet.JpegCaptureTestlet;

public final class CleanupTask implements Runnable {

    public final DualPreTestlet testlet;
    public final int type;

    public CleanupTask(DualPreTestlet dualPreTestlet, int type) {
        this.type = type;
        this.testlet = dualPreTestlet;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                if (BaseTestlet.sharedState != null) {
                    BaseTestlet.sharedState.release();
                }
                this.testlet.imageSaver.hideView();
                PreviewManager previewManager = PreviewManager.instance;
                if (previewManager != null) {
                    previewManager.runOnAll();
                    return;
                }
                return;
            default:
                JpegCaptureTestlet jpegCaptureTestlet = this.testlet;
                jpegCaptureTestlet.imageSaver.hideButtons();
                jpegCaptureTestlet.imageSaver.hideView();
                return;
        }
    }
}
