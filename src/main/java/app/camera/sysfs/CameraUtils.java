/*
 * Static helpers for a camera tool: byte-level conversions (hex text, little-endian ints, shorts
 * and floats, float bit patterns), reads and writes of system properties through
 * SemSystemProperties, device, package and activity state checks, path and timestamp formatting,
 * and a derived authentication string. The methods hold no shared state and mostly stand alone.
 * buildStoragePath calls getTimeString, setEepromReload reads its write back through
 * getEepromReloadProp, and formatHexFloat reuses encodeNibbles. Most property and system-service
 * calls catch their failures and return a fallback value instead of throwing.
 */
package app.camera.sysfs;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SemSystemProperties;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Range;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import text.StringUtils;

public abstract class CameraUtils {

    /**
     * Public mutable static shared by every caller; nothing in this class reads or writes it.
     */
    public static long lastUpdateTime;

    // Upper-case hex encoding of each nibble
    public static String encodeNibbles(byte[] bytes) {
        // A null array yields null rather than an exception, unlike bytesToHexString.
        String hex = null;
        if (bytes != null) {
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 240 before the shift keeps negative bytes from sign-extending into
                // the nibble.
                int high = (b & 240) >> 4;
                int low = b & 15;
                // For nibbles 0 to 9, high/10 is 0 and the char is '0' plus the nibble; for 10 to
                // 15 it adds 7 to skip from ':' to 'A'. For byte 0xAF: high 10 gives 7+10+48=65
                // 'A', low 15 gives 7+15+48=70 'F'.
                sb.append((char) (((high / 10) * 7) + high + 48));
                sb.append((char) (((low / 10) * 7) + low + 48));
            }
            hex = sb.toString();
        }
        return hex;
    }

    public static void logDeviceState(Context ctx) {
        // Only logs; any failure, such as a null service, is swallowed, so the method never
        // throws.
        try {
            PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            if (!powerManager.isInteractive()) {
                Log.e("GARLEVEL/Utils", "Screen off!!!");
            }
            KeyguardManager keyguardManager = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
            Log.i("GARLEVEL/Utils", "Device state: " + keyguardManager.isKeyguardLocked() + ", " + keyguardManager.isKeyguardSecure());
        } catch (Throwable e) {

        }
    }

    public static int dpToPx(Context ctx, int dp) {
        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        // Rounds to the nearest pixel, e.g. 10 dp at density 2.75 gives 27.5, rounded to 28.
        return Math.round(((float) dp) * displayMetrics.density);
    }

    public static int readLittleEndianInt(byte[] bytes) {
        // bytes[0] is least significant and at least four bytes are needed; {1,0,0,0} gives 1.
        // Each & 255 stops sign extension of negative bytes.
        return (bytes[3] & 255) << 24 | ((bytes[2] & 255) << 16) | ((bytes[1] & 255) << 8) | ((bytes[0] & 255) << 0);
    }

    public static String parseHexFloat(String hex) {
        // Only a lower-case 0x prefix is stripped.
        if (hex.startsWith("0x")) {
            hex = hex.substring(2);
        }

        // parseLong then the int cast keeps the low 32 bits, so patterns above Integer.MAX_VALUE
        // still parse. The float is rounded to two decimals: "0x3FC00000" gives 1.5, times 100 is
        // 150, so "1.5".
        return Float.toString(Math.round(100f * Float.intBitsToFloat((int) Long.parseLong(hex, 16))) / 100f);
    }

    public static String formatHexFloat(String decimalBits) {
        NumberFormat decimalFormat = new DecimalFormat("#.######", new DecimalFormatSymbols(Locale.US));
        // The decimal int is written big-endian into four bytes, hex-encoded, parsed back and
        // cast, which returns the same bit pattern as a float. "1065353216" gives 3F800000, 1.0,
        // formatted as "1"; Locale.US keeps '.' as the separator and the pattern drops trailing
        // zeros.
        return decimalFormat.format(Float.intBitsToFloat((int) Long.valueOf(Long.parseLong(encodeNibbles(ByteBuffer.allocate(4).putInt(Integer.parseInt(decimalBits)).array()), 16)).longValue()));
    }

    public static String getEepromReloadProp() {
        String value;
        try {
            value = SemSystemProperties.get("persist.vendor.camera.eeprom.reload");
            Log.i("GARLEVEL/Utils", "reload prop " + value);
            return value;
        } catch (Throwable e) {
            e.printStackTrace();
            // An empty string on failure never equals "0" or "1", which setEepromReload relies on.
            return "";
        }
    }

    /**
     * Needs offset + 4 <= bytes.length or wrap throws IndexOutOfBoundsException.
     */
    public static float readLittleEndianFloat(byte[] bytes, int offset) {
        return ByteBuffer.wrap(bytes, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
    }

    public static String getTopActivityName(Context ctx) {

        ComponentName componentInfo = null;
        String topActivityName = null;
        try {
            ActivityManager activityManager =
                    (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            // The top activity of the most recent task is taken; an empty task list leaves
            // componentInfo null.
            if (!activityManager.getRunningTasks(1).isEmpty()) {
                componentInfo = activityManager.getRunningTasks(1).get(0).topActivity;
            }
        } catch (Exception e) {

        }
        try {
            // A null componentInfo throws here and is caught, so the method returns null.
            topActivityName = componentInfo.getClassName();
        } catch (Exception e) {

        }
        return topActivityName;
    }

    public static String buildStoragePath(String path) {
        // substring(1) drops the leading slash, so the root is matched and prepended without it.
        String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath().substring(1);
        String noPrefix = "";
        // %T becomes a yyyyMMddHHmmss timestamp. A path already containing the root only gains a
        // leading "/" if it lacks one, so "/storage/emulated/0/a_%T.txt" keeps its shape;
        // otherwise the path, with a "/" if needed, goes after the root via StringUtils.builderOf.
        return path.contains(storageRoot) ? new StringBuilder().append(!path.startsWith("/") ? "/" : noPrefix).append(path.replace("%T", getTimeString())).toString() : StringUtils.builderOf(storageRoot).append(!path.startsWith("/") ? "/" : noPrefix).append(path.replace("%T", getTimeString())).toString();
    }

    // Repeatedly SHA-256 hashes package name + signature + value and returns a truncated Base64 string
    public static String hashAuthenticationData(Context ctx, long hashData) {
        PackageInfo packageInfoForSignature = null;
        Signature[] signatureArr = null;
        StringBuilder stringBuilder = new StringBuilder();
        String authenticationData = null;
        try {
            packageInfoForSignature = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("GARLEVEL/Utils", "Unable to find package to obtain hash: " + e);
        }
        stringBuilder.append(ctx.getPackageName());
        if (packageInfoForSignature != null) {
            signatureArr = packageInfoForSignature.signatures;
        }
        if (signatureArr != null) {
            // Only the first signature takes part in the input.
            stringBuilder.append(signatureArr[0].toCharsString());
            stringBuilder.append(hashData);
            // For non-negative hashData, codeCount is 33 to 64 and the loop runs updateCount+1
            // times (1 to 100). With 1234, codeCount is 33+18=51 and updateCount 34, giving 35
            // digests. A negative hashData usually makes updateCount negative and is rejected
            // below.
            int codeCount = 33 + ((int) (hashData % 32));
            int updateCount = (int) (hashData % 100);
            String hashDataStr = stringBuilder.toString();
            if (TextUtils.isEmpty(hashDataStr)) {
                Log.e("GARLEVEL/Utils", "hashAuthData no hashdata input");
            } else if (updateCount < 0) {
                Log.e("GARLEVEL/Utils", "hashAuthData invalid update count input : " + updateCount);
            } else {
                Log.i("GARLEVEL/Utils", "hashAuthData data : " + hashDataStr.substring(0, 8) + ", cc : " + codeCount + ", uc : " + updateCount);
                byte[] bArr = null;
                try {
                    MessageDigest instance = MessageDigest.getInstance("SHA-256");
                    for (int i = 0; i <= updateCount; i++) {
                        instance.update(hashDataStr.getBytes(StandardCharsets.UTF_8));
                        // digest() resets the MessageDigest, so each round hashes only the
                        // previous result.
                        bArr = instance.digest();
                        // The next round's input is the digest decoded with the default charset
                        // and re-encoded as UTF-8, not the raw digest bytes.
                        hashDataStr = new String(bArr);
                    }
                } catch (NoSuchAlgorithmException e2) {
                    Log.e("GARLEVEL/Utils", "hashAuthData: " + e2);
                }
                if (bArr != null) {
                    // A SHA-256 digest has 32 bytes, so copyOfRange pads up to codeCount with zero
                    // bytes. Flags 3 are NO_PADDING|NO_WRAP, and the text is cut to codeCount
                    // chars.
                    authenticationData = Base64.encodeToString(Arrays.copyOfRange(bArr, 0, codeCount), 3).substring(0, codeCount);
                    Log.i("GARLEVEL/Utils", "hashAuthData done");
                } else {
                    Log.e("GARLEVEL/Utils", "hashBytes is null");
                }
            }
        } else {
            Log.e("GARLEVEL/Utils", "getHashedAuthenticationData can't find package signature");
        }
        return authenticationData;
    }

    public static String bytesToHexString(byte[] data) {
        char[] chars = new char[2 * data.length];
        for (int i = 0; i < data.length; ++i) {
            // Each nibble becomes one lower-case hex digit, so 0xAF gives "af"; a null array
            // throws.
            StringBuilder digits = (new StringBuilder(Integer.toHexString((data[i] & 240) >> 4)));
            chars[2 * i] = digits.toString().toCharArray()[0];
            digits = (new StringBuilder(Integer.toHexString(data[i] & 15)));
            chars[2 * i + 1] = digits.toString().toCharArray()[0];
        }
        return String.valueOf(chars);
    }

    public static String getDeviceModel() {
        String DeviceModel = "";
        try {
            // "Unknown" is returned when the property is unset; Build.MODEL is used only if the
            // call itself fails.
            DeviceModel = SemSystemProperties.get("ro.product.model", "Unknown");
        } catch (Throwable e) {
            e.printStackTrace();
            DeviceModel = Build.MODEL;
            Log.d("GARLEVEL/Utils", "Build.MODEL " + Build.MODEL);
        }
        return DeviceModel;
    }

    public static int readLittleEndianShort(byte[] bytes, int offset) {
        // The short is sign-extended into the int, so bytes {0xFF,0xFF} give -1.
        return ByteBuffer.wrap(bytes, offset, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    public static String getTimeString() {
        Date time = Calendar.getInstance().getTime();
        if (time == null) {
            Log.e("GARLEVEL/Utils", "getTimeString failed to get current Date");
            return "00000000000000";
        }
        // Format uses the default locale and time zone; the fallback above has the same 14 digits.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(time);
    }

    public static boolean isActivityPaused(Context context) {
        // Non-Activity contexts are never reported as paused.
        if (!(context instanceof Activity)) {
            return false;
        }
        try {
            Activity activity = (Activity) context;
            boolean isResumed = false;
            // A finishing activity counts as paused; otherwise it is paused unless resumed and not
            // destroyed.
            if (!activity.isFinishing()) {
                try {
                    isResumed = activity.isResumed();
                } catch (Throwable e) {
                    // If isResumed cannot be called, only isDestroyed decides.
                    isResumed = true;
                }

                if (isResumed && !activity.isDestroyed()) {
                    return false;
                }
            }
            Log.e("GARLEVEL/Utils", "App paused");
            return true;
        } catch (Throwable e) {
            Log.e("GARLEVEL/Utils", e.toString());
            // Any failure reports not paused.
            return false;
        }
    }

    public static boolean isFactoryBinary() {
        try {
            return "factory".equals(SemSystemProperties.get("ro.factory.factory_binary"));
        } catch (Throwable e) {
            e.printStackTrace();
            // If the property cannot be read, the device is treated as a factory binary.
            return true;
        }
    }

    public static boolean isFloatString(String text) {
        try {
            // Anything parseFloat accepts passes, including "NaN", "Infinity", "2f" and values
            // with surrounding whitespace.
            Float.parseFloat(text);
            return true;
        } catch (NullPointerException e) {
            return false;
        } catch (NumberFormatException e2) {
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isVstGen2Product() {
        try {
            String prop = SemSystemProperties.get("ro.product.product.name");
            // A null property throws here, is caught, and yields false.
            if (prop.startsWith("xrvst2")) {
                Log.d("GARLEVEL/Utils", "VST Gen2 Product");
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Range pickClosestRange(Range base, Range o1, Range o2) {
        int[] diff = new int[4];
        // Bounds are unboxed as Integer, so non-Integer ranges throw ClassCastException.
        diff[0] = (int) (((Integer)base.getUpper()) - ((Integer)o1.getUpper()));
        diff[1] = (int) (((Integer)base.getLower()) - ((Integer)o1.getLower()));
        diff[2] = (int) (((Integer)base.getUpper()) - ((Integer)o2.getUpper()));
        diff[3] = (int) (((Integer)base.getLower()) - ((Integer)o2.getLower()));
        // A range whose upper bound does not exceed base's wins over one that does. Base [15,30],
        // o1 [15,30], o2 [30,60]: diff0=0, diff2=-30, so o1.
        if ((diff[0] >= 0) && (diff[2] < 0)) {
            return o1;
        }
        if ((diff[2] >= 0) && (diff[0] < 0)) {
            return o2;
        }
        // Otherwise the range with the larger upper bound wins.
        if (diff[0] > diff[2]) {
            return o2;
        }
        if (diff[0] < diff[2]) {
            return o1;
        }

        // On equal upper bounds, the lower bound nearer base wins, and o1 on a tie. Base [24,60],
        // o1 [15,30], o2 [30,30]: |9| > |6|, so o2.
        if (Math.abs(diff[1]) > Math.abs(diff[3])) {
            return o2;
        }
        return o1;
    }

    public static boolean setEepromReload(boolean enable) {
        boolean matched = false;
        String value = enable ? "1" : "0";
        try {
            SemSystemProperties.set("persist.vendor.camera.eeprom.reload", value);
            // Success means the property reads back as what was written, not merely that set
            // returned.
            if (value.equals(getEepromReloadProp())) {
                matched = true;
            }
            return matched;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Needs offset + 4 <= bytes.length. The short writer below needs offset + 2.
     */
    public static void writeLittleEndianFloat(byte[] bytes, int offset, float value) {
        // wrap shares the caller's array, so the write lands in bytes directly.
        ByteBuffer.wrap(bytes, offset, 4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value);
    }

    public static void writeLittleEndianShort(byte[] bytes, int offset, short value) {
        ByteBuffer.wrap(bytes, offset, 2).order(ByteOrder.LITTLE_ENDIAN).putShort(value);
    }

    public static float[] parseFloatArray(String csv) {
        float[] values = null;
        if (csv != null) {
            if (csv.isEmpty()) {
                return new float[0];
            }
            // split drops trailing empty tokens, so "1,2," gives two values, while "1,,2" throws
            // NumberFormatException.
            String[] tokens = csv.split(",");
            values = new float[tokens.length];
            for (int i = 0; i < tokens.length; i++) {
                // Tokens are trimmed, so "1.5, 2" gives [1.5, 2.0]; null input returns null.
                values[i] = Float.parseFloat(tokens[i].trim());
            }
        }
        return values;
    }
}
