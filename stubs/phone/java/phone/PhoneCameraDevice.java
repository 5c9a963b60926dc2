// Stand-in for an open camera of the phone (the camera HAL device behind CameraDeviceImpl): request
// templates with the HAL's defaults, capture sessions from a list of surfaces, a SessionConfiguration or
// a list of OutputConfigurations, and the sensor that runs their requests (PhoneSensor). Extends
// Robolectric's ShadowCameraDeviceImpl.
package phone;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Builds one sensor model on first use, from the profile and the characteristics, and shares it
 * with every session, along with counters that number sequences and frames across all of this
 * device's sessions. The device keeps one session at a time: openSession replaces it and close
 * shuts it. Template defaults are set here rather than taken from the camera HAL as the framework
 * does.
 */
@Implements(value = CameraDeviceImpl.class, isInAndroidSdk = false)
public class PhoneCameraDevice extends ShadowCameraDeviceImpl {
    @RealObject
    CameraDeviceImpl device;

    PhoneSensor sensor;
    PhoneCaptureSession currentSession;
    private int nextSequenceId;
    private long nextFrameNumber;

    String cameraId() {
        return device.getId();
    }

    synchronized int newSequenceId() {
        return nextSequenceId++;
    }

    synchronized long newFrameNumber() {
        return nextFrameNumber++;
    }

    synchronized PhoneSensor sensor() {
        if (sensor == null) {
            CameraCharacteristics characteristics = ReflectionHelpers.getField(device, "mCharacteristics");
            PhoneProfile profile = PhoneProfile.get();
            PhoneProfile.Camera camera = profile == null ? null : profile.cameras.get(cameraId());
            sensor = new PhoneSensor(cameraId(), camera, characteristics);
        }
        return sensor;
    }

    /** The HAL's template: 3A on auto, the AF mode that suits the template, 30 fps, JPEG quality 95. */
    @Implementation
    @Override
    protected CaptureRequest.Builder createCaptureRequest(int templateType) {
        CaptureRequest.Builder builder = super.createCaptureRequest(templateType);
        PhoneSensor sensor = sensor();
        boolean manual = templateType == CameraDevice.TEMPLATE_MANUAL;
        builder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, templateType);
        builder.set(CaptureRequest.CONTROL_MODE, manual ? CaptureRequest.CONTROL_MODE_OFF : CaptureRequest.CONTROL_MODE_AUTO);
        builder.set(CaptureRequest.CONTROL_AE_MODE, manual ? CaptureRequest.CONTROL_AE_MODE_OFF : CaptureRequest.CONTROL_AE_MODE_ON);
        builder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
        builder.set(CaptureRequest.CONTROL_AE_LOCK, false);
        builder.set(CaptureRequest.CONTROL_AWB_LOCK, false);
        builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 0);
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        builder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
        int afMode = CaptureRequest.CONTROL_AF_MODE_OFF;
        if (sensor.hasAutoFocus() && !manual) {
            afMode = templateType == CameraDevice.TEMPLATE_RECORD || templateType == CameraDevice.TEMPLATE_VIDEO_SNAPSHOT
                    ? CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO : CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
        }
        builder.set(CaptureRequest.CONTROL_AF_MODE, afMode);
        builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(templateType == CameraDevice.TEMPLATE_RECORD ? 30 : 15, 30));
        builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        builder.set(CaptureRequest.LENS_APERTURE, sensor.apertures[0]);
        builder.set(CaptureRequest.LENS_FOCAL_LENGTH, sensor.focalLength);
        builder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);
        builder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, sensor.autoExposureTime);
        builder.set(CaptureRequest.SENSOR_SENSITIVITY, sensor.autoSensitivity);
        builder.set(CaptureRequest.SENSOR_FRAME_DURATION, PhoneSetup.FRAME_DURATION_NS);
        builder.set(CaptureRequest.JPEG_QUALITY, (byte) 95);
        builder.set(CaptureRequest.JPEG_ORIENTATION, 0);
        return builder;
    }

    @Implementation
    @Override
    protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler) {
        checkIfCameraClosedOrInError();
        openSession(new ArrayList<>(outputs), callback, executorOf(handler));
    }

    @Implementation
    @Override
    protected void createCaptureSession(SessionConfiguration config) {
        checkIfCameraClosedOrInError();
        openSession(surfacesOf(config.getOutputConfigurations()), config.getStateCallback(), config.getExecutor());
    }

    @Implementation
    protected void createCaptureSessionByOutputConfigurations(List<OutputConfiguration> outputs, CameraCaptureSession.StateCallback callback, Handler handler) {
        checkIfCameraClosedOrInError();
        openSession(surfacesOf(outputs), callback, executorOf(handler));
    }

    /** Closing the camera closes its session too, which hears onClosed. */
    @Implementation
    @Override
    protected void close() {
        if (currentSession != null) {
            currentSession.closeSession();
            currentSession = null;
        }
        super.close();
    }

    /** Closed by the app, or by Robolectric at the end of a test. */
    boolean isClosing() {
        return ((AtomicBoolean) ReflectionHelpers.getField(device, "mClosing")).get();
    }

    /** A new session replaces the one before it, which is closed first, as on the phone. */
    private void openSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Executor executor) {
        if (currentSession != null) {
            currentSession.closeSession();
        }
        CameraCaptureSessionImpl session = Shadow.newInstanceOf(CameraCaptureSessionImpl.class);
        ReflectionHelpers.setField(CameraCaptureSessionImpl.class, session, "mStateCallback", callback);
        ReflectionHelpers.setField(CameraCaptureSessionImpl.class, session, "mDeviceImpl", device);
        PhoneCaptureSession phoneSession = Shadow.extract(session);
        phoneSession.open(this, outputs, callback, executor);
        currentSession = phoneSession;
        // No surface is checked and onConfigureFailed is never called, unlike the framework, where
        // a session whose configuration fails hears onConfigureFailed instead of onConfigured.
        executor.execute(() -> {
            callback.onConfigured(session);
            callback.onReady(session);
        });
    }

    private static List<Surface> surfacesOf(List<OutputConfiguration> configurations) {
        List<Surface> surfaces = new ArrayList<>();
        for (OutputConfiguration configuration : configurations) {
            if (configuration != null) {
                surfaces.addAll(configuration.getSurfaces());
            }
        }
        return surfaces;
    }

    /** A null handler means the calling thread's looper, as in the framework. */
    static Executor executorOf(Handler handler) {
        // A thread without a looper falls back to the main looper here, whereas the framework
        // throws IllegalArgumentException for a null handler on such a thread.
        Handler target = handler != null ? handler
                : new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        return target::post;
    }
}
