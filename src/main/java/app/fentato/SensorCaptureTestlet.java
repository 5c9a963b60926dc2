/*
 * Runs one of two screens, chosen by mode. Mode 0 reads a file path from an ItemChooserView and
 * writes the chosen camera's intrinsic calibration bytes to it. Any other mode opens a YUV preview
 * on the "F1" camera, captures when asked and scores the image corners with CornerRatioProcessor,
 * passing above 90. executeImpl blocks in waitForResume and returns resultCode3, which onClick or
 * finishWithResult write. The untyped fields camera and cameraType hold different objects per
 * mode, so every cast relies on mode.
 */
package app.fentato;

import com.sec.android.app.camera.R;

import app.camera.CameraController;
import app.camera.UiActionTask;

import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import app.log.LogHelper;

import app.camera.service.CaptureMode;

import app.camera.testlet.PreviewVisibilityTask;

import app.camera.ui.ItemChooserView;

import app.camera2.DeviceTotalInfo;

import app.camera4.ImageFrame;

import app.capture.CaptureFrame;

import app.listener.TestletListener;

import app.ui.bridge.CornerRatioProcessor;

import camera.testlet.BaseTestlet;
import camera.testlet.CaptureTestlet;
import camera.testlet.PreviewAtCommandTestlet;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

public final class SensorCaptureTestlet extends BaseTestlet implements View.OnClickListener {
    /**
     * Result returned by executeImpl after waiting. finishWithResult sets it, and failed mode 0
     * dumps set it to -4.
     */
    public int resultCode3;
    public Object camera; // ItemChooserView or PreviewAtCommandTestlet
    public Object cameraType; // String CameraId or CaptureTestlet
    public Object filePath;
    /**
     * 0 selects the calibration dump flow and every other value the corner capture flow. Only 1
     * makes stopTest and release reach the child testlets.
     */
    public final int mode;

    public SensorCaptureTestlet(CameraController cameraController, ViewGroup viewGroup, TestletListener testletListener, Intent intent, int i) {
        super(cameraController, viewGroup, testletListener, intent);
        this.mode = i;
    }

    @Override
    public void stopTest() {
        // Mode 1 stops the preview and capture children first, each only if non-null.
        switch (this.mode) {
            case 1:
                PreviewAtCommandTestlet previewAtCommandTestlet = (PreviewAtCommandTestlet) this.camera;
                if (previewAtCommandTestlet != null) previewAtCommandTestlet.stopTest();
                CaptureTestlet captureTestlet = (CaptureTestlet) this.cameraType;
                if (captureTestlet != null) captureTestlet.stopTest();
                super.stopTest();
                break;
            default:
                super.stopTest();
                break;
        }
    }

    public void finishWithResult(final int result, final int delay) {
        this.resultCode3 = result;
        resumeTest();
        // resultCode3 is written before resumeTest, so the waiting executeImpl returns the new
        // value. A negative result zeroes the second argument: (4, 92) passes 92, but (-1, 0)
        // passes 0.
        kotlinx.coroutines.scheduling.TestResultUtils.finishWithResult(cameraContext.getContext(), result < 0 ? 0 : delay);
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        switch (this.mode) {
            default:
                // A paused activity ends the test with -1 before any UI work.
                if (CameraUtils.isActivityPaused(cameraContext.getContext())) {
                    setResultCode(-1);
                    return -1;
                }
                runOnUi(new UiActionTask(this, 19, this));
                PreviewAtCommandTestlet previewAtCommandTestlet = (PreviewAtCommandTestlet) this.camera;
                // The camera id is looked up by type "F1", and preview and still both use preset
                // size 6.
                previewAtCommandTestlet.setCameraId(cameraManager.getCameraId("F1"));
                previewAtCommandTestlet.setPreviewSize(LogHelper.presetSize(6));
                previewAtCommandTestlet.setStillSize(LogHelper.presetSize(6));
                previewAtCommandTestlet.captureMode = CaptureMode.YUV;
                // A negative preview result ends with -1 without waiting.
                if (previewAtCommandTestlet.execute2() < 0) {
                    setResultCode(-1);
                    return -1;
                }
                runOnUi(new PreviewVisibilityTask(this, 1));
                // finishWithResult resumes this wait. That happens on the fail button, on a
                // missing captured image and on a passing score.
                waitForResume(0);
                setResultCode(this.resultCode3);
                return this.resultCode3;
            case 0:
                if (CameraUtils.isActivityPaused(cameraContext.getContext())) {
                    setResultCode(-1);
                    return -1;
                }
                runOnUi(new UiActionTask(this, 14, this));
                // CaptureTask mode 1 re-enables the chooser controls.
                runOnUi(new CaptureTask(this, 1));
                waitForResume(0);
                setResultCode(this.resultCode3);
                return this.resultCode3;
        }
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            default:
                int id = view.getId();
                if (id == R.id.fail_button) {
                    Log.d(this.tag, "onClick failButton");
                    finishWithResult(-1, 0);
                    return;
                }
                if (id == R.id.capture_button) {
                    Log.d(tag, "onClick captureButton");
                    // An interrupted capture is only logged. The code still sleeps 150 ms and
                    // reads whatever image the controller returns.
                    try {
                        ((CaptureTestlet) cameraType).execute2();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    BaseTestlet.sleepMillis(150);
                    Log.i(this.tag, "Spec : 90");
                    CameraController controller = cameraContext;
                    CaptureFrame popImage = controller.popImage();
                    if (popImage != null) {
                        float cornerSizePercent = 2.4f;
                        // Corner size is 2.4 percent of the image width, rounded. For example,
                        // width 4000 gives 96.0 + 0.5 = 96.5, which rounds to 97.
                        long width = Math.round(popImage.image.getWidth() * cornerSizePercent / 100.0f + 0.5d);
                        // Integer division is applied before rounding, so 97 gives 970 / 100 = 9
                        // for cornerSizeAlt.
                        int round = Math.round(((10L * width) / 100L));
                        // If the processor throws, d stays 90.0, which is not above 90, so the
                        // frame counts as a failure.
                        double d = 90.0d;
                        try (CornerRatioProcessor cornerRatioProcessor = new CornerRatioProcessor()) {
                            cornerRatioProcessor.cornerSize = (int) width;
                            cornerRatioProcessor.cornerSizeAlt = round;
                            try (ImageFrame imageFrame = new ImageFrame(popImage.image)) {
                                // The processor's string result is parsed and scaled to percent,
                                // so "0.923" gives 92.3.
                                d = Double.parseDouble(cornerRatioProcessor.onFrameReceived(controller.getContext(), imageFrame)) * 100.0d;
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        Log.i(tag, "Value " + d + " " + width + " " + round);
                        if (d > 90.0d) {
                            String string = cameraContext.getContext().getString(R.string.value_pass, String.format(Locale.US, "%.1f", d));
                            Toast.makeText(cameraContext.getContext(), string, 1).show();
                            // Finishes with result 4 and passes the truncated score (92 for 92.3)
                            // as the second argument.
                            finishWithResult(4, (int) d);
                            return;
                        }
                        String string2 = cameraContext.getContext().getString(R.string.value_fail, String.format(Locale.US, "%.1f", d));
                        Toast.makeText(cameraContext.getContext(), string2, 1).show();
                        // A failing score does not end the test. The view is changed by
                        // PreviewVisibilityTask 0, and the retry and fail buttons stay available.
                        runOnUi(new PreviewVisibilityTask(this, 0));
                        return;
                    }
                    // No captured image counts as a failure.
                    finishWithResult(-1, 0);
                    return;
                }
                if (id == R.id.retry_button) {
                    Log.d(this.tag, "onClick retryButton");
                    // Retry reposts the same setup and preview visibility tasks that executeImpl
                    // uses at start.
                    runOnUi(new UiActionTask(this, 19, this));
                    runOnUi(new PreviewVisibilityTask(this, 1));
                    return;
                }
                return;
            case 0:
                if (view.getId() == R.id.chooser_action_button) {
                    ItemChooserView dumpEepView = (ItemChooserView) this.camera;
                    dumpEepView.disableControls();
                    // The controls stay disabled while the path is checked and the file written.
                    // They are re-enabled below after every outcome.
                    this.filePath = ((EditText) ((View) dumpEepView.view).findViewById(R.id.file_name_input)).getText().toString();
                    if (TextUtils.isEmpty((String) this.filePath)) {
                        Log.e(this.tag, "dumpData no file Path input");
                        Toast.makeText(cameraContext.getContext(), "Input File Path", 1).show();
                    } else if (TextUtils.isEmpty((String) this.cameraType)) {
                        Log.e(this.tag, "dumpData no camera selected");
                        Toast.makeText(cameraContext.getContext(), "Select Camera Type", 1).show();
                    } else {
                        // Any path containing "./" or "../" is rejected. After that, only paths
                        // beginning with "/log/" are accepted.
                        if (((String) this.filePath).contains("./") || ((String) this.filePath).contains("../")) {
                            Log.e(this.tag, "dumpData invalid path : " + ((String) this.filePath));
                            Toast.makeText(cameraContext.getContext(), "Invalid Path", 1).show();
                        } else if (!((String) this.filePath).startsWith("/log/")) {
                            Log.e(this.tag, "dumpData unsupported path : " + ((String) this.filePath));
                            Toast.makeText(cameraContext.getContext(), "Unsupported Path", 1).show();
                        } else {
                            String str = (String) this.cameraType;
                            byte[] intrinsicCalibration = DeviceTotalInfo.getIntrinsicCalibration(str);
                            // A null or empty calibration array fails with -4, and no save is
                            // attempted.
                            if (intrinsicCalibration != null && intrinsicCalibration.length != 0) {
                                // Placeholders are replaced in order: #c with the camera id, MODEL
                                // with Build.MODEL, #u with the unique number, #d with the time
                                // string and #m with the module id. For example, "/log/#c_#d.bin"
                                // with camera "2" becomes "/log/2_<time>.bin" before
                                // buildStoragePath.
                                String buildStoragePath = CameraUtils.buildStoragePath(((String) this.filePath).replace("#c", (String) this.cameraType).replace("MODEL", Build.MODEL).replace("#u", FactoryUtil.readUniqueNumber()).replace("#d", CameraUtils.getTimeString()).replace("#m", DeviceTotalInfo.getCameraModuleId((String) this.cameraType)));
                                Log.i(this.tag, "dumpData save file path : " + buildStoragePath);
                                File file = new File(buildStoragePath);
                                // The path is split into parent folder and file name for
                                // saveFileData, and a false return sets -4.
                                if (FactoryUtil.saveFileData(file.getParent(), file.getName(), null, intrinsicCalibration, false, true)) {
                                    Toast.makeText(cameraContext.getContext(), "Done!", 1).show();
                                } else {
                                    Log.e(this.tag, "dumpData failed to save dump file");
                                    Toast.makeText(cameraContext.getContext(), "Write Dump Data Fail!", 1).show();
                                    this.resultCode3 = -4;
                                }
                            } else {
                                LogHelper.errorAppend(new StringBuilder("dumpData failed to dump eep data of "), (String) this.cameraType, this.tag);
                                this.resultCode3 = -4;
                                Toast.makeText(cameraContext.getContext(), "Dump EEP Data Fail!", 1).show();
                            }
                        }
                    }
                    dumpEepView.enableControls();
                    return;
                }
                return;
        }
    }

    @Override
    public void release() {
        // Mode 1 releases the preview and capture children first, each only if non-null, in the
        // same way as stopTest.
        switch (this.mode) {
            case 1:
                PreviewAtCommandTestlet previewAtCommandTestlet = (PreviewAtCommandTestlet) this.camera;
                if (previewAtCommandTestlet != null) previewAtCommandTestlet.release();
                CaptureTestlet captureTestlet = (CaptureTestlet) this.cameraType;
                if (captureTestlet != null) captureTestlet.release();
                super.release();
                break;
            default:
                super.release();
                break;
        }
    }
}
