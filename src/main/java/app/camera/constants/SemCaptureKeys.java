/*
 * Defines vendor camera2 capture-request keys as static constants and offers helpers that read and
 * write any key on a CaptureRequest.Builder without throwing. The static initializer builds every
 * key through createKey, which turns any construction failure into a RuntimeException, so the
 * whole class fails to initialize instead of leaving some fields null. Ten of the created keys are
 * kept in public fields; the rest are built and then discarded. getKeyValue and setKeyValue accept
 * any key, such as one of those fields, and turn null arguments and builder exceptions into log
 * lines, so callers see null or a silent no-op.
 */
package app.camera.constants;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Log;

import app.common.AppUtils;

import java.util.Set;

/**
 * Samsung vendor CaptureRequest keys and helpers to read and write them.
 * Every vendor key is created once at class load; a key that cannot be created aborts loading.
 */
public abstract class SemCaptureKeys extends AppUtils {

    /**
     * Each of these ten final fields must be assigned exactly once in the static block below; the
     * compiler rejects the class if one is left unassigned.
     */
    public static final android.hardware.camera2.CaptureRequest.Key<java.lang.Integer> afCalibrationTrigger;
    public static final android.hardware.camera2.CaptureRequest.Key<java.lang.Integer> burstShotFps;
    public static final android.hardware.camera2.CaptureRequest.Key<java.lang.Integer> captureHint;
    public static final android.hardware.camera2.CaptureRequest.Key<int[]> irLeds;
    public static final android.hardware.camera2.CaptureRequest.Key<java.lang.Integer> rangeSensorMode;
    public static final android.hardware.camera2.CaptureRequest.Key<java.lang.Integer> sensorMode;
    public static final android.hardware.camera2.CaptureRequest.Key<java.lang.Integer> shootingMode;
    public static final android.hardware.camera2.CaptureRequest.Key<java.lang.Integer> operationMode;
    public static final android.hardware.camera2.CaptureRequest.Key<java.lang.Integer> focusLensPos;
    public static final android.hardware.camera2.CaptureRequest.Key<java.lang.Integer> streamType;

    static {
        // Keys that are not kept are still created so that an unsupported key fails early.
        createKey("samsung.android.control.beautyFaceRetouchLevel", int.class);
        // Kept and discarded creations run in the order written, and the first key whose creation
        // throws stops the block, so no key after it is ever built.
        afCalibrationTrigger = createKey("samsung.android.control.afCalibrationTrigger", int.class);
        createKey("samsung.android.control.beautyFaceSkinColor", int.class);
        createKey("samsung.android.control.bodyBeautyParameters", int[].class);
        createKey("samsung.android.control.bokehBlurStrength", int.class);
        createKey("samsung.android.control.bokehSpecialEffectInfo", int[].class);
        burstShotFps = createKey("samsung.android.control.burstShotFps", int.class);
        captureHint = createKey("samsung.android.control.captureHint", int.class);
        createKey("samsung.android.control.colorTemperature", int.class);
        createKey("samsung.android.control.dynamicShotExtraInfo", int.class);
        createKey("samsung.android.control.dynamicShotHint", int.class);
        createKey("samsung.android.control.dynamicSwVideoStabilization", boolean.class);
        createKey("samsung.android.control.dualCameraDisable", boolean.class);
        irLeds = createKey("samsung.android.control.irLeds", int[].class);
        createKey("samsung.android.control.latestPreviewTimestamp", long.class);
        createKey("samsung.android.control.lensDistortionCorrectionMode", int.class);
        createKey("samsung.android.control.lightConditionEnableMode", int.class);
        createKey("samsung.android.control.liveHdrLevel", int.class);
        createKey("samsung.android.control.liveHdrMode", int.class);
        createKey("samsung.android.control.meteringMode", int.class);
        createKey("samsung.android.control.multiAfMode", int.class);
        createKey("samsung.android.control.pafMode", int.class);
        createKey("samsung.android.control.recordingDrMode", int.class);
        createKey("samsung.android.control.recordingMaxFps", int.class);
        createKey("samsung.android.control.recordingMotionSpeedMode", int.class);
        createKey("samsung.android.control.repeatingRequestHint", int.class);
        createKey("samsung.android.control.requestBuildNumber", long.class);
        rangeSensorMode = createKey("samsung.android.control.rangeSensorMode", int.class);
        sensorMode = createKey("samsung.android.control.sensorMode", int.class);
        createKey("samsung.android.control.sceneDetectionInfo", long[].class);
        shootingMode = createKey("samsung.android.control.shootingMode", int.class);
        createKey("samsung.android.control.ssmShotMode", int.class);
        createKey("samsung.android.control.stillCaptureTrigger", int.class);
        createKey("samsung.android.control.superNightShotMode", int.class);
        createKey("samsung.android.control.superSlowMotionAutoDetectRegions", MeteringRectangle[].class);
        createKey("samsung.android.control.superSlowMotionMode", int.class);
        createKey("samsung.android.control.superSlowMotionTrigger", int.class);
        createKey("samsung.android.control.swSuperVideoStabilization", boolean.class);
        createKey("samsung.android.control.swVideoStabilization", boolean.class);
        createKey("samsung.android.control.transientAction", int.class);
        createKey("samsung.android.control.videoBeautyFace", boolean.class);
        createKey("samsung.android.control.wbLevel", int.class);
        createKey("samsung.android.control.zoomInOutPhoto", int.class);
        operationMode = createKey("samsung.android.control.operationMode", int.class);

        // The LED, lens, scaler and sensor groups follow the same pattern, so a failure in any
        // group still aborts loading of the whole class.
        createKey("samsung.android.led.current", int.class);
        createKey("samsung.android.led.maxTime", int.class);
        createKey("samsung.android.led.pulseDelay", long.class);
        createKey("samsung.android.led.pulseWidth", long.class);

        focusLensPos = createKey("samsung.android.lens.focusLensPos", int.class);
        createKey("samsung.android.lens.focusLensPosStall", int.class);
        createKey("samsung.android.lens.opticalStabilizationOperationMode", int.class);

        createKey("samsung.android.scaler.flipMode", int.class);
        createKey("samsung.android.scaler.zoomRatio", float.class);

        createKey("samsung.android.sensor.gain", int.class);
        createKey("samsung.android.sensor.sensorFlipMode", int.class);
        streamType = createKey("samsung.android.sensor.streamType", int.class);
    }

    /**
     * Builds one key from its name and type, first rejecting a type that
     * AppUtils.containsTypeVariable flags and then wrapping the constructor call.
     */
    private static <T> CaptureRequest.Key<T> createKey(String name, Class<T> type) {
        // This check sits outside the try, so its IllegalArgumentException propagates unlogged and
        // unwrapped.
        if (AppUtils.containsTypeVariable(type)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        // Throwable is caught rather than Exception, so an Error from the constructor is also
        // logged and rethrown; thrown during static initialization, it surfaces as
        // ExceptionInInitializerError, and later uses of the class get NoClassDefFoundError.
        try {
            return new CaptureRequest.Key<>(name, AppUtils.keyType(type));
        } catch (Throwable e) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Request Key for " + name + " : " + e);
            // The new exception carries no cause, so the log line above is the only record of the
            // original error and the key name.
            throw new RuntimeException("Fail to create key.");
        }
    }

    /** Returns the value of the key, or null when builder or key is null or the key is not supported. */
    public static Object getKeyValue(android.hardware.camera2.CaptureRequest.Builder builder, android.hardware.camera2.CaptureRequest.Key key) {
        // The value stays null on every failure path, so a null result does not distinguish a null
        // argument, an unsupported key and a key that simply has no value.
        Object obj = null;
        if (builder == null) {
            Log.e("GARLEVEL/SemCaptureRequest", "IllegalArgumentException - builder must not be null");
        } else if (key == null) {
            Log.e("GARLEVEL/SemCaptureRequest", "IllegalArgumentException - key must not be null");
        } else {
            // Any Exception from get is logged as unsupported, whatever its actual type.
            try {
                obj = builder.get(key);
            } catch (Exception e) {
                Log.e("GARLEVEL/SemCaptureRequest", "UnsupportedOperationException - " + key + " is not supported");
            }
        }
        return obj;
    }

    /** Sets the key on the request and on every given physical camera; logs and does nothing when builder or key is null. */
    public static void setKeyValue(android.hardware.camera2.CaptureRequest.Builder builder, Set<String> physicalCameraIds, android.hardware.camera2.CaptureRequest.Key key, Object value) {
        // The argument checks only log and never throw, so a null builder or key leaves the
        // request unchanged without the caller knowing.
        if (builder == null) {
            Log.e("GARLEVEL/SemCaptureRequest", "IllegalArgumentException - builder must not be null");
        } else if (key == null) {
            Log.e("GARLEVEL/SemCaptureRequest", "IllegalArgumentException - key must not be null");
        } else {
            try {
                // The logical request is set before any physical camera; for ids {"2", "3"} that
                // is one set call followed by two setPhysicalCameraKey calls.
                builder.set(key, value);
                // A null or empty set leaves only the logical request changed.
                if (physicalCameraIds != null) {
                    for (String physicalCamId : physicalCameraIds) {
                        builder.setPhysicalCameraKey(key, value, physicalCamId);
                    }
                }
            } catch (Exception e) {
                // Nothing is rolled back: if a physical-camera call throws partway through, the
                // logical value and any earlier physical values stay set, and every Exception gets
                // this same message whatever its cause.
                Log.e("GARLEVEL/SemCaptureRequest", "UnsupportedOperationException - " + key + " is not supported");
            }
        }
    }
}
