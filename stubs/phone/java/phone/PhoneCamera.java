// Stand-in for the phone's cameras under the older camera API (android.hardware.Camera): the cameras
// that it lists (the profile's backward-compatible cameras, in the order the framework lists them,
// with their facing and orientation; PhoneSetup registers them), the parameters that the camera
// service gives each camera at open (sizes, frame rates, focus, flash and exposure modes from the
// profile), an open of an id the phone lacks failing as the framework fails it, and the preview
// frames (NV21 of the profile's scene at the preview size) that a started preview on a display
// surface sends to the preview callback, on the looper of the thread that opened the camera (or the
// main looper), about 30 times a second.
// Extends Robolectric's ShadowCamera.
package phone;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {
    static final long FRAME_INTERVAL_MS = 33;

    /** The profile's cameras that the older API lists, by their index there. */
    private static final List<PhoneProfile.Camera> listed = new ArrayList<>();

    @RealObject
    Camera camera;

    private PhoneProfile.Camera module;
    private Camera.Parameters current;
    private Camera.PreviewCallback callback;
    private Handler handler;
    private PhoneSensor sensor;
    private boolean previewing;

    /**
     * The cameras of the older API: the profile's cameras that can stream YUV and JPEG
     * (REQUEST_AVAILABLE_CAPABILITIES lists BACKWARD_COMPATIBLE), in the profile's order.
     */
    static void listCameras(PhoneProfile profile) {
        listed.clear();
        ShadowCamera.clearCameraInfo();
        for (PhoneProfile.Camera module : profile.cameras.values()) {
            boolean backwardCompatible = false;
            for (int capability : module.ints("capabilities")) {
                backwardCompatible |= capability == 0;
            }
            if (!backwardCompatible) {
                continue;
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = "front".equals(module.get("facing")) ? Camera.CameraInfo.CAMERA_FACING_FRONT
                    : Camera.CameraInfo.CAMERA_FACING_BACK;
            info.orientation = module.getInt("orientation", 0);
            info.canDisableShutterSound = true;
            ShadowCamera.addCameraInfo(listed.size(), info);
            listed.add(module);
        }
    }

    /** The framework refuses an id that the camera service does not list. */
    @Implementation
    protected static Camera open(int cameraId) {
        if (cameraId < 0 || cameraId >= listed.size()) {
            throw new RuntimeException(cameraId >= listed.size() ? "Unknown camera ID" : "Fail to connect to camera service");
        }
        Camera camera = ShadowCamera.open(cameraId);
        PhoneCamera shadow = Shadow.extract(camera);
        shadow.module = listed.get(cameraId);
        shadow.current = shadow.defaultParameters();
        Looper looper = Looper.myLooper();
        shadow.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        return camera;
    }

    /** What the camera service gives at open, from the profile (flattened as the HAL writes it). */
    private Camera.Parameters defaultParameters() {
        StringBuilder values = new StringBuilder();
        String previewSizes = sizes(module.get("yuv_sizes"));
        String pictureSizes = sizes(module.get("jpeg_sizes"));
        put(values, "preview-size-values", previewSizes);
        put(values, "preview-size", previewSizes.contains("640x480") ? "640x480" : previewSizes.split(",")[0]);
        put(values, "picture-size-values", pictureSizes);
        put(values, "picture-size", pictureSizes.split(",")[0]);
        put(values, "video-size-values", sizes(module.get("video_sizes")));
        put(values, "preview-format-values", "yuv420sp,yuv420p");
        put(values, "preview-format", "yuv420sp");
        put(values, "picture-format-values", "jpeg");
        put(values, "picture-format", "jpeg");
        StringBuilder ranges = new StringBuilder();
        int widestMin = Integer.MAX_VALUE, widestMax = 0;
        for (String range : PhoneProfile.split(module.get("fps_ranges"))) {
            String[] bounds = range.split("-");
            int min = Integer.parseInt(bounds[0]) * 1000, max = Integer.parseInt(bounds[1]) * 1000;
            ranges.append(ranges.length() > 0 ? "," : "").append('(').append(min).append(',').append(max).append(')');
            if (max > widestMax || (max == widestMax && min < widestMin)) {
                widestMin = min;
                widestMax = max;
            }
        }
        put(values, "preview-fps-range-values", ranges.toString());
        put(values, "preview-fps-range", widestMin + "," + widestMax);
        put(values, "preview-frame-rate-values", "15,24,30");
        put(values, "preview-frame-rate", "30");
        boolean autoFocus = module.hasAutoFocus();
        put(values, "focus-mode-values", autoFocus ? "auto,infinity,macro,continuous-video,continuous-picture" : "fixed");
        put(values, "focus-mode", autoFocus ? "auto" : "fixed");
        if (module.hasFlash()) {
            put(values, "flash-mode-values", "off,auto,on,torch");
            put(values, "flash-mode", "off");
        }
        put(values, "antibanding-values", "off,50hz,60hz,auto");
        put(values, "antibanding", "auto");
        int[] compensation = module.ints("ae_compensation_range");
        String[] step = module.get("ae_compensation_step").split("/");
        put(values, "min-exposure-compensation", String.valueOf(compensation[0]));
        put(values, "max-exposure-compensation", String.valueOf(compensation[1]));
        put(values, "exposure-compensation-step", String.valueOf(Float.parseFloat(step[0]) / Float.parseFloat(step[1])));
        put(values, "exposure-compensation", "0");
        int[] regions = module.ints("max_regions");
        put(values, "max-num-metering-areas", String.valueOf(regions[0]));
        put(values, "max-num-focus-areas", String.valueOf(regions[2]));
        put(values, "focal-length", module.floats("focal_lengths")[0] + "");
        Camera.Parameters parameters = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                ReflectionHelpers.ClassParameter.from(Camera.class, camera));
        parameters.unflatten(values.toString());
        return parameters;
    }

    private static String sizes(String list) {
        return String.join(",", PhoneProfile.split(list));
    }

    private static void put(StringBuilder values, String key, String value) {
        if (!value.isEmpty()) {
            values.append(values.length() > 0 ? ";" : "").append(key).append('=').append(value);
        }
    }

    /** A copy, as the framework gives: changes count once they are set. */
    @Implementation
    protected Camera.Parameters getParameters() {
        if (current == null) {
            // Robolectric's open asks for them before this camera has its own.
            return super.getParameters();
        }
        Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                ReflectionHelpers.ClassParameter.from(Camera.class, camera));
        copy.unflatten(current.flatten());
        return copy;
    }

    @Implementation
    protected void setParameters(Camera.Parameters parameters) {
        current.unflatten(parameters.flatten());
    }

    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback callback) {
        super.setPreviewCallback(callback);
        this.callback = callback;
    }

    @Implementation
    protected void startPreview() {
        super.startPreview();
        if (!previewing) {
            previewing = true;
            handler.postDelayed(this::nextFrame, FRAME_INTERVAL_MS);
        }
    }

    @Implementation
    protected void stopPreview() {
        super.stopPreview();
        previewing = false;
    }

    @Implementation
    protected void release() {
        super.release();
        previewing = false;
    }

    /** One preview frame: only a preview that shows on a display surface runs. */
    private void nextFrame() {
        if (!previewing) {
            return;
        }
        if (callback != null && getPreviewDisplay() != null) {
            callback.onPreviewFrame(frame(), camera);
        }
        handler.postDelayed(this::nextFrame, FRAME_INTERVAL_MS);
    }

    /** NV21 at the preview size: the luma of the profile's scene, neutral chroma. */
    private byte[] frame() {
        if (sensor == null) {
            sensor = new PhoneSensor(module.id, module, PhoneSetup.buildCharacteristics(module));
        }
        Camera.Size size = current.getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                nv21[y * size.width + x] = (byte) sensor.scene(x, y, size.width, size.height);
            }
        }
        java.util.Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        return nv21;
    }
}
