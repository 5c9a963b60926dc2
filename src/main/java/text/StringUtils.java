package text;

import app.camera2.CameraCodes;

/**
 * Merged helper: string concatenation and builder shortcuts, and the numbers of a few enum
 * tables. Enum values are numbers starting at 1 in declaration order, so a value's ordinal is the
 * value minus 1.
 */
public abstract class StringUtils {

    // ---- builders ----

    public static StringBuilder builderOf(String str) {
        return new StringBuilder().append(str);
    }

    public static StringBuilder newBuilder(String str) {
        return new StringBuilder().append(str);
    }

    public static StringBuilder toBuilder(String str) {
        return new StringBuilder().append(str);
    }

    /**
     * Builder holding the directory; the caller appends the separator and the file name.
     */
    public static StringBuilder normalizePath(String dir) {
        return new StringBuilder().append(dir);
    }

    // ---- concatenation ----

    public static String concat(String str, String suffix) {
        return str + suffix;
    }

    public static String join(String first, String second) {
        return first + second;
    }

    /**
     * Display name of a group of camera type codes, e.g. for a tilt calibration pair.
     */
    public static String join(String[] codes) {
        return CameraCodes.buildName(codes);
    }

    public static String joinWith(String str, String suffix) {
        return str + suffix;
    }

    public static String appendSuffix(String str, String suffix) {
        return str + suffix;
    }

    public static String appendWord(String str, String word) {
        return str + word;
    }

    public static String withPrefix(String prefix, String str) {
        return prefix + str;
    }

    // ---- enum tables ----

    /**
     * The count tilt calibration cameras, numbered 1 to count.
     */
    public static int[] getCameraIds(int count) {
        int[] cameras = new int[count];
        for (int i = 0; i < count; i++) {
            cameras[i] = i + 1;
        }
        return cameras;
    }

    /**
     * The count facing types, numbered 1 to count.
     */
    public static int[] typeCodesOf(int count) {
        int[] types = new int[count];
        for (int i = 0; i < count; i++) {
            types[i] = i + 1;
        }
        return types;
    }

    /**
     * Camera id of a tilt calibration camera: RD1 0, RW1 1, RS1 2, RT1 3, RB1 4, RT2 5.
     */
    public static int toCameraId(int camera) {
        return camera - 1;
    }

    public static int toOrdinal(int value) {
        return value - 1;
    }

    /**
     * Ordinal of an anchor side: 1 left, 2 top, 3 right, 4 bottom, 5 baseline.
     */
    public static int sideOf(int type) {
        return type - 1;
    }

    /**
     * Ordinal of an allocation format (see LogHelper.describeFormat).
     */
    public static int toCategory(int format) {
        return format - 1;
    }
}
