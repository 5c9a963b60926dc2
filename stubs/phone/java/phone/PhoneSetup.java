// Stand-in for the phone as it boots: before each Robolectric run starts the app, it registers the
// profile's cameras with the camera service (Robolectric's CameraManager), sets the system properties
// and Build fields, and the camcorder profiles. Registered in
// META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
package phone;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.BlackLevelPattern;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.SystemProperties;
import android.util.Log;
import android.util.Range;
import android.util.Rational;
import android.util.Size;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PhoneSetup implements TestEnvironmentLifecyclePlugin {
    // HAL pixel formats of the stream configuration tables.
    static final int HAL_RAW16 = 0x20;
    static final int HAL_BLOB = 0x21;
    static final int HAL_PRIVATE = 0x22;
    static final int HAL_YCBCR_420_888 = 0x23;
    static final int HAL_Y16 = 0x20363159;
    static final long FRAME_DURATION_NS = 33333333L;

    @Override
    public void onSetupApplicationState() {
        PhoneProfile profile = PhoneProfile.get();
        if (profile == null) {
            return;
        }
        for (String name : profile.values.stringPropertyNames()) {
            if (name.startsWith("prop.")) {
                SystemProperties.set(name.substring(5), profile.get(name, ""));
            }
        }
        ShadowBuild.setModel(SystemProperties.get("ro.product.model"));
        ShadowBuild.setDevice(SystemProperties.get("ro.product.device"));
        ShadowBuild.setProduct(SystemProperties.get("ro.product.name"));
        ShadowBuild.setBrand(SystemProperties.get("ro.product.brand"));
        ShadowBuild.setManufacturer(SystemProperties.get("ro.product.manufacturer"));

        // The cameras live in the camera service, which Robolectric keeps in ShadowCameraManager's
        // static tables; its reset after each test empties them.
        ShadowCameraManager cameraService = new ShadowCameraManager();
        for (PhoneProfile.Camera camera : profile.cameras.values()) {
            try {
                cameraService.addCamera(camera.id, buildCharacteristics(camera));
            } catch (IllegalArgumentException e) {
                Log.w(PhoneProfile.TAG, "camera " + camera.id + " is already listed");
            }
            addCamcorderProfiles(camera);
        }
        // The same cameras under the older camera API.
        PhoneCamera.listCameras(profile);
        PhoneSensorManager.addSensors(profile);
    }

    static CameraCharacteristics buildCharacteristics(PhoneProfile.Camera camera) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics c = Shadow.extract(characteristics);
        Size pixelArray = camera.size("pixel_array");
        Size active = camera.size("active_array");
        Rect activeRect = new Rect(0, 0, active.getWidth(), active.getHeight());

        c.set(CameraCharacteristics.LENS_FACING, "front".equals(camera.get("facing")) ? CameraCharacteristics.LENS_FACING_FRONT
                : "external".equals(camera.get("facing")) ? CameraCharacteristics.LENS_FACING_EXTERNAL : CameraCharacteristics.LENS_FACING_BACK);
        c.set(CameraCharacteristics.SENSOR_ORIENTATION, camera.getInt("orientation", 0));
        c.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, hardwareLevel(camera.get("hardware_level")));
        c.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, camera.ints("capabilities"));
        // Partial result count, pipeline depth and sync latency take the same fixed values for
        // every camera here, whatever the profile holds, whereas on a device the camera HAL
        // reports each of them.
        c.set(CameraCharacteristics.REQUEST_PARTIAL_RESULT_COUNT, 1);
        c.set(CameraCharacteristics.REQUEST_PIPELINE_MAX_DEPTH, (byte) 8);
        c.set(CameraCharacteristics.SYNC_MAX_LATENCY, CameraCharacteristics.SYNC_MAX_LATENCY_PER_FRAME_CONTROL);

        c.set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, pixelArray);
        c.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, activeRect);
        c.set(CameraCharacteristics.SENSOR_INFO_PRE_CORRECTION_ACTIVE_ARRAY_SIZE, activeRect);
        c.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, camera.sizeF("physical_size"));
        int[] sensitivity = camera.ints("sensitivity_range");
        c.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(sensitivity[0], sensitivity[1]));
        // The maximum analog sensitivity is derived as half the top of the sensitivity range
        // rather than read from the profile, so a range of 100 to 3200 gives 1600.
        c.set(CameraCharacteristics.SENSOR_MAX_ANALOG_SENSITIVITY, sensitivity[1] / 2);
        String[] exposure = PhoneProfile.split(camera.get("exposure_range_ns"));
        c.set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, new Range<>(Long.parseLong(exposure[0]), Long.parseLong(exposure[1])));
        c.set(CameraCharacteristics.SENSOR_INFO_MAX_FRAME_DURATION, Long.parseLong(camera.get("max_frame_duration_ns")));
        c.set(CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT, camera.getInt("cfa", 0));
        c.set(CameraCharacteristics.SENSOR_INFO_WHITE_LEVEL, camera.getInt("white_level", 1023));
        int black = camera.getInt("black_level", 64);
        c.set(CameraCharacteristics.SENSOR_BLACK_LEVEL_PATTERN, new BlackLevelPattern(new int[] {black, black, black, black}));
        c.set(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE, CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME);

        c.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, camera.floats("focal_lengths"));
        c.set(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES, camera.floats("apertures"));
        c.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FILTER_DENSITIES, new float[] {0.0f});
        c.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, Float.parseFloat(camera.get("min_focus_distance")));
        c.set(CameraCharacteristics.LENS_INFO_HYPERFOCAL_DISTANCE, Float.parseFloat(camera.get("hyperfocal_distance")));
        c.set(CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION, camera.hasAutoFocus()
                ? CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION_CALIBRATED
                : CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION_UNCALIBRATED);
        c.set(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION, camera.ints("ois_modes"));
        c.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, camera.hasFlash());

        c.set(CameraCharacteristics.CONTROL_AVAILABLE_MODES, new int[] {0, 1, 2});
        c.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, camera.ints("af_modes"));
        c.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, camera.ints("ae_modes"));
        c.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, camera.ints("awb_modes"));
        c.set(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE, true);
        c.set(CameraCharacteristics.CONTROL_AWB_LOCK_AVAILABLE, true);
        int[] regions = camera.ints("max_regions");
        c.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, regions[0]);
        c.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB, regions[1]);
        c.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, regions[2]);
        int[] compensation = camera.ints("ae_compensation_range");
        c.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(compensation[0], compensation[1]));
        c.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, Rational.parseRational(camera.get("ae_compensation_step")));
        List<Range<Integer>> fpsRanges = new ArrayList<>();
        for (String range : PhoneProfile.split(camera.get("fps_ranges"))) {
            String[] bounds = range.split("-");
            fpsRanges.add(new Range<>(Integer.parseInt(bounds[0]), Integer.parseInt(bounds[1])));
        }
        @SuppressWarnings("unchecked")
        Range<Integer>[] fpsArray = fpsRanges.toArray(new Range[0]);
        c.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, fpsArray);
        // Maximum digital zoom and the JPEG thumbnail sizes are the same fixed values for every
        // camera here, where on a device the HAL reports them per camera.
        c.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 8.0f);
        c.set(CameraCharacteristics.JPEG_AVAILABLE_THUMBNAIL_SIZES, new Size[] {new Size(0, 0), new Size(320, 240)});
        c.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, buildStreamMap(camera));

        // Vendor tags.
        c.set(PhoneKeys.SENSOR_NAME, new String[] {camera.get("sensor_name")});
        c.set(PhoneKeys.PHYSICAL_TYPE, camera.getInt("physical_type", 0));
        c.set(PhoneKeys.PHYSICAL_DEVICES, PhoneProfile.split(camera.get("sysfs_names")));
        c.set(PhoneKeys.AVAILABLE_FEATURES, camera.ints("available_features"));
        c.set(PhoneKeys.LIVE_HDR_MODES, camera.ints("live_hdr_modes"));
        c.set(PhoneKeys.FULL_ACTIVE_ARRAY_SIZE, new Rect(0, 0, pixelArray.getWidth(), pixelArray.getHeight()));
        if (camera.size("multi_calibration_capture_size") != null) {
            c.set(PhoneKeys.MULTI_CALIBRATION_CAPTURE_SIZE, camera.size("multi_calibration_capture_size"));
        }
        // The module's intrinsic calibration as its EEPROM holds it: fx, fy, cx, cy and skew in
        // pixels, little-endian floats, from the focal length, the sensor's size and the active array.
        float focalLength = camera.floats("focal_lengths")[0];
        ByteBuffer intrinsics = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
        intrinsics.putFloat(focalLength * active.getWidth() / camera.sizeF("physical_size").getWidth());
        intrinsics.putFloat(focalLength * active.getHeight() / camera.sizeF("physical_size").getHeight());
        intrinsics.putFloat(active.getWidth() / 2.0f).putFloat(active.getHeight() / 2.0f).putFloat(0.0f);
        c.set(PhoneKeys.INTRINSIC_CALIBRATION, intrinsics.array());
        // The picture table lists JPEG as HAL BLOB (33) and RAW16 (32); the depth table lists
        // RAW_SENSOR and DEPTH16 by their ImageFormat codes. Each entry is format, width, height, 0.
        List<Integer> picture = new ArrayList<>();
        addTable(picture, 33, camera.sizes("jpeg_sizes"));
        addTable(picture, 32, camera.sizes("raw_sizes"));
        c.set(PhoneKeys.PICTURE_STREAM_CONFIGURATIONS, toArray(picture));
        Size[] depthSizes = camera.sizes("depth16_sizes");
        if (depthSizes.length > 0) {
            List<Integer> depth = new ArrayList<>();
            addTable(depth, 32, camera.sizes("raw_sizes"));
            addTable(depth, 0x44363159, depthSizes);
            c.set(PhoneKeys.DEPTH_STREAM_CONFIGURATIONS, toArray(depth));
        }
        return characteristics;
    }

    static int hardwareLevel(String name) {
        switch (name) {
            case "limited":
                return CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED;
            case "legacy":
                return CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
            case "level_3":
                return CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3;
            default:
                return CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL;
        }
    }

    /**
     * The framework's stream table in HAL formats: JPEG as BLOB, YUV_420_888 and PRIVATE at the YUV
     * sizes, RAW_SENSOR as RAW16, DEPTH16 as Y16 in the depth table, each at 30 fps.
     */
    static StreamConfigurationMap buildStreamMap(PhoneProfile.Camera camera) {
        List<StreamConfiguration> outputs = new ArrayList<>();
        List<StreamConfigurationDuration> durations = new ArrayList<>();
        List<StreamConfigurationDuration> stalls = new ArrayList<>();
        addOutputs(outputs, durations, HAL_BLOB, camera.sizes("jpeg_sizes"));
        for (Size size : camera.sizes("jpeg_sizes")) {
            stalls.add(new StreamConfigurationDuration(HAL_BLOB, size.getWidth(), size.getHeight(), FRAME_DURATION_NS));
        }
        addOutputs(outputs, durations, HAL_YCBCR_420_888, camera.sizes("yuv_sizes"));
        Size[] privateSizes = camera.sizes("yuv_sizes").length > 0 ? camera.sizes("yuv_sizes") : camera.sizes("raw_sizes");
        addOutputs(outputs, durations, HAL_PRIVATE, privateSizes);
        addOutputs(outputs, durations, HAL_RAW16, camera.sizes("raw_sizes"));
        List<StreamConfiguration> depthOutputs = new ArrayList<>();
        List<StreamConfigurationDuration> depthDurations = new ArrayList<>();
        addOutputs(depthOutputs, depthDurations, HAL_Y16, camera.sizes("depth16_sizes"));
        StreamConfigurationDuration[] noDurations = new StreamConfigurationDuration[0];
        return new StreamConfigurationMap(
                outputs.toArray(new StreamConfiguration[0]),
                durations.toArray(noDurations), stalls.toArray(noDurations),
                depthOutputs.isEmpty() ? null : depthOutputs.toArray(new StreamConfiguration[0]),
                depthOutputs.isEmpty() ? null : depthDurations.toArray(noDurations),
                depthOutputs.isEmpty() ? null : noDurations,
                null, null, null, null, null, null, null, null, null, null, null, false);
    }

    /**
     * Every size of every format gets the same minimum frame duration, FRAME_DURATION_NS (30 fps),
     * where a device's HAL gives one per format and size; the JPEG stall durations in
     * buildStreamMap reuse that same value.
     */
    private static void addOutputs(List<StreamConfiguration> outputs, List<StreamConfigurationDuration> durations, int format, Size[] sizes) {
        for (Size size : sizes) {
            outputs.add(new StreamConfiguration(format, size.getWidth(), size.getHeight(), false));
            durations.add(new StreamConfigurationDuration(format, size.getWidth(), size.getHeight(), FRAME_DURATION_NS));
        }
    }

    private static void addTable(List<Integer> table, int format, Size[] sizes) {
        for (Size size : sizes) {
            table.add(format);
            table.add(size.getWidth());
            table.add(size.getHeight());
            table.add(0);
        }
    }

    private static int[] toArray(List<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * Camcorder profiles exist for the cameras that list video sizes: QUALITY_HIGH is the largest,
     * QUALITY_LOW the smallest, and 2160P, 1080P, 720P and 480P where listed.
     */
    static void addCamcorderProfiles(PhoneProfile.Camera camera) {
        Size[] sizes = camera.sizes("video_sizes");
        if (sizes.length == 0 || !camera.id.matches("\\d+")) {
            return;
        }
        int id = Integer.parseInt(camera.id);
        Map<Integer, Integer> qualityHeights = Map.of(CamcorderProfile.QUALITY_2160P, 2160, CamcorderProfile.QUALITY_1080P, 1080,
                CamcorderProfile.QUALITY_720P, 720, CamcorderProfile.QUALITY_480P, 480);
        addProfile(id, CamcorderProfile.QUALITY_HIGH, sizes[0]);
        addProfile(id, CamcorderProfile.QUALITY_LOW, sizes[sizes.length - 1]);
        for (Size size : sizes) {
            for (Map.Entry<Integer, Integer> quality : qualityHeights.entrySet()) {
                if (quality.getValue() == size.getHeight()) {
                    addProfile(id, quality.getKey(), size);
                }
            }
        }
    }

    private static void addProfile(int cameraId, int quality, Size size) {
        // About 0.2 bits per pixel at 30 fps, AAC stereo at 48 kHz.
        int bitRate = (int) Math.min(Integer.MAX_VALUE, (long) size.getWidth() * size.getHeight() * 6);
        ShadowCamcorderProfile.addProfile(cameraId, quality, ShadowCamcorderProfile.createProfile(
                30, quality, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, bitRate, 30,
                size.getWidth(), size.getHeight(), MediaRecorder.AudioEncoder.AAC, 256000, 48000, 2));
    }
}
