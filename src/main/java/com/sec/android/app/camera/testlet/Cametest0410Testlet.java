/*
 * Runs the inherited OIS auto test and reports 3 on pass or -3 on fail. When built with
 * needResultData it also posts a comma-joined list taken from every second element of
 * mAutoTestResult.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

public class Cametest0410Testlet extends OisAutoBaseTestlet {

    /**
     * Chosen once in the constructor; selects whether the detail string is posted.
     */
    boolean mNeedResultData = false;
    public Cametest0410Testlet(Camera camera, ViewGroup parentViewGroup, TestletListener testletListener, Intent intent, boolean needResultData) {
        super(camera, parentViewGroup, testletListener, intent);
        TAG = "FACAM/Cametest0410Testlet";
        mNeedResultData = needResultData;
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        Log.d(TAG, "executeImpl: ");
        startOisAutotest();
        // mIsTestPassed is read only after startOisAutotest has run.
        int result = mIsTestPassed ? 3 : -3;

        if(mNeedResultData) {
            StringBuilder stringBuilder = new StringBuilder();
            // Treats mAutoTestResult as pairs and keeps the second value of each: [a, b, c, d]
            // yields "b,d".
            for (int i = 0; i < mAutoTestResult.length; i = i + 2) {
                stringBuilder.append(mAutoTestResult[i + 1]);
                // Adds a comma only when another pair follows, so no trailing comma is written.
                if ((i + 2) < (mAutoTestResult.length)) {
                    stringBuilder.append(",");
                }
            }
            putResult(result, stringBuilder.toString());
        } else{
            putResult(result);
        }
        return result;
    }

}
