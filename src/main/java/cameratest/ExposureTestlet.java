/*
 * Runs a repeating preview and steers manual exposure until luminance reaches the 800 to 840
 * window within a bounded wait. executeImpl starts the request with captureListener and blocks
 * until the first frame or a failure. It then runs a timer task every 500 ms and blocks again.
 * Meanwhile CaptureListener writes luminance and exposureTime and sets aeTargeted, while
 * adjustExposure computes and applies the next exposure. The return is 2 when targeted, -2 with an
 * error report otherwise, and -1 when no device or request builder is available.
 */
package cameratest;

import app.listener.TestletListener;

import camera.testlet.PreviewTestlet;
import camera.testlet3.TimerCallbackTask;

import android.content.Intent;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.camera.sysfs.FactoryUtil;

import java.util.Timer;

public final class ExposureTestlet extends PreviewTestlet {

    /**
     * Set by CaptureListener once luminance is in the window; after that the listener ignores
     * frames.
     */
    public boolean aeTargeted;
    public Object lock2;
    public CaptureListener captureListener;
    public int luminance;
    /**
     * Latest exposure in milliseconds; multiplied by 1,000,000 when it is passed to
     * setExposureTime.
     */
    public float exposureTime;
    public Timer timer;

    // Scales the exposure time so that the measured luminance moves towards 820.
    public static boolean adjustExposure(ExposureTestlet testlet) {
        // Luminance at or below 0, including the initial -1, cannot be scaled and is treated as
        // success.
        if (testlet.luminance <= 0) {
            Log.e(
                    testlet.tag,
                    "luminance : "
                            + testlet.luminance
                            + ", exposureTime : "
                            + testlet.exposureTime);
            return true;
        } else {
            // Proportional step toward 820: luminance 410 at 10 ms gives 820 / 410 * 10 = 20 ms,
            // sent as 20000000.
            float newExposureTime = 820.0F / (float) testlet.luminance * testlet.exposureTime;
            Log.i(
                    testlet.tag,
                    "luminance : "
                            + testlet.luminance
                            + ", exposureTime : "
                            + testlet.exposureTime
                            + ", newExposureTime : "
                            + newExposureTime);
            // An unchanged value needs no new request.
            if (newExposureTime == testlet.exposureTime) {
                return true;
            } else {
                try {
                    testlet.exposureTime = newExposureTime;
                    testlet.setExposureTime((long) (newExposureTime * 1000000F));
                    CaptureRequest.Builder builder =
                            testlet.createRequestBuilder(testlet.getCameraDevice().getId());
                    // Passes captureListener with the rebuilt request, so its frames keep reaching
                    // the listener.
                    if (builder != null
                            && testlet.cameraContext.startRepeating(
                                    builder.build(), testlet.captureListener)) {
                        Log.i(testlet.tag, "New exposure time done");
                        return true;
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    return false;
                }

                // False when the builder is null or the restart fails.
                return false;
            }
        }
    }

    @Override
    public final void stopTest() {
        Log.i(tag, "stopTest");
        // Acts only while a timer is live, and wakes the thread blocked in waitForResume in
        // executeImpl.
        if (timer != null) {
            Log.d(tag, "timer stopped");
            timer.cancel();
            timer = null;
            resumeTest();
        }

        super.stopTest();
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        if (getCameraDevice() == null) {
            setResultCode(-1);
            return -1;
        } else {
            CaptureRequest.Builder builder = createRequestBuilder(getCameraDevice().getId());
            if (builder == null) {
                setResultCode(-1);
                return -1;
            } else {
                CaptureRequest request = builder.build();
                if (!cameraContext.startRepeating(request, captureListener)) {
                    // The error value is the numeric camera id plus 70000, so id "1" gives 70001.
                    FactoryUtil.reportError(
                            "H", Integer.parseInt(getCameraDevice().getId()) + 70000);
                    setResultDetail(FactoryUtil.lastErrorCode, -2);
                    return -2;
                } else {
                    // Released by CaptureListener on the first frame or after repeated failures.
                    waitForResume(0);
                    if (previewState < 0) {
                        FactoryUtil.reportError(
                                "H", Integer.parseInt(getCameraDevice().getId()) + 70000);
                        setResultDetail(FactoryUtil.lastErrorCode, -2);
                        return -2;
                    } else {
                        // Drops any timer left from an earlier run before starting a new one.
                        Timer timerObj = timer;
                        if (timerObj != null) {
                            timerObj.cancel();
                            timer = null;
                        }

                        timer = new Timer();
                        // The task runs at once and then every 500 ms.
                        timer.scheduleAtFixedRate(new TimerCallbackTask(this, 2), 0, 500);
                        Log.d(tag, "timer started");
                        // Ends on targeting, failure, stopTest or the 10000 bound; the timer is
                        // cancelled here unless stopTest already did so.
                        waitForResume(10000);
                        if (timer != null) {
                            Log.d(tag, "timer stopped");
                            timer.cancel();
                            timer = null;
                            resumeTest();
                        }

                        if (previewState < 0) {
                            FactoryUtil.reportError(
                                    "H", Integer.parseInt(getCameraDevice().getId()) + 70000);
                            setResultDetail(FactoryUtil.lastErrorCode, -2);
                            return -2;
                        } else if (!aeTargeted) {
                            Log.e(tag, "AE targeting timeout!");
                            FactoryUtil.reportError(
                                    "Q", Integer.parseInt(getCameraDevice().getId()) + 80200);
                            setResultDetail(FactoryUtil.lastErrorCode, -2);
                            return -2;
                        } else {
                            setResultCode(2);
                            return 2;
                        }
                    }
                }
            }
        }
    }

    public ExposureTestlet(
            CameraController cameraCtrl,
            ViewGroup paramContainer,
            TestletListener statusListener,
            Intent statusIntent) {
        super(cameraCtrl, paramContainer, statusListener, statusIntent);
        aeTargeted = false;
        // -1 marks no reading yet; adjustExposure skips values at or below 0.
        luminance = -1;
        exposureTime = -1.0F;
        lock2 = new Object();
        captureListener = new CaptureListener(this);
        tag = "GARLEVEL/UdcCalPreviewTestlet";
        Log.i("GARLEVEL/UdcCalPreviewTestlet", Integer.toHexString(System.identityHashCode(this)));
        // Starts non-negative, so the previewState checks trip only after the listener sets -2.
        previewState = 2;
    }
}
