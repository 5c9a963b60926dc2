/*
 * Runs a sequence of factory camera test steps inside an instrumentation test and reports the step
 * where the run stopped. performGarlevelTest registers a broadcast receiver, triggers the first
 * step, then polls every 500 ms. Each result comes either from the activity launched by the
 * ActivityTestRule or from the receiver. An OK status, or a non-OK result that matches the step's
 * expectation, triggers the next step. A single-count latch ends the waiting once the run is over,
 * and the receiver is unregistered on each return and on interruption.
 */
package com.sec.android.app.camera.util;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.test.rule.ActivityTestRule;
import android.text.TextUtils;
import android.util.Log;

import com.sec.android.app.camera.AtBroadcastReceiver;
import com.sec.android.app.camera.CameraTestActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;

public class FactoryCameraTestUtil {
    private static final String TAG = "GARLEVEL/" + FactoryCameraTestUtil.class.getSimpleName();

    /**
     * Static, so every instance uses the context passed to the most recent constructor. It is used
     * to register and unregister the receiver and to query running tasks.
     */
    private static Context mContext = null;

    private static final String ACTION_TEST_STATUS_RESPONSE_FROM_GARLEVEL = "com.sec.factory.camera.ACTION_TEST_STATUS";

    private static final String GARLEVEL_TEST_RESULT_OK = "OK";
    private static final String GARLEVEL_TEST_RESULT_NG = "NG";

    private static final int GARLEVEL_TEST_WAIT_MILLISECONDS = 500;
    /**
     * Has a count of one and is counted down when the run ends: no next step, a failed trigger, or
     * an unexpected result. After that, each await returns at once instead of waiting.
     */
    final CountDownLatch mSignal = new CountDownLatch(1);

    private ActivityTestRule mActivityRule = null;

    private FactoryCameraTestReceiver mResultReceiver = null;
    private FactoryCameraTestParam[] mTestParams = null;
    private int mNumTests = 0;
    /**
     * Index of the step whose result is awaited; once it reaches mNumTests the polling loop ends.
     */
    private int mCurrentTest = -1;

    public FactoryCameraTestUtil(Context context) {
        mContext = context;
    }

    /**
     * Keeps the latest broadcast result. mIsWaitingResult is true once a result has arrived, and
     * the runner sets it back to false after moving to the next step.
     */
    private class FactoryCameraTestReceiver extends BroadcastReceiver {
        boolean flag;
        private String mTestResult = null;
        private boolean mIsWaitingResult = false;

        public FactoryCameraTestReceiver() {}

        public String getTestResult() {
            return this.mTestResult;
        }

        public boolean getWaitingResult() {
            return this.mIsWaitingResult;
        }

        public void setWaitingResult(boolean isWaiting) {
            this.mIsWaitingResult = isWaiting;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "FactoryCameraTestReceiver onReceive");

            String result = intent.getStringExtra("result");

            Log.e(TAG, "result : " + result);

            // A broadcast without a "result" extra fails this assertion inside the receiver
            // callback, not in the polling loop.
            Assert.assertNotNull(result);

            this.mTestResult = result;
            this.mIsWaitingResult = true;
        }
    }

    /**
     * Returns the parameter of the step where the run stopped (a failed trigger or an unexpected
     * result), or null when every step finished; that parameter's stored result shows why. Throws
     * IllegalArgumentException for null or empty input before any receiver is registered.
     */
    public FactoryCameraTestParam performGarlevelTest(FactoryCameraTestParam[] tests, ActivityTestRule activityRule) throws Exception {
        if (!initializeTest(tests, activityRule)) {
            throw new IllegalArgumentException();
        }

        mCurrentTest = 0;

        // If step 0 cannot be triggered, the run stops at once and returns that step.
        if (!triggerGarlevelTest(this.mTestParams[mCurrentTest])) {
            Log.e(TAG, "performGarlevelTest trigger test " + 0 + " is failed");
            releaseResultReceiver();
            return this.mTestParams[mCurrentTest];
        }

        // Never assigned, so a run that completes every step returns null.
        FactoryCameraTestParam testParam = null;
        do {
            try {
                Log.i(TAG, "test loop [" + mCurrentTest + ":" + mNumTests + "]");

                String testResult = null;
                if (mTestParams[mCurrentTest].isRequiredActivityTest()) {
                    try {
                        // A null activity result leaves testResult null, so the loop simply waits
                        // again. The catch below treats IllegalStateException as the step still
                        // running.
                        if (mActivityRule.getActivityResult() != null) {
                            Log.i(TAG, "get result from activity : " + mActivityRule.getActivityResult().getResultCode());
                            Intent resultData = mActivityRule.getActivityResult().getResultData();
                            testResult = resultData == null ? null : resultData.getStringExtra("result");
                            Log.e(TAG, "performGarlevelTest get result from activity : " + testResult);
                            // An activity that finishes without a result string counts as a pass.
                            if (TextUtils.isEmpty(testResult)) {
                                Log.e(TAG, "performGarlevelTest set result to OK when funtional test is not perfromed by user");
                                testResult = GARLEVEL_TEST_RESULT_OK;
                            }
                        }
                    } catch (IllegalStateException t) {
                        Log.i(TAG, "test " + mCurrentTest + " is under testing");
                    }
                } else if (mResultReceiver.getWaitingResult()) {
                    testResult = mResultReceiver.getTestResult();

                    Log.e(TAG, "performGarlevelTest get result from receiver : " + testResult);
                }

                // Compare the result value with argument value
                if (!TextUtils.isEmpty(testResult)) {
                    mTestParams[mCurrentTest].setTestResult(testResult);

                    // The result is comma separated; its first token is the status
                    String[] resultSplits = testResult.split(",");
                    int count = resultSplits.length;
                    // Only the first token decides the OK path; the full string was already stored
                    // on the parameter.
                    if (GARLEVEL_TEST_RESULT_OK.equals(resultSplits[0])) {
                        // Example with two steps: OK for step 0 moves to step 1 and triggers it.
                        // OK for step 1 makes performNextTest return 2 and count down the latch,
                        // and the loop condition 2 < 2 then ends the run.
                        int ret = performNextTest(mCurrentTest);
                        // -1 means the next step could not be triggered. mCurrentTest already
                        // points at that step, so it is the one returned.
                        if (ret < 0) {
                            releaseResultReceiver();
                            return mTestParams[mCurrentTest];
                        } else {
                            // Clearing the arrival flag keeps the previous step's result from
                            // being read again for the new step.
                            mResultReceiver.setWaitingResult(false);
                        }
                    } else {
                        /* When the test result is not 'OK'
                            * check whether arg value equal to the result or not
                            *  - If the result is correctly the same with expected value, go to next test
                            *  - If not, just stop to perform the remained tests
                            */
                        if (!mTestParams[mCurrentTest].isExpectedResult(testResult)) {
                            Log.e(TAG, "performGarlevelTest stop to perform remained tests : " + mCurrentTest + ", " + mNumTests);

                            mSignal.countDown();
                            releaseResultReceiver();
                            return mTestParams[mCurrentTest];
                        } else {
                            // A non-OK result that exactly matches the expectation, for example
                            // "NG" expected and "NG" received, is handled like a pass.
                            int ret = performNextTest(mCurrentTest);
                            if (ret < 0) {
                                releaseResultReceiver();
                                return mTestParams[mCurrentTest];
                            } else {
                                mResultReceiver.setWaitingResult(false);
                            }
                        }
                    }
                }

                // Waits up to 500 ms before polling again; once the latch has reached zero this
                // returns immediately.
                mSignal.await(GARLEVEL_TEST_WAIT_MILLISECONDS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // Unregisters the receiver before rethrowing, so the registration made in
                // initializeTest is not left in place.
                Log.e(TAG, "performGarlevelTest get exception during CountLatch waiting : " + e.getMessage());
                releaseResultReceiver();
                throw e;
            }
        } while (mCurrentTest < mNumTests);

        releaseResultReceiver();
        return testParam;
    }

    /**
     * Clears the field after unregistering, so any later call does nothing.
     */
    private void releaseResultReceiver() {
        if (mResultReceiver != null) {
            mContext.unregisterReceiver(mResultReceiver);
            mResultReceiver = null;
        }
    }

    /**
     * Must run before any step is triggered. It stores the steps and the rule and registers the
     * receiver for the status action, which releaseResultReceiver later undoes. For null or empty
     * input it returns false without registering anything.
     */
    private boolean initializeTest(FactoryCameraTestParam[] tests, ActivityTestRule activityRule) {
        if (tests == null || tests.length <= 0) {
            Log.e(TAG, "initializeTest no tests input");
            return false;
        }

        this.mTestParams = tests;
        this.mNumTests = this.mTestParams.length;
        this.mCurrentTest = 0;
        this.mActivityRule = activityRule;

        this.mResultReceiver = new FactoryCameraTestReceiver();

        IntentFilter filter = new IntentFilter(ACTION_TEST_STATUS_RESPONSE_FROM_GARLEVEL);
        mContext.registerReceiver(mResultReceiver, filter);

        return true;
    }

    /**
     * Returns true when the top activity of the most recent task is CameraTestActivity. In that
     * case steps go through the internal receiver instead of a new activity launch.
     */
    private boolean isGARLEVELLaunched() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        String topActivity = am.getRunningTasks(1).get(0).topActivity.getClassName();

        Log.i(TAG, "isGARLEVELLaunched fg package : " + topActivity);

        return CameraTestActivity.class.getName().equals(topActivity);
    }

    private int performNextTest(int testIndex) {
        Log.i(TAG, "performNextTest current test : " + testIndex);

        // Advances first, so on return mCurrentTest either names the step that failed to trigger
        // or equals mNumTests.
        mCurrentTest = testIndex + 1;
        // Past the last step, it counts down the latch and returns a non-negative index, which the
        // caller treats as success; the loop condition then ends the run.
        if (mCurrentTest >= mNumTests) {
            Log.e(TAG, "performNextTest no next tests");
            mSignal.countDown();
            return mCurrentTest;
        }

        if (!triggerGarlevelTest(mTestParams[mCurrentTest])) {
            Log.e(TAG, "performNextTest trigger test " + mCurrentTest + " is failed");
            mSignal.countDown();
            return -1;
        }

        return mCurrentTest;
    }

    /**
     * Returns false only when there is no parameter or no intent; a missing rule or receiver is
     * only logged.
     */
    private boolean triggerGarlevelTest(FactoryCameraTestParam testParam) {
        if (testParam == null) {
            Log.e(TAG, "triggerGarlevelTest no testParam input");
            return false;
        }

        Intent actionIntent = testParam.getTestIntent();

        if (actionIntent == null) {
            Log.e(TAG, "triggerGarlevelTest trigger test fail");
            return false;
        }

        if (mActivityRule == null) {
            Log.e(TAG, "triggerGarlevelTest no activityLauncher set");
        }

        if (mResultReceiver == null) {
            Log.e(TAG, "triggerGarlevelTest no broadcastReceiver set");
        }

        // Launches through the rule only when the test screen is not already on top and the step
        // needs an activity. Every other case goes through the internal receiver.
        if (!isGARLEVELLaunched() && testParam.isRequiredActivityTest()) {
            // send activity
            actionIntent.setClassName(IntentUtil.FACTORY_CAMERA_PACKAGE, IntentUtil.FACTORY_CAMERA_ACTIVITY);
            Log.i(TAG, "triggerGarlevelTest: startActivity " + actionIntent.getStringExtra("code"));

            actionIntent.setAction(ACTION_TEST_STATUS_RESPONSE_FROM_GARLEVEL);
            // setFlags replaces any flags set when the intent was built, leaving only NEW_TASK.
            actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivityRule.launchActivity(actionIntent);
        } else {
            // send broadcast
            Log.i(TAG, "triggerGarlevelTest: broadcast");
            // Calls onReceive directly on this thread with the internal action, so no system
            // broadcast is sent.
            AtBroadcastReceiver internalReceiver = new AtBroadcastReceiver();
            actionIntent.setAction(IntentUtil.FACTORY_CAMERA_ACTION_INTERNAL);
            internalReceiver.onReceive(mContext, actionIntent);
        }

        return true;
    }
}
