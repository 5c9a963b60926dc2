package app.log;

import android.util.Log;
import android.util.Size;

/**
 * Merged helper: "(prefix, value, tag)" log calls, string-building shortcuts and a few value
 * tables. Each caller reaches it under its own name. The tables hold enum values as numbers
 * starting at 1, in declaration order (1 is the first constant).
 */
public abstract class LogHelper {

    /**
     * Cameras of the tilt calibration in id order: the id is the position here, the same numbers
     * FactoryCameraTestlet gets by replacing RD1..RT2 with 0..5.
     */
    private static final String[] TILT_CAMERA_NAMES = {"RD1", "RW1", "RS1", "RT1", "RB1", "RT2"};

    /**
     * Facing codes in CameraIdManager.TYPE_CODES order, and their display names.
     */
    private static final String[] FACING_CODES = {"R", "F", "U"};
    private static final String[] FACING_NAMES = {"Rear", "Front", "Upper"};

    /**
     * Allocation formats. A format number is its position here plus 1 (RGBA is 14, the output
     * format LnTestlet requires); StringUtils.toCategory gives the position itself.
     */
    private static final String[] FORMAT_NAMES = {"UNKNOWN", "F32", "F32_3", "F32_4", "F64", "F64_3", "F64_4",
            "U8", "U8_3", "U8_4", "I32", "I32_3", "I32_4", "RGBA", "YUV"};

    // ---- info ----

    public static void log(String prefix, String value, String tag) {
        Log.i(tag, prefix + value);
    }

    public static void logInfo(String prefix, String value, String tag) {
        Log.i(tag, prefix + value);
    }

    public static void logInfo(StringBuilder sb, String value, String tag) {
        Log.i(tag, sb.append(value).toString());
    }

    public static void logInfoConcat(String prefix, String value, String tag) {
        Log.i(tag, prefix + value);
    }

    public static void appendAndLog(StringBuilder sb, String value, String tag) {
        Log.i(tag, sb.append(value).toString());
    }

    public static void appendAndLog(StringBuilder sb, int value, String tag) {
        Log.i(tag, sb.append(value).toString());
    }

    public static void appendAndLogInfo(StringBuilder sb, String value, String tag) {
        Log.i(tag, sb.append(value).toString());
    }

    public static void concatAndLog(String prefix, String value, String tag) {
        Log.i(tag, prefix + value);
    }

    public static void logConcat(String prefix, String value, String tag) {
        Log.i(tag, prefix + value);
    }

    public static void logValue(String prefix, String value, String tag) {
        Log.i(tag, prefix + value);
    }

    public static void logValue(StringBuilder sb, int value, String tag) {
        Log.i(tag, sb.append(value).toString());
    }

    public static void logMessage(String prefix, String value, String tag) {
        Log.i(tag, prefix + value);
    }

    public static void logMessage(StringBuilder sb, String value, String tag) {
        Log.i(tag, sb.append(value).toString());
    }

    public static void logPair(String prefix, String value, String tag) {
        Log.i(tag, prefix + value);
    }

    public static void logDetail(String prefix, String value, String tag) {
        Log.i(tag, prefix + value);
    }

    public static void logWithValue(String prefix, String value, String tag) {
        Log.i(tag, prefix + value);
    }

    public static void logWithPrefix(String prefix, String value, String tag) {
        Log.i(tag, prefix + value);
    }

    public static void logAppend(StringBuilder sb, String value, String tag) {
        Log.i(tag, sb.append(value).toString());
    }

    public static void logAppended(StringBuilder sb, String value, String tag) {
        Log.i(tag, sb.append(value).toString());
    }

    public static void logWithId(StringBuilder sb, String value, String tag) {
        Log.i(tag, sb.append(value).toString());
    }

    public static void logWithTag(StringBuilder sb, String value, String tag) {
        Log.i(tag, sb.append(value).toString());
    }

    public static void logWithTagValue(StringBuilder sb, String value, String tag) {
        Log.i(tag, sb.append(value).toString());
    }

    public static void logWithSuffix(StringBuilder sb, String value, String tag) {
        Log.i(tag, sb.append(value).toString());
    }

    public static void logThread(StringBuilder sb, String value, String tag) {
        Log.i(tag, sb.append(value).toString());
    }

    public static void logBuilder(StringBuilder sb, int value, String tag) {
        Log.i(tag, sb.append(value).toString());
    }

    public static void logFormatted(StringBuilder sb, int value, String tag) {
        Log.i(tag, sb.append(value).toString());
    }

    // ---- error, debug, warning, verbose ----

    public static void logError(String prefix, String value, String tag) {
        Log.e(tag, prefix + value);
    }

    public static void logJoined(String prefix, String value, String tag) {
        Log.e(tag, prefix + value);
    }

    /**
     * For an expected miss (a camera without device info), so at debug level.
     */
    public static void logJoinedQuiet(String prefix, String value, String tag) {
        Log.d(tag, prefix + value);
    }

    public static void logError(StringBuilder sb, String value, String tag) {
        Log.e(tag, sb.append(value).toString());
    }

    public static void logErrorConcat(String prefix, String value, String tag) {
        Log.e(tag, prefix + value);
    }

    public static void errorConcat(String prefix, String value, String tag) {
        Log.e(tag, prefix + value);
    }

    public static void appendAndLogError(StringBuilder sb, String value, String tag) {
        Log.e(tag, sb.append(value).toString());
    }

    public static void errorAppend(StringBuilder sb, String value, String tag) {
        Log.e(tag, sb.append(value).toString());
    }

    public static void logAppendedFailure(StringBuilder sb, String value, String tag) {
        Log.e(tag, sb.append(value).toString());
    }

    public static void logDebug(StringBuilder sb, String value, String tag) {
        Log.d(tag, sb.append(value).toString());
    }

    public static void debugAppend(StringBuilder sb, String value, String tag) {
        Log.d(tag, sb.append(value).toString());
    }

    public static void logWarning(String prefix, String value, String tag) {
        Log.w(tag, prefix + value);
    }

    public static void verboseAppend(StringBuilder sb, String value, String tag) {
        Log.v(tag, sb.append(value).toString());
    }

    // ---- builders: (prefix, value, suffix) -> StringBuilder to append more to ----

    public static StringBuilder newBuilder(String prefix, int value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static StringBuilder newBuilder(String prefix, String value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static StringBuilder builder(String prefix, int value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static StringBuilder buildLog(String prefix, int value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static StringBuilder buildLogMessage(String prefix, int value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static StringBuilder startIndexedBuilder(String prefix, int value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static StringBuilder concatBuilder(String prefix, String value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static StringBuilder startBuilder(String prefix, String value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static StringBuilder startMessage(String prefix, String value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    /**
     * The only caller adds the rest with "+", so this one ends in a String.
     */
    public static String buildMessage(String prefix, String value, String suffix) {
        return prefix + value + suffix;
    }

    // ---- builders: (builder, value, suffix) -> String ----

    public static String append(StringBuilder sb, String value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    public static String appendLine(StringBuilder sb, String value, String lineEnd) {
        return sb.append(value).append(lineEnd).toString();
    }

    public static String appendPath(StringBuilder sb, String separator, String name) {
        return sb.append(separator).append(name).toString();
    }

    public static String buildPath(StringBuilder sb, String value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    public static String appendString(StringBuilder sb, String value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    public static String appendTo(StringBuilder sb, String value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    public static String appendToString(StringBuilder sb, String value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    public static String buildLabel(StringBuilder sb, String value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    public static String concat(StringBuilder sb, String value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    public static String formatResult(StringBuilder sb, String value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    // ---- values handed over and dropped ----

    /**
     * Takes the value and does nothing with it; the caller throws right after.
     */
    public static void accept(Object value) {
    }

    /**
     * Takes the built adapter and does nothing with it.
     */
    public static void record(Object value) {
    }

    /**
     * Takes the looked-up value and does nothing with it; the caller throws right after.
     */
    public static void checkValue(Object value) {
    }

    // ---- preset sizes ----

    /**
     * 3 is 1280x720, 4 is 1920x1080, 5 is 3840x2160 (the video heights VideoProfile knows) and 6
     * is 4000x3000. Other values give null.
     */
    public static Size sizeForQuality(int preset) {
        switch (preset) {
            case 3:
                return new Size(1280, 720);
            case 4:
                return new Size(1920, 1080);
            case 5:
                return new Size(3840, 2160);
            case 6:
                return new Size(4000, 3000);
            default:
                return null;
        }
    }

    public static Size presetSize(int preset) {
        return sizeForQuality(preset);
    }

    public static Size getSize(int preset) {
        return sizeForQuality(preset);
    }

    public static Size toSize(int preset) {
        return sizeForQuality(preset);
    }

    public static Size sizeOf(int preset) {
        return sizeForQuality(preset);
    }

    // ---- tilt calibration cameras ----

    /**
     * Number (from 1) of the tilt camera with this name. An unknown or null name throws
     * IllegalArgumentException, which TiltCalibrationUtils.parseCameraId turns into -1.
     */
    public static int normalizeId(String name) {
        for (int i = 0; i < TILT_CAMERA_NAMES.length; i++) {
            if (TILT_CAMERA_NAMES[i].equals(name)) {
                return i + 1;
            }
        }
        throw new IllegalArgumentException("No enum constant " + name);
    }

    /**
     * Sort position of a tilt camera number; the cameras sort in id order.
     */
    public static int toCameraIndex(int camera) {
        return camera - 1;
    }

    /**
     * Name of the tilt camera with this id, e.g. 1 gives "RW1". An id outside 0..5 throws.
     */
    public static String getCameraTypeName(int cameraId) {
        return TILT_CAMERA_NAMES[cameraId];
    }

    // ---- facing codes ----

    public static String prefixOf(int facing) {
        return FACING_CODES[facing - 1];
    }

    public static String typeName(int facing) {
        return FACING_NAMES[facing - 1];
    }

    // ---- lens type letters (second character of a type code) ----

    /**
     * 'W' Wide, 'S' Ultra Wide, 'T' Tele, 'B' Sub, 'M' Macro; any other letter gives "".
     */
    public static String charName(char type) {
        switch (type) {
            case 'W':
                return "Wide";
            case 'S':
                return "Ultra Wide";
            case 'T':
                return "Tele";
            case 'B':
                return "Sub";
            case 'M':
                return "Macro";
            default:
                return "";
        }
    }

    public static String describe(char type) {
        return charName(type);
    }

    public static String describeType(char type) {
        return charName(type);
    }

    // ---- allocation formats ----

    public static String describeFormat(int format) {
        return FORMAT_NAMES[format - 1];
    }
}
