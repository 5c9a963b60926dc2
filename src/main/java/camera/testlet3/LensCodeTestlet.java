/*
 * Runs a lens-code camera test before handing off to the base camera test. On non-factory builds
 * it first clears or records the camera type and lens code preferences, trims the camera id
 * argument, and reacts to a checkout marker file on external storage. onBeforeExecute adjusts
 * focus and preview on VST products and switches TOF cameras to depth capture. checkoutMode and
 * skipLensCode are plain flags; callers set them through the second constructor or after
 * construction.
 */
package camera.testlet3;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import com.sec.android.app.camera.feature.Feature;

import java.io.File;

import android.support.v4.media.session.CameraTestUtils;
import app.camera.CameraController;
import app.camera.DispatchTask;
import app.camera.service.CaptureMode;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import app.listener.TestletListener;

public class LensCodeTestlet extends CameraBaseTestlet {
    public final int mode;
    public boolean checkoutMode;
    public boolean skipLensCode;

    public LensCodeTestlet(
            CameraController cameraControler,
            ViewGroup previewLayout,
            TestletListener testletListener,
            Intent statusIntent) {
        super(cameraControler, previewLayout, testletListener, statusIntent);
        this.mode = 1;
        this.checkoutMode = false;
        this.skipLensCode = false;
        this.tag = "FACAM/Ncamtest001XTestlet";
    }

    public LensCodeTestlet(
            CameraController cameraControler,
            ViewGroup previewLayout,
            TestletListener testletListener,
            Intent statusIntent,
            boolean checkoutMode) {
        this(cameraControler, previewLayout, testletListener, statusIntent);
        this.checkoutMode = checkoutMode;
    }

    @Override
    public final void onBeforeExecute() {
        if (Feature.isVstProduct()) {
            subTestlet.focusDistance = 0;
            if (this.checkoutMode) {
                String BACK_STEREO_ID = cameraManager.getCameraId((String) arg4);
                // Parses the same id again as a number, and its parity becomes the second
                // argument, e.g. id "3" gives 1; a non-numeric id throws NumberFormatException.
                int ID = Integer.parseInt(cameraManager.getCameraId((String) arg4));
                cameraContext.updatePreview(BACK_STEREO_ID, ID % 2);
            }
        }
        if (cameraManager.isTOFCamera(cameraManager.getCameraId( (String) arg4))) {
            this.captureMode = CaptureMode.DEPTH;
            // Depth capture targets mode 1, the value fixed by the first constructor.
            this.targetMode = this.mode;
        }
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        if (closeCameraIfRequested((String) arg4)) {
            if (!CameraUtils.isFactoryBinary()) {
                CameraTestUtils.removePreference(cameraContext.getContext(), "CameraType");
                CameraTestUtils.removePreference(cameraContext.getContext(), "LensCode");
            }
            // A close request ends the test here with code 3, skipping the checkout check, the id
            // trimming and the base test.
            return 3;
        }
        if (FactoryUtil.checkFileExists(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "_#checkout#_")) {
            // The marker file only adds a UI dispatch with code 4; the test goes on either way.
            runOnUi(new DispatchTask(4, this));
        }
        String str = (String) arg4;
        // Keeps only the part before the first "/", e.g. "0/x" becomes "0". This must happen
        // before the base test uses arg4.
        arg4 = str.split("/")[0];
        if (!CameraUtils.isFactoryBinary()) {
            if (!this.skipLensCode) {
                CameraTestUtils.removePreference(cameraContext.getContext(), "LensCode");
            }
            // The stored camera type is the trimmed id, e.g. "0" rather than "0/x".
            CameraTestUtils.putPreference(cameraContext.getContext(), "CameraType", (String) arg4);
        }
        return super.executeImpl();
    }
}
