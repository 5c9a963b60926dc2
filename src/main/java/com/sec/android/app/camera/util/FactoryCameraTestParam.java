/*
 * Describes one factory camera test step: a test type, up to four string arguments, the result
 * string it is expected to produce, and whether it must run as an activity rather than through a
 * broadcast. Predefined steps come from the enum constants, or callers pass a type and an argument
 * array directly. The runner asks each parameter for its trigger intent, which is built on first
 * use through IntentUtil and then cached. Once the step reports back, the runner stores the
 * received result here and checks it against the expectation.
 */
package com.sec.android.app.camera.util;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class FactoryCameraTestParam {
    private static final String TAG = "GARLEVEL/" + FactoryCameraTestParam.class.getSimpleName();

    /**
     * Each constant holds a test type plus up to four positional arguments, and slots that are not
     * given are null. IntentUtil.getTestTriggerIntent leaves out null or empty slots, so
     * FLICKERS_001 produces extras arg1 "0", arg2 "0", arg3 "1" and no arg4.
     */
    public enum GARLEVEL_TEST_PARAM {
        CAMETEST_0110  ("CAMETEST", "0", "1", "1", "0"),
        CAMETEST_0410  ("CAMETEST", "0", "4", "1", "0"),
        CAMETEST_0412  ("CAMETEST", "0", "4", "1", "2"),
        TEST15_FLICKER ("15", "flickers"),
        TEST15_OISAUTO("15", "ois_autotest"),
        TEST4562580_OISAUTO("4562580"),
        FLICKERS_000   ("FLICKERS", "0", "0", "0"),
        FLICKERS_001   ("FLICKERS", "0", "0", "1"),
        FLICKERS_002   ("FLICKERS", "0", "0", "2"),
        FLICKERS_003   ("FLICKERS", "0", "0", "3"),
        FLICKERS_004   ("FLICKERS", "0", "0", "4"),
        FLICKERS_100   ("FLICKERS", "1", "0", "0"),
        FLICKERS_101   ("FLICKERS", "1", "0", "1"),
        FLICKERS_102   ("FLICKERS", "1", "0", "2"),
        PRE_OISAUTO("PRE", "ois_autotest", "150"),
        NCAMTEST_008RW1("NCAMTEST", "0", "0", "8", "RW1"),
        MULFUNCF_3231("MULFUNCF", "3", "2", "3", "1"),
        MULFUNCF_3232("MULFUNCF", "3", "2", "3", "2"),
        MULFUNCF_3233("MULFUNCF", "3", "2", "3", "3"),
        ;

        /**
         * Always four slots, filled from the left by whichever constructor matches the argument
         * count.
         */
        private String[] mArgs = new String[4];
        private String mTestType = null;

        /**
         * The five constructors differ only in how many leading slots get values; the remaining
         * slots stay null.
         */
        GARLEVEL_TEST_PARAM(String testType) {
            this.mTestType = testType;

            this.mArgs[0] = null;
            this.mArgs[1] = null;
            this.mArgs[2] = null;
            this.mArgs[3] = null;
        }

        GARLEVEL_TEST_PARAM(String testType, String arg1) {
            this.mTestType = testType;

            this.mArgs[0] = arg1;
            this.mArgs[1] = null;
            this.mArgs[2] = null;
            this.mArgs[3] = null;
        }

        GARLEVEL_TEST_PARAM(String testType, String arg1, String arg2) {
            this.mTestType = testType;

            this.mArgs[0] = arg1;
            this.mArgs[1] = arg2;
            this.mArgs[2] = null;
            this.mArgs[3] = null;
        }

        GARLEVEL_TEST_PARAM(String testType, String arg1, String arg2, String arg3) {
            this.mTestType = testType;

            this.mArgs[0] = arg1;
            this.mArgs[1] = arg2;
            this.mArgs[2] = arg3;
            this.mArgs[3] = null;
        }

        GARLEVEL_TEST_PARAM(String testType, String arg1, String arg2, String arg3, String arg4) {
            this.mTestType = testType;

            this.mArgs[0] = arg1;
            this.mArgs[1] = arg2;
            this.mArgs[2] = arg3;
            this.mArgs[3] = arg4;
        }

        /**
         * Returns the constant's own array, not a copy, so every parameter built from this
         * constant shares it.
         */
        public String[] getTestArgs() {
            return mArgs;
        }

        public String getTestType() {
            return mTestType;
        }
    }

    /**
     * Stays null when the parameter is built from a null enum item; getTestIntent then returns
     * null.
     */
    private String mTestType = null;
    private String[] mTestArgs = null;

    /**
     * Built on the first getTestIntent call that has a test type, and reused afterwards.
     */
    private Intent mTestIntent = null;

    private boolean mIsActivityTest = false;
    private String mExpectedResult = null;

    /**
     * Set by the runner to the raw result string once the step reports back.
     */
    private String mTestResult = null;

    /**
     * Takes the enum's argument array as is. The activity flag stays false, so the runner reads
     * this step's result from the broadcast receiver.
     */
    public FactoryCameraTestParam(GARLEVEL_TEST_PARAM testItem, String expectedResult) {
        if (testItem != null) {
            this.mTestType = testItem.getTestType();
            this.mTestArgs = testItem.getTestArgs();
        }

        this.mExpectedResult = expectedResult;
    }

    public FactoryCameraTestParam(GARLEVEL_TEST_PARAM testItem, boolean isActivityTest, String expectedResult) {
        if (testItem != null) {
            this.mTestType = testItem.getTestType();
            this.mTestArgs = testItem.getTestArgs();
        }

        this.mExpectedResult = expectedResult;
        this.mIsActivityTest = isActivityTest;
    }

    /**
     * Copies args element by element, so later changes to the caller's array do not reach this
     * step. With null args it only logs, and mTestArgs stays null.
     */
    public FactoryCameraTestParam(String testType, String[] args, String expectedResult) {
        this.mTestType = testType;

        if (args != null) {
            this.mTestArgs = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                mTestArgs[i] = args[i];
            }
        } else {
            Log.e(TAG, "NorritraTestParam invalid args");
        }

        this.mExpectedResult = expectedResult;
    }

    /**
     * Copies args the same way as the three-argument form and also records whether the step needs
     * an activity.
     */
    public FactoryCameraTestParam(String testType, String[] args, boolean isActivityTest, String expectedResult) {
        this.mTestType = testType;

        if (args != null) {
            this.mTestArgs = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                mTestArgs[i] = args[i];
            }
        } else {
            Log.e(TAG, "NorritraTestParam invalid args");
        }

        this.mExpectedResult = expectedResult;
        this.mIsActivityTest = isActivityTest;
    }

    public String getExpectedResult() {
        return mExpectedResult;
    }

    /**
     * The intent is built once and cached. triggerGarlevelTest later changes its class, action and
     * flags in place, so a second call returns the changed intent.
     */
    public Intent getTestIntent() {
        if (mTestIntent == null) {
            // An empty type returns null without caching anything, so each later call checks
            // again.
            if (TextUtils.isEmpty(this.mTestType)) {
                Log.e(TAG, "getTestIntent no testtype input");
                return null;
            }

            Log.i(TAG, "getTestIntent testType : " + mTestType);
            for (String arg : mTestArgs) {
                Log.i(TAG, "getTestIntent args : " + arg);
            }
            Log.i(TAG, "getTestIntent exptected result : '" + mExpectedResult + "'");

            mTestIntent = IntentUtil.getTestTriggerIntent(mTestType, mTestArgs);
        }

        return mTestIntent;
    }

    public String getTestResult() {
        return mTestResult;
    }

    public void setTestResult(String testResult) {
        this.mTestResult = testResult;
    }

    /**
     * Compares the whole string exactly and case-sensitively: with "NG" expected, a result of
     * "NG,1" is not a match. Returns false for an empty result or when no expectation is stored.
     */
    public boolean isExpectedResult(String testResult) {
        if (TextUtils.isEmpty(testResult)) {
            Log.e(TAG, "isExpectedResult null result");
            return false;
        }

        if (TextUtils.isEmpty(this.mExpectedResult)) {
            Log.e(TAG, "isExpectedResult no stored expected result");
            return false;
        }

        Log.i(TAG, "isExpectedResult exp result : " + mExpectedResult);
        Log.i(TAG, "isExpectedResult test result : " + testResult);

        return this.mExpectedResult.equals(testResult);
    }

    /**
     * When true, the runner reads this step's result from the activity launched by the test rule
     * instead of from the broadcast receiver.
     */
    public boolean isRequiredActivityTest() {
        return mIsActivityTest;
    }

}
