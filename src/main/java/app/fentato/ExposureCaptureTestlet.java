/*
 * Runs a manual-exposure burst capture from an on-screen form; executeImpl shows the form, waits
 * to be resumed, then reports captureResult. Pressing the start button reads exposure, ISO, wanted
 * frame numbers and a file name template. It then drives the four child steps in order: open the
 * camera named by baseName, create a binning session, preview with fixed exposure, and capture
 * repeatedly. Captures whose 1-based count is in the list are saved and the rest are closed.
 * stopTest and release forward to whichever child steps are non-null before calling the base
 * class.
 */
package app.fentato;

import app.camera.CameraController;
import app.camera2.CameraIdManager;
import app.camera.UiActionTask;
import app.camera.service.CaptureMode;
import app.camera.sysfs.CameraUtils;
import app.camera.ui.ItemChooserView;

import camera.testlet.BaseTestlet;
import camera.testlet.CaptureTestlet;
import camera.testlet.CreateSessionTestlet;
import camera.testlet.FactoryCameraTestlet;
import camera.testlet.OpenTestlet;
import camera.testlet.PreviewTestlet;

import app.capture.CaptureFrame;

import app.log.LogHelper;

import app.listener.TestletListener;

import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EmptyStackException;
import java.util.List;

public final class ExposureCaptureTestlet extends BaseTestlet implements View.OnClickListener {

    /**
     * Used in this order by onClick, which does not null-check them; stopTest and release skip
     * null ones.
     */
    public OpenTestlet firstStep;
    public CreateSessionTestlet secondStep;
    public PreviewTestlet thirdStep;
    public CaptureTestlet fourthStep;

    public ItemChooserView uiHelper;

    /**
     * Read as milliseconds and multiplied by 1,000,000 for the nanoseconds camera2 uses, e.g. 30
     * becomes 30,000,000 ns.
     */
    public long shutterSeconds;
    public int isoValue;
    /**
     * 1-based capture counts to save; the last element alone sets how many captures run, so larger
     * numbers earlier in the array are never reached.
     */
    public Integer[] frameNumbers;
    public String baseName;
    /**
     * Returned by executeImpl; it keeps its default 0 until an onClick run gets past input
     * validation.
     */
    public int captureResult;
    /**
     * Placeholders are expanded in order: #c becomes baseName, #d a yyyyMMdd_HHmmss timestamp, and
     * #n the capture count.
     */
    public String fileNameTemplate;

    @Override
    public void stopTest() {
        if (firstStep != null) {
            firstStep.stopTest();
        }
        if (secondStep != null) {
            secondStep.stopTest();
        }
        if (thirdStep != null) {
            thirdStep.stopTest();
        }
        if (fourthStep != null) {
            fourthStep.stopTest();
        }
        // Children are stopped before the base class.
        super.stopTest();
    }

    @Override
    public int executeImpl() throws InterruptedException {
        CameraController cameraContext = this.cameraContext;
        if (CameraUtils.isActivityPaused(cameraContext.getContext())) {
            // A paused activity fails immediately with -1, without showing the form.
            setResultCode(-1);
            return -1;
        }
        // Shows the form with UI action 0xf; after the wait returns, whatever captureResult then
        // holds becomes the result.
        runOnUi(new UiActionTask(this, 0xf, this));
        waitForResume(0);
        setResultCode(captureResult);
        return captureResult;
    }

    @Override
    public void onClick(View view) {
        // Only the start button is handled; beginProcessing is paired with endProcessing on every
        // exit, early returns included.
        if (view.getId() == 0x7f0801af) {
            uiHelper.beginProcessing();

            // Get the supplied test values
            try {
                // parseInt throws on empty or non-numeric text; the catch ends processing and
                // leaves captureResult unchanged.
                shutterSeconds = Integer.parseInt(((EditText)((View)uiHelper.view).findViewById(0x7f08019c)).getText().toString());
                isoValue = Integer.parseInt(((EditText)((View)uiHelper.view).findViewById(0x7f08012d)).getText().toString());
                frameNumbers = uiHelper.getFrameNumbers();
                fileNameTemplate = ((EditText)((View)uiHelper.view).findViewById(0x7f080161)).getText().toString();
            } catch (Exception exception) {
                exception.printStackTrace();
                uiHelper.endProcessing();
                return;
            }

            // Validate the supplied values
            if (TextUtils.isEmpty(baseName) || TextUtils.isEmpty(fileNameTemplate)) {
                uiHelper.endProcessing();
                return;
            }

            // An empty frame list is rejected here because the loop below indexes its last
            // element.
            if (frameNumbers == null || frameNumbers.length == 0) {
                uiHelper.endProcessing();
                return;
            }

            // Run the sequence
            int result = -1;

            OpenTestlet open = firstStep;
            CameraController cameraContext = this.cameraContext;
            String logTag = this.tag;

            LogHelper.appendAndLog(new StringBuilder("start "), baseName, logTag);
            try {
                // The camera id is looked up from baseName, which the form does not supply.
                open.setCameraId(cameraManager.getCameraId(baseName));
                if (open.execute2() < 0) {
                } else {
                    Range exposureRange = cameraContext.characteristics.get(
                            CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
                    // Compared in nanoseconds; a missing range counts as out of range, which is
                    // only logged and leaves result -1.
                    if (exposureRange == null || !exposureRange.contains(shutterSeconds * 1000_000l)) {
                        Log.i(tag, "Shutter speed out of range " + exposureRange);
                    } else {
                        Range isoRange = cameraContext.characteristics.get(
                                CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
                        // ISO is checked against the sensor's sensitivity range the same way, with
                        // no conversion.
                        if (isoRange == null || !isoRange.contains(isoValue)) {
                            Log.i(tag, "ISO out of range " + isoRange);
                        } else {
                            CreateSessionTestlet session = secondStep;
                            // Binning mode must be set before the session is created.
                            session.captureMode = CaptureMode.BINNING;
                            if (session.execute2() >= 0) {
                                PreviewTestlet preview = thirdStep;
                                // Mode 0 matches camera2's CONTROL_AE_MODE_OFF, paired with the
                                // manual exposure time and sensitivity set next.
                                preview.setAeMode(0);
                                preview.setExposureTime(shutterSeconds * 1000_000l);
                                preview.sensitivity = isoValue;
                                if (preview.execute2() < 0) {
                                } else {
                                    // Wrapping the Integer array lets contains test the boxed
                                    // capture count.
                                    List<Integer> frameNumberList = Arrays.asList(frameNumbers);
                                    Log.i(tag, "Frame numbers " + frameNumberList);
                                    int frameCount = 0;
                                    // With numbers [2, 5], five captures run: 2 and 5 are saved,
                                    // 1, 3 and 4 are closed, then the closing factory step's
                                    // result becomes the test result.
                                    while (true) {
                                        // Only a capture run that reaches the last frame finishes the test
                                        if (frameCount >= frameNumbers[frameNumbers.length - 1]) {
                                            // Factory step with parameter 0 and a null listener;
                                            // its return value is stored as the result.
                                            result = new FactoryCameraTestlet(cameraContext, container, null, statusIntent, 0)
                                                    .execute2();
                                            break;
                                        }
                                        frameCount++;
                                        // A failed capture, an empty image stack or a null frame
                                        // each break out with result still -1.
                                        if (fourthStep.execute2() < 0) {
                                            break;
                                        }
                                        CaptureFrame frame;
                                        try {
                                            frame = cameraContext.popImage();
                                        } catch (EmptyStackException err) {
                                            Log.e(logTag, err.toString());
                                            break;
                                        }
                                        if (frame == null) {
                                            Log.e(logTag, "No captured image");
                                            break;
                                        }
                                        if (!frameNumberList.contains(frameCount)) {
                                            Log.d(logTag, "###Capture completed! Skip frameCount = " + frameCount);
                                            // Unwanted frames are closed before the next capture.
                                            frame.close();
                                            continue;
                                        }
                                        Log.i(logTag, "###Capture completed! frameCount = " + frameCount);
                                        // #c is replaced first, so a baseName containing #d or #n
                                        // is expanded too; e.g. "#c_#n.jpg" with baseName "rear"
                                        // and count 3 gives rear_3.jpg.
                                        String filename = fileNameTemplate
                                                .replace("#c", baseName);
                                        String timeStr;
                                        Date time = Calendar.getInstance().getTime();
                                        if (time == null) {
                                            Log.e("GARLEVEL/Utils", "getTimeString2 failed to get current Date");
                                            timeStr = "00000000000000";
                                        } else {
                                            timeStr = new SimpleDateFormat("yyyyMMdd_HHmmss").format(time);
                                        }
                                        filename = filename
                                                .replace("#d", timeStr)
                                                .replace("#n", String.valueOf(frameCount));
                                        // Split back into parent directory and file name because
                                        // saveImage takes them separately.
                                        File file = new File(CameraUtils.buildStoragePath(filename));
                                        saveImage(frame.image, file.getParent(), file.getName(), true);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            captureResult = result;
            uiHelper.endProcessing();
        }
    }

    @Override
    public void release() {
        // Children are released before the base class.
        if (firstStep != null) {
            firstStep.release();
        }
        if (secondStep != null) {
            secondStep.release();
        }
        if (thirdStep != null) {
            thirdStep.release();
        }
        if (fourthStep != null) {
            fourthStep.release();
        }
        super.release();
    }

    public ExposureCaptureTestlet(CameraController controller, ViewGroup group, TestletListener listener, Intent intent) {
        super(controller, group, listener, intent);
    }
}
