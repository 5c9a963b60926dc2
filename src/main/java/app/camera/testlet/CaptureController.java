/*
 * Drives a manual camera check from an Intent. executeImpl resolves the camera type from the
 * facing, no, cameratype and qrcode extras, starts the preview session in binning or YUV mode,
 * then calls waitForResume while the user acts through onClick and hardware keys. The capture
 * button runs AE/AF when calibration data exists, captures through the viewer testlet and pops the
 * frame, which is then scanned for a QR code, accepted, or saved and shown. finishWithResult
 * stores the outcome in resultCode5, which executeImpl returns, and finishes the hosting activity
 * when it implements ResultCallback.
 */
package app.camera.testlet;

import com.sec.android.app.camera.R;

import app.camera.CameraController;
import app.camera.UiActionTask;
import app.camera.service.CaptureMode;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import app.camera.ui.ImagePreviewPanel;
import app.camera2.CalibrationInfoSource;
import app.camera4.CameraBaseActivity;
import app.camera4.ImageFrame;
import app.ui.bridge.EmptyProcessor;
import app.ui.bridge.FrameProcessor;

import app.log.LogHelper;

import dispatch.CallbackDispatcher;

import callback.ResultCallback;
import app.listener.TestletListener;

import camera.testlet.AeAfTestlet;
import camera.testlet.BaseTestlet;
import camera.testlet.CaptureTestlet;
import camera.testlet.PreviewAtCommandTestlet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.Image;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.capture.CaptureFrame;

import text.StringUtils;

import java.util.Locale;

public final class CaptureController extends BaseTestlet implements View.OnClickListener {

    public PreviewAtCommandTestlet session;
    public CaptureTestlet viewer;
    public AeAfTestlet imageSaver;
    public String deviceCode;
    public String cameraType;
    public int resultCode5;
    public boolean qrCodeMode;
    public boolean showImage;
    public View fileName;
    public ImagePreviewPanel previewLayout;
    /**
     * Set only after an image is shown; onClick ignores clicks within 1000 ms of it.
     */
    public long lastClickTime;
    public CallbackDispatcher textHolder;

    public CaptureController(CameraController context, ViewGroup view, TestletListener listener, Intent intent) {
        super(context, view, listener, intent);
    }

    /**
     * Any code of 0 or more counts as success, e.g. 4 gives RESULT_OK and -1 gives
     * RESULT_CANCELED; the activity is finished only when the context implements ResultCallback.
     */
    public final void finishWithResult(int code) {
        resultCode5 = code;
        resumeTest();
        Context ctx = cameraContext.getContext();
        boolean isSuccess = code >= 0;
        if (ctx instanceof ResultCallback) {
            CameraBaseActivity activity = (CameraBaseActivity) ctx;
            Log.i(activity.logTag, "finish: " + isSuccess);
            activity.setResult(isSuccess ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        // A paused activity ends the run at once with -1, before any extra is read.
        if (CameraUtils.isActivityPaused(cameraContext.getContext())) {
            setResultCode(-1);
            return -1;
        }

        String facing = statusIntent.getStringExtra("facing");
        String number = statusIntent.getStringExtra("no");
        cameraType = statusIntent.getStringExtra("cameratype");

        // Without a cameratype extra the type comes from facing plus no + 1, e.g. facing R and no
        // 0 give R1, looked up through getCameraType; no must then be numeric or parseInt throws.
        if (TextUtils.isEmpty(cameraType)) {
            number = StringUtils.join(facing, String.valueOf(Integer.parseInt(number) + 1));
            if (!TextUtils.isEmpty(cameraType)) {
                number = cameraType;
            } else {
                number = cameraManager.getCameraType(number);
            }
            cameraType = number;
        } else {
            // With a cameratype extra its type code is split into a letter and a digit and
            // rebuilt, e.g. R2 stays R2. cameraType itself keeps the given value because it is
            // non-empty.
            String type = cameraManager.getTypeCode(cameraType);
            if (!TextUtils.isEmpty(type)) {
                facing = String.valueOf(type.charAt(0));
                number = String.valueOf(Integer.parseInt(String.valueOf(type.charAt(1))) - 1);
                number = StringUtils.join(facing, String.valueOf(Integer.parseInt(number) + 1));
                facing = number;
            }

            if (!TextUtils.isEmpty(cameraType)) {
                number = cameraType;
            } else {
                number = cameraManager.getCameraType(facing);
            }
            cameraType = number;
        }


        String qrCodeParam = statusIntent.getStringExtra("qrcode");
        // qrcode=OFF in any case turns scanning off and lets showimage=ON enable the viewer. Any
        // other qrcode value, or none, scans unless the type's second character is M, e.g. RT1
        // scans and RM1 does not, and never shows the image; the type needs at least two
        // characters.
        if (qrCodeParam != null) {
            if (qrCodeParam.toUpperCase(Locale.US).equals("OFF")) {
                qrCodeMode = false;
                String v = statusIntent.getStringExtra("showimage");
                showImage = (v != null) && v.toUpperCase(Locale.US).equals("ON");
            } else {
                qrCodeMode = cameraType.charAt(1) != 'M';
                showImage = false;
            }
        } else {
            qrCodeMode = cameraType.charAt(1) != 'M';
            showImage = false;
        }

        deviceCode = mediaHelper.getCameraSubType(cameraType).toUpperCase();
        Log.i(tag, "Type: " + cameraType + ", QrCode: " + qrCodeMode + ", Viewer: " + showImage);

        runOnUi(new UiActionTask(this, 18, this));

        session.setCameraId(cameraManager.getCameraId(cameraType));
        session.setPreviewSize(LogHelper.toSize(6));
        session.setStillSize(LogHelper.toSize(6));

        // QR scanning uses YUV frames; plain capture uses binning.
        if (!qrCodeMode) {
            session.captureMode = CaptureMode.BINNING;
        } else {
            session.captureMode = CaptureMode.YUV;
        }

        if (session.execute2() < 0) {
            setResultCode(-1);
            return -1;
        }

        // After waitForResume returns, resultCode5 holds what finishWithResult last stored, or 0
        // if it never ran.
        runOnUi(new UiActionRunnable(this, 4));
        waitForResume(0);
        setResultCode(resultCode5);
        return resultCode5;
    }


    @Override
    public final int decrementRetry() {
        Log.d(tag, "Go back");
        if (retryCount > 0) {
            retryCount--;
            if (previewLayout != null) {
                previewLayout.hideView();
                previewLayout = null;
            }
            runOnUi(new UiActionTask(this, 18, this));
            runOnUi(new UiActionRunnable(this, 4));
        }
        return retryCount;
    }


    @Override
    public final void hideView() {
        runOnUi(new UiActionRunnable(this, 1));
    }

    @Override
    public final void onClick(View v) {
        // The debounce applies only after an image has been shown, since only that branch updates
        // lastClickTime.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            Log.d(tag, "click pass");
            return;
        }

        int result;
        switch (v.getId()) {
            case R.id.leftBtn: // image good button
                Log.d(tag, "onClick buttonImageGood");
                Toast.makeText(cameraContext.getContext(),
                        cameraContext.getContext().getString(R.string.global_pass),
                        Toast.LENGTH_LONG).show();
                finishWithResult(4);
                return;
            case R.id.rightBtn2: // retry button
                Log.d(tag, "onClick retryButton");
                Toast.makeText(cameraContext.getContext(),
                        cameraContext.getContext().getString(R.string.retry),
                        Toast.LENGTH_LONG).show();
                runOnUi(new UiActionTask(this, 18, this));
                runOnUi(new UiActionRunnable(this, 4));
                return;
            case R.id.rightBtn:
            case R.id.fail_button: // fail buttons
                Log.d(tag, "onClick failButton");
                Toast.makeText(cameraContext.getContext(),
                        cameraContext.getContext().getString(R.string.global_fail),
                        Toast.LENGTH_LONG).show();
                finishWithResult(-1);
                break;
            case R.id.capture_button: { // take picture button
                try {
                    // Without calibration data AE/AF is skipped and counted as success with 4; a
                    // negative AE/AF result ends the click silently.
                    if (CalibrationInfoSource.hasCalibration(cameraContext.characteristics)) {
                        imageSaver.afMode = 1;
                        result = imageSaver.execute2();
                    } else {
                        result = 4;
                    }
                    if (result < 0) {
                        return;
                    } else if (viewer.execute2() < 0) {
                        Toast.makeText(cameraContext.getContext(),
                                cameraContext.getContext().getString(R.string.capture_fail),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }

                // Gives the capture 150 ms before the newest frame is taken from cameraContext.
                sleepMillis(150);
                CaptureFrame frame = cameraContext.popImage();
                if (frame != null) {
                    Image img = frame.image;
                    if (qrCodeMode) {
                        String qrCode = "";
                        // try-with-resources closes both the processor and the frame. Any
                        // exception leaves qrCode empty, which shows the not-found message without
                        // finishing, so the user can capture again.
                        try (FrameProcessor factory = new EmptyProcessor()) {
                            try (ImageFrame qrFrame = new ImageFrame(img)) {
                                qrCode = factory.onFrameReceived(cameraContext.getContext(), qrFrame);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (!TextUtils.isEmpty(qrCode)) {
                            String message = cameraContext.getContext().getString(R.string.value_pass, qrCode);
                            Toast.makeText(cameraContext.getContext(), message, Toast.LENGTH_LONG).show();
                            finishWithResult(4);
                        } else {
                            Toast.makeText(cameraContext.getContext(),
                                    cameraContext.getContext().getString(R.string.qr_not_found),
                                    Toast.LENGTH_LONG).show();
                        }
                    } else if (!showImage) {
                        // With neither QR scanning nor the viewer, the frame is closed and the
                        // check passes at once.
                        frame.close();
                        finishWithResult(4);
                    } else {
                        // The viewer path creates /log/fimage first, writes camera_qrtest.jpg
                        // there, hides this view and runs UI action 2.
                        FactoryUtil.makeDirectory(CameraUtils.buildStoragePath("/log/fimage"), true, true, true);
                        String savePath = CameraUtils.buildStoragePath("/log/fimage");
                        String fileName = "camera_qrtest.jpg";
                        saveImage(frame.image, savePath, fileName, true);
                        hideView();
                        runOnUi(new UiActionRunnable(this, 2));
                        lastClickTime = SystemClock.elapsedRealtime();
                        Log.d(tag, "showImage: " + lastClickTime);
                    }
                } else {
                    Log.e(tag, "No image captured");
                }
                break;
            }
        }
    }

    @Override
    public final boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Key code 3 runs UI action 3 and 187 runs action 0; both are consumed, and any other key
        // is passed on.
        switch (keyCode) {
            case 3:
                runOnUi(new UiActionRunnable(this, 3));
                return true;
            case 187:
                runOnUi(new UiActionRunnable(this, 0));
                return true;
            default:
                return false;
        }
    }

    @Override
    public final void stopTest() {
        // Each child is null-checked because it may not have been assigned; the base class is
        // stopped last.
        if (session != null) {
            session.stopTest();
        }
        if (viewer != null) {
            viewer.stopTest();
        }
        if (imageSaver != null) {
            imageSaver.stopTest();
        }
        super.stopTest();
    }

    @Override
    public final void release() {
        if (session != null) {
            session.release();
        }
        if (viewer != null) {
            viewer.release();
        }
        if (imageSaver != null) {
            imageSaver.release();
        }
        super.release();
    }
}
