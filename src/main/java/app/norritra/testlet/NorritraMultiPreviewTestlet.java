/*
 * Refreshes MultiCameraManager from the arg4 id list, then adds one PreviewAtCommandTestlet child
 * per id. Each child is set up with still size, DEPTH or BINNING mode, OIS off and the
 * "norritra_mode" extra argument, but without the exposure change used for capture. Preparation
 * fails if the update fails or if any id cannot be resolved. executeImpl runs the children through
 * the base class and collapses the result to 2 or -2.
 */
package app.norritra.testlet;

import app.camera.CameraController;
import app.camera.MultiCameraManager;
import app.camera.sysfs.FactoryUtil;
import app.camera.service.CaptureMode;
import app.util.AtCommandParameterParser;
import app.listener.TestletListener;
import camera.testlet.ConcurrentMultiTestlet;
import camera.testlet.PreviewAtCommandTestlet;
import camera.testlet.TestletCompletionListener;

import android.content.Intent;
import android.hardware.camera2.CaptureRequest;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.ViewGroup;

/**
 * Starts one preview child per comma-separated camera id in arg4. Each child is set up like the
 * preview stage of NorritraCaptureTestlet.
 */
public final class NorritraMultiPreviewTestlet extends ConcurrentMultiTestlet {
    @Override
    public final boolean prepareTest() {
        Log.d(this.tag, "prepareTest");
        String arg = AtCommandParameterParser.stripQuotes(this.statusIntent.getStringExtra("arg4"));
        if (TextUtils.isEmpty(arg)) {
            Log.e(this.tag, "no argument in the intent");
            return false;
        } else {
            MultiCameraManager manager = MultiCameraManager.instance;
            // The update must succeed before any per-id lookup, and both a missing manager and a
            // failed update fail preparation.
            if (manager != null && manager.updateMultiCameras(this.copyIntentWithExtra("arg4", arg))) {
                String[] cameraIds = arg.split(",");
                int count = cameraIds.length;

                for (int index = 0; index < count; ++index) {
                    String cameraId = cameraIds[index];
                    MultiCameraManager cameras = MultiCameraManager.instance;
                    CameraController controller = cameras == null ? null : cameras.getCamera(cameraId);
                    // One unresolved id fails preparation, and children already added for earlier
                    // ids remain in the list.
                    if (controller == null) {
                        Log.e(this.tag, "prepareTest: not found camera");
                        return false;
                    }

                    Log.i(this.tag, "prepareTest " + controller.cameraId);
                    TestletListener listener = new TestletCompletionListener(this, this, 0);
                    // Each child gets a copy of the intent with arg4 narrowed to its own camera
                    // id.
                    Intent intent = this.copyIntentWithExtra("arg4", cameraId);
                    PreviewAtCommandTestlet t = new PreviewAtCommandTestlet(controller, this.container, listener, intent, 0);
                    Size stillSize = android.support.v4.media.session.CameraTestUtils.getMultiCalibrationCaptureSize(controller.cameraManager, cameraId);
                    if (stillSize != null) {
                        t.setStillSize(stillSize);
                    }

                    // A TOF camera also takes the still size as its preview size, and only when
                    // that size is known.
                    if (this.cameraManager.isTOFCamera(cameraId)) {
                        t.captureMode = CaptureMode.DEPTH;
                        if (stillSize != null) {
                            t.setPreviewSize(stillSize);
                        }
                    } else {
                        t.captureMode = CaptureMode.BINNING;
                    }

                    t.setCameraId(t.cameraManager.getCameraId(cameraId));
                    t.previewTestlet.putIntParam(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, 0);
                    t.extraArg = "norritra_mode";
                    this.addTestlet(t);
                }

                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        // Any positive child result becomes 2, and anything else becomes -2. The error detail
        // comes from FactoryUtil.lastErrorCode.
        int rc = super.executeImpl();
        this.setResultDetail(FactoryUtil.lastErrorCode, rc > 0 ? 2 : -2);
        return rc > 0 ? 2 : -2;
    }

    public NorritraMultiPreviewTestlet(CameraController controller, ViewGroup container, TestletListener listener, Intent intent) {
        super(controller, container, listener, intent);
    }
}
