/*
 * UI-thread cleanup posted by PreTestlet. Type 0 runs after each capture round: it shuts down the
 * shared BaseTestlet state if present and hides the review buttons and view. Any other type runs
 * once at the end: it releases the shared state, hides the view and calls runOnAll on the
 * PreviewManager singleton when one exists.
 */
package app.test.view;

import app.camera.PreviewManager;

import camera.testlet.BaseTestlet;
import camera.testlet.JpegCaptureTestlet;

public final class TestletFinishTask implements Runnable {

    public final PreTestlet testlet;
    public final int type;

    public TestletFinishTask(PreTestlet preTestlet, int type) {
        this.type = type;
        this.testlet = preTestlet;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                if (BaseTestlet.sharedState != null) {
                    BaseTestlet.sharedState.shutdown();
                }
                this.testlet.imageSaver.hideButtons();
                this.testlet.imageSaver.hideView();
                return;
            default:
                JpegCaptureTestlet jpegCaptureTestlet = this.testlet;
                if (BaseTestlet.sharedState != null) {
                    BaseTestlet.sharedState.release();
                }
                jpegCaptureTestlet.imageSaver.hideView();
                PreviewManager previewManager = PreviewManager.instance;
                if (previewManager != null) {
                    previewManager.runOnAll();
                    return;
                }
                return;
        }
    }
}
