/*
 * Takes one photo through a capture testlet chosen by the camera session state: DNG capture for
 * session ordinals 4, 5, 9 and 10, JPEG capture otherwise. The mode then sets abort, focus mode
 * and focus failure tolerance on that capture. The capture result is mapped to 2 or -2.
 */
package camera.testlet3;

import android.content.Intent;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.camera.service.StoragePaths;
import camera.testlet.BaseTestlet;
import camera.testlet.DngCaptureAtCommandTestlet;
import camera.testlet.JpegCaptureAtCommandTestlet;
import app.listener.TestletListener;

public final class TakePhotoTestlet extends BaseTestlet {
    public JpegCaptureAtCommandTestlet capture;
    public int mode;
    /**
     * Every constructor sets it to true, so files are named under the image directory unless a
     * caller clears it before execution.
     */
    public boolean useDefaultCapture;

    /**
     * Keeps the tag set by the byte constructor, unlike the no-mode constructor, which replaces
     * it.
     */
    public TakePhotoTestlet(CameraController controller, ViewGroup vg, TestletListener listener, Intent statusIntent, int mode) {
        this(controller, vg, listener, statusIntent, (byte) 0);
        this.mode = mode;
    }

    public TakePhotoTestlet(CameraController controller, ViewGroup vg, TestletListener listener, Intent statusIntent) {
        this(controller, vg, listener, statusIntent, (byte) 0);
        this.mode = 0;
        this.tag = "FACAM/Ncamtest0100Testlet";
    }

    /**
     * The byte argument is ignored; it only gives the shared constructor a signature of its own.
     */
    public TakePhotoTestlet(CameraController controller, ViewGroup vg, TestletListener listener, Intent statusIntent, byte b) {
        super(controller, vg, listener, statusIntent);
        this.useDefaultCapture = true;
        this.tag = "GARLEVEL/NcamtestTakePhotoTestlet";
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        int ordinal = this.cameraContext.sessionChecker.ordinal();
        if (ordinal != 4 && ordinal != 5 && ordinal != 9 && ordinal != 10) {
            this.capture = new JpegCaptureAtCommandTestlet(this.cameraContext, this.container, this.listener, this.statusIntent, 1);
        } else {
            this.capture = new DngCaptureAtCommandTestlet(this.cameraContext, this.container, this.listener, this.statusIntent);
        }
        if (!useDefaultCapture) {
            capture.saveFiles = false;
        } else {
            capture.setFileNameParts(StoragePaths.fImageDir, this.cameraContext.callback.getFileName());
        }
        // Must run after capture is assigned above, since applyCaptureMode writes its fields.
        applyCaptureMode();
        // Only a positive result counts as success, so 0 maps to -2 like a failure.
        int result = capture.execute2() > 0 ? 2 : -2;
        setResultCode(result);
        return result;
    }

    public final void applyCaptureMode() {
        switch (this.mode) {
            case 0:
                this.capture.abort = true;
                this.capture.focusMode = 1;
                return;

            case 1:
                this.capture.focusMode = 0;
                return;
                
            // Any mode other than 0 and 1 behaves like mode 0 and also tolerates a focus failure.
            default:
                JpegCaptureAtCommandTestlet jpegCaptureAtCommandTestlet = this.capture;
                jpegCaptureAtCommandTestlet.abort = true;
                jpegCaptureAtCommandTestlet.focusFailureAllowed = true;
                jpegCaptureAtCommandTestlet.focusMode = 1;
                return;
        }
    }
}
