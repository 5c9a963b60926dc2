/*
 * Shows OIS auto-test results in auto-finish mode, turning the inherited flat result array into
 * one view row per group of four entries and then setting the overall pass or fail.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

public class T15OisAutotestTestlet extends OisAutotestTestlet {

    public T15OisAutotestTestlet(Camera camera, ViewGroup parentViewGroup, TestletListener testletListener, Intent intent) {
        super(camera, parentViewGroup, testletListener, intent);
        mIsAutoFinishTest = true;
        TAG = "FACAM/T15OisAutotestTestlet";
    }

    @Override
    protected void displayResult() {
        Log.d(TAG, "displayResult: setResult");
        // In each group, entries 0 and 2 are the x and y values; if one is not "pass" (any case),
        // entry 1 or 3 is appended in parentheses. For example, {"pass", "0.1", "fail", "3.2"}
        // gives x "pass" and y "fail(3.2)". Trailing entries that do not fill a group are ignored.
        for (int i = 0; i < mAutoTestResult.length / 4; i++) {
            mView.addFWCheckResult(mIsCalPass);
            String x = mAutoTestResult[i * 4];
            String y = mAutoTestResult[i * 4 + 2];
            if (!"pass".equalsIgnoreCase(x)) {
                x += "(" + mAutoTestResult[i * 4 + 1] + ")";
            }
            if (!"pass".equalsIgnoreCase(y)) {
                y += "(" + mAutoTestResult[i * 4 + 3] + ")";
            }
            mView.addOisDiff(x, y);
        }

        Log.d(TAG, "displayResult: show");
        mView.setResult(mIsTestPassed);
        // Maps the pass flag to the 1 or -1 convention that executeImpl returns.
        mResult = mIsTestPassed ? 1 : -1;
        runOnUiThread(() -> {
            mView.hideAlert();
            mView.show();
        });
    }

}
