/*
 * Instrumented test that launches CameraTestActivity with an NCAMTEST trigger intent and waits for
 * a broadcast that carries the result. setUp registers an inner receiver for the
 * ACTION_TEST_STATUS action on the target context, and tearDown unregisters it.
 * runFactoryCameraTest launches the activity, then polls the receiver about once a second until it
 * holds a result, and the test compares that result with "OK". onReceive writes the receiver's
 * waiting flag and result field on the main thread, and the polling loop reads them from the test
 * thread.
 */
package com.sec.android.app.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.test.InstrumentationRegistry;
import android.support.test.rule.ActivityTestRule;
import android.support.test.runner.AndroidJUnit4;
import android.util.Log;

import com.sec.android.app.camera.util.IntentUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AndroidJUnit4.class)
public class AtBroadcastReceiverNcam008XTest {
    private static final String ACTION_TEST_STATUS_RESPONSE_FROM_GARLEVEL = "com.sec.factory.camera.ACTION_TEST_STATUS";
    private static final String FACTORYCAMERA_TEST_RESULT_NG = "NG";
    private static final String FACTORYCAMERA_TEST_RESULT_OK = "OK";
    /**
     * mSignal is counted down only in the pass that also ends the loop, so every await before that
     * waits this full second.
     */
    private static final int FACTORYCAMERA_TEST_WAIT_SECONDS = 1;
    private static final String TAG = "GARLEVEL/" + AtBroadcastReceiverNcam008XTest.class.getSimpleName();

    @Rule
    public ActivityTestRule<CameraTestActivity> mActivityRule = new ActivityTestRule<CameraTestActivity>(CameraTestActivity.class);
    /**
     * A latch of one, released in runFactoryCameraTest once mSignalExitCount reaches zero.
     */
    final CountDownLatch mSignal = new CountDownLatch(1);
    private Context mContext = null;
    private CameraTestActivity mCameraTestActivity = null;
    private FactoryCameraTestReceiver mGarlevelTestReceiver = null;
    /**
     * Four strings passed as they stand to IntentUtil.getTestTriggerIntent with the NCAMTEST
     * command for the RW1 run.
     */
    private String[] mTestArgs008RW1 = {"0", "0", "8", "RW1"};
    private String[] mTestArgs0101 = {"0", "1", "0", "1"};
    private String[] mTestArgs0010 = {"0", "0", "1", "0"};
    /**
     * Number of results taken before the latch is released. At 1, the first result brings it to 0
     * and releases it.
     */
    private int mSignalExitCount = 1;

    @Before
    public void setUp() throws Exception {
        this.mContext = InstrumentationRegistry.getTargetContext();
        // The rule launches the activity before @Before runs, so this holds that first instance,
        // not one started later by runFactoryCameraTest's intent.
        this.mCameraTestActivity = this.mActivityRule.getActivity();
        this.mGarlevelTestReceiver = new FactoryCameraTestReceiver();
        // Registered before the test body runs, so a broadcast sent while launchActivity is
        // starting the activity still reaches the receiver.
        this.mContext.registerReceiver(this.mGarlevelTestReceiver, new IntentFilter(ACTION_TEST_STATUS_RESPONSE_FROM_GARLEVEL));
    }

    @After
    public void tearDown() throws Exception {
        // Clearing the field after unregistering stops a second unregister call, which
        // Context.unregisterReceiver rejects with IllegalArgumentException.
        if (this.mGarlevelTestReceiver != null) {
            this.mContext.unregisterReceiver(this.mGarlevelTestReceiver);
            this.mGarlevelTestReceiver = null;
        }
    }

    private class FactoryCameraTestReceiver extends BroadcastReceiver {
        boolean flag;
        private String mTestResult = null;
        /**
         * Starts true. onReceive clears it once a result has arrived, and the polling loop treats
         * false as the signal to read getTestResult.
         */
        private boolean mIsWaitingResult = true;

        public String getTestResult() {
            return this.mTestResult;
        }

        public boolean getWaitingResult() {
            return this.mIsWaitingResult;
        }

        public void setWaitingResult(boolean isWaitingResult) {
            this.mIsWaitingResult = isWaitingResult;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(AtBroadcastReceiverNcam008XTest.TAG, "FactoryCameraTestReceiver onReceive");
            String val = intent.getStringExtra("result");
            Log.e(AtBroadcastReceiverNcam008XTest.TAG, "result : " + val);
            // For a broadcast with no "result" extra this assertion throws before the flag and the
            // result are set, so neither changes for that broadcast.
            Assert.assertNotNull(val);
            this.mIsWaitingResult = false;
            this.mTestResult = val;
        }
    }

    @Test
    public void testNcam008XRW1Success() {
        // Only the 008 RW1 arguments are used. The intent built from them drives both the activity
        // launch and the broadcast this test waits for.
        String[] testArgs = this.mTestArgs008RW1;
        Intent intent = IntentUtil.getTestTriggerIntent("NCAMTEST", testArgs);
        Assert.assertEquals(runFactoryCameraTest(intent), FACTORYCAMERA_TEST_RESULT_OK);
        Log.d(TAG, "testNcam008XRW1Success done for test");
    }

    /**
     * Launches the activity with the intent, then loops. In each pass, once the receiver has a
     * result, it takes the result, decrements mSignalExitCount, releases the latch at zero and
     * ends the loop. Otherwise the pass waits up to one second on the latch. No pass limit exists,
     * so without a broadcast the loop keeps running. An interrupt breaks out and returns whatever
     * mResult holds, null if no result arrived.
     */
    private String runFactoryCameraTest(Intent intent) {
        this.mActivityRule.launchActivity(intent);
        // A stop flag, not a counter: any nonzero value keeps looping, and 0 ends the loop after
        // the current pass.
        int limit = 1;
        String mResult = null;
        do {
            try {
                if (!this.mGarlevelTestReceiver.getWaitingResult()) {
                    mResult = this.mGarlevelTestReceiver.getTestResult();
                    Log.d(TAG, "testFactoryCommand get result : " + mResult);
                    this.mSignalExitCount--;
                    if (this.mSignalExitCount <= 0) {
                        this.mSignal.countDown();
                    }
                    limit = 0;
                }
                if (limit != 0) {
                    this.mSignal.await(FACTORYCAMERA_TEST_WAIT_SECONDS, TimeUnit.SECONDS);
                    // In a do-while, continue jumps to the while test, where limit is still 1, so
                    // the next pass checks the receiver again.
                    continue;
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "testFactoryCommand get exception : " + e.getMessage());
                break;
            }
        } while (limit != 0);
        Log.d(TAG, "runFactoryCameraTest return : " + mResult);
        return mResult;
    }
}
