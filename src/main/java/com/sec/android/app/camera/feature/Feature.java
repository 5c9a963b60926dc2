/*
 * Resolves the camera feature description for the running device from JSON assets under the
 * feature/ directory, and exposes device-dependent flags computed once at class load. getFeatures
 * and isNorritraSupported both go through loadCameraFeature(Context). It picks a per-device file,
 * first by exact device name and then by a '%' wildcard directory, and falls back to a
 * reference.json mapping and finally to the generic feature/feature.json. Each loaded
 * CameraFeature may name a reference, whose file is loaded recursively and attached to it. The
 * result is cached in the shared static mCameraFeature, which every load overwrites.
 */
package com.sec.android.app.camera.feature;

import app.log.LogHelper;

import android.content.Context;
import android.os.Build;
import android.os.SemBuild;
import android.os.SemSystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.feature.SemFloatingFeature;

import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Feature {
    private static final String TAG = "GARLEVEL/Feature";

    private static final String FEATURE_FILENAME = "feature.json";

    private static final String REFERENCE_FEATURE_FILENAME = "reference.json";

    /**
     * Cache shared by getFeatures and isNorritraSupported; while it is null, each getFeatures call
     * tries loading again.
     */
    private static CameraFeature mCameraFeature;

    public static boolean FEATURE_SUPPORT_INCLUDE_BACKGROUND_RECEIVER_WHEN_RECEIVE_TEST_STATUS = Build.VERSION.SDK_INT >= 35;

    public static boolean FEATURE_SUPPORT_CONCURRENT_PREVIEW = false;
    public static boolean FEATURE_SUPPORT_PREVIEW_DEBUG = false;
    public static boolean FEATURE_SUPPORT_ENHANCE_MEMORY_USAGE = false;
    public static boolean FEATURE_SUPPORT_MEMORY_DEBUG = false;

    public static boolean FEATURE_SUPPORT_RECEIVER_FLAG = Build.VERSION.SDK_INT >= 34;

    public static boolean FEATURE_SUPPORT_WAIT_OPEN_THREAD_STARTED;

    static {
        // Catching Throwable also covers the linkage error raised when SemBuild or its field is
        // absent, in which case the platform SDK level is used instead.
        try {
            FEATURE_SUPPORT_WAIT_OPEN_THREAD_STARTED = SemBuild.VERSION.SEM_FIRST_SDK_INT > 33;
        } catch (Throwable e) {
            FEATURE_SUPPORT_WAIT_OPEN_THREAD_STARTED = Build.VERSION.SDK_INT > 33;
        }
    }

    public static boolean FEATURE_SUPPORT_CONTINUE_HW_TEST_WHEN_OPEN_FAILED;

    static {
        try {
            // Same SemBuild-first, platform-SDK fallback as above, with 34 included in the range.
            FEATURE_SUPPORT_CONTINUE_HW_TEST_WHEN_OPEN_FAILED = SemBuild.VERSION.SEM_FIRST_SDK_INT >= 34;
        } catch (Throwable e) {
            FEATURE_SUPPORT_CONTINUE_HW_TEST_WHEN_OPEN_FAILED = Build.VERSION.SDK_INT >= 34;
        }
    }

    private static final String FEATURE_FILENAME_PREFIX = "feature";
    private static final String FEATURE_FILE_DIRECTORY = FEATURE_FILENAME_PREFIX + "/";
    private static final String FEATURE_FILE_EXTENSION = ".json";

    public static boolean FEATURE_SUPPORT_CANNOT_OPEN_UPPER_CAMERA_ON_MAIN_LCD;

    static {
        try {
            FEATURE_SUPPORT_CANNOT_OPEN_UPPER_CAMERA_ON_MAIN_LCD = SemBuild.VERSION.SEM_FIRST_SDK_INT < 34;
        } catch (Throwable e) {
            FEATURE_SUPPORT_CANNOT_OPEN_UPPER_CAMERA_ON_MAIN_LCD = Build.VERSION.SDK_INT < 34;
        }
    }

    /**
     * Reads FEATURE_SUPPORT_CANNOT_OPEN_UPPER_CAMERA_ON_MAIN_LCD, so it must stay below the static
     * block that sets it; static initializers run in textual order, and a read placed earlier
     * would still see false.
     */
    public static boolean FEATURE_SUPPORT_NOT_FINISH_WHEN_DISPLAY_CHANGED = Build.VERSION.SDK_INT >= 34 && FEATURE_SUPPORT_CANNOT_OPEN_UPPER_CAMERA_ON_MAIN_LCD;

    public static boolean FEATURE_SUPPORT_REVERSE_UI;

    static {
        try {
            FEATURE_SUPPORT_REVERSE_UI = isDeviceTypeMultiFold();
        } catch (Throwable e) {
            FEATURE_SUPPORT_REVERSE_UI = false;
        }
    }

    public static boolean FEATURE_SUPPORT_FRONT_FLIP;

    static {
        try {
            FEATURE_SUPPORT_FRONT_FLIP = !isVstProduct();
        } catch (Throwable e) {
            FEATURE_SUPPORT_FRONT_FLIP = true;
        }
    }

    public static boolean FEATURE_SUPPORT_SPLIT_PREVIEW;

    static {
        try {
            // Evaluated once at class load, so a later change to
            // FEATURE_SUPPORT_CONCURRENT_PREVIEW does not update this flag.
            FEATURE_SUPPORT_SPLIT_PREVIEW = FEATURE_SUPPORT_CONCURRENT_PREVIEW || (isVstProduct() && !isArGlassProduct());
        } catch (Throwable e) {
            FEATURE_SUPPORT_SPLIT_PREVIEW = false;
        }
    }

    public static boolean FEATURE_SUPPORT_PREVIEW_MATRIX;

    static {
        try {
            // A failure here defaults to true, unlike the neighbouring flags that default to
            // false.
            FEATURE_SUPPORT_PREVIEW_MATRIX = !isVstProduct() && !isDeviceTypeMultiFold() && Build.VERSION.SDK_INT < 36;
        } catch (Throwable e) {
            FEATURE_SUPPORT_PREVIEW_MATRIX = true;
        }
    }

    public static boolean FEATURE_SUPPORT_NO_DISPLAY;

    static {
        try {
            FEATURE_SUPPORT_NO_DISPLAY = isJinjuProduct();
        } catch (Throwable e) {
            FEATURE_SUPPORT_NO_DISPLAY = false;
        }
    }

    /**
     * Return codes of isFeatureSupported, which uses -1 for an unknown feature key.
     */
    private static final int FEATURE_NOT_SUPPORTED = 0;
    public static final int FEATURE_SUPPORTED = 1;

    public static boolean isVstProduct() {
        return false;
    }

    public static boolean isArGlassProduct() {
        try {
            // Also reports true for product names recognised by isJinjuProduct; a failed property
            // read counts as no match.
            if (SemSystemProperties.get("ro.product.product.name").startsWith("arglass") || isJinjuProduct()) {
                Log.d(TAG, "AR Glass Product");
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isJinjuProduct() {
        try {
            if (SemSystemProperties.get("ro.product.product.name").startsWith("jinjuue")) {
                Log.d(TAG, "Jinju Product");
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isDeviceTypeMultiFold() {
        try {
            // Any failure to reach the floating feature service or read the key yields false.
            return SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_MULTI_FOLD");
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isDeviceTypeFold() {
        try {
            return SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_FOLDABLE_TYPE_FOLD");
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Reads a whole asset as UTF-8 text in one read sized by available(). Returns null when the
     * asset is missing, unreadable or decodes to empty text, so callers need only an emptiness
     * check.
     */
    private static String getJsonData(Context context, String fileName) {
        try (InputStream stream = context.getAssets().open(fileName)) {
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            String result = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(buffer)).toString();
            if (TextUtils.isEmpty(result)) {
                Log.e(TAG, "null data");
                return null;
            }
            return result;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "getJsonData: " + fileName + " not found");
        } catch (IOException e) {
            Log.e(TAG, "getJsonData open fail : " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "getJsonData exception : " + e.getMessage());
        }
        return null;
    }

    /**
     * Null when the asset is missing or empty; Gson parse errors propagate to loadCameraFeature,
     * which catches them.
     */
    private static CameraFeature loadFeature(Context context, String filename) {
        String data = getJsonData(context, filename);
        if (!TextUtils.isEmpty(data)) {
            return new Gson().fromJson(data, CameraFeature.class);
        } else return null;
    }

    /**
     * Maps the device name through feature/reference.json to a file name; for example, a key "abc"
     * yields feature/abc.json. That file is loaded with needReferenceFeature false, so it cannot
     * fall back into reference.json again, which keeps the lookup from recursing back here.
     */
    private static CameraFeature loadReferenceFeature(Context context) {
        String jsonData = getJsonData(context, FEATURE_FILE_DIRECTORY + REFERENCE_FEATURE_FILENAME);
        if (!TextUtils.isEmpty(jsonData)) {
            ReferenceFeature referenceFeature = new Gson().fromJson(jsonData, ReferenceFeature.class);
            String referenceName = referenceFeature.getReferenceName(getDeviceNameFromProperty(context));
            if (!TextUtils.isEmpty(referenceName)) {
                Log.i(TAG, "loadReferenceFeature " + referenceName);
                return loadCameraFeature(context, FEATURE_FILE_DIRECTORY + referenceName + FEATURE_FILE_EXTENSION, false);
            }
        }
        return null;
    }

    private static CameraFeature loadCameraFeature(Context context, String filename) {
        return loadCameraFeature(context, filename, true);
    }

    /**
     * Builds a chain: the named file plus, recursively, the file its reference() names. Each
     * reference is tried first as feature/feature_<ref>.json and then as
     * feature/<ref>/feature.json; for reference "abc" that is feature/feature_abc.json, then
     * feature/abc/feature.json. When no named reference loads and needReferenceFeature is set, the
     * reference.json mapping supplies one. Any exception, including a parse error, yields null.
     */
    private static CameraFeature loadCameraFeature(Context context, String filename, boolean needReferenceFeature) {
        try {
            CameraFeature feature = loadFeature(context, filename);
            if (feature == null) return null;
            CameraFeature referenceFeature = null;
            if (!TextUtils.isEmpty(feature.reference())) {
                String[] referenceNames = new String[]{FEATURE_FILE_DIRECTORY + FEATURE_FILENAME_PREFIX + "_" + feature.reference() + FEATURE_FILE_EXTENSION, FEATURE_FILE_DIRECTORY + feature.reference() + "/" + FEATURE_FILENAME};
                for (String referenceName : referenceNames) {
                    referenceFeature = loadCameraFeature(context, referenceName, needReferenceFeature);
                    if (referenceFeature != null) {
                        Log.d(TAG, "reference " + referenceName + " of " + filename);
                        break;
                    }
                }
            }
            if (referenceFeature == null && needReferenceFeature) referenceFeature = loadReferenceFeature(context);
            feature.setReferenceFeature(referenceFeature);
            return feature;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * Returns true only when a device-specific or reference.json-mapped file was loaded, and false
     * on a null context or when only the generic fallback was tried. Each call with a context
     * reloads and replaces mCameraFeature.
     */
    private static boolean loadCameraFeature(Context context) {
        if (context == null) {
            Log.e(TAG, "loadCameraFeature: null context");
            return false;
        }

        Log.d(TAG, "loadCameraFeature E");
        String filename = getFeatureFilePath(context);
        boolean isLoaded = false;
        // No device directory holds a feature file, so the reference.json mapping is tried before
        // the generic file.
        if (TextUtils.isEmpty(filename)) {
            CameraFeature feature = loadReferenceFeature(context);
            if (feature == null) {
                feature = loadCameraFeature(context, FEATURE_FILE_DIRECTORY + FEATURE_FILENAME);
                // Callers of getFeatures still receive this generic feature, while
                // isNorritraSupported treats it as unsupported.
                mCameraFeature = feature;
                return false;
            }
            mCameraFeature = feature;
            isLoaded = true;
        } else {
            mCameraFeature = loadCameraFeature(context, filename);
            Log.d(TAG, "loadCameraFeature X " + (mCameraFeature != null));
            return mCameraFeature != null;
        }

        return isLoaded;
    }

    public static CameraFeature getFeatures(Context context) {
        // Loads only on a cache miss and ignores the boolean result, so a generic fallback is
        // returned the same way as a device-specific file.
        if (mCameraFeature == null) {
            loadCameraFeature(context);
        }
        return mCameraFeature;
    }

    private static String getDeviceName() {
        String deviceName = "";
        try {
            deviceName = SemSystemProperties.get("ro.product.vendor.device");
        } catch (Throwable e) {
            e.printStackTrace();
            // Used only when the property call throws, not when it returns an empty string.
            deviceName = Build.MODEL;
            Log.d(TAG, "Build.MODEL " + Build.MODEL);
        }
        return deviceName;
    }

    private static String getDeviceNameFromProperty(Context context) {
        // A stored CameraTestDevice preference overrides the real device name and points the
        // feature lookup at that device's files.
        String deviceName = android.support.v4.media.session.CameraTestUtils.getPreference(context, "CameraTestDevice", "");
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = getDeviceName();
        }
        return deviceName;
    }

    /**
     * Returns the asset directory name itself, '%' included, because it is used directly as a path
     * segment; for device "abc123", an entry "abc%" matches and feature/abc%/feature.json is
     * tried. Returns an empty string when nothing matches; an IOException from the listing escapes
     * as a RuntimeException.
     */
    private static String getRepresentativeDeviceName(Context context) {
        String currentDeviceName = getDeviceNameFromProperty(context);
        try {
            String[] deviceNames = context.getAssets().list(FEATURE_FILE_DIRECTORY);
            // An entry ending with '%' matches every device name starting with the rest of the entry
            for (String deviceName : deviceNames) {
                if (deviceName.endsWith("%") && currentDeviceName.startsWith(deviceName.replace("%", ""))) {
                    return deviceName;
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return "";
    }

    private static String getFeatureFilePath(Context context) {
        List<String> filePaths = new ArrayList<>();
        // The exact device directory goes first, so it wins over a wildcard directory when both
        // exist.
        filePaths.add(FEATURE_FILE_DIRECTORY + getDeviceNameFromProperty(context) + "/" + FEATURE_FILENAME);
        String representativeFilePath = getRepresentativeDeviceName(context);
        if (!TextUtils.isEmpty(representativeFilePath)) {
            filePaths.add(FEATURE_FILE_DIRECTORY + representativeFilePath + "/" + FEATURE_FILENAME);
        }
        return getFeatureFilePath(context, filePaths);
    }

    private static boolean isFeatureExisted(Context context, String filename) {
        try (InputStream stream = context.getAssets().open(filename)) {
            // An asset counts as present only if it opens and holds at least one byte, so an empty
            // feature.json is skipped.
            if (stream != null && (stream.read() >= 0)) {
                return true;
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "isFeatureExisted: " + filename + " not found");
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
        return false;
    }

    /**
     * Returns the first existing candidate in list order, or an empty string when none exists,
     * which sends loadCameraFeature to the reference.json path.
     */
    private static String getFeatureFilePath(Context context, List<String> filePaths) {
        String featureFilePath = "";
        for (String filePath : filePaths) {
            if (isFeatureExisted(context, filePath)) {
                featureFilePath = filePath;
                break;
            }
        }
        LogHelper.logConcat("Feature file path = ", featureFilePath, TAG);
        return featureFilePath;
    }

    public static final String FEATURE_NORRITRA_IS_SUPPORTED = "norritra";

    /**
     * Dispatches on the feature key; any key other than FEATURE_NORRITRA_IS_SUPPORTED returns -1.
     */
    public static int isFeatureSupported(Context context, String feature) {
        switch (feature) {
            case FEATURE_NORRITRA_IS_SUPPORTED:
                return isNorritraSupported(context);
        }
        return -1;
    }

    private static int isNorritraSupported(Context context) {
        LogHelper.logAppend(new StringBuilder("Device name = ").append(getDeviceNameFromProperty(context)).append(" Build.DEVICE = "), Build.DEVICE, TAG);
        // Reloads even when a feature is cached, so the answer follows the current
        // CameraTestDevice preference.
        if (!loadCameraFeature(context)) {
            Log.i(TAG, "isNorritraSupported: FEATURE_NOT_SUPPORTED");
            return FEATURE_NOT_SUPPORTED;
        }

        // The cache is non-null here, because loadCameraFeature returns true only after storing a
        // loaded feature, so this returns the feature just loaded.
        CameraFeature cameraFeature = getFeatures(context);
        // Norritra needs an entry for "as_cal1" in the loaded feature.
        if (cameraFeature != null && cameraFeature.getNorritraCameras("as_cal1") != null) {
            Log.i(TAG, "isNorritraSupported: FEATURE_SUPPORTED");
            return FEATURE_SUPPORTED;
        }
        Log.i(TAG, "isNorritraSupported: FEATURE_NOT_SUPPORTED");
        return FEATURE_NOT_SUPPORTED;
    }

}
