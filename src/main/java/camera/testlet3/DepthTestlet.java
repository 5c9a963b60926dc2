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

/**
 * Collects per-point sums over 20 DEPTH16 results (x and y) and 20 format-32 results (x only),
 * then saves the averages. sumX, sumY and sumXF32 must be allocated to the same length before a
 * run, because the reset loop indexes all three by sumX.length.
 */
public final class DepthTestlet extends BaseTestlet implements ProcessingCallback {
    public int countDepth;
    public int countF32;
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
    public final synchronized void onProcessingCompleted(ImageFrame frame, String str) {
        // Read the format first; the frame is closed right after and its image is not used again.
        int format = frame.image.getFormat();
        try {
            // A failing close is ignored so the result is still counted.
            frame.close();
        } catch (Exception e) {
        }
        Log.d(tag, "onProcessingCompleted E " + ImageFormats.nameFor(format) + " " + str);
        if (TextUtils.isEmpty(str)) {
            return;
        }
        float[] parseFloatArray = CameraUtils.parseFloatArray(str);
        int length = parseFloatArray != null ? parseFloatArray.length : 0;
        if (length == 0) {
            return;
        }
        // The result is a flat list of (x, y) pairs
        ArrayList arrayList = new ArrayList();
        // The parsed array must hold an even number of values; for example, 6 values give 3 pairs.
        for (int i = 0; i < length; i += 2) {
            arrayList.add(Pair.create(Float.valueOf(parseFloatArray[i]), Float.valueOf(parseFloatArray[i + 1])));
        }
        // ImageFormat.DEPTH16
        if (format == 1144402265) {
            int i2 = this.countDepth;
            // Frames past the 20th of each format are ignored, so each sum always covers exactly
            // 20 frames, which the divide by 20 in executeImpl relies on.
            if (i2 < 20) {
                this.countDepth = i2 + 1;
                // Needs at least sumX.length pairs; the i-th pair adds into the i-th slot.
                for (int i3 = 0; i3 < this.sumX.length; i3++) {
                    Float[] fArr = this.sumX;
                    fArr[i3] = Float.valueOf(fArr[i3].floatValue() + ((Float) ((Pair) arrayList.get(i3)).first).floatValue());
                }
                for (int i4 = 0; i4 < this.sumY.length; i4++) {
                    Float[] fArr2 = this.sumY;
                    fArr2[i4] = Float.valueOf(fArr2[i4].floatValue() + ((Float) ((Pair) arrayList.get(i4)).second).floatValue());
                }
            }
        // ImageFormat.RAW_SENSOR
        } else if (format == 32) {
            int i5 = this.countF32;
            if (i5 < 20) {
                this.countF32 = i5 + 1;
                for (int i6 = 0; i6 < this.sumXF32.length; i6++) {
                    Float[] fArr3 = this.sumXF32;
                    fArr3[i6] = Float.valueOf(fArr3[i6].floatValue() + ((Float) ((Pair) arrayList.get(i6)).first).floatValue());
                }
            }
        }
        // Wakes executeImpl only once both formats have reached 20. Later frames can call it
        // again.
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
            // Reset before capturing so a rerun does not add onto earlier sums.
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
            // Vst products use a zero roiRatio, and the RD1 model also gets a 4 by 4 ROI.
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
            // Holds the same lock as onProcessingCompleted, so the counts cannot change between
            // the check and the wait, which is limited to 3000 ms.
            synchronized (this) {
                if (this.countDepth < 20 || this.countF32 < 20) {
                    waitForResume(3000);
                }
            }
            // Checked again after the wait: a timeout leaves a count short and fails the test.
            if (this.countDepth < 20 || this.countF32 < 20) {
                setResultCode(-2);
                return -2;
            }
            for (int i2 = 0; i2 < this.sumX.length; i2++) {
                Float[] fArr = this.sumX;
                fArr[i2] = Float.valueOf(fArr[i2].floatValue() / 20.0f);
                Float[] fArr2 = this.sumY;
                fArr2[i2] = Float.valueOf(fArr2[i2].floatValue() / 20.0f);
                Float[] fArr3 = this.sumXF32;
                fArr3[i2] = Float.valueOf(fArr3[i2].floatValue() / 20.0f);
            }
            // All x averages, then all y averages, then all format-32 x averages. With two points:
            // "x0,x1,y0,y1,f0,f1".
            String str = TextUtils.join(",", this.sumX) + "," + TextUtils.join(",", this.sumY) + "," + TextUtils.join(",", this.sumXF32);
            LogHelper.log("result: ", str, this.tag);
            try {
                StringBuilder sb = new StringBuilder();
                sb.append(this.cameraManager.getCameraType(getCameraDevice().getId()).toLowerCase());
                sb.append("_depth_data");
                String sb2 = sb.toString();
                // Any earlier file is removed first. A failed save is only logged, and the result
                // is still returned.
                FactoryUtil.deleteFile("/efs/FactoryApp/", sb2);
                if (!FactoryUtil.saveFile("/efs/FactoryApp/", sb2, str)) {
                    Log.e(this.tag, "Failed to save depth data");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            setResult(str);
            return 2;
        }
    }
}
