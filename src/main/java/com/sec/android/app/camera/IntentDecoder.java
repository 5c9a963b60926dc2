/*
 * Maps a launching Intent's "testtype" and "arg1" to "arg4" string extras to a TestCode. It scans
 * an ordered table of Rule entries and returns the first match, or TestCode.NONE if none matches.
 * Each Rule holds a test type plus zero to four argument strings and matches by prefix: it
 * compares only as many args as it holds, so a three-arg rule accepts any fourth value. There are
 * two tables, mRules and mRulesDirect. The two public entry points each search exactly one of them
 * through decodeTestCode, and because the scan stops at the first hit, entry order inside a table
 * decides which code wins when patterns overlap.
 */
package com.sec.android.app.camera;

import android.content.Intent;
import android.util.Log;

public class IntentDecoder {
    /**
     * Log tag used by decodeTestCode and by both public entry points.
     */
    public static final String TAG = "GARLEVEL/IntentDecoder";

    /**
     * One table entry: an exact test type and a prefix of argument values that together select
     * testCode. Instances are built once, in the IntentDecoder field initializers, and are only
     * read afterwards.
     */
    class Rule {
        /**
         * The argument pattern. Its length, from zero up to four in both tables, sets how many
         * incoming args are checked, so a shorter pattern acts as a wildcard for the trailing
         * args.
         */
        String[] args;
        /**
         * Result returned when this rule is the first match in its table. Several rules can share
         * one code; for example, CZR is the result for many unrelated NCAMTEST patterns.
         */
        public TestCode testCode;
        /**
         * Compared exactly and case-sensitively against the "testtype" extra, so "cametest" would
         * not match "CAMETEST".
         */
        public String testType;

        /**
         * Copies the varargs into a fresh array, so the rule keeps its own pattern apart from
         * whatever array a caller passed in.
         */
        public Rule(TestCode code, String testType, String... args) {
            testCode = code;
            this.testType = testType;
            this.args = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                this.args[i] = args[i];
            }
        }

        /**
         * True when testType equals this rule's type and each stored arg equals the incoming arg
         * at the same index. testType must be non-null, because equals is called on it. args must
         * have at least this.args.length entries, or indexing runs past its end. decodeTestCode
         * always passes four entries, and no rule stores more than four.
         */
        public boolean isMatched(String testType, String... args) {
            // The type is checked first, so a rule of another test type is rejected before any
            // argument is compared.
            if (!testType.equals(this.testType)) {
                return false;
            }
            // The loop bound is the rule's own length, not the incoming one, and this is what
            // gives prefix matching. Rule ("NCAMTEST","0","0","1") with incoming "0","0","1","FR2"
            // matches, because arg4 is never examined. A zero-length rule, such as the one for
            // type "4562580", matches on type alone.
            for (int i = 0; i < this.args.length; i++) {
                // equals is called on the stored values, which are all string literals. An absent
                // intent extra arrives as null and fails this comparison, so a rule that needs an
                // argument rejects an intent that lacks it.
                if (!this.args[i].equals(args[i])) {
                    return false;
                }
            }
            // Reached only when the type matched and every stored position matched. Incoming
            // positions beyond the rule's pattern have no effect on the result.
            return true;
        }
    }

    /**
     * Table searched by getTestCode. Order matters because the first match wins. NCAMTEST_001FR1
     * sits before NCAMTEST_001X, and NCAMTEST_7000 before NCAMTEST_700X, so the four-arg pattern
     * is tried before its three-arg prefix could take it. Trace for CAMETEST with 0,1,5,7:
     * CAMETEST_0900 fails at arg2 ("9" vs "1"). CAMETEST_0100 through 0124 fail at arg3 ("0", "1"
     * or "2" vs "5"). CAMETEST_015X then matches, with arg4 "7" ignored.
     */
    final Rule[] mRules = {new Rule(TestCode.CAMEAUTO_0100, "CAMEAUTO", "0", "1", "0", "0"),
            new Rule(TestCode.CAMEAUTO_0101, "CAMEAUTO", "0", "1", "0", "1"),
            new Rule(TestCode.CAMEAUTO_0200, "CAMEAUTO", "0", "2", "0", "0"),
            new Rule(TestCode.CAMEAUTO_0201, "CAMEAUTO", "0", "2", "0", "1"),
            new Rule(TestCode.CAMEAUTO_0202, "CAMEAUTO", "0", "2", "0", "2"),

            new Rule(TestCode.CAMETEST_0900, "CAMETEST", "0", "9", "0", "0"),
            new Rule(TestCode.CAMETEST_0910, "CAMETEST", "0", "9", "1", "0"),
            new Rule(TestCode.CAMETEST_0100, "CAMETEST", "0", "1", "0", "0"),
            new Rule(TestCode.CAMETEST_0101, "CAMETEST", "0", "1", "0", "1"),
            new Rule(TestCode.CAMETEST_0102, "CAMETEST", "0", "1", "0", "2"),
            new Rule(TestCode.CAMETEST_0103, "CAMETEST", "0", "1", "0", "3"),
            new Rule(TestCode.CAMETEST_0104, "CAMETEST", "0", "1", "0", "4"),
            new Rule(TestCode.CAMETEST_0105, "CAMETEST", "0", "1", "0", "5"),
            new Rule(TestCode.CAMETEST_0106, "CAMETEST", "0", "1", "0", "6"),
            new Rule(TestCode.CAMETEST_0107, "CAMETEST", "0", "1", "0", "7"),
            new Rule(TestCode.CAMETEST_0108, "CAMETEST", "0", "1", "0", "8"),
            new Rule(TestCode.CAMETEST_0109, "CAMETEST", "0", "1", "0", "9"),
            new Rule(TestCode.CAMETEST_0110, "CAMETEST", "0", "1", "1", "0"),
            new Rule(TestCode.CAMETEST_0120, "CAMETEST", "0", "1", "2", "0"),
            new Rule(TestCode.CAMETEST_0123, "CAMETEST", "0", "1", "2", "3"),
            new Rule(TestCode.CAMETEST_0124, "CAMETEST", "0", "1", "2", "4"),
            new Rule(TestCode.CAMETEST_015X, "CAMETEST", "0", "1", "5"),
            new Rule(TestCode.CAMETEST_200X, "CAMETEST", "2", "0", "0"),
            new Rule(TestCode.CAMETEST_0220, "CAMETEST", "0", "2", "2", "0"),
            new Rule(TestCode.CAMETEST_0221, "CAMETEST", "0", "2", "2", "1"),
            new Rule(TestCode.CAMETEST_0223, "CAMETEST", "0", "2", "2", "3"),
            new Rule(TestCode.CAMETEST_0500, "CAMETEST", "0", "5", "0", "0"),
            new Rule(TestCode.CAMETEST_0501, "CAMETEST", "0", "5", "0", "1"),
            new Rule(TestCode.CAMETEST_0502, "CAMETEST", "0", "5", "0", "2"),
            new Rule(TestCode.CAMETEST_0503, "CAMETEST", "0", "5", "0", "3"),
            new Rule(TestCode.CAMETEST_0504, "CAMETEST", "0", "5", "0", "4"),
            new Rule(TestCode.CAMETEST_0512, "CAMETEST", "0", "5", "1", "2"),
            new Rule(TestCode.CAMETEST_0930, "CAMETEST", "0", "9", "3", "0"),
            new Rule(TestCode.CAMETEST_0410, "CAMETEST", "0", "4", "1", "0"),
            new Rule(TestCode.CAMETEST_0411, "CAMETEST", "0", "4", "1", "1"),
            new Rule(TestCode.CAMETEST_0412, "CAMETEST", "0", "4", "1", "2"),
            new Rule(TestCode.CAMETEST_1309, "CAMETEST", "1", "3", "0", "9"),
            new Rule(TestCode.CAMETEST_1400, "CAMETEST", "1", "4", "0", "0"),
            new Rule(TestCode.CAMETEST_1410, "CAMETEST", "1", "4", "1", "0"),

            new Rule(TestCode.SCAMPARA_030X, "SCAMPARA", "0", "3", "0"),
            new Rule(TestCode.SCAMPARA_040X, "SCAMPARA", "0", "4", "0"),
            new Rule(TestCode.SCAMPARA_050X, "SCAMPARA", "0", "5", "0"),
            new Rule(TestCode.SCAMPARA_060X, "SCAMPARA", "0", "6", "0"),
            new Rule(TestCode.SCAMPARA_081X, "SCAMPARA", "0", "8", "1"),
            new Rule(TestCode.SCAMPARA_1000, "SCAMPARA", "1", "0", "0", "0"),
            new Rule(TestCode.SCAMPARA_1001, "SCAMPARA", "1", "0", "0", "1"),
            new Rule(TestCode.SCAMPARA_1002, "SCAMPARA", "1", "0", "0", "2"),
            new Rule(TestCode.SCAMPARA_1003, "SCAMPARA", "1", "0", "0", "3"),
            new Rule(TestCode.SCAMPARA_1004, "SCAMPARA", "1", "0", "0", "4"),
            // T15
            new Rule(TestCode.HW_MEGA, "HW", "rear"),
            new Rule(TestCode.HW_FRONT, "HW", "front"),
            new Rule(TestCode.HW_TOF, "HW", "tof"),
            new Rule(TestCode.T15_CAPTURE, "15", "capture"),
            new Rule(TestCode.T15_CAPTURE_UPPER, "15", "capture2"),
            new Rule(TestCode.T15_CAPTURE_MACRO, "15", "capture_macro"),
            new Rule(TestCode.T15_CAPTURE_TELE, "15", "capture_tele"),
            new Rule(TestCode.T15_QR, "15", "qr"),
            new Rule(TestCode.T15_WINDOW, "15", "window"),
            new Rule(TestCode.T15_AFCODE, "15", "afcode"),
            new Rule(TestCode.T15_APERTURE, "15", "aperture"),
            new Rule(TestCode.T15_RECORDING, "15", "recording"),
            new Rule(TestCode.T15_DUAL_FLASH, "15", "dual_flash"),
            new Rule(TestCode.T15_SUPER_SLOW, "15", "superslow"),
            new Rule(TestCode.T15_TOF, "15", "tof"),
            new Rule(TestCode.T15_TOF_REAR, "15", "tof_rear"),
            new Rule(TestCode.T15_TOF_FRONT, "15", "tof_front"),
            new Rule(TestCode.T15_NORRITRA, "15", "norritra"),
            new Rule(TestCode.T15_FLICKERS, "15", "flickers"),
            new Rule(TestCode.T15_OIS_AUTOTEST, "15", "ois_autotest"),

            // T7
            new Rule(TestCode.T7353_REAR, "7353", "rear"),
            new Rule(TestCode.T7353_FRONT_VT, "7353", "front_vtmode"),
            // SEMI
            new Rule(TestCode.SEMI_SELF, "SEMI", "front"),
            new Rule(TestCode.SEMI_MEGA, "SEMI", "rear"),
            // PRE
            new Rule(TestCode.PRE_APERTRUE, "PRE", "aperture"),
            new Rule(TestCode.PRE_FRONT, "PRE", "front"),
            new Rule(TestCode.PRE_FRONT_2, "PRE", "front_sub"),
            new Rule(TestCode.PRE_FRONT_3, "PRE", "front_3"),
            new Rule(TestCode.PRE_UPPER, "PRE", "upper"),
            new Rule(TestCode.PRE_FRONT_DUAL, "PRE", "front_dual"),
            new Rule(TestCode.PRE_REAR, "PRE", "rear"),
            new Rule(TestCode.PRE_REAR_2, "PRE", "rear_sub"),
            new Rule(TestCode.PRE_REAR_DUAL, "PRE", "rear_dual"),
            new Rule(TestCode.PRE_REAR_3, "PRE", "rear_3"),
            new Rule(TestCode.PRE_TOF_REAR, "PRE", "tof_cam_rear"),
            new Rule(TestCode.PRE_TOF_FRONT, "PRE", "tof_cam_front"),
            new Rule(TestCode.PRE_REAR_WITH_FLASH, "PRE", "rear_with_flash"),
            new Rule(TestCode.PRE_TOF_PREVIEW_REAR, "PRE", "tof_preview_rear"),
            new Rule(TestCode.PRE_TOF_PREVIEW_FRONT, "PRE", "tof_preview_front"),
            new Rule(TestCode.PRE_OIS_AUTOTEST, "PRE", "ois_autotest"),
            new Rule(TestCode.SECRETMENU, "FUNC", "secret"),
            new Rule(TestCode.CS_MOTOR_CAL, "CS", "motor_cal"),
            new Rule(TestCode.T349715390_APERTURE, "349715390", "aperture"),
            new Rule(TestCode.T4562580_OIS_AUTOTEST, "4562580"),
            // MULFUNCF
            new Rule(TestCode.MULFUNCF_3220, "MULFUNCF", "3", "2", "2", "0"),
            new Rule(TestCode.MULFUNCF_3221, "MULFUNCF", "3", "2", "2", "1"),
            new Rule(TestCode.MULFUNCF_0450, "MULFUNCF", "0", "4", "5", "0"),
            new Rule(TestCode.MULFUNCF_0451, "MULFUNCF", "0", "4", "5", "1"),
            // NCAMTEST
            new Rule(TestCode.NCAMTEST_001FR1, "NCAMTEST", "0", "0", "1", "FR1"),
            new Rule(TestCode.NCAMTEST_001X, "NCAMTEST", "0", "0", "1"),
            new Rule(TestCode.NCAMTEST_002X, "NCAMTEST", "0", "0", "2"),
            new Rule(TestCode.NCAMTEST_003X, "NCAMTEST", "0", "0", "3"),
            new Rule(TestCode.NCAMTEST_004X, "NCAMTEST", "0", "0", "4"),
            new Rule(TestCode.NCAMTEST_006X, "NCAMTEST", "0", "0", "6"),
            new Rule(TestCode.NCAMTEST_007X, "NCAMTEST", "0", "0", "7"),
            new Rule(TestCode.NCAMTEST_008X, "NCAMTEST", "0", "0", "8"),
            new Rule(TestCode.CZR, "NCAMTEST", "0", "0", "5"),

            new Rule(TestCode.NCAMTEST_0100, "NCAMTEST", "0", "1", "0", "0"),
            new Rule(TestCode.NCAMTEST_0101, "NCAMTEST", "0", "1", "0", "1"),
            new Rule(TestCode.NCAMTEST_0102, "NCAMTEST", "0", "1", "0", "2"),
            new Rule(TestCode.NCAMTEST_0110, "NCAMTEST", "0", "1", "1", "0"),
            new Rule(TestCode.NCAMTEST_0111, "NCAMTEST", "0", "1", "1", "1"),
            new Rule(TestCode.NCAMTEST_0112, "NCAMTEST", "0", "1", "1", "2"),
            new Rule(TestCode.NCAMTEST_0120, "NCAMTEST", "0", "1", "2", "0"),
            new Rule(TestCode.NCAMTEST_1320, "NCAMTEST", "1", "3", "2", "0"),
            new Rule(TestCode.NCAMTEST_1390, "NCAMTEST", "1", "3", "9", "0"),
            new Rule(TestCode.CZR, "NCAMTEST", "1", "4", "0", "0"),
            new Rule(TestCode.NCAMTEST_141X, "NCAMTEST", "1", "4", "1"),
            new Rule(TestCode.NCAMTEST_301X, "NCAMTEST", "3", "0", "1"),
            new Rule(TestCode.NCAMTEST_302RW1, "NCAMTEST", "3", "0", "2", "RW1"),
            new Rule(TestCode.NCAMTEST_3030, "NCAMTEST", "3", "0", "3", "0"),
            new Rule(TestCode.NCAMTEST_400X, "NCAMTEST", "4", "0", "0"),
            new Rule(TestCode.NCAMTEST_401X, "NCAMTEST", "4", "0", "1"),
            new Rule(TestCode.NCAMTEST_4020, "NCAMTEST", "4", "0", "2", "0"),
            new Rule(TestCode.NCAMTEST_500Data, "NCAMTEST", "5", "0", "0"),
            new Rule(TestCode.CZR, "NCAMTEST", "5", "0", "1"),
            new Rule(TestCode.CZR, "NCAMTEST", "5", "0", "2"),
            new Rule(TestCode.CZR, "NCAMTEST", "5", "0", "3"),
            new Rule(TestCode.NCAMTEST_510Data, "NCAMTEST", "5", "1", "0"),
            new Rule(TestCode.NCAMTEST_5110, "NCAMTEST", "5", "1", "1", "0"),
            new Rule(TestCode.NCAMTEST_5120, "NCAMTEST", "5", "1", "2", "0"),
            new Rule(TestCode.NCAMTEST_5130, "NCAMTEST", "5", "1", "3", "0"),
            new Rule(TestCode.NCAMTEST_5160, "NCAMTEST", "5", "1", "6", "0"),
            new Rule(TestCode.CZR, "NCAMTEST", "5", "2", "0"),
            new Rule(TestCode.NCAMTEST_600X, "NCAMTEST", "6", "0", "0"),
            new Rule(TestCode.NCAMTEST_7000, "NCAMTEST", "7", "0", "0", "0"),
            new Rule(TestCode.NCAMTEST_700X, "NCAMTEST", "7", "0", "0"),
            new Rule(TestCode.NCAMTEST_702X, "NCAMTEST", "7", "0", "2"),
            new Rule(TestCode.CZR, "NCAMTEST", "7", "1", "0", "0"),
            new Rule(TestCode.CZR, "NCAMTEST", "7", "1", "1", "0"),
    }; // end of mRules

    /* except for T15 rule */
    final Rule[] mRulesDirect = {new Rule(TestCode.CAMETEST_1310, "CAMETEST", "1", "3", "1", "0"),
            new Rule(TestCode.CAMETEST_1308, "CAMETEST", "1", "3", "0", "8"),
            new Rule(TestCode.CAMETEST_1500, "CAMETEST", "1", "5", "0", "0"),
            new Rule(TestCode.CAMETEST_1501, "CAMETEST", "1", "5", "0", "1"),
            new Rule(TestCode.CAMETEST_1502, "CAMETEST", "1", "5", "0", "2"),
            new Rule(TestCode.CAMETEST_1503, "CAMETEST", "1", "5", "0", "3"),
            new Rule(TestCode.CAMETEST_1504, "CAMETEST", "1", "5", "0", "4"),
            new Rule(TestCode.CAMETEST_1505, "CAMETEST", "1", "5", "0", "5"),
            new Rule(TestCode.SCRIPT, "CAMETEST", "3", "2", "0"),//CAMETEST_320X
            new Rule(TestCode.SCRIPT, "CAMETEST", "3", "2", "1", "0"),//CAMETEST_3210
            new Rule(TestCode.SCRIPT, "CAMETEST", "3", "2", "2"),//CAMETEST_322X
            new Rule(TestCode.IGNORE, "CAMETEST", "0", "4", "1", "5"),//CAMETEST_0415

            // NCAMTEST
            new Rule(TestCode.NCAMTEST_100X, "NCAMTEST", "1", "0", "0"),
            new Rule(TestCode.NCAMTEST_101X, "NCAMTEST", "1", "0", "1"),
            new Rule(TestCode.NCAMTEST_102X, "NCAMTEST", "1", "0", "2"),
            new Rule(TestCode.NCAMTEST_103X, "NCAMTEST", "1", "0", "3"),
            new Rule(TestCode.NCAMTEST_104X, "NCAMTEST", "1", "0", "4"),
            new Rule(TestCode.NCAMTEST_105X, "NCAMTEST", "1", "0", "5"),
            new Rule(TestCode.NCAMTEST_106X, "NCAMTEST", "1", "0", "6"),
            new Rule(TestCode.NCAMTEST_112X, "NCAMTEST", "1", "1", "2"),
            new Rule(TestCode.NCAMTEST_113X, "NCAMTEST", "1", "1", "3"),
            new Rule(TestCode.NCAMTEST_1100, "NCAMTEST", "1", "1", "0", "0"),
            new Rule(TestCode.NCAMTEST_1101, "NCAMTEST", "1", "1", "0", "1"),
            new Rule(TestCode.NCAMTEST_1109, "NCAMTEST", "1", "1", "0", "9"),
            new Rule(TestCode.NCAMTEST_1110, "NCAMTEST", "1", "1", "1", "0"),
            new Rule(TestCode.NCAMTEST_1111, "NCAMTEST", "1", "1", "1", "1"),
            new Rule(TestCode.NCAMTEST_1119, "NCAMTEST", "1", "1", "1", "9"),
            new Rule(TestCode.NCAMTEST_1200, "NCAMTEST", "1", "2", "0", "0"),
            new Rule(TestCode.NCAMTEST_1201, "NCAMTEST", "1", "2", "0", "1"),
            new Rule(TestCode.NCAMTEST_1202, "NCAMTEST", "1", "2", "0", "2"),
            new Rule(TestCode.NCAMTEST_1203, "NCAMTEST", "1", "2", "0", "3"),
            new Rule(TestCode.NCAMTEST_130X, "NCAMTEST", "1", "3", "0"),
            new Rule(TestCode.NCAMTEST_131X, "NCAMTEST", "1", "3", "1"),
            new Rule(TestCode.NCAMTEST_133X, "NCAMTEST", "1", "3", "3"),
            new Rule(TestCode.NCAMTEST_134X, "NCAMTEST", "1", "3", "4"),
            new Rule(TestCode.NCAMTEST_136X, "NCAMTEST", "1", "3", "6"),
            new Rule(TestCode.NCAMTEST_137X, "NCAMTEST", "1", "3", "7"),
            new Rule(TestCode.NCAMTEST_1380, "NCAMTEST", "1", "3", "8", "0"),
            new Rule(TestCode.CZR, "NCAMTEST", "1", "4", "0", "0"),
            new Rule(TestCode.NCAMTEST_141X, "NCAMTEST", "1", "4", "1"),
            new Rule(TestCode.NCAMTEST_144X, "NCAMTEST", "1", "4", "4"),
            new Rule(TestCode.NCAMTEST_145X, "NCAMTEST", "1", "4", "5"),
            new Rule(TestCode.NCAMTEST_190X, "NCAMTEST", "1", "9", "0"),
            new Rule(TestCode.NCAMTEST_191X, "NCAMTEST", "1", "9", "1"),
            new Rule(TestCode.NCAMTEST_1920, "NCAMTEST", "1", "9", "2", "0"),
            new Rule(TestCode.NCAMTEST_211X, "NCAMTEST", "2", "1", "1"),
            new Rule(TestCode.NCAMTEST_201X, "NCAMTEST", "2", "0", "1"),
            new Rule(TestCode.NCAMTEST_200X, "NCAMTEST", "2", "0", "0"),
            new Rule(TestCode.NCAMTEST_3040, "NCAMTEST", "3", "0", "4", "0"),
            new Rule(TestCode.NCAMTEST_4030, "NCAMTEST", "4", "0", "3", "0"),
            new Rule(TestCode.IGNORE, "NCAMTEST", "4", "0", "4", "0"),//NCAMTEST_4040
            new Rule(TestCode.NCAMTEST_405X, "NCAMTEST", "4", "0", "5"),
            new Rule(TestCode.NCAMTEST_411X, "NCAMTEST", "4", "1", "1"),
            new Rule(TestCode.NCAMTEST_4130, "NCAMTEST", "4", "1", "3", "0"),
            new Rule(TestCode.CZR, "NCAMTEST", "5", "0", "1"),
            new Rule(TestCode.CZR, "NCAMTEST", "5", "0", "2"),
            new Rule(TestCode.CZR, "NCAMTEST", "5", "0", "3"),
            new Rule(TestCode.NCAMTEST_5140, "NCAMTEST", "5", "1", "4", "0"),
            new Rule(TestCode.NCAMTEST_5150, "NCAMTEST", "5", "1", "5", "0"),
            new Rule(TestCode.NCAMTEST_530X, "NCAMTEST", "5", "3", "0"),
            new Rule(TestCode.NCAMTEST_701X, "NCAMTEST", "7", "0", "1"),
            new Rule(TestCode.NCAMTEST_703X, "NCAMTEST", "7", "0", "3"),
            // CHIPIDTT test cases
            new Rule(TestCode.CHIPIDTT_1000, "CHIPIDTT", "1", "0", "0", "0"),
            new Rule(TestCode.CHIPIDTT_1001, "CHIPIDTT", "1", "0", "0", "1"),
            new Rule(TestCode.CHIPIDTT_1002, "CHIPIDTT", "1", "0", "0", "2"),
            new Rule(TestCode.CHIPIDTT_1003, "CHIPIDTT", "1", "0", "0", "3"),
            new Rule(TestCode.CHIPIDTT_1004, "CHIPIDTT", "1", "0", "0", "4"),
            new Rule(TestCode.CHIPIDTT_1042, "CHIPIDTT", "1", "0", "4", "2"),
            new Rule(TestCode.CHIPIDTT_1051, "CHIPIDTT", "1", "0", "5", "1"),

            // FLICKERS
            new Rule(TestCode.FLICKERS_000X, "FLICKERS", "0", "0", "0"),
            new Rule(TestCode.FLICKERS_001X, "FLICKERS", "0", "0", "1"),
            new Rule(TestCode.FLICKERS_002X, "FLICKERS", "0", "0", "2"),
            new Rule(TestCode.FLICKERS_003X, "FLICKERS", "0", "0", "3"),
            new Rule(TestCode.FLICKERS_004X, "FLICKERS", "0", "0", "4"),
            new Rule(TestCode.FLICKERS_100X, "FLICKERS", "1", "0", "0"),
            new Rule(TestCode.FLICKERS_101X, "FLICKERS", "1", "0", "1"),
            new Rule(TestCode.FLICKERS_102X, "FLICKERS", "1", "0", "2"),

            // MULFUNCF
            new Rule(TestCode.MULFUNCF_3231, "MULFUNCF", "3", "2", "3", "1"),
            new Rule(TestCode.MULFUNCF_3232, "MULFUNCF", "3", "2", "3", "2"),
            new Rule(TestCode.MULFUNCF_3233, "MULFUNCF", "3", "2", "3", "3"),
            new Rule(TestCode.NCAMTEST_990X, "NCAMTEST", "9", "9", "0")};

    /**
     * Scans rules in array order and returns the testCode of the first rule that matches. It
     * returns TestCode.NONE when the testtype extra is absent or nothing matches. rules must be
     * non-empty, because the not-found log reads rules[0].
     */
    public TestCode decodeTestCode(Intent intent, Rule[] rules) {
        // Null when the intent carries no "testtype" extra. The loop condition checks for that
        // null before calling isMatched, so every rule is skipped and the result is NONE.
        String testType = intent.getStringExtra("testtype");
        // Always four slots, filled from arg1 to arg4 in order, and any extra that is absent stays
        // null. The fixed size lets isMatched index through a full four-arg pattern without
        // running out of bounds, whatever the intent supplied.
        String[] arg = new String[4];
        arg[0] = intent.getStringExtra("arg1");
        arg[1] = intent.getStringExtra("arg2");
        arg[2] = intent.getStringExtra("arg3");
        arg[3] = intent.getStringExtra("arg4");
        // Linear scan; a later rule with the same or a broader pattern is reached only if every
        // earlier rule failed. Reordering entries can therefore change which TestCode an intent
        // decodes to.
        for (Rule rule : rules) {
            // Example: testtype "HW" with arg1 "rear" returns HW_MEGA, whatever arg2 to arg4 hold,
            // including null. The null test is repeated for every rule, but it is false on each
            // pass when the extra is missing.
            if ((testType != null) && rule.isMatched(testType, arg)) {
                // Logs the chosen code on success, which makes it possible to see which entry won
                // when patterns overlap.
                Log.d(TAG, "getRule : " + rule.testCode);
                return rule.testCode;
            }
        }
        // rules[0].testCode is logged only to show which table was searched: CAMEAUTO_0100 for
        // mRules, CAMETEST_1310 for mRulesDirect. It is not the requested code.
        Log.e(TAG, "decodeTestCode not found in rules " + rules[0].testCode);
        // NONE is the not-found value, so callers receive an enum constant rather than null for an
        // unknown or incomplete intent.
        return TestCode.NONE;
    }

    /**
     * Decodes against mRules only. An intent whose pattern exists only in mRulesDirect, such as
     * NCAMTEST 1,0,0, yields NONE here.
     */
    public TestCode getTestCode(Intent intent) {
        Log.d(TAG, "getTestCode");
        return decodeTestCode(intent, mRules);
    }

    /**
     * Decodes against mRulesDirect, a separate table that holds no rule of type "15". Some
     * patterns appear in both tables with the same result and decode alike through either entry
     * point: NCAMTEST 1,4,0,0 and 5,0,1 to 5,0,3 give CZR, and 1,4,1 gives NCAMTEST_141X. Patterns
     * found only in mRules, such as the HW or PRE ones, yield NONE here.
     */
    public TestCode getTestCodeDirect(Intent intent) {
        Log.d(TAG, "getTestCodeDirect");
        return decodeTestCode(intent, mRulesDirect);
    }
}
