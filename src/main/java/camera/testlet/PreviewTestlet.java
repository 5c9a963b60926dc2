package camera.testlet;

import android.content.Intent;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Log;
import android.util.Range;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.camera.constants.SemCaptureKeys;
import app.listener.TestletListener;

import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Starts or updates the repeating preview request of the open session with the request
 * parameters, then waits for a frame that arrives intervalMs after the start and keeps its result
 * in lastResult. The parameters stay in requestParams between runs, so every run applies them all
 * again.
 */
public class PreviewTestlet extends BaseTestlet {
    /**
     * CaptureRequest keys and values written into the preview request on every run.
     */
    public final ConcurrentHashMap<CaptureRequest.Key, Object> requestParams = new ConcurrentHashMap<>();
    /**
     * ISO; -1 leaves the request's value. A value above the sensor maximum is lowered to it, and
     * the lowered value is kept for later runs.
     */
    public int sensitivity = -1;
    /**
     * Frames completed within this many ms of the request start are ignored.
     */
    public int intervalMs = 0;
    /**
     * Written into the vendor IR LED key on every run, so false switches the LEDs off.
     */
    public boolean irLedOn = false;
    /**
     * Result of the frame the last run accepted.
     */
    public CaptureResult lastResult;
    /**
     * 0 while a run waits for its frame, 1 once it arrived and negative after a failure.
     */
    public int previewState = 0;
    public long startTime;
    /**
     * True starts the request without a callback and returns at once, for callers that watch the
     * frames themselves.
     */
    public boolean repeating = false;

    public PreviewTestlet(CameraController cameraContext, ViewGroup parent, TestletListener listener, Intent intent) {
        super(cameraContext, parent, listener, intent);
        tag = "GARLEVEL/PreviewTestlet";
    }

    /**
     * A null value removes the key, so the request keeps the value it already holds.
     */
    public final <T> void putParam(CaptureRequest.Key<T> key, T value) {
        if (key != null) {
            if (value != null) {
                requestParams.put(key, value);
            } else {
                requestParams.remove(key);
            }
        }
    }

    /**
     * A negative value removes the key, like -1 for an unset mode.
     */
    public final void putIntParam(CaptureRequest.Key<Integer> key, int value) {
        if (key != null) {
            if (value >= 0) {
                requestParams.put(key, value);
            } else {
                requestParams.remove(key);
            }
        }
    }

    public final void setAfMode(int mode) {
        putIntParam(CaptureRequest.CONTROL_AF_MODE, mode);
    }

    public final void setAeMode(int mode) {
        putIntParam(CaptureRequest.CONTROL_AE_MODE, mode);
    }

    /**
     * In nanoseconds, as SENSOR_EXPOSURE_TIME.
     */
    public final void setExposureTime(long exposureTime) {
        putParam(CaptureRequest.SENSOR_EXPOSURE_TIME, exposureTime);
    }

    /**
     * A negative f-number removes the aperture from the request.
     */
    public final void setAperture(float aperture) {
        putParam(CaptureRequest.LENS_APERTURE, aperture >= 0 ? aperture : null);
    }

    /**
     * An index past the end of the aperture list leaves the aperture as it was. Nothing changes
     * while no camera is open.
     */
    public final void setApertureIndex(int index) {
        if (cameraContext.characteristics == null) {
            return;
        }
        float[] apertures = cameraContext.characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);
        if (apertures.length > index) {
            setAperture(apertures[index]);
        }
    }

    /**
     * Writes the parameters into the controller's preview builder, which keeps them for later
     * requests, and returns it; null when there is no preview builder. Settings for a camera other
     * than the open device go to that physical camera.
     */
    public final CaptureRequest.Builder createRequestBuilder(String cameraId) {
        CaptureRequest.Builder builder = cameraContext.previewRequestBuilder;
        if (builder == null) {
            Log.e(tag, "createRequestBuilder: no preview request");
            return null;
        }
        LinkedHashSet physicalIds = null;
        if (!cameraId.equals(getCameraDevice().getId())) {
            physicalIds = new LinkedHashSet();
            physicalIds.add(cameraId);
        }
        requestParams.forEach(new SettingsApplier(builder, physicalIds));
        if (sensitivity >= 0) {
            Range<Integer> range = cameraContext.characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
            if (sensitivity > range.getUpper()) {
                sensitivity = range.getUpper();
            }
            SemCaptureKeys.setKeyValue(builder, physicalIds, CaptureRequest.SENSOR_SENSITIVITY, sensitivity);
        }
        SemCaptureKeys.setKeyValue(builder, physicalIds, SemCaptureKeys.irLeds, new int[]{irLedOn ? 1 : 0});
        return builder;
    }

    @Override
    public int executeImpl() throws InterruptedException {
        if (getCameraDevice() == null) {
            Log.e(tag, "Camera not opened");
            setResultCode(-1);
            return -1;
        }
        CaptureRequest.Builder builder = createRequestBuilder(getCameraDevice().getId());
        if (builder == null) {
            setResultCode(-1);
            return -1;
        }
        previewState = 0;
        startTime = System.currentTimeMillis();
        if (repeating) {
            if (!cameraContext.startRepeating(builder.build(), null)) {
                setResultCode(-1);
                return -1;
            }
            setResultCode(previewState);
            return previewState;
        }
        if (!cameraContext.startRepeating(builder.build(), new PreviewCallback(this))) {
            setResultCode(-1);
            return -1;
        }
        // The callback ends the wait early; the loop also covers a frame that arrives before the
        // wait starts.
        while (previewState == 0) {
            waitForResume(100);
        }
        setResultCode(previewState);
        return previewState;
    }

    /**
     * Accepts the first frame completed intervalMs after the start and then repeats the same
     * request without a callback. The twelfth failure before that frame ends the run with -1.
     */
    public static final class PreviewCallback extends CameraCaptureSession.CaptureCallback {
        public final PreviewTestlet testlet;
        public int failureCount = 0;

        public PreviewCallback(PreviewTestlet testlet) {
            this.testlet = testlet;
        }

        @Override
        public final void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            PreviewTestlet testlet = this.testlet;
            if (testlet.previewState != 0 || testlet.startTime + testlet.intervalMs >= System.currentTimeMillis()) {
                return;
            }
            Log.d(testlet.tag, "onCaptureCompleted request id " + result.getSequenceId() + " : " + testlet.intervalMs);
            testlet.lastResult = result;
            failureCount = 0;
            testlet.previewState = testlet.cameraContext.startRepeating(request, null) ? 1 : -1;
            testlet.resumeTest();
        }

        @Override
        public final void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
            Log.d(testlet.tag, "onCaptureFailed: " + failure.getReason());
            if (failureCount++ > 10 && testlet.previewState == 0) {
                testlet.cameraContext.repeating = false;
                testlet.previewState = -1;
                testlet.resumeTest();
            }
        }
    }
}
