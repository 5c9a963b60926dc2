package app.calibration;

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
import app.ui.bridge.FrameProcessor;
import processing.SignalProcessor;
import results.TestRecord;
import setup.SetupStep;
import camera.testlet.BaseTestlet;
import camera.testlet.CaptureAllocationTestlet;
import app.camera.CameraController;
import app.camera.UiActionTask;
import widget.ResultAction;

import java.util.ArrayList;

/**
 * Runs setup, waits for the user to start, then captures 20 DEPTH16 and 20 RAW_SENSOR frames. It
 * averages their per-index values, marks out-of-limit entries FAIL, and returns the user's final
 * choice.
 */
public final class CalibrationStep extends BaseTestlet implements View.OnClickListener, ProcessingCallback {
    public View contentView;
    public TestRecord testRecord;
    public Float[] rawValues, secondaryValues, primaryValues;
    public int rawFrameCount, depthFrameCount, userResult;
    public boolean measured;

    @Override
    public final int perform() throws InterruptedException {
        runOnUi(new UiActionTask(this,24, this));
        int ret = new SetupStep(host, container, stepListener, getArg("arg4", "RD1")).start();
        if(ret < 0) {
            setResult(-1);
            return -1;
        }
        runOnUi(new PreviewUiTask(this, 1));
        // onClick sets userResult before calling wake(), so userResult holds the button choice
        // here.
        waitFor(0);
        if (userResult < 0) {
            setResult(-1);
            return -1;
        }

        // The callback adds into these arrays with +=, so sums from an earlier run must be cleared
        // first. All three arrays are indexed by primaryValues.length, so they must be equally
        // long.
        for(int i=0;i<primaryValues.length;i++) {
            primaryValues[i] = 0.0f;
            secondaryValues[i] = 0.0f;
            rawValues[i] = 0.0f;
        }
        // The counters are reset before capture starts because frame callbacks can arrive while
        // execute() runs.
        depthFrameCount = 0;
        rawFrameCount = 0;
        CaptureAllocationTestlet capture = new CaptureAllocationTestlet(host, container, null, intent, 25);
        capture.interactive = false;
        // This must match the 20 used in the count checks and in the averaging divisor.
        capture.frameCount = 20;
        FrameProcessor processor = new SignalProcessor();
        processor.callback = this;
        capture.processor = processor;
        ret = capture.execute();
        if(ret < 0) {
            setResult(-2);
            return -2;
        }

        synchronized(this) {
            // The counts are checked again below because this bounded wait can end without every
            // frame having arrived.
            if (depthFrameCount < 20 || rawFrameCount < 20) waitFor(3000);
        }

        if(depthFrameCount < 20 || rawFrameCount < 20) {
            setResult(-2);
            return -2;
        }
        for(int i=0;i<primaryValues.length;i++) {
            // Each counter stops at 20, so exactly 20 frames fed each sum. For example, a primary
            // sum of 9800 averages to 490, which is inside 475..525.
            primaryValues[i] = primaryValues[i] / 20;
            secondaryValues[i] = secondaryValues[i] / 20;
            rawValues[i] = rawValues[i] / 20;
        }
        measured = true;

        // lower and upper limits: role/gui for primaryValues, rgb/ir for secondaryValues, ngain/ngainExp for rawValues
        int[] role = new int[] {475,  -300000, -300000, -300000, -300000};
        // Only index 0 has tight limits; indices 1-4 have very wide ones. The range labels repeat
        // the index-0 limits as literals, so change both together.
        int[] gui = new int[] {525,  300000, 300000, 300000, 300000};
        int[] rgb = new int[] {0,  -1, -1, -1, -1};
        int[] ir = new int[] {6,  100000, 100000, 100000, 100000};
        int[] ngain = new int[] {290,  -1, -1, -1, -1};
        int[] ngainExp = new int[] {2500,  1000000, 1000000, 1000000, 1000000};
        // results1/3/5 show the averages and results2/4/6 show the verdicts, both for primary,
        // secondary and raw in that order.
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
        ((TextView)contentView.findViewById(R.id.hr_ngain_exp)).setText(String.format("%d ~ %d", 290, 2500));
        ((TextView)contentView.findViewById(R.id.hr_rgb_data)).setText(String.format("%d ~ %d", 0, 6));
        ((TextView)contentView.findViewById(R.id.hr_data)).setText(String.format("%d ~ %d", 475, 525));
        // Five is fixed by the limit and id arrays, so each value array needs at least 5 entries.
        for(int i=0;i<5;i++) {
            ((TextView)contentView.findViewById(results1[i])).setText(String.format("%.2f", primaryValues[i]));
            ((TextView)contentView.findViewById(results3[i])).setText(String.format("%.2f", secondaryValues[i]));
            ((TextView)contentView.findViewById(results5[i])).setText(String.format("%.2f", rawValues[i]));

            // Only a failing value writes its verdict view; a passing one leaves the view's
            // existing text.
            if(primaryValues[i] < role[i] || primaryValues[i] > gui[i]) {
                ((TextView)contentView.findViewById(results2[i])).setTextColor(Color.RED);
                ((TextView)contentView.findViewById(results2[i])).setText("FAIL");
            }
            if(secondaryValues[i] < rgb[i] || secondaryValues[i] > ir[i]) {
                ((TextView)contentView.findViewById(results4[i])).setTextColor(Color.RED);
                ((TextView)contentView.findViewById(results4[i])).setText("FAIL");
            }

            if(rawValues[i] < ngain[i] || rawValues[i] > ngainExp[i]) {
                ((TextView)contentView.findViewById(results6[i])).setTextColor(Color.RED);
                ((TextView)contentView.findViewById(results6[i])).setText("FAIL");
            }
        }

        runOnUi(new PreviewUiTask(this, 0));
        waitFor(0);

        // The result is the user's choice. A FAIL shown above does not change it by itself.
        setResult(userResult);
        return userResult;
    }

    @Override
    public final void onConfirm() {
        runOnUi(new ResultAction(20));
    }

    @Override
    public final void onProcessingCompleted(ImageFrame frame, String s) {
        // The format is read before close() because the image is not used afterwards. Close errors
        // are ignored.
        int type = frame.image.getFormat();
        try {
            frame.close();
        } catch (Exception ignored) {
        }
        Log.d(tag, "onProcessingCompleted E " + ImageFormats.nameOf(type) + " " + s);
        // Empty or unparseable text is dropped without counting the frame.
        if(TextUtils.isEmpty(s)) return;
        float[] data = CameraUtils.parseFloatArray(s);
        if(data == null || data.length == 0) return;
        ArrayList<Pair<Float, Float>> parsed = new ArrayList<Pair<Float, Float>>();
        // Values arrive as (first, second) pairs, so data must have an even length.
        for(int i=0;i<data.length;i+=2) {
            parsed.add(Pair.create(data[i], data[i+1]));
        }
        // Frames beyond 20 per format are ignored, which keeps the division by 20 exact. parsed
        // needs at least one pair per array index.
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
        // perform() is only woken once both formats have 20 frames; frames in other formats are
        // just logged.
        if(rawFrameCount >= 20 && depthFrameCount >= 20) {
            wake();
        }
        Log.d(tag, "onProcessingCompleted X " + rawFrameCount + ", " + depthFrameCount);
    }

    @Override
    public final void onClick(View v) {
        switch(v.getId()) {
            case R.id.negative_btn:
                userResult = -1;
                wake();
            break;
            case R.id.positive_btn:
                userResult = 1;
                // Before measuring, a positive press also runs onConfirm; after measuring, it only
                // wakes perform().
                if(measured) wake();
                else {
                    onConfirm();
                    wake();
                }
            break;
        }
    }

    public CalibrationStep(CameraController host, ViewGroup group, TestletListener listener, Intent intent) {
        super(host, group, listener, intent);
    }
}
