/*
 * Robolectric tests that call AtBroadcastReceiver.onReceive directly with an NCAMTEST trigger
 * intent for the arguments 1,0,4,RT1, using the Robolectric application as context. Neither test
 * asserts anything. The fail case saves the OIS gain sysfs line, writes "2" to it, runs the
 * receiver, then writes the saved value back.
 */
package com.sec.android.app.camera;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sec.android.app.camera.receiver.AtBroadcastReceiver;
import com.sec.android.app.camera.util.IntentUtil;
import com.sec.android.app.camera.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtBroadcastReceiverNcam104Test {
    private static final String OIS_GAIN_SYSFS_FOR_RT1 = "/sys/class/camera/ois/ois_gain_rear3";
    private static final String TAG = "GARLEVEL/" + AtBroadcastReceiverNcam104Test.class.getSimpleName();
    private Context mContext = null;

    @Before
    public void setUp() throws Exception {
        this.mContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void testNcam104RT1Success() throws Exception {
        AtBroadcastReceiver receiver = new AtBroadcastReceiver();
        String[] testArgs = {"1", "0", "4", "RT1"};
        Intent intent = IntentUtil.getTestTriggerIntent("NCAMTEST", testArgs);
        receiver.onReceive(this.mContext, intent);
    }

    @Test
    public void testNcam104RT1Fail() throws Exception {
        Log.e(TAG, "testNcam104RT1Fail write fail value for RT1");
        AtBroadcastReceiver receiver = new AtBroadcastReceiver();
        String backupValue = Utils.readLine(OIS_GAIN_SYSFS_FOR_RT1);
        Log.d(TAG, "testNcam104RT1Fail backup origin value : " + backupValue);
        // When backupValue is null there is nothing to restore, so the test logs and ends without
        // calling the receiver.
        if (backupValue != null) {
            // A failed write is only logged, and the receiver still runs against whatever value
            // the file holds.
            if (!Utils.writeSysfsTestValue(OIS_GAIN_SYSFS_FOR_RT1, "2")) {
                Log.e(TAG, "testNcam104RT1Fail fail to write sysfs value");
            }
            String[] testArgs = {"1", "0", "4", "RT1"};
            Intent intent = IntentUtil.getTestTriggerIntent("NCAMTEST", testArgs);
            receiver.onReceive(this.mContext, intent);
            // This restore runs only if onReceive returns normally. An exception from onReceive
            // ends the test before the saved value is written back.
            if (!Utils.writeSysfsTestValue(OIS_GAIN_SYSFS_FOR_RT1, backupValue)) {
                Log.e(TAG, "fail to set origin value to sysfs ");
                return;
            }
            return;
        }
        Log.e(TAG, "impossible to test a fail because writing the fail value is failed");
    }
}
