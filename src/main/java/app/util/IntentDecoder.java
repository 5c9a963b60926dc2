/*
 * Turns an intent's "testtype" extra and its "arg1" to "arg4" string extras into a TestMenuItem.
 * It scans a ResourceHolder table in order and returns the item of the first row whose matchesTags
 * accepts the type and arguments. When nothing matches, or the type is missing, it returns
 * TestMenuItem.NONE. decodeWithTable, and decode, which passes the main table to it, can replace a
 * matched item with CZR. That happens when the cameralyzer package is installed, the item is in
 * group two and arg4 does not carry the "CDR" prefix. decodeIntent runs the same scan over the
 * main table without that replacement. The three static arrays are filled once in the static
 * initializer, and the other helpers classify items: blocking on non-factory binaries, two fixed
 * item groups, and a quoted-comma check on arg4.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.camera.sysfs.CameraUtils;
import app.camera.service.TestMenuItem;
import app.constraint.ResourceHolder;
import app.log.LogHelper;

import java.util.Arrays;

/**
 * Maps the test type and arguments of an intent to a test menu item.
 */
public abstract class IntentDecoder {
    /**
     * Table of the direct test codes.
     */
    public static final ResourceHolder[] directRules;
    /**
     * Tag shared by every log call in this class, so all decode failures and matches can be
     * filtered under one name.
     */
    private static final String TAG = "GARLEVEL/IntentDecoder";

    /**
     * Main decoding table.
     */
    public static final ResourceHolder[] rules;
    /**
     * Items blocked on non-factory binaries.
     */
    public static final TestMenuItem[] blockedCodes;

    /**
     * Decodes the intent with the main table.
     */
    public static TestMenuItem decode(Context context, Intent intent) {
        // Delegates with the main table, so the CZR redirect in decodeWithTable applies here; the
        // context is needed only for that package lookup and is passed last to match the callee's
        // parameter order.
        return decodeWithTable(intent, rules, context);
    }

    /**
     * Returns the item of the first matching rule; some items are redirected to CZR
     * when the cameralyzer app is installed, unless arg4 starts with "CDR".
     */
    public static TestMenuItem decodeWithTable(Intent intent, ResourceHolder[] table, Context context) {
        // A missing "testtype" extra comes back as null and is rejected below; an empty string is
        // not rejected and still goes through the table scan.
        String testType = intent.getStringExtra("testtype");
        // The four arguments keep their positions arg1 to arg4 as indexes 0 to 3, and any of them
        // may be null when the extra is absent; they are handed to matchesTags unchanged.
        String[] args = new String[]{
                intent.getStringExtra("arg1"),
                intent.getStringExtra("arg2"),
                intent.getStringExtra("arg3"),
                intent.getStringExtra("arg4")};
        // True only when arg4 is non-empty and its text before the first "(" is exactly "CDR". For
        // example, "CDR(2)" splits to "CDR" and sets the flag, "CDR" alone also sets it, "CDRX(1)"
        // gives "CDRX" and does not, and a null or empty arg4 is stopped by TextUtils.isEmpty
        // before split can throw.
        boolean cdrFlag = !TextUtils.isEmpty(args[3]) && "CDR".equals(args[3].split("\\(")[0]);
        // A null type ends the decode before any table row is examined; the CDR flag computed
        // above is then simply unused.
        if (testType == null) {
            Log.e(TAG, "decodeTestCode testType empty");
            return TestMenuItem.NONE;
        }
        // Rows are tried in array order and the first accepted row wins, so a row placed earlier
        // hides any later row whose tags accept the same input; reordering a table can change the
        // decoded item.
        for (ResourceHolder rule : table) {
            if (rule.matchesTags(testType, args)) {
                // The installed-package lookup runs only after a row has matched and at most once
                // per call, because both branches below return; a miss never touches the package
                // manager.
                boolean czrInstalled = CameraUtils.isPackageInstalled(context, "com.sec.factory.cameralyzer");
                // The cast assumes each row keeps a TestMenuItem in extra; a row holding any other
                // object would throw ClassCastException here instead of falling through to NONE.
                TestMenuItem winner = (TestMenuItem) rule.extra;
                // All three conditions must hold to redirect. Example: the row yields
                // NCAMTEST_005X (group two) with cameralyzer installed. If arg4 is null the flag
                // is false and CZR is returned; if arg4 is "CDR(1)" the flag is true and
                // NCAMTEST_005X is returned. A group-one item such as NCAMTEST_001X is never
                // redirected.
                if (czrInstalled && isGroupTwo(winner) && !cdrFlag) {
                    return TestMenuItem.CZR;
                }
                // Only the non-redirected result is logged; the CZR return above leaves no
                // "getRule" line.
                Log.d(TAG, "getRule : " + winner);
                return winner;
            }
        }
        // The " in direct" suffix comes from a reference comparison, so it appears only when the
        // caller passed the directRules array itself, not a copy with the same rows.
        Log.e(TAG, "decodeTestCode: not found" + (directRules == table ? " in direct" : ""));
        Log.e(TAG, "decodeTestCode: testType " + testType);
        // Arrays.toString prints absent arguments as "null", e.g. [0, 0, 5, null] when arg4 was
        // not supplied.
        LogHelper.appendAndLog(new StringBuilder("decodeTestCode: args "), Arrays.toString(args), TAG);
        // NONE is returned both for a null type and for no matching row, so a caller cannot tell
        // the two cases apart from the result alone.
        return TestMenuItem.NONE;
    }

    /**
     * Decodes the intent with the main table, without the CZR redirect.
     */
    public static TestMenuItem decodeIntent(Intent intent) {
        // Same extraction as decodeWithTable, but it needs no Context. It always scans the main
        // table and never redirects to CZR, so arg4's "CDR" prefix has no effect here. A row
        // giving NCAMTEST_005X is returned as is even when cameralyzer is installed.
        String testType = intent.getStringExtra("testtype");
        String[] args = new String[]{
                intent.getStringExtra("arg1"),
                intent.getStringExtra("arg2"),
                intent.getStringExtra("arg3"),
                intent.getStringExtra("arg4")};
        // As above, only a null type is rejected early; an empty type is scanned and ends in NONE
        // unless some row accepts it.
        if (testType == null) {
            Log.e(TAG, "decodeTestCode testType empty");
            return TestMenuItem.NONE;
        }
        // The main table is taken through a local so the scan and the log message below refer to
        // the same array.
        ResourceHolder[] table = rules;
        // First match wins exactly as in decodeWithTable, so row order in the main table decides
        // overlaps for both decode paths.
        for (ResourceHolder rule : table) {
            if (rule.matchesTags(testType, args)) {
                // Relies on the same TestMenuItem-in-extra assumption as decodeWithTable; any
                // other object there throws ClassCastException.
                TestMenuItem winner = (TestMenuItem) rule.extra;
                Log.d(TAG, "getRule : " + winner);
                return winner;
            }
        }
        Log.e(TAG, "decodeTestCode: not found" + (directRules == table ? " in direct" : ""));
        Log.e(TAG, "decodeTestCode: testType " + testType);
        LogHelper.appendAndLog(new StringBuilder("decodeTestCode: args "), Arrays.toString(args), TAG);
        return TestMenuItem.NONE;
    }

    /**
     * Whether the item is blocked because this is not a factory binary.
     */
    public static boolean isBlockedForUser(TestMenuItem mode) {
        // The factory-binary check is asked again on every call rather than cached, so the answer
        // follows whatever CameraUtils reports at that moment.
        boolean factoryBinary = CameraUtils.isFactoryBinary();
        // On a factory binary nothing is blocked, and the method returns false without looking at
        // the list.
        if (!factoryBinary) {
            for (TestMenuItem blockedItem : blockedCodes) {
                // Compares with equals against each of the seven blocked entries in turn, stopping
                // at the first hit; a null mode matches none of them and yields false.
                if (blockedItem.equals(mode)) {
                    Log.e(TAG, "isBlockedForUserBinary " + mode + " is blocked");
                    return true;
                }
            }
            // Reached only on a non-factory binary when the mode is not in the blocked list.
            return false;
        }
        return false;
    }

    /**
     * Reports membership in a fixed set of fifteen items by identity. These are the NCAMTEST rows
     * with tags "0","0",n and "0","2",n in the main table, except NCAMTEST_005X and NCAMTEST_022X,
     * which belong to group two instead; a null mode returns false.
     */
    public static boolean isGroupOne(TestMenuItem mode) {
        final boolean result = mode == TestMenuItem.NCAMTEST_001X
                || mode == TestMenuItem.NCAMTEST_002X
                || mode == TestMenuItem.NCAMTEST_003X
                || mode == TestMenuItem.NCAMTEST_004X
                || mode == TestMenuItem.NCAMTEST_006X
                || mode == TestMenuItem.NCAMTEST_007X
                || mode == TestMenuItem.NCAMTEST_008X
                || mode == TestMenuItem.NCAMTEST_009X
                || mode == TestMenuItem.NCAMTEST_020X
                || mode == TestMenuItem.NCAMTEST_021X
                || mode == TestMenuItem.NCAMTEST_023X
                || mode == TestMenuItem.NCAMTEST_024X
                || mode == TestMenuItem.NCAMTEST_025X
                || mode == TestMenuItem.NCAMTEST_026X
                || mode == TestMenuItem.NCAMTEST_027X;
        return result;
    }

    /**
     * Items that are redirected to CZR when the cameralyzer app is installed.
     */
    public static boolean isGroupTwo(TestMenuItem mode) {
        // Identity test against nine fixed items; this is the set decodeWithTable consults before
        // replacing a match with CZR. A null mode returns false, so a null extra in a matched row
        // is never redirected.
        final boolean result = mode == TestMenuItem.NCAMTEST_005X
                || mode == TestMenuItem.NCAMTEST_022X
                || mode == TestMenuItem.NCAMTEST_1400
                || mode == TestMenuItem.NCAMTEST_1401
                || mode == TestMenuItem.NCAMTEST_501X
                || mode == TestMenuItem.NCAMTEST_504X
                || mode == TestMenuItem.NCAMTEST_520X
                || mode == TestMenuItem.NCAMTEST_7040
                || mode == TestMenuItem.NCAMTEST_7050;
        return result;
    }

    /**
     * Whether arg4 is a quoted value containing a comma.
     */
    public static boolean hasQuotedArgWithComma(Intent intent) {
        // Any exception from the checks below is caught and reported as false, so callers always
        // get a boolean back.
        try {
            // When "arg4" is absent this is null, and the startsWith call throws
            // NullPointerException, which the catch turns into false after printing the stack
            // trace.
            final String arg4 = intent.getStringExtra("arg4");
            // Requires a leading and trailing double quote with a comma between them. For example,
            // "\"a,b\"" gives inner text a,b and returns true, while "\"ab\"" returns false. A
            // lone quote "\"" passes both end checks, but substring(1, 0) throws and the catch
            // returns false.
            return arg4.startsWith("\"")
                    && arg4.endsWith("\"")
                    && arg4.substring(1, arg4.length() - 1).contains(",");
        } catch (Exception e) {
            // The trace goes to standard error rather than the class log tag, so these failures do
            // not appear under TAG.
            e.printStackTrace();
            return false;
        }
    }

    static {
        // The three fields are static final, so they must be assigned exactly once, here at class
        // initialization, before any decode runs. Seven items are blocked on non-factory binaries,
        // and each of them also appears in the main table. In the main table, rows for "5","0","3"
        // and for "7","1","0","0" and "7","1","1","0" name CZR directly, so those inputs yield CZR
        // without the cameralyzer check. Rows with fewer tags, such as "CAMERAINFO" or "4562580",
        // carry only a type. The direct table is a separate list that decodeWithTable scans only
        // when a caller passes it explicitly.
        blockedCodes = new TestMenuItem[]{
                TestMenuItem.NCAMTEST_0110,
                TestMenuItem.NCAMTEST_0111,
                TestMenuItem.T15_CAPTURE,
                TestMenuItem.T15_CAPTURE_UPPER,
                TestMenuItem.T15_CAPTURE_MACRO,
                TestMenuItem.T15_CAPTURE_TELE,
                TestMenuItem.T15_RECORDING
        };
        // main decoding table, checked in order
        rules = new ResourceHolder[]{
                new ResourceHolder(TestMenuItem.SCAMPARA_030X, "SCAMPARA", "0", "3", "0"),
                new ResourceHolder(TestMenuItem.SCAMPARA_040X, "SCAMPARA", "0", "4", "0"),
                new ResourceHolder(TestMenuItem.SCAMPARA_050X, "SCAMPARA", "0", "5", "0"),
                new ResourceHolder(TestMenuItem.SCAMPARA_060X, "SCAMPARA", "0", "6", "0"),
                new ResourceHolder(TestMenuItem.SCAMPARA_081X, "SCAMPARA", "0", "8", "1"),
                new ResourceHolder(TestMenuItem.SCAMPARA_1000, "SCAMPARA", "1", "0", "0", "0"),
                new ResourceHolder(TestMenuItem.SCAMPARA_1001, "SCAMPARA", "1", "0", "0", "1"),
                new ResourceHolder(TestMenuItem.SCAMPARA_1002, "SCAMPARA", "1", "0", "0", "2"),
                new ResourceHolder(TestMenuItem.SCAMPARA_1003, "SCAMPARA", "1", "0", "0", "3"),
                new ResourceHolder(TestMenuItem.SCAMPARA_1004, "SCAMPARA", "1", "0", "0", "4"),
                new ResourceHolder(TestMenuItem.HW_MEGA, "HW", "rear"),
                new ResourceHolder(TestMenuItem.HW_FRONT, "HW", "front"),
                new ResourceHolder(TestMenuItem.HW_VISION, "HW", "vision"),
                new ResourceHolder(TestMenuItem.HW_VISION_SUB, "HW", "vision_sub"),
                new ResourceHolder(TestMenuItem.HW_VISION_ALL, "HW", "vision_all"),
                new ResourceHolder(TestMenuItem.HW_TOF, "HW", "tof"),
                new ResourceHolder(TestMenuItem.HW_OISGYRO, "HW", "oisgyro"),
                new ResourceHolder(TestMenuItem.T15_CAPTURE, "15", "capture"),
                new ResourceHolder(TestMenuItem.T15_CAPTURE_UPPER, "15", "capture2"),
                new ResourceHolder(TestMenuItem.T15_CAPTURE_MACRO, "15", "capture_macro"),
                new ResourceHolder(TestMenuItem.T15_CAPTURE_TELE, "15", "capture_tele"),
                new ResourceHolder(TestMenuItem.T15_RECORDING, "15", "recording"),
                new ResourceHolder(TestMenuItem.T15_TOF, "15", "tof"),
                new ResourceHolder(TestMenuItem.T15_TOF_REAR, "15", "tof_rear"),
                new ResourceHolder(TestMenuItem.T15_NORRITRA, "15", "norritra"),
                new ResourceHolder(TestMenuItem.PRE_FRONT, "PRE", "front"),
                new ResourceHolder(TestMenuItem.PRE_FRONT_2, "PRE", "front_sub"),
                new ResourceHolder(TestMenuItem.PRE_FRONT_3, "PRE", "front_3"),
                new ResourceHolder(TestMenuItem.PRE_UPPER, "PRE", "upper"),
                new ResourceHolder(TestMenuItem.PRE_UPPER_MIPI, "PRE", "upper_mipi"),
                new ResourceHolder(TestMenuItem.PRE_FRONT_DUAL, "PRE", "front_dual"),
                new ResourceHolder(TestMenuItem.PRE_REAR, "PRE", "rear"),
                new ResourceHolder(TestMenuItem.PRE_REAR_2, "PRE", "rear_sub"),
                new ResourceHolder(TestMenuItem.PRE_REAR_DUAL, "PRE", "rear_dual"),
                new ResourceHolder(TestMenuItem.PRE_REAR_3, "PRE", "rear_3"),
                new ResourceHolder(TestMenuItem.PRE_TOF_REAR, "PRE", "tof_cam_rear"),
                new ResourceHolder(TestMenuItem.PRE_TOF_FRONT, "PRE", "tof_cam_front"),
                new ResourceHolder(TestMenuItem.PRE_REAR_WITH_FLASH, "PRE", "rear_with_flash"),
                new ResourceHolder(TestMenuItem.PRE_TOF_PREVIEW_REAR, "PRE", "tof_preview_rear"),
                new ResourceHolder(TestMenuItem.PRE_TOF_PREVIEW_FRONT, "PRE", "tof_preview_front"),
                new ResourceHolder(TestMenuItem.PRE_UPPER_ON_OFF, "PRE", "upper_on_off"),
                new ResourceHolder(TestMenuItem.SECRETMENU, "FUNC", "secret"),
                new ResourceHolder(TestMenuItem.DNG_RAW_CAPTURE_MENU, "dng_raw_capture"),
                new ResourceHolder(TestMenuItem.T349715390_APERTURE, "349715390", "aperture"),
                new ResourceHolder(TestMenuItem.T4562580_OIS_AUTOTEST, "4562580"),
                new ResourceHolder(TestMenuItem.NCAMTEST_001X, "NCAMTEST", "0", "0", "1"),
                new ResourceHolder(TestMenuItem.NCAMTEST_002X, "NCAMTEST", "0", "0", "2"),
                new ResourceHolder(TestMenuItem.NCAMTEST_003X, "NCAMTEST", "0", "0", "3"),
                new ResourceHolder(TestMenuItem.NCAMTEST_004X, "NCAMTEST", "0", "0", "4"),
                new ResourceHolder(TestMenuItem.NCAMTEST_005X, "NCAMTEST", "0", "0", "5"),
                new ResourceHolder(TestMenuItem.NCAMTEST_006X, "NCAMTEST", "0", "0", "6"),
                new ResourceHolder(TestMenuItem.NCAMTEST_007X, "NCAMTEST", "0", "0", "7"),
                new ResourceHolder(TestMenuItem.NCAMTEST_008X, "NCAMTEST", "0", "0", "8"),
                new ResourceHolder(TestMenuItem.NCAMTEST_009X, "NCAMTEST", "0", "0", "9"),
                new ResourceHolder(TestMenuItem.NCAMTEST_020X, "NCAMTEST", "0", "2", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_021X, "NCAMTEST", "0", "2", "1"),
                new ResourceHolder(TestMenuItem.NCAMTEST_022X, "NCAMTEST", "0", "2", "2"),
                new ResourceHolder(TestMenuItem.NCAMTEST_023X, "NCAMTEST", "0", "2", "3"),
                new ResourceHolder(TestMenuItem.NCAMTEST_024X, "NCAMTEST", "0", "2", "4"),
                new ResourceHolder(TestMenuItem.NCAMTEST_025X, "NCAMTEST", "0", "2", "5"),
                new ResourceHolder(TestMenuItem.NCAMTEST_026X, "NCAMTEST", "0", "2", "6"),
                new ResourceHolder(TestMenuItem.NCAMTEST_027X, "NCAMTEST", "0", "2", "7"),
                new ResourceHolder(TestMenuItem.NCAMTEST_0100, "NCAMTEST", "0", "1", "0", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_0101, "NCAMTEST", "0", "1", "0", "1"),
                new ResourceHolder(TestMenuItem.NCAMTEST_0102, "NCAMTEST", "0", "1", "0", "2"),
                new ResourceHolder(TestMenuItem.NCAMTEST_012X, "NCAMTEST", "0", "1", "2"),
                new ResourceHolder(TestMenuItem.NCAMTEST_0110, "NCAMTEST", "0", "1", "1", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_0111, "NCAMTEST", "0", "1", "1", "1"),
                new ResourceHolder(TestMenuItem.NCAMTEST_0112, "NCAMTEST", "0", "1", "1", "2"),
                new ResourceHolder(TestMenuItem.NCAMTEST_107X, "NCAMTEST", "1", "0", "7"),
                new ResourceHolder(TestMenuItem.NCAMTEST_1320, "NCAMTEST", "1", "3", "2", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_1380, "NCAMTEST", "1", "3", "8", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_1390, "NCAMTEST", "1", "3", "9", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_1400, "NCAMTEST", "1", "4", "0", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_1401, "NCAMTEST", "1", "4", "0", "1"),
                new ResourceHolder(TestMenuItem.NCAMTEST_141X, "NCAMTEST", "1", "4", "1"),
                new ResourceHolder(TestMenuItem.NCAMTEST_1520, "NCAMTEST", "1", "5", "2", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_301X, "NCAMTEST", "3", "0", "1"),
                new ResourceHolder(TestMenuItem.NCAMTEST_302RW1, "NCAMTEST", "3", "0", "2", "RW1"),
                new ResourceHolder(TestMenuItem.NCAMTEST_305X, "NCAMTEST", "3", "0", "5"),
                new ResourceHolder(TestMenuItem.NCAMTEST_401X, "NCAMTEST", "4", "0", "1"),
                new ResourceHolder(TestMenuItem.NCAMTEST_407X, "NCAMTEST", "4", "0", "7"),
                new ResourceHolder(TestMenuItem.NCAMTEST_4020, "NCAMTEST", "4", "0", "2", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_408X, "NCAMTEST", "4", "0", "8"),
                new ResourceHolder(TestMenuItem.NCAMTEST_409X, "NCAMTEST", "4", "0", "9"),
                new ResourceHolder(TestMenuItem.NCAMTEST_500Data, "NCAMTEST", "5", "0", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_501X, "NCAMTEST", "5", "0", "1"),
                new ResourceHolder(TestMenuItem.CZR, "NCAMTEST", "5", "0", "3"),
                new ResourceHolder(TestMenuItem.NCAMTEST_504X, "NCAMTEST", "5", "0", "4"),
                new ResourceHolder(TestMenuItem.NCAMTEST_510Data, "NCAMTEST", "5", "1", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_5110, "NCAMTEST", "5", "1", "1", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_5120, "NCAMTEST", "5", "1", "2", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_5160, "NCAMTEST", "5", "1", "6", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_520X, "NCAMTEST", "5", "2", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_5320, "NCAMTEST", "5", "3", "2", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_600X, "NCAMTEST", "6", "0", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_700X, "NCAMTEST", "7", "0", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_702X, "NCAMTEST", "7", "0", "2"),
                new ResourceHolder(TestMenuItem.NCAMTEST_7040, "NCAMTEST", "7", "0", "4", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_7050, "NCAMTEST", "7", "0", "5", "0"),
                new ResourceHolder(TestMenuItem.CZR, "NCAMTEST", "7", "1", "0", "0"),
                new ResourceHolder(TestMenuItem.CZR, "NCAMTEST", "7", "1", "1", "0"),
                new ResourceHolder(TestMenuItem.CS_CAMERA_INFO, "CAMERAINFO"),
                new ResourceHolder(TestMenuItem.CS_VIGNETTE_TEST, "VIGNETTE_TEST"),
                new ResourceHolder(TestMenuItem.CS_QRCODE, "QRCODE"),
                new ResourceHolder(TestMenuItem.CS_NORRITRA, "NORRITRA"),
                new ResourceHolder(TestMenuItem.CS_REPAIR_NORRITRA, "REPAIR_NORRITRA"),
                new ResourceHolder(TestMenuItem.CS_UDC_CAL, "UDCCAL"),
                new ResourceHolder(TestMenuItem.CS_ALL_TEST, "ALL_TEST")
        };
        // direct test codes
        directRules = new ResourceHolder[]{
                new ResourceHolder(TestMenuItem.NCAMTEST_100X, "NCAMTEST", "1", "0", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_101X, "NCAMTEST", "1", "0", "1"),
                new ResourceHolder(TestMenuItem.NCAMTEST_102X, "NCAMTEST", "1", "0", "2"),
                new ResourceHolder(TestMenuItem.NCAMTEST_103X, "NCAMTEST", "1", "0", "3"),
                new ResourceHolder(TestMenuItem.NCAMTEST_104X, "NCAMTEST", "1", "0", "4"),
                new ResourceHolder(TestMenuItem.NCAMTEST_105X, "NCAMTEST", "1", "0", "5"),
                new ResourceHolder(TestMenuItem.NCAMTEST_106X, "NCAMTEST", "1", "0", "6"),
                new ResourceHolder(TestMenuItem.NCAMTEST_108X, "NCAMTEST", "1", "0", "8"),
                new ResourceHolder(TestMenuItem.NCAMTEST_112X, "NCAMTEST", "1", "1", "2"),
                new ResourceHolder(TestMenuItem.NCAMTEST_113X, "NCAMTEST", "1", "1", "3"),
                new ResourceHolder(TestMenuItem.NCAMTEST_114X, "NCAMTEST", "1", "1", "4"),
                new ResourceHolder(TestMenuItem.NCAMTEST_1100, "NCAMTEST", "1", "1", "0", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_1101, "NCAMTEST", "1", "1", "0", "1"),
                new ResourceHolder(TestMenuItem.NCAMTEST_1109, "NCAMTEST", "1", "1", "0", "9"),
                new ResourceHolder(TestMenuItem.NCAMTEST_1110, "NCAMTEST", "1", "1", "1", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_1111, "NCAMTEST", "1", "1", "1", "1"),
                new ResourceHolder(TestMenuItem.NCAMTEST_1119, "NCAMTEST", "1", "1", "1", "9"),
                new ResourceHolder(TestMenuItem.NCAMTEST_130X, "NCAMTEST", "1", "3", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_131X, "NCAMTEST", "1", "3", "1"),
                new ResourceHolder(TestMenuItem.NCAMTEST_133X, "NCAMTEST", "1", "3", "3"),
                new ResourceHolder(TestMenuItem.NCAMTEST_134X, "NCAMTEST", "1", "3", "4"),
                new ResourceHolder(TestMenuItem.NCAMTEST_135X, "NCAMTEST", "1", "3", "5"),
                new ResourceHolder(TestMenuItem.NCAMTEST_136X, "NCAMTEST", "1", "3", "6"),
                new ResourceHolder(TestMenuItem.NCAMTEST_137X, "NCAMTEST", "1", "3", "7"),
                new ResourceHolder(TestMenuItem.NCAMTEST_141X, "NCAMTEST", "1", "4", "1"),
                new ResourceHolder(TestMenuItem.NCAMTEST_144X, "NCAMTEST", "1", "4", "4"),
                new ResourceHolder(TestMenuItem.NCAMTEST_145X, "NCAMTEST", "1", "4", "5"),
                new ResourceHolder(TestMenuItem.NCAMTEST_153X, "NCAMTEST", "1", "5", "3"),
                new ResourceHolder(TestMenuItem.NCAMTEST_190X, "NCAMTEST", "1", "9", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_191X, "NCAMTEST", "1", "9", "1"),
                new ResourceHolder(TestMenuItem.NCAMTEST_1920, "NCAMTEST", "1", "9", "2", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_211X, "NCAMTEST", "2", "1", "1"),
                new ResourceHolder(TestMenuItem.NCAMTEST_201X, "NCAMTEST", "2", "0", "1"),
                new ResourceHolder(TestMenuItem.NCAMTEST_200X, "NCAMTEST", "2", "0", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_3040, "NCAMTEST", "3", "0", "4", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_4030, "NCAMTEST", "4", "0", "3", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_4040, "NCAMTEST", "4", "0", "4", "0"),
                new ResourceHolder(TestMenuItem.IGNORE, "NCAMTEST", "4", "0", "4", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_405X, "NCAMTEST", "4", "0", "5"),
                new ResourceHolder(TestMenuItem.NCAMTEST_411X, "NCAMTEST", "4", "1", "1"),
                new ResourceHolder(TestMenuItem.NCAMTEST_412X, "NCAMTEST", "4", "1", "2"),
                new ResourceHolder(TestMenuItem.NCAMTEST_4130, "NCAMTEST", "4", "1", "3", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_502X, "NCAMTEST", "5", "0", "2"),
                new ResourceHolder(TestMenuItem.CZR, "NCAMTEST", "5", "0", "3"),
                new ResourceHolder(TestMenuItem.NCAMTEST_5140, "NCAMTEST", "5", "1", "4", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_530X, "NCAMTEST", "5", "3", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_531X, "NCAMTEST", "5", "3", "1"),
                new ResourceHolder(TestMenuItem.NCAMTEST_701X, "NCAMTEST", "7", "0", "1"),
                new ResourceHolder(TestMenuItem.NCAMTEST_703X, "NCAMTEST", "7", "0", "3"),
                new ResourceHolder(TestMenuItem.NCAMTEST_710X, "NCAMTEST", "7", "1", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_7110, "NCAMTEST", "7", "1", "1", "0"),
                new ResourceHolder(TestMenuItem.CHIPIDTT_1000, "CHIPIDTT", "1", "0", "0", "0"),
                new ResourceHolder(TestMenuItem.CHIPIDTT_1001, "CHIPIDTT", "1", "0", "0", "1"),
                new ResourceHolder(TestMenuItem.CHIPIDTT_1002, "CHIPIDTT", "1", "0", "0", "2"),
                new ResourceHolder(TestMenuItem.CHIPIDTT_1003, "CHIPIDTT", "1", "0", "0", "3"),
                new ResourceHolder(TestMenuItem.CHIPIDTT_1004, "CHIPIDTT", "1", "0", "0", "4"),
                new ResourceHolder(TestMenuItem.CHIPIDTT_1042, "CHIPIDTT", "1", "0", "4", "2"),
                new ResourceHolder(TestMenuItem.CHIPIDTT_1051, "CHIPIDTT", "1", "0", "5", "1"),
                new ResourceHolder(TestMenuItem.FLICKERS_000, "FLICKERS", "0", "0", "0"),
                new ResourceHolder(TestMenuItem.FLICKERS_001, "FLICKERS", "0", "0", "1"),
                new ResourceHolder(TestMenuItem.FLICKERS_002, "FLICKERS", "0", "0", "2"),
                new ResourceHolder(TestMenuItem.FLICKERS_003, "FLICKERS", "0", "0", "3"),
                new ResourceHolder(TestMenuItem.FLICKERS_004, "FLICKERS", "0", "0", "4"),
                new ResourceHolder(TestMenuItem.FLICKERS_005, "FLICKERS", "0", "0", "5"),
                new ResourceHolder(TestMenuItem.FLICKERS_006, "FLICKERS", "0", "0", "6"),
                new ResourceHolder(TestMenuItem.FLICKERS_007, "FLICKERS", "0", "0", "7"),
                new ResourceHolder(TestMenuItem.FLICKERS_100, "FLICKERS", "1", "0", "0"),
                new ResourceHolder(TestMenuItem.MULFUNCF_3231, "MULFUNCF", "3", "2", "3", "1"),
                new ResourceHolder(TestMenuItem.MULFUNCF_3232, "MULFUNCF", "3", "2", "3", "2"),
                new ResourceHolder(TestMenuItem.MULFUNCF_3233, "MULFUNCF", "3", "2", "3", "3"),
                new ResourceHolder(TestMenuItem.NCAMTEST_800X, "NCAMTEST", "8", "0", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_810X, "NCAMTEST", "8", "1", "0"),
                new ResourceHolder(TestMenuItem.NCAMTEST_990X, "NCAMTEST", "9", "9", "0")
        };
    }
}
