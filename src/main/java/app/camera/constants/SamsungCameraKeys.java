/*
 * Builds camera characteristic keys once, during class initialization; each key pairs a dotted
 * string name with the Java type of its value, so other code can read that entry through
 * CameraCharacteristics.get. The static block creates 49 keys in a fixed order; 12 of them are
 * kept in public static final fields and the others are constructed without being stored. Every
 * key goes through the same steps: an AppUtils type-variable check, a hashCode call on the class
 * literal, then a guarded constructor call. Any failure stops initialization, so the class is
 * either fully set up or cannot be loaded at all.
 */
package app.camera.constants;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Log;
import android.util.Size;

import app.common.AppUtils;

/**
 * Declared abstract, so it cannot be instantiated directly; callers reach its keys through static
 * field access, which triggers the static block below on first use. Extending AppUtils gives the
 * block its containsTypeVariable and getRawType2 helpers. Because the block throws on any failed
 * key, the JVM then marks the class as failed: the first access raises ExceptionInInitializerError
 * and later accesses raise NoClassDefFoundError, so no caller ever sees a half-built set of
 * fields.
 */
public abstract class SamsungCameraKeys extends AppUtils {
    /**
     * Tag used by every Log.e call in the static block, so all key-creation failures appear under
     * one log tag, each followed by the key name and the caught throwable.
     */
    private static final String TAG = "GARLEVEL/PdkUtil";

    /**
     * Set only in the static block, from the key ending depth.availableDepthStreamConfigurations
     * with an int[] value. Like every key here, creating it does not query a device:
     * CameraCharacteristics.get returns null for this key on a camera that does not report it, so
     * callers must handle null.
     */
    public static final CameraCharacteristics.Key<int[]> availableDepthStreamConfigurations;

    /**
     * Holds the key ending scaler.availablePictureStreamConfigurations, typed int[]; it is the
     * only stored key among the several picture and preview stream-configuration keys built in the
     * block.
     */
    public static final CameraCharacteristics.Key<int[]> availablePictureStreamConfigurations;

    /**
     * Holds the key ending sensor.info.fullActiveArraySize, typed Rect; the neighbouring
     * cropActiveArraySize key has the same type but is not stored.
     */
    public static final CameraCharacteristics.Key<Rect> fullActiveArraySize;

    /**
     * Holds the key ending sensor.info.sensorName, typed String[]; the value is read as an array
     * of names, not a single string.
     */
    public static final CameraCharacteristics.Key<String[]> sensorName;

    /**
     * Holds the key ending control.specialFunctionsAvailableFpsRanges with an int[] value; its
     * pairing or layout is not set by this class and is left to whoever reads it.
     */
    public static final CameraCharacteristics.Key<int[]> specialFunctionsAvailableFpsRanges;

    /**
     * Holds the key ending control.availableFeatures, typed int[]; it is the fifth key created, so
     * it is assigned early in the static block.
     */
    public static final CameraCharacteristics.Key<int[]> availableFeatures;

    /**
     * Holds the key ending control.liveHdrAvailableModes, typed int[].
     */
    public static final CameraCharacteristics.Key<int[]> liveHdrAvailableModes;

    /**
     * Holds the key ending scaler.multiCalibrationCaptureSize, typed Size; this is a single Size,
     * unlike the Size[] thumbnail key built earlier.
     */
    public static final CameraCharacteristics.Key<Size> multiCalibrationCaptureSize;

    /**
     * Holds the key ending sensor.info.physicalType. The field is Key<Integer>, but the key is
     * built from int.class, so get returns a boxed Integer that can be null when the camera does
     * not report it.
     */
    public static final CameraCharacteristics.Key<Integer> physicalType;

    /**
     * Holds the key ending logicalMultiCamera.physicalDevices, typed String[].
     */
    public static final CameraCharacteristics.Key<String[]> physicalDevices;

    /**
     * Holds the key ending logicalMultiCamera.masterPhysicalId, typed as a single String rather
     * than an array.
     */
    public static final CameraCharacteristics.Key<String> masterPhysicalId;

    /**
     * Holds the key ending sensor.info.intrinsicCalibration, typed byte[]; the bytes are returned
     * raw and this class does not interpret them.
     */
    public static final CameraCharacteristics.Key<byte[]> intrinsicCalibration;

    static {
        // The check runs outside the try, so if it fires, the IllegalArgumentException leaves the
        // static block directly: it is not logged and not replaced by the RuntimeException below.
        // Every later block keeps this same order of check, hash, then try.
        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        // the hash is computed but not used
        int[].class.hashCode();

        // Throwable is caught rather than Exception, so Errors raised while resolving the type or
        // calling the Key constructor are also logged with the key name before initialization is
        // aborted.
        try {
            // The result of getRawType2 is taken as Class<?> and narrowed on the next lines; the
            // key's declared value type comes from whatever class this call returns.
            Class<?> type = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType = (Class<int[]>) type;
            // The key is built and not assigned anywhere. Construction only records the name and
            // type, but it still runs inside the same try, so a failure here aborts initialization
            // just like a failure on a stored key.
            new CameraCharacteristics.Key<>("samsung.android.control.aeAvailableModes", castedType);
        } catch (Throwable e) {
            // The log line is the only place the caught throwable's details survive, because the
            // RuntimeException on the next line carries just a fixed message and no cause.
            Log.e(TAG, "Failed to create Camera Key for samsung.android.control.aeAvailableModes : " + e);
            // Throwing here stops the static block at this key, so the keys after it are never
            // created and every field assigned later stays unset. The class is then unusable for
            // the rest of the process.
            throw new RuntimeException("Fail to create key.");
        }

        // Same check, hash and guarded construction as the previous block, repeated for the
        // afAvailableModes key; each block is independent, and only the order in which they run
        // links them.
        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        try {
            Class<?> type2 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType2 = (Class<int[]>) type2;
            new CameraCharacteristics.Key<>("samsung.android.control.afAvailableModes", castedType2);
        } catch (Throwable e) {
            Log.e(TAG, "Failed to create Camera Key for samsung.android.control.afAvailableModes : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        // samsung.android.control.availableBurstShotFps
        if (AppUtils.containsTypeVariable(int[].class)) {
            // Reached only if the AppUtils check reports a type variable in int[].class; the
            // message is the same fixed text in every block, so only the stack trace shows which
            // key was being built.
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        try {
            Class<?> type3 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType3 = (Class<int[]>) type3;
            // Another int[] key built without being stored; its name string must match, character
            // for character, the entry name the camera reports, or a later get with an equal key
            // finds nothing.
            new CameraCharacteristics.Key<>("samsung.android.control.availableBurstShotFps", castedType3);
        } catch (Throwable e) {
            Log.e(TAG, "Failed to create Camera Key for samsung.android.control.availableBurstShotFps : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        // samsung.android.control.availableEffects
        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        try {
            // Each block uses its own numbered locals (type4, castedType4), so blocks do not share
            // state and can be reordered, except for the fields, which each need exactly one
            // assignment.
            Class<?> type4 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType4 = (Class<int[]>) type4;
            new CameraCharacteristics.Key<>("samsung.android.control.availableEffects", castedType4);
        } catch (Throwable e) {
            Log.e(TAG, "Failed to create Camera Key for samsung.android.control.availableEffects : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        // The local starts as null and receives the key only after construction succeeds, so it
        // never holds a half-built key.
        CameraCharacteristics.Key<int[]> key5 = null;
        try {
            Class<?> type5 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType5 = (Class<int[]>) type5;
            key5 = new CameraCharacteristics.Key<>("samsung.android.control.availableFeatures", castedType5);
            // Assigning a blank static final inside a try is accepted by the compiler only because
            // the catch always throws: the only path that leaves this try normally passes through
            // this assignment, so the field is definitely assigned exactly once.
            availableFeatures = key5;
        } catch (Throwable e) {
            Log.e(TAG, "Failed to create Camera Key for samsung.android.control.availableFeatures : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        try {
            Class<?> type6 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType6 = (Class<int[]>) type6;
            // The check and cast come before the constructor, so a failure in getRawType2 is
            // caught and logged under this key name, even though no key object was created.
            new CameraCharacteristics.Key<>("samsung.android.control.awbAvailableModes", castedType6);
        } catch (Throwable e) {
            Log.e(TAG, "Failed to create Camera Key for samsung.android.control.awbAvailableModes : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        try {
            Class<?> type7 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType7 = (Class<int[]>) type7;
            // The name is split across two source lines only for width; it is passed to the
            // constructor as one string.
            new CameraCharacteristics.Key<>("samsung.android.control.lensDistortionCorrectionAvailableModes",
                    castedType7);
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.control.lensDistortionCorrectionAvailableModes : " +
                    e);
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        // Second stored key, following the same local-then-field pattern as key5: construct into
        // the local, then copy it to the final field.
        CameraCharacteristics.Key<int[]> key8 = null;
        try {
            Class<?> type8 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType8 = (Class<int[]>) type8;
            key8 = new CameraCharacteristics.Key<>("samsung.android.control.liveHdrAvailableModes", castedType8);
            // After this line liveHdrAvailableModes is set; if a later block fails, the class
            // still fails as a whole, so this value is never observable on its own.
            liveHdrAvailableModes = key8;
        } catch (Throwable e) {
            Log.e(TAG, "Failed to create Camera Key for samsung.android.control.liveHdrAvailableModes : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        // First key whose value is float[] rather than int[]; the check and hash steps run on
        // float[].class for this key only.
        if (AppUtils.containsTypeVariable(float[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        float[].class.hashCode();

        try {
            Class<?> type9 = AppUtils.getRawType2(float[].class);
            @SuppressWarnings("unchecked")
            Class<float[]> castedType9 = (Class<float[]>) type9;
            // Typed float[], so a value read through a matching key comes back as a float array;
            // the names of this key and the one after mfHdr differ only in their prefix.
            new CameraCharacteristics.Key<>("samsung.android.control.llHdrEvCompensationList", castedType9);
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.control.llHdrEvCompensationList : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        try {
            Class<?> type10 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType10 = (Class<int[]>) type10;
            // Typed int[] like most keys here, whatever the singular name suggests; the declared
            // class, not the name, decides the value type.
            new CameraCharacteristics.Key<>("samsung.android.control.meteringAvailableMode", castedType10);
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.control.meteringAvailableMode : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(float[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        float[].class.hashCode();

        try {
            Class<?> type11 = AppUtils.getRawType2(float[].class);
            @SuppressWarnings("unchecked")
            Class<float[]> castedType11 = (Class<float[]>) type11;
            // Built from float[].class, mirroring the llHdrEvCompensationList key above.
            new CameraCharacteristics.Key<>("samsung.android.control.mfHdrEvCompensationList", castedType11);
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.control.mfHdrEvCompensationList : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        try {
            Class<?> type12 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType12 = (Class<int[]>) type12;
            new CameraCharacteristics.Key<>("samsung.android.control.multiAfAvailableModes", castedType12);
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.control.multiAfAvailableModes : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        // Uses the primitive boolean.class cast to Class<Boolean>; the key's value, when read,
        // arrives boxed as a Boolean, which can be null for a camera that does not report it.
        if (AppUtils.containsTypeVariable(boolean.class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        boolean.class.hashCode();

        try {
            Class<?> type13 = AppUtils.getRawType2(boolean.class);
            @SuppressWarnings("unchecked")
            Class<Boolean> castedType13 = (Class<Boolean>) type13;
            new CameraCharacteristics.Key<>("samsung.android.control.pafAvailableMode", castedType13);
        } catch (Throwable e) {
            Log.e(TAG, "Failed to create Camera Key for samsung.android.control.pafAvailableMode : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        try {
            Class<?> type14 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType14 = (Class<int[]>) type14;
            // Typed int[] although the name reads as a count, so a reader gets an array, possibly
            // of length one, rather than a single int.
            new CameraCharacteristics.Key<>("samsung.android.control.ssmRecordableImageCount",
                    castedType14);
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.control.ssmRecordableImageCount : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        // Third stored key; the field it fills is the first one declared in the class, showing
        // that field declaration order and assignment order differ.
        CameraCharacteristics.Key<int[]> key15 = null;
        try {
            Class<?> type15 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType15 = (Class<int[]>) type15;
            key15 = new CameraCharacteristics.Key<>("samsung.android.depth.availableDepthStreamConfigurations",
                    castedType15);
            // Depth stream configurations are kept as a raw int[]; this class does not split the
            // array into entries.
            availableDepthStreamConfigurations = key15;
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.depth.availableDepthStreamConfigurations : " +
                    e
            );
            throw new RuntimeException("Fail to create key.");
        }

        // First array-of-objects type: Size[].class is checked and used as the value class for the
        // thumbnail sizes key.
        if (AppUtils.containsTypeVariable(android.util.Size[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        android.util.Size[].class.hashCode();

        try {
            Class<?> type16 = AppUtils.getRawType2(android.util.Size[].class);
            @SuppressWarnings("unchecked")
            Class<android.util.Size[]> castedType16 = (Class<android.util.Size[]>) type16;
            new CameraCharacteristics.Key<>("samsung.android.jpeg.availableThumbnailSizes", castedType16);
        } catch (Throwable e) {
            Log.e(TAG, "Failed to create Camera Key for samsung.android.jpeg.availableThumbnailSizes : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        try {
            Class<?> type17 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType17 = (Class<int[]>) type17;
            // Longest name string in the block; it is long but still built into one key without
            // any special handling.
            new CameraCharacteristics.Key<>("samsung.android.lens.info.availableOpticalStabilizationOperationMode",
                    castedType17);
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.lens.info.availableOpticalStabilizationOperationMode : " +
                    e
            );
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(float[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        float[].class.hashCode();

        try {
            Class<?> type18 = AppUtils.getRawType2(float[].class);
            @SuppressWarnings("unchecked")
            Class<float[]> castedType18 = (Class<float[]>) type18;
            // Typed float[] for the horizontal angles, while the vertical angle key below takes a
            // single float.
            new CameraCharacteristics.Key<>("samsung.android.lens.info.horizontalViewAngles", castedType18);
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.lens.info.horizontalViewAngles : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(float.class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        float.class.hashCode();

        try {
            Class<?> type19 = AppUtils.getRawType2(float.class);
            @SuppressWarnings("unchecked")
            Class<Float> castedType19 = (Class<Float>) type19;
            // Uses float.class, the primitive class, with a Class<Float> cast, so the value is
            // read as a boxed Float.
            new CameraCharacteristics.Key<>("samsung.android.lens.info.verticalViewAngle", castedType19);
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.lens.info.verticalViewAngle : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(byte[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        byte[].class.hashCode();

        try {
            Class<?> type20 = AppUtils.getRawType2(byte[].class);
            @SuppressWarnings("unchecked")
            Class<byte[]> castedType20 = (Class<byte[]>) type20;
            // Typed byte[]; it is one of the two byte-array keys here, and only the later
            // intrinsicCalibration one is stored.
            new CameraCharacteristics.Key<>("samsung.android.logicalMultiCamera.dualCalibration", castedType20);
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.logicalMultiCamera.dualCalibration : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(String.class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        String.class.hashCode();

        // The local is typed Key<String> to match the masterPhysicalId field exactly, since the
        // field's generic type must agree with the constructed key.
        CameraCharacteristics.Key<String> key21 = null;
        try {
            Class<?> type21 = AppUtils.getRawType2(String.class);
            @SuppressWarnings("unchecked")
            Class<String> castedType21 = (Class<String>) type21;
            key21 = new CameraCharacteristics.Key<>("samsung.android.logicalMultiCamera.masterPhysicalId", castedType21);
            // Fills masterPhysicalId; this is the only stored key with a plain String value.
            masterPhysicalId = key21;
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.logicalMultiCamera.masterPhysicalId : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        try {
            Class<?> type22 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType22 = (Class<int[]>) type22;
            // Typed int[]; the value is a raw integer list and this class does not map it to
            // request keys.
            new CameraCharacteristics.Key<>("samsung.android.request.availableSessionKeys", castedType22);
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.request.availableSessionKeys : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        // samsung.android.scaler.availableHighSpeedVideoConfigurations
        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        try {
            Class<?> type23 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType23 = (Class<int[]>) type23;
            // Continues the scaler keys; the existing label above names the key, and the block
            // follows the same check, hash and try order as the rest.
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableHighSpeedVideoConfigurations",
                    castedType23);
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.scaler.availableHighSpeedVideoConfigurations : " +
                    e
            );
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        try {
            Class<?> type24 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType24 = (Class<int[]>) type24;
            // Another int[] stream-configuration key that is constructed but not kept in a field.
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableIrisStreamConfigurations",
                    castedType24);
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.scaler.availableIrisStreamConfigurations : " +
                    e
            );
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(float.class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        float.class.hashCode();

        try {
            Class<?> type25 = AppUtils.getRawType2(float.class);
            @SuppressWarnings("unchecked")
            Class<Float> castedType25 = (Class<Float>) type25;
            // The min and max digital zoom keys are both single float values built from
            // float.class, created in max-then-min order.
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableMaxDigitalZoom", castedType25);
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.scaler.availableMaxDigitalZoom : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(float.class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        float.class.hashCode();

        try {
            Class<?> type26 = AppUtils.getRawType2(float.class);
            @SuppressWarnings("unchecked")
            Class<Float> castedType26 = (Class<Float>) type26;
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableMinDigitalZoom", castedType26);
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.scaler.availableMinDigitalZoom : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        try {
            Class<?> type27 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType27 = (Class<int[]>) type27;
            // Starts a run of picture and preview stream-configuration keys, all int[]; only
            // availablePictureStreamConfigurations, further down, is stored.
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableCropPictureStreamConfigurations",
                    castedType27);
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.scaler.availableCropPictureStreamConfigurations : " +
                    e
            );
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        try {
            Class<?> type28 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType28 = (Class<int[]>) type28;
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableFullPictureStreamConfigurations",
                    castedType28);
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.scaler.availableFullPictureStreamConfigurations : " +
                    e
            );
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        CameraCharacteristics.Key<int[]> key29 = null;
        try {
            Class<?> type29 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType29 = (Class<int[]>) type29;
            // The name wraps onto a second line for width only; a mistake in this string would
            // still build without error and fail only as a null lookup.
            key29 = new CameraCharacteristics.Key<>("samsung.android.scaler.availablePictureStreamConfigurations",
                    castedType29);
            // Fills availablePictureStreamConfigurations; the crop, full and tetra variants around
            // it stay unstored.
            availablePictureStreamConfigurations = key29;
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.scaler.availablePictureStreamConfigurations : " +
                    e
            );
            throw new RuntimeException("Fail to create key.");
        }

        // Uses Size.class, not Size[].class, so this key yields one Size rather than an array.
        if (AppUtils.containsTypeVariable(android.util.Size.class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        android.util.Size.class.hashCode();

        CameraCharacteristics.Key<android.util.Size> key30 = null;
        try {
            Class<?> type30 = AppUtils.getRawType2(android.util.Size.class);
            @SuppressWarnings("unchecked")
            Class<android.util.Size> castedType30 = (Class<android.util.Size>) type30;
            key30 = new CameraCharacteristics.Key<>("samsung.android.scaler.multiCalibrationCaptureSize", castedType30);
            // Fills multiCalibrationCaptureSize, the only stored key typed as a single Size.
            multiCalibrationCaptureSize = key30;
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.scaler.multiCalibrationCaptureSize : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        try {
            Class<?> type31 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType31 = (Class<int[]>) type31;
            // Tetra picture variants follow the same int[] pattern; each is a separate key with
            // its own failure message.
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableTetraPictureStreamConfigurations",
                    castedType31);
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.scaler.availableTetraPictureStreamConfigurations : " +
                    e
            );
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        try {
            Class<?> type32 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType32 = (Class<int[]>) type32;
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableCropTetraPictureStreamConfigurations",
                    castedType32);
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.scaler.availableCropTetraPictureStreamConfigurations : " +
                    e
            );
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        try {
            Class<?> type33 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType33 = (Class<int[]>) type33;
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableFullTetraPictureStreamConfigurations",
                    castedType33);
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.scaler.availableFullTetraPictureStreamConfigurations : " +
                    e
            );
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        try {
            Class<?> type34 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType34 = (Class<int[]>) type34;
            // Preview stream configurations come in crop, full and plain forms, each built as a
            // separate int[] key.
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableCropPreviewStreamConfigurations",
                    castedType34);
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.scaler.availableCropPreviewStreamConfigurations : " +
                    e
            );
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        try {
            Class<?> type35 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType35 = (Class<int[]>) type35;
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableFullPreviewStreamConfigurations",
                    castedType35);
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.scaler.availableFullPreviewStreamConfigurations : " +
                    e
            );
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        try {
            Class<?> type36 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType36 = (Class<int[]>) type36;
            new CameraCharacteristics.Key<>("samsung.android.scaler.availablePreviewStreamConfigurations",
                    castedType36);
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.scaler.availablePreviewStreamConfigurations : " +
                    e
            );
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        try {
            Class<?> type37 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType37 = (Class<int[]>) type37;
            // Thumbnail stream configurations are a different key from the Size[] thumbnail sizes
            // key built earlier, and use a different value type.
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableThumbnailStreamConfigurations",
                    castedType37);
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.scaler.availableThumbnailStreamConfigurations : " +
                    e
            );
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        try {
            Class<?> type38 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType38 = (Class<int[]>) type38;
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableVideoConfigurations", castedType38);
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.scaler.availableVideoConfigurations : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        try {
            Class<?> type39 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType39 = (Class<int[]>) type39;
            // The video beauty configurations key is int[], the same as the plain video
            // configurations key above it.
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableVideoBeautyConfigurations", castedType39);
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.scaler.availableVideoBeautyConfigurations : " +
                    e
            );
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        try {
            Class<?> type40 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType40 = (Class<int[]>) type40;
            // Last scaler key in this run; it is typed int[] and not stored.
            new CameraCharacteristics.Key<>("samsung.android.scaler.flipAvailableModes", castedType40);
        } catch (Throwable e) {
            Log.e(TAG, "Failed to create Camera Key for samsung.android.scaler.flipAvailableModes : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        // Uses the platform BlackLevelPattern class as the value type, so reading this key yields
        // that object type instead of a raw array.
        if (AppUtils.containsTypeVariable(android.hardware.camera2.params.BlackLevelPattern.class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        android.hardware.camera2.params.BlackLevelPattern.class.hashCode();

        try {
            Class<?> type41 = AppUtils.getRawType2(android.hardware.camera2.params.BlackLevelPattern.class);
            @SuppressWarnings("unchecked")
            Class<android.hardware.camera2.params.BlackLevelPattern> castedType41 = (Class<android.hardware.camera2.params.BlackLevelPattern>) type41;
            new CameraCharacteristics.Key<>("samsung.android.sensor.blackLevelPattern", castedType41);
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.sensor.blackLevelPattern : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        // Rect check for cropActiveArraySize; the same check runs again for fullActiveArraySize in
        // the next block, since every key repeats its own check.
        if (AppUtils.containsTypeVariable(android.graphics.Rect.class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        android.graphics.Rect.class.hashCode();

        try {
            Class<?> type42 = AppUtils.getRawType2(android.graphics.Rect.class);
            @SuppressWarnings("unchecked")
            Class<android.graphics.Rect> castedType42 = (Class<android.graphics.Rect>) type42;
            // Built as a Rect key but not stored, unlike the full-array variant that follows.
            new CameraCharacteristics.Key<>("samsung.android.sensor.info.cropActiveArraySize", castedType42);
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.sensor.info.cropActiveArraySize : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(android.graphics.Rect.class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        android.graphics.Rect.class.hashCode();

        CameraCharacteristics.Key<android.graphics.Rect> key43 = null;
        try {
            Class<?> type43 = AppUtils.getRawType2(android.graphics.Rect.class);
            @SuppressWarnings("unchecked")
            Class<android.graphics.Rect> castedType43 = (Class<android.graphics.Rect>) type43;
            key43 = new CameraCharacteristics.Key<>("samsung.android.sensor.info.fullActiveArraySize", castedType43);
            // Fills fullActiveArraySize; callers get a Rect or null.
            fullActiveArraySize = key43;
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.sensor.info.fullActiveArraySize : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(String[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        String[].class.hashCode();

        CameraCharacteristics.Key<String[]> key44 = null;
        try {
            Class<?> type44 = AppUtils.getRawType2(String[].class);
            @SuppressWarnings("unchecked")
            Class<String[]> castedType44 = (Class<String[]>) type44;
            // Fills sensorName after a successful build; a failure here leaves this field and the
            // four declared fields assigned after it unset before the class is marked failed.
            key44 = new CameraCharacteristics.Key<>("samsung.android.sensor.info.sensorName", castedType44);
            sensorName = key44;
        } catch (Throwable e) {
            Log.e(TAG, "Failed to create Camera Key for samsung.android.sensor.info.sensorName : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        CameraCharacteristics.Key<int[]> key45 = null;
        try {
            Class<?> type45 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType45 = (Class<int[]>) type45;
            // Built from the control prefix even though it sits among the sensor keys; block
            // position does not matter, only the name string.
            key45 = new CameraCharacteristics.Key<>("samsung.android.control.specialFunctionsAvailableFpsRanges",
                    castedType45);
            specialFunctionsAvailableFpsRanges = key45;
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.control.specialFunctionsAvailableFpsRanges : " +
                    e
            );
            throw new RuntimeException("Fail to create key.");
        }

        // The check and hash run on the primitive int.class, and the next try builds a
        // Key<Integer> from it.
        if (AppUtils.containsTypeVariable(int.class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int.class.hashCode();

        CameraCharacteristics.Key<Integer> key46 = null;
        try {
            Class<?> type46 = AppUtils.getRawType2(int.class);
            @SuppressWarnings("unchecked")
            Class<Integer> castedType46 = (Class<Integer>) type46;
            // The key stores int.class as its type while the local and the field use Integer; this
            // works only because the field's generic type is erased, which the unchecked cast
            // accepts.
            key46 = new CameraCharacteristics.Key<>("samsung.android.sensor.info.physicalType", castedType46);
            physicalType = key46;
        } catch (Throwable e) {
            Log.e(TAG, "Failed to create Camera Key for samsung.android.sensor.info.physicalType : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(String[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        String[].class.hashCode();

        CameraCharacteristics.Key<String[]> key47 = null;
        try {
            Class<?> type47 = AppUtils.getRawType2(String[].class);
            @SuppressWarnings("unchecked")
            Class<String[]> castedType47 = (Class<String[]>) type47;
            // Fills physicalDevices, a String[] key under the logicalMultiCamera prefix alongside
            // masterPhysicalId.
            key47 = new CameraCharacteristics.Key<>("samsung.android.logicalMultiCamera.physicalDevices", castedType47);
            physicalDevices = key47;
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.logicalMultiCamera.physicalDevices : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        if (AppUtils.containsTypeVariable(byte[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        byte[].class.hashCode();

        CameraCharacteristics.Key<byte[]> key48 = null;
        try {
            Class<?> type48 = AppUtils.getRawType2(byte[].class);
            @SuppressWarnings("unchecked")
            Class<byte[]> castedType48 = (Class<byte[]>) type48;
            // Fills intrinsicCalibration, the last of the 12 stored fields; every final field has
            // been assigned by the end of this block.
            key48 = new CameraCharacteristics.Key<>("samsung.android.sensor.info.intrinsicCalibration", castedType48);
            intrinsicCalibration = key48;
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.sensor.info.intrinsicCalibration : " + e);
            throw new RuntimeException("Fail to create key.");
        }

        // Final block: it builds an int[] key that is not stored. If it succeeds, the static block
        // completes and the class becomes usable with all 12 fields set. If it fails,
        // initialization still aborts even though every field is already assigned.
        if (AppUtils.containsTypeVariable(int[].class)) {
            throw new IllegalArgumentException(
                    "Including a type variable in a type reference is not allowed");
        }
        int[].class.hashCode();

        try {
            Class<?> type49 = AppUtils.getRawType2(int[].class);
            @SuppressWarnings("unchecked")
            Class<int[]> castedType49 = (Class<int[]>) type49;
            new CameraCharacteristics.Key<>("samsung.android.sensor.info.availableSensorModes",
                    castedType49);
        } catch (Throwable e) {
            Log.e(TAG,
                    "Failed to create Camera Key for samsung.android.sensor.info.availableSensorModes : " + e);
            throw new RuntimeException("Fail to create key.");
        }
    }
}
