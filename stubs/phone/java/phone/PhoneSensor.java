// Stand-in for one camera module's sensor, lens and 3A, computed from the device profile: what each
// request yields (exposure, focus, 3A states, the vendor result values) and the pixels of each output
// format for the scene in the profile (a luma gradient with a grid of dark dots, or, where the profile
// places one, the alignment target).
package phone;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.util.Range;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

final class PhoneSensor {
    static final int FORMAT_HAL_BLOB = 33;
    static final int FORMAT_HAL_DEPTH = 0x20363159;
    static final int FORMAT_DNG = 4112;

    final float[] apertures;
    final float focalLength;
    final float minFocusDistance;
    final boolean autoFocus;
    final boolean flash;
    final int lensResolution;
    final Range<Integer> sensitivityRange;
    final Range<Long> exposureRange;
    final int whiteLevel;
    final int blackLevel;
    final long autoExposureTime;
    final int autoSensitivity;
    final float compensationStep;

    final int lumaLeft;
    final int lumaRight;
    final int chartColumns;
    final int chartRows;
    final int chartLuma;
    /** Where the alignment target's centre is, in percent of the width and the height; empty: none. */
    final int[] target;
    final float brightnessValue;
    final int distanceMm;
    final int depthNoiseMm;

    /** 3A state kept from frame to frame. */
    int afState = CaptureResult.CONTROL_AF_STATE_INACTIVE;
    int lastAfMode = -1;
    long lastTimestamp;

    /** Rendered buffers, kept across opens of the cameras (the scene does not change). */
    private static final Map<String, Pixels> pixelCache = new LinkedHashMap<>();

    final String cameraId;

    /** The planes of one output buffer; each image gets its own views of them. */
    static final class Pixels {
        final ByteBuffer[] planes;
        final int[] rowStrides;
        final int[] pixelStrides;

        Pixels(ByteBuffer[] planes, int[] rowStrides, int[] pixelStrides) {
            this.planes = planes;
            this.rowStrides = rowStrides;
            this.pixelStrides = pixelStrides;
        }
    }

    /** What the sensor did for one request. */
    static final class Exposure {
        long exposureTime;
        int sensitivity;
        float aperture;
        float focusDistance;
        int lensPosition;
        float gain;
        int aeState;
        int aeMode;
        int afMode;
        int awbMode;
        long frameDuration;
    }

    // The actuator driver's hall node ("<sysfs name>_af_hall", where the phone has one) reads the
    // lens position as a lens code: the position itself for a 12-bit actuator, else on the 512 scale
    // of the hall data (the inverse of LensChartTestlet's normalization).
    private java.io.File hallNode;
    private int lastHall = -1;
    private volatile int[] afCalibration;

    PhoneSensor(String cameraId, PhoneProfile.Camera camera, CameraCharacteristics characteristics) {
        this.cameraId = cameraId;
        String[] sysfsNames = camera != null ? PhoneProfile.split(camera.get("sysfs_names")) : new String[0];
        if (sysfsNames.length > 0) {
            hallNode = new java.io.File("/sys/class/camera/" + (sysfsNames[0].startsWith("front") ? "front" : "rear"),
                    sysfsNames[0] + "_af_hall");
        }
        PhoneProfile profile = camera != null ? camera.profile : null;
        apertures = orDefault(characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES), 2.0f);
        focalLength = orDefault(characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS), 4.0f)[0];
        Float minFocus = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        minFocusDistance = minFocus == null ? 0.0f : minFocus;
        autoFocus = minFocusDistance > 0.0f;
        Boolean flashInfo = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        flash = flashInfo != null && flashInfo;
        lensResolution = camera != null ? camera.getInt("lens_resolution", autoFocus ? 1024 : 0) : 1024;
        Range<Integer> iso = characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
        sensitivityRange = iso != null ? iso : new Range<>(100, 1600);
        Range<Long> exposure = characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
        exposureRange = exposure != null ? exposure : new Range<>(100000L, 100000000L);
        Integer white = characteristics.get(CameraCharacteristics.SENSOR_INFO_WHITE_LEVEL);
        whiteLevel = white != null ? white : 1023;
        blackLevel = camera != null ? camera.getInt("black_level", 64) : 64;
        android.util.Rational step = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
        compensationStep = step != null ? step.floatValue() : 0.1f;

        int[] luma = profile != null ? profile.ints("scene.luma", 48, 208) : new int[] {48, 208};
        lumaLeft = luma[0];
        lumaRight = luma[1];
        int[] chart = profile != null ? profile.ints("scene.chart", 8, 6) : new int[] {8, 6};
        chartColumns = chart[0];
        chartRows = chart[1];
        chartLuma = profile != null ? profile.ints("scene.chart_luma", 24)[0] : 24;
        target = profile != null ? profile.ints("scene.target", new int[0]) : new int[0];
        brightnessValue = profile != null ? profile.getFloat("scene.bv", 4.0f) : 4.0f;
        distanceMm = profile != null ? profile.ints("scene.distance_mm", 500)[0] : 500;
        depthNoiseMm = profile != null ? profile.ints("scene.depth_noise_mm", 0)[0] : 0;

        // Auto exposure at the widest aperture: ISO 100 and the time that the scene's brightness
        // gives (APEX: 2^(BV + 5) = N^2 / t), up to 1/15 s, then more gain.
        double time = apertures[0] * apertures[0] / Math.pow(2.0, brightnessValue + 5.0);
        long exposureTime = (long) (time * 1e9);
        int sensitivity = Math.max(100, sensitivityRange.getLower());
        long maxAuto = Math.min(66666666L, exposureRange.getUpper());
        if (exposureTime > maxAuto) {
            sensitivity = (int) Math.min(sensitivityRange.getUpper(), sensitivity * exposureTime / maxAuto);
            exposureTime = maxAuto;
        }
        autoExposureTime = Math.max(exposureRange.getLower(), exposureTime);
        autoSensitivity = sensitivity;
    }

    private static float[] orDefault(float[] values, float def) {
        return values != null && values.length > 0 ? values : new float[] {def};
    }

    boolean hasAutoFocus() {
        return autoFocus;
    }

    /** Runs 3A and the exposure for one request and keeps the 3A state for the next frame. */
    synchronized Exposure expose(CaptureRequest request) {
        Exposure e = new Exposure();
        e.aeMode = valueOr(request.get(CaptureRequest.CONTROL_AE_MODE), CaptureRequest.CONTROL_AE_MODE_ON);
        e.afMode = valueOr(request.get(CaptureRequest.CONTROL_AF_MODE), autoFocus
                ? CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE : CaptureRequest.CONTROL_AF_MODE_OFF);
        e.awbMode = valueOr(request.get(CaptureRequest.CONTROL_AWB_MODE), CaptureRequest.CONTROL_AWB_MODE_AUTO);
        int controlMode = valueOr(request.get(CaptureRequest.CONTROL_MODE), CaptureRequest.CONTROL_MODE_AUTO);
        boolean aeOff = e.aeMode == CaptureRequest.CONTROL_AE_MODE_OFF || controlMode == CaptureRequest.CONTROL_MODE_OFF;

        e.aperture = apertures[0];
        Float aperture = request.get(CaptureRequest.LENS_APERTURE);
        if (aperture != null) {
            for (float available : apertures) {
                if (Math.abs(available - aperture) < 0.01f) {
                    e.aperture = available;
                }
            }
        }
        double apertureGain = (apertures[0] * apertures[0]) / (e.aperture * e.aperture);
        if (aeOff) {
            e.exposureTime = exposureRange.clamp(valueOr(request.get(CaptureRequest.SENSOR_EXPOSURE_TIME), autoExposureTime));
            e.sensitivity = sensitivityRange.clamp(valueOr(request.get(CaptureRequest.SENSOR_SENSITIVITY), autoSensitivity));
            e.gain = (float) (apertureGain * e.exposureTime * e.sensitivity / ((double) autoExposureTime * autoSensitivity));
            e.aeState = CaptureResult.CONTROL_AE_STATE_INACTIVE;
        } else {
            int compensation = valueOr(request.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION), 0);
            double ev = Math.pow(2.0, compensation * compensationStep);
            long time = (long) (autoExposureTime * ev / apertureGain);
            e.exposureTime = exposureRange.clamp(time);
            e.sensitivity = autoSensitivity;
            e.gain = (float) (apertureGain * e.exposureTime / autoExposureTime);
            boolean locked = Boolean.TRUE.equals(request.get(CaptureRequest.CONTROL_AE_LOCK));
            Integer precapture = request.get(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER);
            if (locked) {
                e.aeState = CaptureResult.CONTROL_AE_STATE_LOCKED;
            } else if (precapture != null && precapture == CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START) {
                e.aeState = CaptureResult.CONTROL_AE_STATE_PRECAPTURE;
            } else {
                e.aeState = CaptureResult.CONTROL_AE_STATE_CONVERGED;
            }
        }
        Long frameDuration = request.get(CaptureRequest.SENSOR_FRAME_DURATION);
        Range<Integer> fps = request.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE);
        long duration = fps != null && fps.getUpper() > 0 ? 1000000000L / fps.getUpper() : PhoneSetup.FRAME_DURATION_NS;
        if (aeOff && frameDuration != null) {
            duration = frameDuration;
        }
        e.frameDuration = Math.max(duration, e.exposureTime);

        // Focus: the lens moves to the chart when AF runs, or where the request puts it.
        float sceneDiopters = 1000.0f / distanceMm;
        if (!autoFocus) {
            afState = CaptureResult.CONTROL_AF_STATE_INACTIVE;
            e.focusDistance = 0.0f;
            e.lensPosition = 0;
        } else {
            if (e.afMode != lastAfMode) {
                afState = CaptureResult.CONTROL_AF_STATE_INACTIVE;
                lastAfMode = e.afMode;
            }
            int trigger = valueOr(request.get(CaptureRequest.CONTROL_AF_TRIGGER), CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            boolean continuous = e.afMode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                    || e.afMode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
            if (e.afMode == CaptureRequest.CONTROL_AF_MODE_OFF || e.afMode == CaptureRequest.CONTROL_AF_MODE_EDOF) {
                afState = CaptureResult.CONTROL_AF_STATE_INACTIVE;
            } else if (trigger == CaptureRequest.CONTROL_AF_TRIGGER_START) {
                afState = CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED;
            } else if (trigger == CaptureRequest.CONTROL_AF_TRIGGER_CANCEL) {
                afState = continuous ? CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED : CaptureResult.CONTROL_AF_STATE_INACTIVE;
            } else if (continuous && afState == CaptureResult.CONTROL_AF_STATE_INACTIVE) {
                afState = CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED;
            }
            Integer manualPosition = request.get(PhoneKeys.FOCUS_LENS_POS);
            Float manualDistance = request.get(CaptureRequest.LENS_FOCUS_DISTANCE);
            if (manualPosition != null) {
                e.lensPosition = Math.max(0, Math.min(lensResolution - 1, manualPosition));
                e.focusDistance = minFocusDistance * e.lensPosition / Math.max(1, lensResolution - 1);
            } else if (e.afMode == CaptureRequest.CONTROL_AF_MODE_OFF && manualDistance != null) {
                e.focusDistance = Math.max(0.0f, Math.min(minFocusDistance, manualDistance));
                e.lensPosition = Math.round((lensResolution - 1) * e.focusDistance / minFocusDistance);
            } else {
                e.focusDistance = Math.min(minFocusDistance, sceneDiopters);
                e.lensPosition = Math.round((lensResolution - 1) * e.focusDistance / minFocusDistance);
            }
        }
        // The AF calibration that a trigger starts is reported in the results of the frames that
        // follow (the trigger may go out in a single capture with no callback), until a request
        // clears the trigger.
        Integer calibration = request.get(PhoneKeys.AF_CALIBRATION_TRIGGER);
        if (calibration != null && autoFocus) {
            afCalibration = calibration == 1
                    ? new int[] {1, Math.max(1, e.lensPosition), Math.round(1000.0f * (lumaRight - lumaLeft))} : null;
        }
        if (autoFocus && hallNode != null && hallNode.exists() && lensResolution > 0) {
            int hall = lensResolution >= 4096 ? e.lensPosition : e.lensPosition * 512 / lensResolution;
            if (hall != lastHall) {
                try {
                    java.nio.file.Files.writeString(hallNode.toPath(), hall + "\n");
                    lastHall = hall;
                } catch (IOException ignored) {
                    // A read-only node (no driver) keeps its value.
                }
            }
        }
        return e;
    }

    /** A sensor timestamp later than the last one and not before the clock. */
    synchronized long nextTimestamp(long now, long frameDuration) {
        long timestamp = Math.max(now, lastTimestamp + frameDuration);
        lastTimestamp = timestamp;
        return timestamp;
    }

    /** The values the sensor and 3A report for a frame, by key. */
    Map<CaptureResult.Key<?>, Object> results(CaptureRequest request, Exposure e, long timestamp) {
        Map<CaptureResult.Key<?>, Object> r = new HashMap<>();
        r.put(CaptureResult.SENSOR_TIMESTAMP, timestamp);
        r.put(CaptureResult.SENSOR_EXPOSURE_TIME, e.exposureTime);
        r.put(CaptureResult.SENSOR_SENSITIVITY, e.sensitivity);
        r.put(CaptureResult.SENSOR_FRAME_DURATION, e.frameDuration);
        r.put(CaptureResult.LENS_APERTURE, e.aperture);
        r.put(CaptureResult.LENS_FOCAL_LENGTH, focalLength);
        r.put(CaptureResult.LENS_FOCUS_DISTANCE, e.focusDistance);
        r.put(CaptureResult.LENS_STATE, CaptureResult.LENS_STATE_STATIONARY);
        r.put(CaptureResult.CONTROL_AE_MODE, e.aeMode);
        r.put(CaptureResult.CONTROL_AF_MODE, e.afMode);
        r.put(CaptureResult.CONTROL_AWB_MODE, e.awbMode);
        r.put(CaptureResult.CONTROL_AE_STATE, e.aeState);
        r.put(CaptureResult.CONTROL_AF_STATE, afState);
        r.put(CaptureResult.CONTROL_AWB_STATE, Boolean.TRUE.equals(request.get(CaptureRequest.CONTROL_AWB_LOCK))
                ? CaptureResult.CONTROL_AWB_STATE_LOCKED : CaptureResult.CONTROL_AWB_STATE_CONVERGED);
        if (request.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION) == null) {
            r.put(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION, 0);
        }
        int flashMode = valueOr(request.get(CaptureRequest.FLASH_MODE), CaptureRequest.FLASH_MODE_OFF);
        boolean fired = flashMode != CaptureRequest.FLASH_MODE_OFF || e.aeMode == CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH;
        r.put(CaptureResult.FLASH_STATE, !flash ? CaptureResult.FLASH_STATE_UNAVAILABLE
                : fired ? CaptureResult.FLASH_STATE_FIRED : CaptureResult.FLASH_STATE_READY);
        // Vendor results: brightness value in 1/256 EV, the mean luma, the actuator (resolution - 1,
        // position, 0, position) and, when asked, the AF calibration (done, position, contrast x 1000).
        r.put(PhoneKeys.BRIGHTNESS_VALUE, Math.round(brightnessValue * 256));
        r.put(PhoneKeys.SINGLE_LUMINANCE, Math.round(meanLuma() * e.gain));
        r.put(PhoneKeys.CURRENT_LENS_INFO, new int[] {Math.max(0, lensResolution - 1), e.lensPosition, 0, e.lensPosition});
        if (afCalibration != null) {
            r.put(PhoneKeys.AF_CALIBRATION_RESULT, afCalibration);
        }
        return r;
    }

    private float meanLuma() {
        return (lumaLeft + lumaRight) / 2.0f;
    }

    // ---- pixels ----

    /** The luma (0..255) of the scene at a point, before exposure gain. */
    int scene(int x, int y, int width, int height) {
        if (target.length == 2) {
            return target(x, y, width, height);
        }
        if (chartColumns > 0 && chartRows > 0) {
            float cellWidth = (float) width / chartColumns;
            float cellHeight = (float) height / chartRows;
            float dx = (x % cellWidth) - cellWidth / 2.0f;
            float dy = (y % cellHeight) - cellHeight / 2.0f;
            float radius = Math.min(cellWidth, cellHeight) / 6.0f;
            if (dx * dx + dy * dy <= radius * radius) {
                return chartLuma;
            }
        }
        return width > 1 ? lumaLeft + (lumaRight - lumaLeft) * x / (width - 1) : lumaLeft;
    }

    /**
     * The alignment target on a board of the gradient's bright luma, in the chart's luma: a cross whose
     * arms (3% of the height thick) run across the whole frame, and in each of its quadrants a square a
     * quarter of the height wide, set back from the arms by half their thickness. Only the crossing has
     * dark rows and columns long enough to outlast a cross-shaped dilation of a large part of the frame;
     * above and left of it, an arm's near edge and the square's edge past the gap beside it are one
     * half arm apart, so that one more half arm from the near edge is the crossing's centre line.
     */
    private int target(int x, int y, int width, int height) {
        float dx = Math.abs(x + 0.5f - width * target[0] / 100.0f);
        float dy = Math.abs(y + 0.5f - height * target[1] / 100.0f);
        float halfArm = height * 0.015f;
        float square = height * 0.25f;
        boolean inSquare = dx >= 2 * halfArm && dx < 2 * halfArm + square && dy >= 2 * halfArm && dy < 2 * halfArm + square;
        return dx < halfArm || dy < halfArm || inSquare ? chartLuma : lumaRight;
    }

    private static int clamp8(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    /** The planes of an output buffer of the format and size, cached per exposure gain and target. */
    Pixels pixels(int format, int width, int height, float gain, int jpegQuality) {
        String key = cameraId + ":" + format + ":" + width + "x" + height + ":" + Math.round(gain * 100) + ":" + jpegQuality
                + ":" + Arrays.toString(target);
        synchronized (pixelCache) {
            Pixels pixels = pixelCache.get(key);
            if (pixels == null) {
                if (pixelCache.size() > 12) {
                    Iterator<String> oldest = pixelCache.keySet().iterator();
                    oldest.next();
                    oldest.remove();
                }
                pixels = render(format, width, height, gain, jpegQuality);
                pixelCache.put(key, pixels);
            }
            return pixels;
        }
    }

    private Pixels render(int format, int width, int height, float gain, int jpegQuality) {
        switch (format) {
            case ImageFormat.JPEG:
            case FORMAT_HAL_BLOB:
                return new Pixels(new ByteBuffer[] {direct(jpeg(width, height, gain, jpegQuality))}, new int[] {0}, new int[] {0});
            case ImageFormat.YUV_420_888:
            case ImageFormat.NV21:
            case ImageFormat.YV12:
                return yuv(width, height, gain);
            case ImageFormat.RAW_SENSOR:
            case FORMAT_DNG:
                return raw16(width, height, gain);
            case ImageFormat.RAW10:
                return raw10(width, height, gain);
            case ImageFormat.DEPTH16:
            case FORMAT_HAL_DEPTH:
                return depth16(width, height);
            default:
                return new Pixels(new ByteBuffer[0], new int[0], new int[0]);
        }
    }

    private static ByteBuffer direct(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        buffer.rewind();
        return buffer;
    }

    private byte[] jpeg(int width, int height, float gain, int quality) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int v = clamp8(scene(x, y, width, height) * gain);
                row[x] = (v << 16) | (v << 8) | v;
            }
            image.setRGB(0, y, width, 1, row, 0, width);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        try (MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(out)) {
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(Math.max(1, Math.min(100, quality)) / 100.0f);
            writer.setOutput(stream);
            writer.write(null, new IIOImage(image, null, null), param);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            writer.dispose();
        }
        return out.toByteArray();
    }

    /** Y plane, then U and V planes sharing one interleaved chroma buffer (pixel stride 2). */
    private Pixels yuv(int width, int height, float gain) {
        ByteBuffer y = ByteBuffer.allocateDirect(width * height);
        for (int row = 0; row < height; row++) {
            for (int x = 0; x < width; x++) {
                y.put((byte) clamp8(scene(x, row, width, height) * gain));
            }
        }
        y.rewind();
        int chromaRows = (height + 1) / 2;
        ByteBuffer chroma = ByteBuffer.allocateDirect(width * chromaRows);
        for (int i = 0; i < width * chromaRows; i++) {
            chroma.put((byte) 128);
        }
        chroma.position(0).limit(width * chromaRows - 1);
        ByteBuffer u = chroma.slice();
        chroma.position(1).limit(width * chromaRows);
        ByteBuffer v = chroma.slice();
        return new Pixels(new ByteBuffer[] {y, u, v}, new int[] {width, width, width}, new int[] {1, 2, 2});
    }

    private int rawValue(int x, int y, int width, int height, float gain) {
        float luma = Math.min(255.0f, scene(x, y, width, height) * gain);
        return blackLevel + Math.round(luma * (whiteLevel - blackLevel) / 255.0f);
    }

    private Pixels raw16(int width, int height, float gain) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                buffer.putShort((short) rawValue(x, y, width, height, gain));
            }
        }
        buffer.rewind();
        return new Pixels(new ByteBuffer[] {buffer.order(ByteOrder.BIG_ENDIAN)}, new int[] {width * 2}, new int[] {2});
    }

    /** RAW10 packs four pixels in five bytes; as on the phone its pixel stride is 0. */
    private Pixels raw10(int width, int height, float gain) {
        int rowStride = width * 10 / 8;
        ByteBuffer buffer = ByteBuffer.allocateDirect(rowStride * height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x + 3 < width; x += 4) {
                int low = 0;
                for (int i = 0; i < 4; i++) {
                    int value = rawValue(x + i, y, width, height, gain);
                    buffer.put((byte) (value >> 2));
                    low |= (value & 3) << (2 * i);
                }
                buffer.put((byte) low);
            }
        }
        buffer.rewind();
        return new Pixels(new ByteBuffer[] {buffer}, new int[] {rowStride}, new int[] {0});
    }

    /**
     * Range in millimetres (confidence bits 0: full confidence); the chart is a flat wall. Each pixel
     * carries the sensor's range noise: a fixed pattern, uniform within +-depthNoiseMm.
     */
    private Pixels depth16(int width, int height) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int hash = (x * 73856093) ^ (y * 19349663);
                hash ^= hash >>> 13;
                hash *= 0x5bd1e995;
                hash ^= hash >>> 15;
                int noise = depthNoiseMm == 0 ? 0 : Math.floorMod(hash, 2 * depthNoiseMm + 1) - depthNoiseMm;
                buffer.putShort((short) (Math.max(0, Math.min(0x1fff, distanceMm + noise)) & 0x1fff));
            }
        }
        buffer.rewind();
        return new Pixels(new ByteBuffer[] {buffer.order(ByteOrder.BIG_ENDIAN)}, new int[] {width * 2}, new int[] {2});
    }

    private static <T> T valueOr(T value, T def) {
        return value != null ? value : def;
    }
}
