/*
 * Measures depth noise on a TOF camera of type "RD1". A child CaptureAllocationTestlet passes
 * frames through an ExtendedDepthNoiseChecker, which calls onProcessingCompleted with a float list
 * for each frame. The callback adds the first five DEPTH16 results into sumNoise element by
 * element and resumes executeImpl once five have been collected. executeImpl waits with
 * waitForResume(3000), averages and rounds the sums, saves them under /efs/FactoryApp/ and reports
 * them. Both methods synchronize on this instance, which guards countNoise and sumNoise.
 */
package camera.testlet3;

import app.camera2.CameraIdManager;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.camera.CameraController;
import app.camera.service.ImageFormats;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import app.camera4.ImageFrame;
import app.ui.bridge.ExtendedDepthNoiseChecker;
import app.ui.bridge.FrameProcessor;
import camera.testlet.BaseTestlet;
import camera.testlet.CaptureAllocationTestlet;
import listener.ProcessingCallback;
import app.listener.TestletListener;

public final class DepthNoiseTestlet extends BaseTestlet implements ProcessingCallback {
    /**
     * Number of DEPTH16 results summed so far, capped at 5 by the callback and reset to 0 at the
     * start of executeImpl.
     */
    public int countNoise;
    /**
     * Returned by executeImpl after a successful average-and-save pass.
     */
    public int returnCode;
    public Float[] sumNoise;

    public DepthNoiseTestlet(
            CameraController controller,
            android.view.ViewGroup container,
            TestletListener listener,
            Intent intent) {
        super(controller, container, listener, intent);
    }

    @Override
    public final synchronized void onProcessingCompleted(ImageFrame frame, String str) {
        int format = frame.image.getFormat();
        try {
            // The format is read before the frame is closed, so the frame is released even when
            // its result is ignored below.
            frame.close();
        } catch (Exception e) {
        }
        Log.d(tag, "onProcessingCompleted E " + ImageFormats.nameFor(format) + " " + str);
        // ImageFormat.DEPTH16
        if (TextUtils.isEmpty(str) && format != 1144402265) {
            return;
        }
        float[] parseFloatArray = CameraUtils.parseFloatArray(str);
        if (parseFloatArray == null || parseFloatArray.length == 0) {
            Log.e(tag, "onProcessingCompleted no result array");
            return;
        }
        if (format == 1144402265 && this.countNoise < 5) {
            this.countNoise++;
            // The loop bound is sumNoise.length, so each parsed array needs at least that many
            // values.
            for (int i = 0; i < this.sumNoise.length; i++) {
                Float[] fArr = this.sumNoise;
                fArr[i] = Float.valueOf(fArr[i].floatValue() + parseFloatArray[i]);
            }
        }
        // This check runs for every callback, so frames that arrive after the fifth trigger
        // resumeTest again.
        if (this.countNoise >= 5) {
            resumeTest();
        }
        Log.d(tag, "onProcessingCompleted X " + this.countNoise);
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        if (getCameraDevice() == null) {
            Log.e(tag, "executeImpl no preview camera");
            setResultCode(-2);
            return -2;
        }
        String modelName = this.cameraManager.getCameraType(getCameraDevice().getId());
        int i = 0;
        // Both the "RD1" camera type and the TOF check must hold, or the test ends with -2 before
        // any capture.
        if (!"RD1".equals(modelName) || !this.cameraManager.isTOFCamera(getCameraDevice().getId())) {
            Log.e(tag, "executeImpl not supported camera id");
            setResultCode(-2);
            return -2;
        }
        for (int i2 = 0; i2 < this.sumNoise.length; i2++) {
            this.sumNoise[i2] = Float.valueOf(0.0f);
        }
        this.countNoise = 0;
        CaptureAllocationTestlet captureAllocationTestlet = new CaptureAllocationTestlet(this.cameraContext, this.container, null, this.statusIntent, 10);
        captureAllocationTestlet.running = false;
        captureAllocationTestlet.captureIntent = 5;
        FrameProcessor extendedDepthNoiseChecker = new ExtendedDepthNoiseChecker();
        extendedDepthNoiseChecker.listener = this;
        captureAllocationTestlet.postProcessor = extendedDepthNoiseChecker;
        if (captureAllocationTestlet.execute2() < 0) {
            setResultCode(-2);
            return -2;
        }
        synchronized (this) {
            // The count is checked under the same lock the callback holds, so a resume that
            // happened before the wait is not missed.
            if (this.countNoise < 5) {
                waitForResume(3000);
            }
        }
        // Checked again because the wait can end on timeout with fewer than five samples.
        if (this.countNoise < 5) {
            setResultCode(-2);
            return -2;
        }
        // Average and round to two decimals
        while (true) {
            Float[] fArr = this.sumNoise;
            if (i >= fArr.length) {
                break;
            }
            fArr[i] = Float.valueOf(fArr[i].floatValue() / 5.0f);
            Float[] fArr2 = this.sumNoise;
            // Rounds to two decimals; for example, a sum of 6.1234 averages to 1.22468, times 100
            // is 122.468, which rounds to 122 and gives 1.22.
            fArr2[i] = Float.valueOf(((float) Math.round(fArr2[i].floatValue() * 100.0f)) / 100.0f);
            i++;
        }
        String join = TextUtils.join(",", this.sumNoise);
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(modelName.toLowerCase());
            sb.append("_extended_depth_noise");
            String sb2 = sb.toString();
            // The old file is deleted before writing; a failed save is only logged and the result
            // is still reported.
            FactoryUtil.deleteFile("/efs/FactoryApp/", sb2);
            if (!FactoryUtil.saveFile("/efs/FactoryApp/", sb2, join)) {
                Log.e(this.tag, "Failed to save depth noise");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setResult(join);
        return this.returnCode;
    }
}
