/*
 * Runs a camera calibration check: opens a depth session, waits for the user to start, then
 * averages 20 DEPTH16 and 20 RAW_SENSOR frames per value slot and shows each average with a red
 * FAIL when it falls outside its range. executeImpl runs the sequence and blocks in waitForResume.
 * onClick and onProcessingCompleted wake it through resumeTest after updating userResult, the
 * value arrays and the frame counters that all three share. Results are -1 for a setup failure or
 * a right-button press, -2 for a capture failure or too few frames, and otherwise the button
 * pressed after the results appear.
 */
package app.calibration;

import app.camera.service.CaptureMode;

import com.sec.android.app.camera.R;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.camera4.ImageFrame;
import app.camera.service.ImageFormats;
import listener.ProcessingCallback;
import app.listener.TestletListener;
import app.camera.sysfs.CameraUtils;
import app.camera.ui.FocusIndicator;
import app.ui.bridge.DepthDataChecker;
import app.ui.bridge.FrameProcessor;
import camera.testlet.BaseTestlet;
import camera.testlet.CaptureAllocationTestlet;
import camera.testlet.PreviewAtCommandTestlet;
import app.camera.CameraController;
import app.camera.UiActionTask;
import app.factory.test.ActionRunnable;

import java.util.ArrayList;

public final class CalibrationStep extends BaseTestlet implements View.OnClickListener, ProcessingCallback {
    /**
     * Layout holding the result TextViews; it must be non-null by the time executeImpl shows
     * results, since that code calls findViewById on it.
     */
    public View rootView;
    public FocusIndicator controller;
    /**
     * Sums during capture and averages afterwards, one entry per slot; primaryValues.length bounds
     * the reset and averaging loops for all three, and the display loop reads slots 0 to 4.
     */
    public Float[] rawValues, secondaryValues, primaryValues;
    /**
     * Frame counters stop increasing at 20; userResult is set to -1 or 1 by onClick.
     */
    public int rawFrameCount, depthFrameCount, userResult;
    /**
     * Set once averages are computed; it decides whether a left press also runs onConfirm.
     */
    public boolean measured;

    @Override
    public final int executeImpl() throws InterruptedException {
        runOnUi(new UiActionTask(this,24, this));
        // Opens the RD1 camera with its depth session (RAW_SENSOR and DEPTH16) and preview
        // (PreviewAtCommandTestlet mode 0), so the captures below have a session to run on.
        PreviewAtCommandTestlet setup = new PreviewAtCommandTestlet(cameraContext, container, listener, copyIntentWithExtra("arg4", "RD1"), 0);
        setup.captureMode = CaptureMode.DEPTH;
        int ret = setup.execute2();
        // A failed setup ends the step with -1, the same code a right-button press gives.
        if(ret < 0) {
            setResultCode(-1);
            return -1;
        }
        runOnUi(new PreviewUiTask(this, 1));
        // onClick sets userResult before calling resumeTest(), so userResult holds the button
        // choice here.
        waitForResume(0);
        // A right press stores -1 and ends the step here; a left press stores 1 and measurement
        // continues.
        if (userResult < 0) {
            setResultCode(-1);
            return -1;
        }

        // Sums must start at zero because onProcessingCompleted only adds to them.
        for(int i=0;i<primaryValues.length;i++) {
            primaryValues[i] = 0.0f;
            secondaryValues[i] = 0.0f;
            rawValues[i] = 0.0f;
        }
        // The counters are reset before capture starts because frame callbacks can arrive while
        // execute2() runs.
        depthFrameCount = 0;
        rawFrameCount = 0;
        CaptureAllocationTestlet capture = new CaptureAllocationTestlet(cameraContext, container, null, statusIntent, 25);
        capture.running = false;
        capture.captureIntent = 20;
        FrameProcessor processor = new DepthDataChecker();
        // With this object as listener, every frame the DepthDataChecker processes comes back
        // through onProcessingCompleted.
        processor.listener = this;
        capture.postProcessor = processor;
        ret = capture.execute2();
        // -2 marks capture trouble, separate from the setup failure code -1.
        if(ret < 0) {
            setResultCode(-2);
            return -2;
        }

        // The counts are checked, and the wait entered, while holding this object's monitor; the
        // wait is skipped when both counts already reached 20.
        synchronized(this) {
            if (depthFrameCount < 20 || rawFrameCount < 20) waitForResume(3000);
        }

        // Counts are rechecked after the wait: for example 20 depth frames but only 12 raw frames
        // fails the step with -2.
        if(depthFrameCount < 20 || rawFrameCount < 20) {
            setResultCode(-2);
            return -2;
        }
        // Divides by a fixed 20 because each counter stops accepting frames at 20; a depth sum of
        // 10000 over 20 frames gives an average of 500.0.
        for(int i=0;i<primaryValues.length;i++) {
            primaryValues[i] = primaryValues[i] / 20;
            secondaryValues[i] = secondaryValues[i] / 20;
            rawValues[i] = rawValues[i] / 20;
        }
        measured = true;

        // lower and upper limits: role/gui for primaryValues, rgb/ir for secondaryValues, ngain/ngainExp for rawValues
        int[] role = new int[] {475,  -300000, -300000, -300000, -300000};
        int[] gui = new int[] {525,  300000, 300000, 300000, 300000};
        int[] rgb = new int[] {0,  -1, -1, -1, -1};
        int[] ir = new int[] {6,  100000, 100000, 100000, 100000};
        int[] ngain = new int[] {290,  -1, -1, -1, -1};
        int[] ngainExp = new int[] {2500,  1000000, 1000000, 1000000, 1000000};
        // Parallel id arrays: results1, results3 and results5 show the primary, secondary and raw
        // averages, and results2, results4 and results6 take the FAIL mark for the same slot.
        int[] results1 = new int[] {
                R.id.hr_result_role0,
                R.id.hr_result_role1,
                R.id.hr_result_role2,
                R.id.hr_result_role3,
                R.id.hr_result_role4
        };
        int[] results2 = new int[] {
                R.id.hr_result_guide0,
                R.id.hr_result_guide1,
                R.id.hr_result_guide2,
                R.id.hr_result_guide3,
                R.id.hr_result_guide4
        };
        int[] results3 = new int[] {
                R.id.hr_rgb_role0,
                R.id.hr_rgb_role1,
                R.id.hr_rgb_role2,
                R.id.hr_rgb_role3,
                R.id.hr_rgb_role4
        };
        int[] results4 = new int[] {
                R.id.hr_rgb_guide0,
                R.id.hr_rgb_guide1,
                R.id.hr_rgb_guide2,
                R.id.hr_rgb_guide3,
                R.id.hr_rgb_guide4
        };
        int[] results5 = new int[] {
                R.id.hr_ir_role0,
                R.id.hr_ir_role1,
                R.id.hr_ir_role2,
                R.id.hr_ir_role3,
                R.id.hr_ir_role4
        };
        int[] results6 = new int[] {
                R.id.hr_ir_guide0,
                R.id.hr_ir_guide1,
                R.id.hr_ir_guide2,
                R.id.hr_ir_guide3,
                R.id.hr_ir_guide4
        };
        ((TextView)rootView.findViewById(R.id.hr_ngain_exp)).setText(String.format("%d ~ %d", 290, 2500));
        ((TextView)rootView.findViewById(R.id.hr_rgb_data)).setText(String.format("%d ~ %d", 0, 6));
        ((TextView)rootView.findViewById(R.id.hr_data)).setText(String.format("%d ~ %d", 475, 525));
        // The bound is fixed at 5 to match the id arrays, independent of the value arrays' length.
        for(int i=0;i<5;i++) {
            ((TextView)rootView.findViewById(results1[i])).setText(String.format("%.2f", primaryValues[i]));
            ((TextView)rootView.findViewById(results3[i])).setText(String.format("%.2f", secondaryValues[i]));
            ((TextView)rootView.findViewById(results5[i])).setText(String.format("%.2f", rawValues[i]));

            // Ranges are inclusive: a primary average of 525.0 passes while 525.5 fails; views for
            // passing values are left unchanged.
            if(primaryValues[i] < role[i] || primaryValues[i] > gui[i]) {
                ((TextView)rootView.findViewById(results2[i])).setTextColor(Color.RED);
                ((TextView)rootView.findViewById(results2[i])).setText("FAIL");
            }
            if(secondaryValues[i] < rgb[i] || secondaryValues[i] > ir[i]) {
                ((TextView)rootView.findViewById(results4[i])).setTextColor(Color.RED);
                ((TextView)rootView.findViewById(results4[i])).setText("FAIL");
            }

            // For example, a raw slot 0 average of 250.0 is below 290 and is marked FAIL.
            if(rawValues[i] < ngain[i] || rawValues[i] > ngainExp[i]) {
                ((TextView)rootView.findViewById(results6[i])).setTextColor(Color.RED);
                ((TextView)rootView.findViewById(results6[i])).setText("FAIL");
            }
        }

        // Second pause after results are shown; the button pressed here becomes the final result,
        // so a right press still fails the step with -1.
        runOnUi(new PreviewUiTask(this, 0));
        waitForResume(0);

        setResultCode(userResult);
        return userResult;
    }

    /**
     * Posts an ActionRunnable with code 20 to the UI thread; onClick calls it only before
     * measurement.
     */
    public final void onConfirm() {
        runOnUi(new ActionRunnable(20));
    }

    @Override
    public final void onProcessingCompleted(ImageFrame frame, String s) {
        // The format is read before the frame is closed, and any exception from close() is
        // swallowed so processing continues.
        int type = frame.image.getFormat();
        try {
            frame.close();
        } catch (Exception ignored) {
        }
        Log.d(tag, "onProcessingCompleted E " + ImageFormats.nameFor(type) + " " + s);
        // Empty or unparsable results change neither the sums nor the counters.
        if(TextUtils.isEmpty(s)) return;
        float[] data = CameraUtils.parseFloatArray(s);
        if(data == null || data.length == 0) return;
        ArrayList<Pair<Float, Float>> parsed = new ArrayList<Pair<Float, Float>>();
        // Values arrive as flat pairs: [a0, b0, a1, b1] becomes (a0, b0) and (a1, b1).
        for(int i=0;i<data.length;i+=2) {
            parsed.add(Pair.create(data[i], data[i+1]));
        }
        // DEPTH16 frames add each pair's first value to primaryValues and its second to
        // secondaryValues; RAW_SENSOR frames add first values to rawValues; frames past the 20th
        // of a format add nothing.
        if(type == ImageFormat.DEPTH16 && depthFrameCount < 20) { ++depthFrameCount;
            for(int i=0;i<primaryValues.length;i++) {
                primaryValues[i] += parsed.get(i).first;
            }
            for(int i=0;i<secondaryValues.length;i++) {
                secondaryValues[i] += parsed.get(i).second;
            }
        } else if(type == ImageFormat.RAW_SENSOR && rawFrameCount < 20) { ++rawFrameCount;
            for(int i=0;i<rawValues.length;i++) {
                rawValues[i] += parsed.get(i).first;
            }
        }
        // executeImpl() is only woken once both formats have 20 frames; frames in other formats are
        // just logged.
        if(rawFrameCount >= 20 && depthFrameCount >= 20) {
            resumeTest();
        }
        Log.d(tag, "onProcessingCompleted X " + rawFrameCount + ", " + depthFrameCount);
    }

    @Override
    public final void onClick(View v) {
        // Views other than the two buttons are ignored and leave executeImpl waiting.
        switch(v.getId()) {
            case R.id.rightBtn:
                userResult = -1;
                resumeTest();
            break;
            case R.id.leftBtn:
                userResult = 1;
                // Before measuring, a positive press also runs onConfirm; after measuring, it only
                // wakes executeImpl().
                if(measured) resumeTest();
                else {
                    onConfirm();
                    resumeTest();
                }
            break;
        }
    }

    /**
     * Passes everything to BaseTestlet; rootView and the value arrays are not assigned here.
     */
    public CalibrationStep(CameraController host, ViewGroup group, TestletListener listener, Intent intent) {
        super(host, group, listener, intent);
    }
}
