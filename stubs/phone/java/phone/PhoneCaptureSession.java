// Stand-in for a capture session on the phone's camera HAL: runs single, burst and repeating requests
// frame by frame on the callback's handler (onCaptureStarted, a buffer to each target, onCaptureCompleted
// with a TotalCaptureResult that echoes the request and adds the sensor's values,
// onCaptureSequenceCompleted). Repeating requests run at the request's frame rate on the looper's clock.
// Extends Robolectric's ShadowCameraCaptureSessionImpl.
package phone;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.hardware.camera2.impl.PhysicalCaptureResultInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Each session takes its surfaces, state callback and executor from PhoneCameraDevice.open, and
 * draws its sequence and frame numbers and its exposures from that device and the device's sensor.
 * Single captures and bursts run in one delayed handler message. Repeating requests reschedule
 * themselves through Repeating, and a session holds only one Repeating at a time. Unlike the
 * framework, onActive is never called, and onReady is posted at once after stopRepeating or
 * abortCaptures instead of when no requests remain.
 */
@Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
public class PhoneCaptureSession extends ShadowCameraCaptureSessionImpl {
    @RealObject
    CameraCaptureSessionImpl session;

    PhoneCameraDevice device;
    List<Surface> outputs = Collections.emptyList();
    CameraCaptureSession.StateCallback stateCallback;
    Executor stateExecutor;
    volatile boolean closed;
    Repeating repeating;

    /** A repeating request (or burst) and where its callbacks go. */
    final class Repeating implements Runnable {
        final List<CaptureRequest> requests;
        final CameraCaptureSession.CaptureCallback callback;
        final Handler handler;
        final Executor executor;
        final int sequenceId;
        long lastFrameNumber = -1;
        int next;
        volatile boolean stopped;

        Repeating(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback, Handler handler, Executor executor, int sequenceId) {
            this.requests = requests;
            this.callback = callback;
            this.handler = handler;
            this.executor = executor;
            this.sequenceId = sequenceId;
        }

        @Override
        public void run() {
            if (stopped || closed || device.isClosing()) {
                return;
            }
            CaptureRequest request = requests.get(next);
            next = (next + 1) % requests.size();
            long[] frame = runFrame(request, callback, executor, sequenceId);
            lastFrameNumber = frame[0];
            handler.postDelayed(this, Math.max(1, frame[1] / 1000000L));
        }

        /** Ends the sequence: completed up to the last frame, or aborted when none ran. */
        void stop() {
            if (stopped) {
                return;
            }
            stopped = true;
            handler.removeCallbacks(this);
            if (callback != null) {
                long last = lastFrameNumber;
                executor.execute(() -> {
                    if (last >= 0) {
                        callback.onCaptureSequenceCompleted(session, sequenceId, last);
                    } else {
                        callback.onCaptureSequenceAborted(session, sequenceId);
                    }
                });
            }
        }
    }

    void open(PhoneCameraDevice device, List<Surface> outputs, CameraCaptureSession.StateCallback callback, Executor executor) {
        this.device = device;
        this.outputs = outputs;
        this.stateCallback = callback;
        this.stateExecutor = executor;
    }

    @Implementation
    @Override
    protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
        return submit(Collections.singletonList(request), callback, handlerFor(handler), null);
    }

    @Implementation
    @Override
    protected int captureSingleRequest(CaptureRequest request, Executor executor, CameraCaptureSession.CaptureCallback callback) {
        return submit(Collections.singletonList(request), callback, handlerFor(null), executor);
    }

    @Implementation
    protected int captureBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback, Handler handler) {
        return submit(new ArrayList<>(requests), callback, handlerFor(handler), null);
    }

    @Implementation
    protected int captureBurstRequests(List<CaptureRequest> requests, Executor executor, CameraCaptureSession.CaptureCallback callback) {
        return submit(new ArrayList<>(requests), callback, handlerFor(null), executor);
    }

    @Implementation
    @Override
    protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
        return repeat(Collections.singletonList(request), callback, handlerFor(handler), null);
    }

    @Implementation
    @Override
    protected int setSingleRepeatingRequest(CaptureRequest request, Executor executor, CameraCaptureSession.CaptureCallback callback) {
        return repeat(Collections.singletonList(request), callback, handlerFor(null), executor);
    }

    @Implementation
    protected int setRepeatingBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback, Handler handler) {
        return repeat(new ArrayList<>(requests), callback, handlerFor(handler), null);
    }

    @Implementation
    protected int setRepeatingBurstRequests(List<CaptureRequest> requests, Executor executor, CameraCaptureSession.CaptureCallback callback) {
        return repeat(new ArrayList<>(requests), callback, handlerFor(null), executor);
    }

    @Implementation
    protected void stopRepeating() {
        checkOpen();
        stopRepeatingQuietly();
        readyLater();
    }

    /** Drops the repeating request; captures already queued still complete. */
    @Implementation
    protected void abortCaptures() {
        // The framework discards pending and in-progress captures as fast as it can, whereas here
        // only the repeating request is stopped.
        checkOpen();
        stopRepeatingQuietly();
        readyLater();
    }

    @Implementation
    @Override
    protected void close() {
        closeSession();
    }

    void closeSession() {
        if (closed) {
            return;
        }
        shutDown();
        if (stateCallback != null) {
            stateExecutor.execute(() -> stateCallback.onClosed(session));
        }
    }

    private void shutDown() {
        stopRepeatingQuietly();
        closed = true;
    }

    private void stopRepeatingQuietly() {
        if (repeating != null) {
            repeating.stop();
            repeating = null;
        }
    }

    private void readyLater() {
        stateExecutor.execute(() -> stateCallback.onReady(session));
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("Session has been closed; further changes are illegal.");
        }
    }

    /** The callback handler, or the calling thread's looper when there is none, as in the framework. */
    private static Handler handlerFor(Handler handler) {
        if (handler != null) {
            return handler;
        }
        // With no looper on the calling thread this falls back to the main looper, whereas the
        // framework throws IllegalArgumentException here when a callback is given.
        return new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    private int submit(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback, Handler handler, Executor executor) {
        checkOpen();
        checkRequests(requests);
        int sequenceId = device.newSequenceId();
        Executor callbackExecutor = executor != null ? executor : handler::post;
        // The sensor delivers a capture's first frame one frame time after it was submitted, never
        // while the caller is still returning from the call.
        handler.postDelayed(() -> {
            long last = -1;
            // Every frame of a burst is delivered within this one message, with no delay between
            // frames, whereas the phone delivers them one frame apart.
            for (CaptureRequest request : requests) {
                if (closed || device.isClosing()) {
                    break;
                }
                last = runFrame(request, callback, callbackExecutor, sequenceId)[0];
            }
            if (callback != null) {
                long lastFrame = last;
                callbackExecutor.execute(() -> {
                    if (lastFrame >= 0) {
                        callback.onCaptureSequenceCompleted(session, sequenceId, lastFrame);
                    } else {
                        callback.onCaptureSequenceAborted(session, sequenceId);
                    }
                });
            }
        }, PhoneSetup.FRAME_DURATION_NS / 1000000L);
        return sequenceId;
    }

    private int repeat(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback, Handler handler, Executor executor) {
        checkOpen();
        checkRequests(requests);
        stopRepeatingQuietly();
        int sequenceId = device.newSequenceId();
        repeating = new Repeating(requests, callback, handler, executor != null ? executor : handler::post, sequenceId);
        handler.postDelayed(repeating, Math.max(1, device.sensor().expose(requests.get(0)).frameDuration / 1000000L));
        return sequenceId;
    }

    private void checkRequests(List<CaptureRequest> requests) {
        if (requests.isEmpty()) {
            throw new IllegalArgumentException("At least one request must be given");
        }
        for (CaptureRequest request : requests) {
            if (request == null) {
                throw new IllegalArgumentException("request must not be null");
            }
            if (request.getTargets().isEmpty()) {
                throw new IllegalArgumentException("Each request must have at least one Surface target");
            }
            for (Surface target : request.getTargets()) {
                if (!outputs.contains(target)) {
                    throw new IllegalArgumentException("Request targets Surface that is not part of current capture session");
                }
            }
        }
    }

    /**
     * One frame of a request: started, buffers to the targets, completed. Returns the frame number and
     * the frame duration in nanoseconds.
     */
    long[] runFrame(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Executor executor, int sequenceId) {
        PhoneSensor sensor = device.sensor();
        PhoneSensor.Exposure exposure = sensor.expose(request);
        long frameNumber = device.newFrameNumber();
        long timestamp = sensor.nextTimestamp(SystemClock.elapsedRealtimeNanos(), exposure.frameDuration);
        if (callback != null) {
            executor.execute(() -> callback.onCaptureStarted(session, request, timestamp, frameNumber));
        }
        Byte quality = request.get(CaptureRequest.JPEG_QUALITY);
        for (Surface target : request.getTargets()) {
            // A buffer goes to an ImageReader as an image, to a RenderScript input allocation as its
            // pixels; a preview texture is told a frame came.
            PhoneImageReader reader = PhoneImageReader.forSurface(target);
            PhoneAllocation allocation = PhoneAllocation.forSurface(target);
            if (reader != null) {
                reader.queueFrame(sensor, exposure, timestamp, quality != null ? quality : 95);
            } else if (allocation != null) {
                allocation.queueFrame(sensor, exposure);
            } else {
                PhoneTextureView.frameArrived(target);
            }
        }
        if (callback != null) {
            TotalCaptureResult result = totalResult(request, sensor.results(request, exposure, timestamp), sequenceId, frameNumber);
            executor.execute(() -> callback.onCaptureCompleted(session, request, result));
        }
        return new long[] {frameNumber, exposure.frameDuration};
    }

    /** The request's settings echoed, then the sensor's values over them. */
    private TotalCaptureResult totalResult(CaptureRequest request, Map<CaptureResult.Key<?>, Object> values, int sequenceId, long frameNumber) {
        TotalCaptureResult result = new TotalCaptureResult(device.cameraId(), new CameraMetadataNative(), request, sequenceId, frameNumber,
                new ArrayList<>(), 0, new PhysicalCaptureResultInfo[0]);
        CameraMetadataNative settings = ReflectionHelpers.getField(request, "mLogicalCameraSettings");
        CameraMetadataNative metadata = ReflectionHelpers.getField(result, "mResults");
        Map<Object, Object> echoed = ReflectionHelpers.getField(Shadow.extract(settings), "characteristics");
        Map<Object, Object> target = ReflectionHelpers.getField(Shadow.extract(metadata), "characteristics");
        synchronized (echoed) {
            target.putAll(echoed);
        }
        for (Map.Entry<CaptureResult.Key<?>, Object> entry : values.entrySet()) {
            set(metadata, entry.getKey(), entry.getValue());
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static <T> void set(CameraMetadataNative metadata, CaptureResult.Key<T> key, Object value) {
        metadata.set(key, (T) value);
    }
}
