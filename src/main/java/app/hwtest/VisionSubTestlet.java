/*
 * Runs the per-camera step of the vision capture menu. The constructor points capture at the
 * camera named by the intent's arg2 extra. executeImpl hides the capture controls, then runs a
 * lens-code test for a TOF camera or a raw-capture test for any other. On success it restarts
 * previews and waits for a resume before returning 4, and the three UI hooks post ResultRunnable
 * actions 0, 1 and 2.
 */
package app.hwtest;

import app.camera.CameraController;
import app.camera.sysfs.CameraUtils;
import app.camera2.CameraCodes;
import app.camera2.CameraIdManager;
import camera.testlet3.CameraBaseTestlet;
import camera.testlet3.LensCodeTestlet;
import camera.testlet3.RawCaptureTestlet;
import app.fentato.DngCaptureMenuSubTestlet;
import app.listener.TestletListener;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public final class VisionSubTestlet extends DngCaptureMenuSubTestlet {
    public VisionSubTestlet(CameraController cameraController, ViewGroup viewGroup, TestletListener listener, Intent intent) {
        super(cameraController, viewGroup, listener, intent);
        String targetCameraType = this.statusIntent.getStringExtra("arg2");
        // Without an arg2 extra, the camera id set by the base constructor is kept.
        if (!TextUtils.isEmpty(targetCameraType)) {
            this.captureController.setCameraId(targetCameraType);
            this.cameraId = targetCameraType;
        }
        this.tag = "GARLEVEL/HardwareVisionSubTestlet";
    }

    @Override
    public final void clearCaptureState() {
        this.runOnUi(new ResultRunnable(this, 0));
    }

    @Override
    public final void setCaptureListener(View.OnClickListener listener) {
        // Whatever listener is passed, this only posts action 1, which hides the shared capture
        // button and the view.
        this.runOnUi(new ResultRunnable(this, 1));
    }

    @Override
    public final void refreshPreview() {
        this.runOnUi(new ResultRunnable(this, 2));
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        CameraController cameraContext = this.cameraContext;
        if (CameraUtils.isActivityPaused(cameraContext.getContext())) {
            // A paused activity ends the step with -4 before any UI or camera work.
            this.setResultCode(-4);
            return -4;
        }
        this.setCaptureListener(null);
        String displayName = CameraCodes.toDisplayName(this.cameraId);
        this.setStatusText(displayName, 0);
        CameraIdManager cameraIdManager = this.cameraManager;
        String cameraId = this.cameraId;
        boolean isTofCamera = cameraIdManager.isTOFCamera(cameraId);
        TestletListener targetListener = this.listener;
        ViewGroup contentView = this.container;
        CameraBaseTestlet cameraBaseTestlet = null;
        if (isTofCamera) {
            String cameraTypeRaw = cameraIdManager.getCameraType(cameraId);
            // An empty type falls back to the id itself for arg4, so id "3" with no type gives
            // arg4 "3". The raw-capture branch passes the type as it is.
            String cameraType = TextUtils.isEmpty(cameraTypeRaw) ? cameraId : cameraTypeRaw;
            LensCodeTestlet lensCodeTestlet = new LensCodeTestlet(
                    cameraContext,
                    contentView,
                    targetListener,
                    copyIntentWithExtra("arg4", cameraType)
            );
            lensCodeTestlet.isRecording = true;
            cameraBaseTestlet = lensCodeTestlet;
        } else {
            RawCaptureTestlet rawCaptureTestlet = new RawCaptureTestlet(
                    cameraContext,
                    contentView,
                    targetListener,
                    copyIntentWithExtra("arg4", cameraIdManager.getCameraType(cameraId)),
                    0
            );
            rawCaptureTestlet.isRecording = true;
            cameraBaseTestlet = rawCaptureTestlet;
        }

        int statusCode = 4;
        int execResult = cameraBaseTestlet.execute2();
        // A negative result returns -4 at once, skipping refreshPreview and the resume wait.
        if (execResult < 0) {
            statusCode = -4;
            this.setResultCode(statusCode);
            return statusCode;
        }
        // Only a passing run restarts previews and shows errorView through action 2 before
        // waiting.
        this.refreshPreview();
        this.setResultCode(statusCode);
        this.waitForResume(0);
        return statusCode;
    }

    @Override
    public final boolean handleKeyEvent(int code, KeyEvent event) {
        // Returns false for every key, so no key is consumed here.
        return false;
    }
}
