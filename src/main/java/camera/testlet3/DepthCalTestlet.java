/*
 * Calibrates a TOF camera against a known target distance. executeImpl writes a placeholder
 * calibration file, runs a lens-code testlet, then captures frames through a DepthCalProcessor
 * whose results come back to onProcessingCompleted. That callback adds five values per matching
 * frame into depthSums until twenty samples exist, then resumes the waiting test thread.
 * executeImpl then averages the sums, turns them into errors against the target and saves them
 * under /efs/FactoryApp/. Argument and camera problems give -2, capture or measurement failures
 * give -3, and success gives 3.
 */
package camera.testlet3;

import android.content.Intent;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.sec.android.app.camera.feature.Feature;

import java.util.ArrayList;
import java.util.Arrays;

import listener.ProcessingCallback;
import app.listener.TestletListener;
import app.camera.CameraController;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import app.camera.service.ImageFormats;
import app.camera4.ImageFrame;
import app.camera2.DeviceTotalInfo;
import app.ui.bridge.DepthCalProcessor;
import camera.testlet.BaseTestlet;
import camera.testlet.CaptureAllocationTestlet;
import camera.testlet.FactoryCameraTestlet;

public class DepthCalTestlet extends BaseTestlet implements ProcessingCallback {
    /**
     * Appended to the calibration file name only when above 1: the default 0 gives an unsuffixed
     * name, and 2 gives "..._cal_data2".
     */
    public int calSuffixIndex = 0;
    /**
     * Running sums of the five depth values; reset to zero in executeImpl before each capture and
     * divided in place into rounded averages afterward.
     */
    public final Float[] depthSums = new Float[5];
    /**
     * Number of frames added to depthSums; onProcessingCompleted stops adding once it reaches 20.
     */
    public int sampleCount = 0;

    public DepthCalTestlet(CameraController cameraController, ViewGroup viewGroup, TestletListener testletListener, Intent intent) {
        super(cameraController, viewGroup, testletListener, intent);
        this.tag = "FACAM/Ncamtest700XTestlet";
    }

    /**
     * Synchronized on this, the same monitor executeImpl holds while checking sampleCount before
     * it waits.
     */
    @Override
    public final synchronized void onProcessingCompleted(ImageFrame imageFrame, String result) {
        int format = imageFrame.image.getFormat();
        try {
            // The frame is closed before the result is used; only its format, read first, is
            // needed afterward.
            imageFrame.close();
        } catch (Exception ignored) {
        }
        Log.d(this.tag, "onProcessingCompleted E " + ImageFormats.nameFor(format) + " " + result);
        if (!TextUtils.isEmpty(result)) {
            // Each parsed result must carry at least five floats, one per depthSums entry, because
            // the loop indexes values up to depthSums' length.
            float[] values = CameraUtils.parseFloatArray(result);
            if (!(values == null || values.length == 0)) {
                // only depth frames are accumulated, up to 20 samples
                if (format == 1144402265) {
                    int count = this.sampleCount;
                    if (count < 20) {
                        this.sampleCount = count + 1;
                        for (int i = 0; i < this.depthSums.length; i++) {
                            Float[] sums = this.depthSums;
                            sums[i] = Float.valueOf(sums[i].floatValue() + values[i]);
                        }
                    }
                }
                // Once 20 samples are reached, every later callback also calls resumeTest(),
                // whatever its format.
                if (this.sampleCount >= 20) {
                    resumeTest();
                }
                Log.d(this.tag, "onProcessingCompleted X " + this.sampleCount);
            }
        }
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        int resultCode;
        String arg = this.statusIntent.getStringExtra("arg4");
        if (TextUtils.isEmpty(arg)) {
            setResultCode(-2);
            resultCode = -2;
        } else {
            // argument format: <camera>[/<target distance>]
            String[] argParts = arg.split("/");
            if (argParts.length > 2) {
                setResultCode(-2);
                resultCode = -2;
            } else {
                String cameraName = argParts[0];
                // The default target of 300 is kept when no second part is given or when that part
                // is not an integer.
                int targetDistance = 300;
                if (argParts.length == 2) {
                    try {
                        targetDistance = Integer.parseInt(argParts[1]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                if (!this.cameraManager.isTOFCamera(this.cameraManager.getCameraId(cameraName))) {
                    setResultCode(-2);
                    resultCode = -2;
                } else {
                    // Doubled "rear/rear" or "front/front" segments in the sysfs base are
                    // collapsed before the base becomes the calibration file name.
                    String collapsedRear = this.cameraManager.getSysfsBase(cameraName).replace("rear/rear", "rear");
                    String collapsedBase = collapsedRear.replace("front/front", "front");
                    String calFileName = collapsedBase + "_cal_data";
                    int suffixIndex = this.calSuffixIndex;
                    if (suffixIndex > 1) {
                        calFileName = calFileName + suffixIndex;
                    }
                    Log.i(this.tag, "cal file name: " + calFileName);
                    // A placeholder record of module id, target and five zeros is written first;
                    // it is overwritten with the measured errors only on success.
                    FactoryUtil.saveFile("/efs/FactoryApp/", calFileName, DeviceTotalInfo.readModuleId(cameraName) + "," + targetDistance + ",0,0,0,0,0");
                    // The lens-code testlet gets a copy of the intent whose "arg4" is the camera
                    // name alone, without the distance part.
                    int executeResult = new LensCodeTestlet(this.cameraContext, this.container, this.listener, copyIntentWithExtra("arg4", cameraName)).execute2();
                    if (executeResult < 0) {
                        setResultCode(-3);
                        resultCode = -3;
                    } else {
                        waitForResume(500);
                        // Sums and count are cleared before capture, so samples from an earlier
                        // run are not carried over.
                        Arrays.fill(this.depthSums, Float.valueOf(0.0f));
                        this.sampleCount = 0;
                        // resultCode is preset to -3 so that the NaN and save-failure branches below
                        // return -3 without assigning it again.
                        resultCode = -3;
                        CaptureAllocationTestlet captureAllocationTestlet = new CaptureAllocationTestlet(this.cameraContext, this.container, null, this.statusIntent, 30);
                        captureAllocationTestlet.running = false;
                        captureAllocationTestlet.captureIntent = 20;
                        DepthCalProcessor depthCalProcessor = new DepthCalProcessor();
                        ArrayList roiList = new ArrayList();
                        depthCalProcessor.roiList = roiList;
                        // Processing results are delivered to this testlet through
                        // onProcessingCompleted.
                        depthCalProcessor.listener = this;
                        // The regions of interest come from the device feature table and replace
                        // the processor's list contents.
                        ArrayList<PointF> tofRoi = Feature.getFeatures(this.cameraContext.getContext()).getTofRoi("roi");
                        roiList.clear();
                        roiList.addAll(tofRoi);
                        captureAllocationTestlet.postProcessor = depthCalProcessor;
                        executeResult = captureAllocationTestlet.execute2();
                        if (executeResult < 0) {
                            setResultCode(-3);
                            return -3;
                        }
                        // The wait is skipped if twenty samples already arrived during capture.
                        // Otherwise it waits with a bound of 3000 for resumeTest from the
                        // callback.
                        synchronized (this) {
                            if (this.sampleCount < 20) {
                                waitForResume(3000);
                            }
                        }
                        // A FactoryCameraTestlet runs after sampling whether or not enough samples
                        // arrived, and its result is not checked.
                        new FactoryCameraTestlet(this.cameraContext, this.container, null, this.statusIntent, 0).execute2();
                        if (this.sampleCount < 20) {
                            setResultCode(-3);
                            resultCode = -3;
                        } else {
                            // average the samples and round to two decimals
                            for (int i = 0; i < this.depthSums.length; i++) {
                                Float[] sums = this.depthSums;
                                sums[i] = Float.valueOf(sums[i].floatValue() / 20.0f);
                                // Rounding example: an average of 302.4567 plus 0.005 is 302.4617;
                                // times 100 that rounds to 30246, giving 302.46.
                                this.depthSums[i] = Float.valueOf(Math.round((this.depthSums[i].floatValue() + 0.005d) * 100.0d) / 100.0f);
                            }
                            if (Float.isNaN(this.depthSums[0].floatValue())) {
                                Log.e(this.tag, "depths: NaN");
                                setResultCode(-3);
                            } else {
                                Log.i(this.tag, "depths: " + Arrays.toString(this.depthSums));
                                ArrayList depthErrors = new ArrayList();
                                for (Float depthSum : this.depthSums) {
                                    // The error is the average minus the target, rounded by adding
                                    // 0.5 and flooring. For example, 302.4 against 300 gives 2.
                                    depthErrors.add(Integer.valueOf((int) Math.floor((depthSum.floatValue() - targetDistance) + 0.5d)));
                                }
                                Log.i(this.tag, "depthError: " + depthErrors);
                                // The result string is the target followed by the five errors, for
                                // example "300,2,-1,0,1,3"; the file line prefixes it with the
                                // module id.
                                String result = targetDistance + "," + TextUtils.join(",", depthErrors);
                                if (FactoryUtil.saveFile("/efs/FactoryApp/", calFileName, DeviceTotalInfo.readModuleId(cameraName) + "," + result)) {
                                    Log.i(this.tag, "efs cal data: " + FactoryUtil.readEfsLine(calFileName));
                                    setResult(result);
                                    resultCode = 3;
                                } else {
                                    setResultCode(-3);
                                }
                            }
                        }
                    }
                }
            }
        }
        return resultCode;
    }
}
