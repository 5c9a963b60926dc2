/*
 * Runs the OIS automatic test with a threshold of "0", keeps the screen open when the test ends,
 * and can keep power on when the intent's arg1 is "keepPowerOn". It turns OIS power off before the
 * base class stops, and it lists the OIS differences from the raw result array.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

public class T4562580OisAutotestTestlet extends OisAutotestTestlet {

    private static final String EXTRA_ARG_SUSPEND_POWER_ON = "keepPowerOn";

    public T4562580OisAutotestTestlet(Camera camera, ViewGroup parentViewGroup, TestletListener testletListener, Intent incommingIntent) {
        super(camera, parentViewGroup, testletListener, incommingIntent);
        TAG = "FACAM/T4562580OisAutotestTestlet";

        mIsAutoFinishTest = false;  // not to close when finish test.
        mInputThreshold = "0";

        String extraArg = incommingIntent.getStringExtra("arg1");
        if (!TextUtils.isEmpty(extraArg) && EXTRA_ARG_SUSPEND_POWER_ON.equals(extraArg)) {
            Log.i(TAG, "T4562580OisAutotestTestlet request to keep power on status for ACT test");
            // Set only when arg1 is exactly "keepPowerOn"; any other value leaves the inherited
            // setting unchanged.
            mIsKeepingPowerOn = true;
        }
    }

    @Override
    public void stopTest() {
        // Power is cut before the base stop logic runs.
        offOisPower();
        super.stopTest();
    }

    @Override
    protected void displayResult() {
        Log.d(TAG, "displayResult: setResult");
        // Results come in groups of 4, and elements 1 and 3 of each group are shown; a length of 8
        // gives pairs [1],[3] and [5],[7], and any leftover entries past a multiple of 4 are
        // ignored.
        for (int i = 0; i < mAutoTestResult.length / 4; i++) {
            mView.addOisDiff(mAutoTestResult[i * 4 + 1], mAutoTestResult[i * 4 + 3]);
        }

        Log.d(TAG, "displayResult: show");
        mView.setResult(mIsTestPassed);
        mResult = (mIsTestPassed) ? 1 : -1;

        runOnUiThread(() -> {
            mView.hideAlert();
            mView.show();
        });
    }

}
