package camera.testlet;

import android.content.Intent;
import android.hardware.camera2.CaptureRequest;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;

import com.sec.android.app.camera.R;

import app.camera.CameraController;
import app.camera.UiActionTask;
import app.camera.service.CaptureMode;
import app.camera.service.StoragePaths;
import app.camera.ui.FocusIndicator;
import app.camera.ui.ImagePreviewPanel;
import app.camera2.CalibrationInfoSource;
import app.factory.test.ActionRunnable;
import app.listener.TestletListener;

/**
 * Interactive JPEG capture: preview, wait for the capture button, focus, capture into the still
 * reader, save the file in the camera folder, show it and wait for the operator's verdict, which
 * the pass and fail buttons write into resultCode.
 */
public class JpegCaptureTestlet extends BaseTestlet implements View.OnClickListener {
    /**
     * Framework id of the camera to open.
     */
    public String lastName;
    public OpenTestlet burstController;
    public CreateSessionTestlet frameController;
    public PreviewTestlet aeState;
    public CaptureTestlet sessionHelper;
    public AeAfTestlet focusTestlet;
    public FocusIndicator focusIndicator;
    /**
     * The review panel, built by UiActionTask 4 in button mode state.
     */
    public ImagePreviewPanel imageSaver;
    /**
     * Button mode of imageSaver: 1 pass and fail, 4 no buttons, where a tap on the image passes.
     */
    public int state = 1;
    /**
     * False keeps the capture in the controller's image stack, and CaptureAction 3 shows it from
     * there instead of from the file.
     */
    public boolean executing = true;
    /**
     * True while the capture button may end the wait. Only the first press acts.
     */
    public boolean restartPending = false;
    /**
     * Set by the first save and kept, so later captures of this testlet overwrite that file.
     */
    public String fileName = null;

    public JpegCaptureTestlet(CameraController cameraContext, ViewGroup parent, TestletListener listener, Intent intent) {
        super(cameraContext, parent, listener, intent);
        tag = "GARLEVEL/JpegCaptureTestlet";
        burstController = new OpenTestlet(this.cameraContext, container, this.listener, statusIntent);
        frameController = new CreateSessionTestlet(this.cameraContext, container, statusIntent);
        sessionHelper = new CaptureTestlet(this.cameraContext, container, null, statusIntent);
        aeState = new PreviewTestlet(this.cameraContext, container, null, statusIntent);
        focusTestlet = new AeAfTestlet(this.cameraContext, container, null, statusIntent);
        lastName = burstController.cameraId;
        // resultCode holds the verdict here and starts without one; a negative value is a failure.
        resultCode = 0;
    }

    /**
     * Up to three AF attempts one second apart; returns the last result. Without AF it returns 1,
     * and AF runs once, its result ignored, only when the preview AE mode is always-flash.
     */
    public int captureMultiple() throws InterruptedException {
        int result = 1;
        if (CalibrationInfoSource.supportsAutoFocus(cameraContext.characteristics)) {
            for (int i = 0; i < 3; i++) {
                runOnUi(new CaptureAction(this, 1));
                focusTestlet.afMode = CaptureRequest.CONTROL_AF_MODE_AUTO;
                result = focusTestlet.execute2();
                if (result == 1) {
                    runOnUi(new CaptureAction(this, 2));
                    break;
                }
                runOnUi(new CaptureAction(this, 5));
                sleepMillis(1000);
            }
        } else {
            Integer aeMode = (Integer) aeState.requestParams.get(CaptureRequest.CONTROL_AE_MODE);
            if (aeMode != null && aeMode == CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH) {
                focusTestlet.execute2();
            }
        }
        return result;
    }

    /**
     * Focuses, captures and, when executing is set, saves the image. Returns -1 when focusing
     * fails.
     */
    public int captureAndSave() throws InterruptedException {
        if (captureMultiple() == -1) {
            return -1;
        }
        sessionHelper.execute2();
        if (fileName == null) {
            fileName = DateFormat.format("yyyy-MM-dd_kk_mm_ss", System.currentTimeMillis()) + ".jpg";
        }
        if (executing) {
            saveImage(cameraContext.popImage().image, StoragePaths.cameraDir, fileName, true);
        }
        return 1;
    }

    /**
     * Hides the capture button and the previews on the UI thread.
     */
    @Override
    public void hideView() {
        runOnUi(new ActionRunnable(3));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftBtn:
                resultCode = 1;
                resumeTest();
                return;
            case R.id.rightBtn:
                resultCode = -1;
                resumeTest();
                return;
            case R.id.capture_button:
                if (restartPending) {
                    restartPending = false;
                    resumeTest();
                }
                return;
            case R.id.image:
                if (state == 4) {
                    resultCode = 1;
                    resumeTest();
                }
                return;
            default:
                return;
        }
    }

    /**
     * Open, session and preview run in this order; the capture button then ends the first wait
     * and the verdict the second.
     */
    @Override
    public int executeImpl() throws InterruptedException {
        runOnUi(new UiActionTask(this, 4, this));
        frameController.captureMode = CaptureMode.STILL;
        burstController.setCameraId(lastName);
        burstController.execute2();
        frameController.execute2();
        aeState.setAfMode(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        if (aeState.execute2() < 0) {
            setResultCode(-1);
            return -1;
        }
        runOnUi(new ActionRunnable(2));
        restartPending = true;
        waitForResume(0);
        if (captureAndSave() == -1) {
            setResultCode(-1);
            return -1;
        }
        hideView();
        runOnUi(new CaptureAction(this, 3));
        waitForResume(0);
        runOnUi(new CaptureAction(this, 4));
        setResultCode(resultCode);
        return resultCode;
    }
}
