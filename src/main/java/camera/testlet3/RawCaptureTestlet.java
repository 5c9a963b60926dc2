/*
 * Sets up a raw or YUV capture test on the shared camera test base. The constructor picks tag,
 * capture mode and extra argument from the mode. Mode 1 gives YUV with the norritra extra and
 * norriTra true, and every other mode gives RAW with the raw capture extra. onBeforeExecute then,
 * for mode 0, turns on the flash and IR LED when the camera's characteristics are valid. For other
 * modes it disables optical stabilization and applies a calibration still size.
 */
package camera.testlet3;

import android.content.Intent;
import android.hardware.camera2.CaptureRequest;
import android.util.Size;
import android.view.ViewGroup;

import com.sec.android.app.camera.feature.Feature;

import android.support.v4.media.session.CameraTestUtils;
import app.camera.CameraController;
import app.camera.service.CaptureMode;
import camera.testlet.PreviewTestlet;
import app.listener.TestletListener;

public class RawCaptureTestlet extends CameraBaseTestlet {
    public final int mode;
    public boolean norriTra;

    public RawCaptureTestlet(
            CameraController cameraControler,
            ViewGroup previewLayout,
            TestletListener testletListener,
            Intent statusIntent,
            int mode) {
        super(cameraControler, previewLayout, testletListener, statusIntent);
        this.mode = mode;
        switch (mode) {
            case 1:
                this.norriTra = true;
                this.tag = "FACAM/Ncamtest005XTestlet";
                this.captureMode = CaptureMode.YUV;
                this.extraArg = "norritra_mode";
                return;
            default:
                this.norriTra = false;
                this.tag = "FACAM/Ncamtest004XTestlet";
                this.captureMode = CaptureMode.RAW;
                this.extraArg = "raw_capture_mode";
                return;
        }
    }

    public void onBeforeExecute() {
        switch (this.mode) {
            case 0:
                String cameraCode = (String) this.arg4;
                // When the characteristics are not valid, neither the flash parameter nor irLedOn
                // is set, but the VST step below still runs.
                if (this.cameraManager.isCharacteristicsValid(cameraCode)) {
                    this.previewTestlet.putIntParam(CaptureRequest.FLASH_MODE, 2);
                    this.previewTestlet.irLedOn = true;
                }
                if (Feature.isVstProduct()) {
                    // On VST products the focus distance is forced to 0, whether or not the
                    // preview update below runs.
                    subTestlet.focusDistance = 0;
                    // norriTra starts false for mode 0, so the preview update runs only if it is
                    // set after construction.
                    if (this.norriTra) {
                        String c = cameraManager.getCameraId((String) cameraCode);
                        // The camera id is parsed as a number and its parity is passed on, e.g. id
                        // "2" gives 0; a non-numeric id throws NumberFormatException.
                        int id = Integer.parseInt(cameraManager.getCameraId((String) cameraCode));
                        this.cameraContext.updatePreview(c, id % 2);
                        return;
                    }
                    return;
                }
                return;

            default:
                PreviewTestlet previewTestlet = this.previewTestlet;
                previewTestlet.putIntParam(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, 0);
                Size stillSize = CameraTestUtils.getMultiCalibrationCaptureSize(this.cameraContext.cameraManager, (String) this.arg4);
                // When no calibration size is found, setStillSize is not called and the existing
                // still size setting stays.
                if (stillSize != null) {
                    setStillSize(stillSize);
                }
                return;
        }
    }
}
