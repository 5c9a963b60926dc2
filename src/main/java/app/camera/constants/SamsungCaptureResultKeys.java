/*
 * Declares Samsung vendor capture-result keys for the camera2 API and reads values through them. A
 * static initializer builds one CaptureResult.Key per vendor tag name, in a fixed order. Six keys
 * are kept in public static final fields and the rest are built and dropped. The first
 * construction that throws stops initialization, so the class is either fully set up or unusable.
 * Each construction takes its Class token from getRawType2 after a containsTypeVariable check,
 * both inherited from AppUtils. getCaptureResultValue is the read path: it takes a CaptureResult
 * and a key and returns the value as Object, or null.
 */
package app.camera.constants;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.CaptureResult.Key;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Log;
import app.common.AppUtils;

/**
 * Abstract with only static members, so it is not instantiated with new. Extending AppUtils lets
 * the initializer call containsTypeVariable and getRawType2 without qualification. The first field
 * access or call to getCaptureResultValue runs the whole static initializer, so the cost of
 * building every key is paid then, once per class loader.
 */
public abstract class SamsungCaptureResultKeys extends AppUtils {
    /**
     * Only getCaptureResultValue uses this tag. Key-creation failures in the static initializer
     * log under "GARLEVEL/PdkUtil", so filter on both tags when tracing key problems.
     */
    private static final String TAG = "GARLEVEL/SemCaptureResult";
    /**
     * Key for samsung.android.control.brightnessValue, built from int.class, so CaptureResult.get
     * hands back a boxed Integer. Through getCaptureResultValue the result is an Object that must
     * be null-checked before casting to Integer. Null there stands for a null argument, an absent
     * tag or a failed read alike.
     */
    public static final Key<Integer> brightnessValueKey;
    /**
     * Key for samsung.android.control.captureHint with Integer values. It is assigned partway
     * through the initializer, after the blocks for brightnessValue and burstShotFps. Any failure
     * in an earlier block leaves it unassigned, and the class then fails to initialize rather than
     * exposing a null field.
     */
    public static final Key<Integer> captureHintKey;
    /**
     * Key for samsung.android.lens.info.currentInfo, read as int[]. Nothing in this code fixes the
     * array length, so readers should check the length before indexing. The value may also be null
     * when the result does not carry the tag.
     */
    public static final Key<int[]> currentLensInfoKey;
    /**
     * Key for samsung.android.control.afCalibrationResult with int[] values, assigned by the third
     * block, right after afCalibrationTriggerKey. The two share a prefix but not a value type, so
     * a value read through one must not be cast to the other's type.
     */
    public static final Key<int[]> afCalibrationResultKey;
    /**
     * Key for samsung.android.sensor.singleLuminance with Integer values, and the last of the six
     * fields to be assigned. samsung.android.sensor.multiLuminances is built a few blocks earlier
     * as int[] but is not kept, so there is no field for the array form.
     */
    public static final Key<Integer> singleLuminanceKey;
    /**
     * Key for samsung.android.control.afCalibrationTrigger with Integer values. The second block
     * builds it, which makes it the first stored field to receive a value during initialization.
     */
    public static final Key<Integer> afCalibrationTriggerKey;

    // Every vendor key is created up front so that a missing key fails class initialization;
    // only a few of them are kept in fields.
    static {
        // This check sits outside the try, so the IllegalArgumentException is neither caught nor
        // logged under "GARLEVEL/PdkUtil". It leaves class initialization as is, and the JVM wraps it
        // in ExceptionInInitializerError. Every block below follows the same check-then-try
        // pattern.
        if (containsTypeVariable(int.class)) {
            // The message is the same in every block and names neither key nor type. When it
            // appears, only the stack trace position inside the initializer shows which check
            // fired.
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        // Catching Throwable rather than Exception means any Error raised while building a key is
        // also logged with the tag name. It is then replaced by the RuntimeException below.
        try {
            // The generic parameter is Integer because Java generics cannot take a primitive,
            // while the token comes from getRawType2(int.class), the primitive class. Values read
            // through such a key still come back boxed.
            new Key<Integer>("samsung.android.control.beautyFaceRetouchLevel", getRawType2(int.class));
        } catch (Throwable t) {
            // Throwable.toString() gives the class name and the message. An IllegalStateException
            // with message "bad" therefore logs as "Failed to create Capture Result Key for
            // samsung.android.control.beautyFaceRetouchLevel : java.lang.IllegalStateException:
            // bad". The tag name appears twice per block; keep this text identical to the
            // constructor argument so the log names the right key.
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.beautyFaceRetouchLevel : " + t);
            // The replacement exception carries neither a cause nor the tag name, so the Log.e
            // above is the only record of which key failed and why. Keep the log call ahead of the
            // throw.
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // A blank static final may be assigned inside try here only because the catch ends in
            // throw. The compiler then sees the field definitely assigned on every path that
            // completes normally. If any catch guarding a stored field were changed to log and
            // continue, the class would stop compiling.
            afCalibrationTriggerKey = new Key<Integer>("samsung.android.control.afCalibrationTrigger", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.afCalibrationTrigger : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        // Array class literals go through the same check as primitives. The token here is
        // int[].class, so values come back as a primitive int array, not as boxed elements.
        if (containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // The field is set only if the constructor returns. If it throws, the catch rethrows
            // and initialization fails, so no caller ever reads this field as null.
            afCalibrationResultKey = new Key<int[]>("samsung.android.control.afCalibrationResult", getRawType2(int[].class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.afCalibrationResult : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // Blocks run strictly top to bottom. If this one throws, every later key is never
            // built, brightnessValueKey and captureHintKey included, and the log shows only this
            // failure. Each retry after a fix may reveal the next failing key.
            new Key<Integer>("samsung.android.control.beautyFaceSkinColor", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.beautyFaceSkinColor : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // To add a key, copy one check-and-try pair. Then change the type in the check, the
            // type parameter, the getRawType2 argument, and the tag string in both the constructor
            // and the log text. To keep the key, also declare a matching blank static final field
            // and assign it inside the try.
            new Key<Integer>("samsung.android.control.beautySceneIndex", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.beautySceneIndex : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // A dropped key like this one still affects startup. Removing its block removes only
            // its construction check, because no code in this class refers to it later.
            new Key<Integer>("samsung.android.control.bodyBeautyBodyCount", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.bodyBeautyBodyCount : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // Dropped like the body count key above, but typed int[] instead of Integer. The value
            // type for this tag is stated only here.
            new Key<int[]>("samsung.android.control.bodyBeautyParameters", getRawType2(int[].class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.bodyBeautyParameters : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.bokehBlurStrength", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.bokehBlurStrength : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(MeteringRectangle[].class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // First key typed by an array of MeteringRectangle, the camera2 region class.
            // MeteringRectangle is used only by this key and by
            // samsung.android.control.superSlowMotionAutoDetectRegions.
            new Key<MeteringRectangle[]>("samsung.android.control.bokehFocusedRects", getRawType2(MeteringRectangle[].class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.bokehFocusedRects : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<int[]>("samsung.android.control.bokehSpecialEffectInfo", getRawType2(int[].class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.bokehSpecialEffectInfo : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.bokehState", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.bokehState : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // Reached only after the eleven blocks above have all succeeded. The field is static
            // final, so every later read of brightnessValueKey returns this same instance, and
            // callers may compare keys by reference against it.
            brightnessValueKey = new Key<Integer>("samsung.android.control.brightnessValue", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.brightnessValue : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.burstShotFps", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.burstShotFps : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // The field name does not tie the key to its tag; only the string
            // samsung.android.control.captureHint does. Renaming the field changes nothing about
            // which tag is read, but editing the string does.
            captureHintKey = new Key<Integer>("samsung.android.control.captureHint", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.captureHint : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // Only the outcome of construction matters here. The new Key is unreachable right
            // after this statement and can be garbage collected.
            new Key<Integer>("samsung.android.control.colorTemperature", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.colorTemperature : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.dynamicShotCondition", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.dynamicShotCondition : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.dynamicShotExtraInfo", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.dynamicShotExtraInfo : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // dynamicShotCondition, dynamicShotExtraInfo and dynamicShotHint are three Integer
            // keys with a shared prefix. Each is its own tag, so dropping one block leaves the
            // other two as they are.
            new Key<Integer>("samsung.android.control.dynamicShotHint", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.dynamicShotHint : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(boolean.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // Built from boolean.class for a Key<Boolean>, so reads return a boxed Boolean that is
            // null when the result lacks the tag. Code that unboxes it directly, as in if
            // ((Boolean) value), throws NullPointerException on a missing tag.
            new Key<Boolean>("samsung.android.control.dynamicSwVideoStabilization", getRawType2(boolean.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.dynamicSwVideoStabilization : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<int[]>("samsung.android.control.dofMultiData", getRawType2(int[].class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.dofMultiData : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<int[]>("samsung.android.control.dofMultiInfo", getRawType2(int[].class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.dofMultiInfo : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<int[]>("samsung.android.control.dofSingleData", getRawType2(int[].class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.dofSingleData : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(boolean.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Boolean>("samsung.android.control.dualCameraDisable", getRawType2(boolean.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.dualCameraDisable : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.evCompensationValue", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.evCompensationValue : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.factoryDramTestState", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.factoryDramTestState : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // Dropped int[] key. Like every array key here, the element count comes from whatever
            // the result carries and is not checked by this class.
            new Key<int[]>("samsung.android.control.irLeds", getRawType2(int[].class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.irLeds : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(long.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // First key built from long.class, so values come back as Long. Code reading it
            // through getCaptureResultValue must cast to Long; a cast to Integer throws
            // ClassCastException.
            new Key<Long>("samsung.android.control.latestPreviewTimestamp", getRawType2(long.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.latestPreviewTimestamp : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(boolean.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // lensDirtyDetect lives under samsung.android.control, not samsung.android.lens.
            // Grouping blocks by prefix therefore puts it with the control keys despite its name.
            new Key<Boolean>("samsung.android.control.lensDirtyDetect", getRawType2(boolean.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.lensDirtyDetect : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.lensDistortionCorrectionMode", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.lensDistortionCorrectionMode : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.lightCondition", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.lightCondition : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // lightCondition and lightConditionEnableMode differ only by a suffix and are built
            // back to back. When copying a block, check that both tag strings in it were updated.
            new Key<Integer>("samsung.android.control.lightConditionEnableMode", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.lightConditionEnableMode : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.liveHdrLevel", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.liveHdrLevel : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.liveHdrMode", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.liveHdrMode : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.liveHdrState", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.liveHdrState : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.meteringMode", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.meteringMode : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.multiAfMode", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.multiAfMode : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.objectTrackingState", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.objectTrackingState : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.pafMode", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.pafMode : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.recordingDrMode", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.recordingDrMode : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.recordingMaxFps", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.recordingMaxFps : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.recordingMotionSpeedMode", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.recordingMotionSpeedMode : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.repeatingRequestHint", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.repeatingRequestHint : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(long.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Long>("samsung.android.control.requestBuildNumber", getRawType2(long.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.requestBuildNumber : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(String.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // Built from String.class, a reference type. The check and token look the same as for
            // the primitive keys, but values come back as String with no boxing involved.
            new Key<String>("samsung.android.control.runningPhysicalId", getRawType2(String.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.runningPhysicalId : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(long[].class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // First long[] key. Its values are primitive long arrays, unlike the boxed Long of
            // requestBuildNumber just above.
            new Key<long[]>("samsung.android.control.sceneDetectionInfo", getRawType2(long[].class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.sceneDetectionInfo : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.shootingMode", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.shootingMode : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(boolean.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Boolean>("samsung.android.control.shutterNotification", getRawType2(boolean.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.shutterNotification : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.strBvOffset", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.strBvOffset : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.ssmShotMode", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.ssmShotMode : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.stillCaptureProgress", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.stillCaptureProgress : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.stillCaptureTrigger", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.stillCaptureTrigger : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.superNightShotMode", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.superNightShotMode : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(MeteringRectangle[].class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // Second and last MeteringRectangle[] key. The superSlowMotion keys after it use
            // Integer for mode, state and trigger.
            new Key<MeteringRectangle[]>("samsung.android.control.superSlowMotionAutoDetectRegions", getRawType2(MeteringRectangle[].class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.superSlowMotionAutoDetectRegions : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.superSlowMotionMode", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.superSlowMotionMode : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.superSlowMotionState", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.superSlowMotionState : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.superSlowMotionTrigger", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.superSlowMotionTrigger : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(boolean.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Boolean>("samsung.android.control.swSuperVideoStabilization", getRawType2(boolean.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.swSuperVideoStabilization : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(boolean.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // swVideoStabilization, swSuperVideoStabilization and dynamicSwVideoStabilization are
            // three separate Boolean tags with near-identical names. A typo between them would
            // still construct without error, so compare the strings carefully when editing.
            new Key<Boolean>("samsung.android.control.swVideoStabilization", getRawType2(boolean.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.swVideoStabilization : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.touchAeState", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.touchAeState : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.transientAction", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.transientAction : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(boolean.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Boolean>("samsung.android.control.videoBeautyFace", getRawType2(boolean.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.videoBeautyFace : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.control.wbLevel", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.wbLevel : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // zoomInOutPhoto is an Integer key, while samsung.android.scaler.zoomRatio further
            // down is a Float key. The two cannot share reading code that casts to a single type.
            new Key<Integer>("samsung.android.control.zoomInOutPhoto", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.zoomInOutPhoto : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // Last key under samsung.android.control. The list is not in alphabetical order; this
            // entry and beautyFaceRetouchLevel sit out of sequence. Position matters only for
            // which failure is reported first.
            new Key<Integer>("samsung.android.control.rangeSensorMode", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.control.rangeSensorMode : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(byte[].class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // Begins the samsung.android.jpeg group with a byte[] token. Values are raw byte
            // arrays whose length this code does not fix.
            new Key<byte[]>("samsung.android.jpeg.imageDebugInfoApp4", getRawType2(byte[].class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.jpeg.imageDebugInfoApp4 : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(byte[].class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<byte[]>("samsung.android.jpeg.imageDebugInfoApp5", getRawType2(byte[].class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.jpeg.imageDebugInfoApp5 : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(String.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // A second String key, under the jpeg prefix. Its value comes back as String, or null
            // when absent.
            new Key<String>("samsung.android.jpeg.imageUniqueId", getRawType2(String.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.jpeg.imageUniqueId : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // First samsung.android.led key. The led group is interrupted by
            // samsung.android.sensor.photoDiodeMonitoringValue below, which only changes which
            // failure would be reported first.
            new Key<Integer>("samsung.android.led.current", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.led.current : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.sensor.photoDiodeMonitoringValue", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.sensor.photoDiodeMonitoringValue : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // Within the led group, current and maxTime are Integer keys while pulseDelay and
            // pulseWidth are Long keys. A reader of that group needs a cast per key, not one for
            // the group.
            new Key<Integer>("samsung.android.led.maxTime", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.led.maxTime : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(long.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Long>("samsung.android.led.pulseDelay", getRawType2(long.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.led.pulseDelay : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(long.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Long>("samsung.android.led.pulseWidth", getRawType2(long.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.led.pulseWidth : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.lens.focusLensPos", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.lens.focusLensPos : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.lens.focusLensPosStall", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.lens.focusLensPosStall : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // The prefix is samsung.android.lens.info, one level deeper than the
            // samsung.android.lens keys just above. The full dotted string names the tag, so it is
            // kept verbatim.
            currentLensInfoKey = new Key<int[]>("samsung.android.lens.info.currentInfo", getRawType2(int[].class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.lens.info.currentInfo : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.lens.info.focalLengthIn35mmFilm", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.lens.info.focalLengthIn35mmFilm : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.lens.opticalStabilizationOperationMode", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.lens.opticalStabilizationOperationMode : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // samsung.android.scaler.flipMode and samsung.android.sensor.sensorFlipMode are
            // distinct tags, both Integer, built in separate blocks.
            new Key<Integer>("samsung.android.scaler.flipMode", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.scaler.flipMode : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(Rect.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // Typed by android.graphics.Rect, the only use of that import. Values come back as a
            // Rect object or null, not as an int array of coordinates.
            new Key<Rect>("samsung.android.scaler.validImageRegion", getRawType2(Rect.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.scaler.validImageRegion : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(float.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // Built from float.class, so values come back as a boxed Float. It is the only
            // float-typed key in the initializer.
            new Key<Float>("samsung.android.scaler.zoomRatio", getRawType2(float.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.scaler.zoomRatio : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.sensor.captureTotalGain", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.sensor.captureTotalGain : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.sensor.captureEv", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.sensor.captureEv : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.sensor.drcRatio", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.sensor.drcRatio : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // sensor.gain and sensor.captureTotalGain are separate Integer tags. Removing one
            // block does not affect the other.
            new Key<Integer>("samsung.android.sensor.gain", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.sensor.gain : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.sensor.gyroState", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.sensor.gyroState : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<int[]>("samsung.android.sensor.multiLuminances", getRawType2(int[].class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.sensor.multiLuminances : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.sensor.sensorFlipMode", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.sensor.sensorFlipMode : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<Integer>("samsung.android.sensor.streamType", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.sensor.streamType : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(long[].class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<long[]>("samsung.android.sensor.wdrExposureTime", getRawType2(long[].class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.sensor.wdrExposureTime : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // wdrExposureTime above is long[] while wdrSensitivity here is int[]. The two sibling
            // tags need different casts.
            new Key<int[]>("samsung.android.sensor.wdrSensitivity", getRawType2(int[].class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.sensor.wdrSensitivity : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int.class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // After this assignment all six fields hold keys. The two statistics blocks that
            // follow are not stored, yet a failure in either still fails class initialization and
            // leaves these fields unusable.
            singleLuminanceKey = new Key<Integer>("samsung.android.sensor.singleLuminance", getRawType2(int.class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.sensor.singleLuminance : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            new Key<int[]>("samsung.android.statistics.rgbSamples", getRawType2(int[].class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.statistics.rgbSamples : " + t);
            throw new RuntimeException("Fail to create key.");
        }
        if (containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException("Including a type variable in a type reference is not allowed");
        }
        try {
            // When this block finishes, initialization is complete. The JVM makes the
            // initializer's writes visible to every thread that later uses the class, so the
            // stored keys need no extra synchronization.
            new Key<int[]>("samsung.android.statistics.videoOptimizer", getRawType2(int[].class));
        } catch (Throwable t) {
            Log.e("GARLEVEL/PdkUtil", "Failed to create Capture Result Key for samsung.android.statistics.videoOptimizer : " + t);
            throw new RuntimeException("Fail to create key.");
        }
    }

    /**
     * Takes a raw Key, so any CaptureResult.Key can be passed, stored here or not, and returns
     * Object for the caller to cast. For example, getCaptureResultValue(result,
     * brightnessValueKey) yields an Integer when the result carries
     * samsung.android.control.brightnessValue. Null comes back for a null result, a null key, a
     * tag the result lacks, or a read that throws an Exception. The caller cannot tell these cases
     * apart.
     */
    public static Object getCaptureResultValue(CaptureResult captureResult, Key key) {
        // A null result is logged and answered with null instead of an exception, even though the
        // log text names IllegalArgumentException. Callers never receive that exception from this
        // method.
        if (captureResult == null) {
            Log.e(TAG, "IllegalArgumentException - captureResult must not be null");
            return null;
        } else if (key == null) {
            Log.e(TAG, "IllegalArgumentException - key must not be null");
            return null;
        } else {
            try {
                // CaptureResult.get returns null when the result does not contain the key. A
                // missing vendor tag therefore returns null here without reaching the catch or
                // logging anything.
                return captureResult.get(key);
            } catch (Exception e) {
                Log.e(TAG, "UnsupportedOperationException - " + key + " is not supported");
                return null;
            }
        }
    }
}
