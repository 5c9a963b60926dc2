/*
 * Configures a binning capture test on top of the shared camera test base. The mode passed at
 * construction chooses the log tag, capture mode and extra argument. Just before execution, it
 * also adjusts the preview exposure, sensor mode or extra argument per mode. Mode 6 selects raw
 * binning, and every other mode selects plain binning.
 */
package camera.testlet3;

import android.content.Intent;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.camera.service.CaptureMode;
import app.listener.TestletListener;

public final class BinningTestlet extends CameraBaseTestlet {
    public final int mode;

    /**
     * Leaves tag, capture mode and extra argument as the base class sets them; the boolean only
     * tells this constructor apart from the one below.
     */
    public BinningTestlet(
            CameraController controller,
            ViewGroup vg,
            TestletListener listener,
            Intent statusIntent,
            int mode,
            boolean dummy) {
        super(controller, vg, listener, statusIntent);
        this.mode = mode;
    }
    
    public BinningTestlet(
            CameraController controller,
            ViewGroup vg,
            TestletListener listener,
            Intent statusIntent,
            int mode) {
        super(controller, vg, listener, statusIntent);
        this.mode = mode;
        switch (mode) {
            case 6:
                this.tag = "FACAM/Ncamtest021XTestlet";
                this.captureMode = CaptureMode.RAW_BINNING;
                this.extraArg = "raw_capture_mode";
                return;
            default:
                this.tag = "FACAM/Ncamtest006XTestlet";
                this.captureMode = CaptureMode.BINNING;
                return;
        }
    }

    public void onBeforeExecute() {
        switch (this.mode) {
            case 1:
                this.previewTestlet.setAeMode(0);
                this.previewTestlet.sensitivity = 400;
                // Stereo cameras get the longer exposure, 2500000 instead of 1400000, with the AE
                // mode set to 0 and sensitivity fixed at 400 above.
                long exposureTime = this.cameraManager.isStereoCamera((String) this.arg4) ? 2500000 : 1400000;
                this.previewTestlet.setExposureTime(exposureTime);
                return;
            case 3:
                this.sensorMode = 2;
                return;
            case 4:
                this.sensorMode = 2;
                return;
            // Modes 8 and 9 get their extra argument only here, since the constructor sets one
            // just for mode 6.
            case 8:
                this.extraArg = "ln_mode";
                return;
            case 9:
                this.extraArg = "12bit_hdr_mode";
                return;
            default:
                return;
        }
    }
}
