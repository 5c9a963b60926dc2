/*
 * Collects averaged depth points from a TOF camera. A child CaptureAllocationTestlet passes frames
 * through a DepthDataChecker, whose results reach onProcessingCompleted as flat (x, y) float
 * lists. The first 20 DEPTH16 results are summed into sumX and sumY, and the first 20 RAW_SENSOR
 * results into sumXF32 using x values only. The test resumes only after both counts reach 20.
 * executeImpl then averages, joins, saves under /efs/FactoryApp/ and returns 2; a missing or
 * non-TOF camera, a failed capture or too few samples gives -2.
 */
package camera.testlet3;

import app.camera2.CameraIdManager;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.camera.service.ImageFormats;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import app.camera4.ImageFrame;
import app.ui.bridge.DepthDataChecker;
import camera.testlet.BaseTestlet;
import camera.testlet.CaptureAllocationTestlet;
import listener.ProcessingCallback;
import app.listener.TestletListener;
import app.log.LogHelper;

import com.sec.android.app.camera.feature.Feature;

import java.util.ArrayList;

public final class DepthTestlet extends BaseTestlet implements ProcessingCallback {
    public int countDepth;
    public int countF32;
    /**
     * sumX, sumY and sumXF32 are all reset and averaged with sumX.length as the bound, so each
     * needs at least that many slots.
     */
    public Float[] sumX;
    public Float[] sumXF32;
    public Float[] sumY;

    public DepthTestlet(
            CameraController controller,
            ViewGroup container,
            TestletListener listener,
            Intent intent) {
        super(controller, container, listener, intent);
    }

    @Override
    public final synchronized void onProcessingCompleted(ImageFrame frame, String result) {
        int format = frame.image.getFormat();
        try {
            frame.close();
        } catch (Exception e) {
        }
        Log.d(tag, "onProcessingCompleted E " + ImageFormats.nameFor(format) + " " + result);
        if (TextUtils.isEmpty(result)) {
            return;
        }
        float[] values = CameraUtils.parseFloatArray(result);
        int length = values != null ? values.length : 0;
        if (length == 0) {
            return;
        }
        // The result is a flat list of (x, y) pairs
        ArrayList points = new ArrayList();
        // Each step reads values[i] and values[i + 1], so the parsed array must have an even
        // length.
        for (int i = 0; i < length; i += 2) {
            points.add(Pair.create(Float.valueOf(values[i]), Float.valueOf(values[i + 1])));
        }
        // ImageFormat.DEPTH16
        if (format == 1144402265) {
            int depthCount = this.countDepth;
            if (depthCount < 20) {
                this.countDepth = depthCount + 1;
                // points must hold at least sumX.length pairs; point i adds its x to sumX[i], and
                // below, its y to sumY[i].
                for (int i = 0; i < this.sumX.length; i++) {
                    Float[] xSums = this.sumX;
                    xSums[i] = Float.valueOf(xSums[i].floatValue() + ((Float) ((Pair) points.get(i)).first).floatValue());
                }
                for (int i = 0; i < this.sumY.length; i++) {
                    Float[] ySums = this.sumY;
                    ySums[i] = Float.valueOf(ySums[i].floatValue() + ((Float) ((Pair) points.get(i)).second).floatValue());
                }
            }
        // ImageFormat.RAW_SENSOR
        } else if (format == 32) {
            int f32Count = this.countF32;
            if (f32Count < 20) {
                this.countF32 = f32Count + 1;
                for (int i = 0; i < this.sumXF32.length; i++) {
                    Float[] f32Sums = this.sumXF32;
                    f32Sums[i] = Float.valueOf(f32Sums[i].floatValue() + ((Float) ((Pair) points.get(i)).first).floatValue());
                }
            }
        }
        // Twenty depth frames alone do not end the wait; the RAW_SENSOR count must also reach 20.
        if (this.countF32 >= 20 && this.countDepth >= 20) {
            resumeTest();
        }
        Log.d(tag, "onProcessingCompleted X " + this.countF32 + ", " + this.countDepth);
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        if (getCameraDevice() == null) {
            setResultCode(-2);
            return -2;
        } else if (!this.cameraManager.isTOFCamera(getCameraDevice().getId())) {
            setResultCode(-2);
            return -2;
        } else {
            for (int i = 0; i < this.sumX.length; i++) {
                this.sumY[i] = Float.valueOf(0.0f);
                this.sumXF32[i] = Float.valueOf(0.0f);
                this.sumX[i] = Float.valueOf(0.0f);
            }
            this.countDepth = 0;
            this.countF32 = 0;
            CaptureAllocationTestlet captureAllocationTestlet = new CaptureAllocationTestlet(this.cameraContext, this.container, null, this.statusIntent, 25);
            captureAllocationTestlet.running = false;
            captureAllocationTestlet.captureIntent = 20;
            DepthDataChecker depthDataChecker = new DepthDataChecker();
            depthDataChecker.listener = this;
            captureAllocationTestlet.postProcessor = depthDataChecker;
            // On VST products the checker's roiRatio is set to zero, and for camera type "RD1" a 4
            // by 4 ROI is also set; other products keep the checker's own settings.
            if (Feature.isVstProduct()) {
                depthDataChecker.roiRatio = 0.0f;
                if ("RD1".equals(this.cameraManager.getCameraType(getCameraDevice().getId()))) {
                    depthDataChecker.roiWidth = 4;
                    depthDataChecker.roiHeight = 4;
                }
            }
            if (captureAllocationTestlet.execute2() < 0) {
                setResultCode(-2);
                return -2;
            }
            // The counts are checked under the lock the callback uses, so a resume that came
            // before the wait is not lost.
            synchronized (this) {
                if (this.countDepth < 20 || this.countF32 < 20) {
                    waitForResume(3000);
                }
            }
            // Checked again because waitForResume can return on timeout before both streams have
            // 20 samples.
            if (this.countDepth < 20 || this.countF32 < 20) {
                setResultCode(-2);
                return -2;
            }
            for (int i = 0; i < this.sumX.length; i++) {
                Float[] xSums = this.sumX;
                // Plain mean over 20 with no rounding; for example, x values summing to 50.0 give
                // 2.5.
                xSums[i] = Float.valueOf(xSums[i].floatValue() / 20.0f);
                Float[] ySums = this.sumY;
                ySums[i] = Float.valueOf(ySums[i].floatValue() / 20.0f);
                Float[] f32Sums = this.sumXF32;
                f32Sums[i] = Float.valueOf(f32Sums[i].floatValue() / 20.0f);
            }
            // The result holds all x averages, then all y averages, then the RAW_SENSOR x
            // averages; with two slots it reads x0,x1,y0,y1,f0,f1.
            String result = TextUtils.join(",", this.sumX) + "," + TextUtils.join(",", this.sumY) + "," + TextUtils.join(",", this.sumXF32);
            LogHelper.log("result: ", result, this.tag);
            try {
                StringBuilder sb = new StringBuilder();
                sb.append(this.cameraManager.getCameraType(getCameraDevice().getId()).toLowerCase());
                sb.append("_depth_data");
                String fileName = sb.toString();
                FactoryUtil.deleteFile("/efs/FactoryApp/", fileName);
                // A failed save is only logged; the result is still set and 2 is returned.
                if (!FactoryUtil.saveFile("/efs/FactoryApp/", fileName, result)) {
                    Log.e(this.tag, "Failed to save depth data");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            setResult(result);
            return 2;
        }
    }
}
