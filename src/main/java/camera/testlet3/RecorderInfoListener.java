/*
 * Receives MediaRecorder info events for a testlet chosen by kind. Kind 0 only logs them for a
 * FactoryCameraTestlet. Any other kind also ends a waiting PreviewAtCommandTestlet's recording
 * when code 800 arrives.
 */
package camera.testlet3;

import android.media.MediaRecorder;
import android.util.Log;

import camera.testlet.BaseTestlet;
import camera.testlet.FactoryCameraTestlet;
import camera.testlet.PreviewAtCommandTestlet;

public final class RecorderInfoListener implements MediaRecorder.OnInfoListener {
    public final int kind;
    public final BaseTestlet owner;

    @Override
    public final void onInfo(MediaRecorder mediaRecorder, int i, int i2) {
        switch (this.kind) {
            case 0:
                Log.d(((FactoryCameraTestlet) this.owner).tag, "onInfo :" + i);
                return;
            default:
                PreviewAtCommandTestlet previewAtCommandTestlet = (PreviewAtCommandTestlet) this.owner;
                Log.d(previewAtCommandTestlet.tag, "onInfo " + i);
                // 800: maximum recording duration reached
                if (i == 800 && previewAtCommandTestlet.waiting) {
                    // The output path is stored in extraArg before the recorder is reset and the
                    // waiting test is resumed, so it is in place when the test continues.
                    previewAtCommandTestlet.extraArg = previewAtCommandTestlet.cameraContext.videoRecorder.outputPath;
                    mediaRecorder.reset();
                    previewAtCommandTestlet.resumeTest();
                    return;
                }
                return;
        }
    }

    public RecorderInfoListener(BaseTestlet baseTestlet, int i) {
        this.kind = i;
        this.owner = baseTestlet;
    }
}
