/*
 * Runs a flicker sensor test from a table view with start and exit buttons, keeping the testlet
 * thread blocked until the user exits. executeImpl builds the table on the UI thread, then waits
 * in lock() while mIsRunning holds. The start button clears the table and calls runTest, which
 * asks the FlickerTester singleton for a measurement and fills the table from its callback, which
 * also sets mResult and reports it with putResult. Exit is refused with a toast while
 * mFlickerTesting is set; otherwise it clears mIsRunning and unlocks, so executeImpl returns the
 * last mResult.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sec.android.app.camera.tester.FlickerTestResultListener;
import com.sec.android.app.camera.tester.FlickerTester;
import com.sec.android.app.camera.testlet.widget.FlickerTestTableViewWidget;
import com.sec.factory.camera.R;

public class T15FlickerSensorTestlet extends Testlet implements View.OnClickListener {
    private static final String FLICKER_TEST_INTENT_MODE_EXTRA = "mode";

    /**
     * Starts at 1, so exiting without ever pressing start makes executeImpl return 1.
     */
    protected int mResult = 1;
    FlickerTestTableViewWidget mTable;
    /**
     * Set in runTest and cleared in every callback path; while set, the exit button only shows a
     * toast.
     */
    boolean mFlickerTesting = false;
    Intent mTestIntent = null;

    public T15FlickerSensorTestlet(Camera camera, ViewGroup parentViewGroup, TestletListener testletListener,
                                   Intent intent) {
        super(camera, parentViewGroup, testletListener, intent);
        TAG = "GARLEVEL/" + T15FlickerSensorTestlet.class.getSimpleName();
        mTestIntent = intent;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.flicker_sensor_exit_btn:
                Log.d(TAG, "onClick exit");
                if (mFlickerTesting) {
                    Toast.makeText(mContext, "Test is ongoing, please wait...", Toast.LENGTH_SHORT).show();
                    return;
                }
                mIsRunning = false;
                unlock();
                break;
            case R.id.flicker_sensor_start_btn:
                Log.d(TAG, "onClick start");
                // Clears rows from an earlier run so a rerun does not mix old and new values.
                mTable.initTable();
                runTest();
                break;
            default:
        }
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        Log.d(TAG, "executeImpl ++");
        initViews(this);
        mIsRunning = true;
        // The loop rechecks mIsRunning after each wake-up, so only the exit path, which clears it
        // before unlock(), ends the wait; any other wake-up locks again.
        while (mIsRunning) {
            lock();
        }
        Log.d(TAG, "executeImpl --");
        return mResult;
    }

    protected void initViews(View.OnClickListener listener) {
        runOnUiThread(() -> {
            mTable = new FlickerTestTableViewWidget(mCamera.getActivity(), mParentViewGroup, listener);
            // Falls back to mode 1 when the intent has no "mode" extra.
            int mode = mTestIntent.getIntExtra(FLICKER_TEST_INTENT_MODE_EXTRA, 1);
            mTable.initView(mode);
            mTable.initTable();
            mTable.show();
        });
    }

    private void runTest() {
        Log.d(TAG, "runTest");
        // Disabled so a second press cannot start an overlapping test while mFlickerTesting is
        // set.
        mTable.disableStartButton();
        mFlickerTesting = true;
        FlickerTester.getInstance(getContext()).performFlickerSensorTest(new FlickerTestResultListener() {
            @Override
            public void onTestFail(String info) {
                Log.d(TAG, "onTestFail " + info);
                // The EOL_DATA_NOT_EXIST reason is passed as the table's only field so it is
                // shown; any other failure fills the table with null fields.
                if ("EOL_DATA_NOT_EXIST".equals(info)) {
                    mTable.populateTestResult(false, new String[] {"EOL_DATA_NOT_EXIST"});
                } else {
                    mTable.populateTestResult(false, null);
                }
                mFlickerTesting = false;
                mResult = -1;
                putResult(mResult);
            }

            @Override
            public void onTestSuccess(String key, String result) {
                // An empty result is stored as a failure, with null fields shown in the table.
                if (TextUtils.isEmpty(result)) {
                    Log.e(TAG, "onTestSuccess invalid test result");
                    mTable.populateTestResult(false, null);
                    mFlickerTesting = false;
                    mResult = -1;
                    putResult(mResult);
                    return;
                }
                Log.d(TAG, "onTestSuccess rw[" + result.length() + "]");
                // The result is split on commas and each field trimmed, e.g. "12, 34 ,56" becomes
                // {"12", "34", "56"}, which is passed to the table as a pass.
                String[] format = result.split(",");
                for (int i = 0, l = format.length; i < l; i++) {
                    format[i] = format[i].trim();
                }
                mTable.populateTestResult(true, format);
                mFlickerTesting = false;
                mResult = 1;
                putResult(mResult);
            }
        }, false, false);
    }
}
