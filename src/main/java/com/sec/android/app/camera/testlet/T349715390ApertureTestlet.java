/*
 * Runs a repeated aperture durability test with up to 10 result slots and shows a summary table.
 * executeImpl sets the spec limits, builds the views and prepares the camera, then waits for the
 * start button. After that it runs runApertureTest and computeResult once per iteration, up to the
 * count typed into the view. Each iteration turns the sample arrays into three ratios and checks
 * each against its spec range, counting failed and passed iterations. The final table decides
 * mResult, and a second wait holds the screen until the next button release.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.sec.android.app.camera.testlet.view.ViewAperture;
import com.sec.android.app.camera.testlet.widget.TableViewWidget;
import com.sec.factory.camera.R;

import java.util.Arrays;

public class T349715390ApertureTestlet extends T15ApertureTestlet implements View.OnClickListener {

    int mFailedCount = 0;
    int mSuccessedCount = 0;
    /**
     * Arms the start button; it is set only right before the first lock(), so presses during setup
     * or repeat presses are ignored.
     */
    boolean mReadyToApertureTest = false;


    public T349715390ApertureTestlet(Camera camera, ViewGroup parentViewGroup, TestletListener testletListener, Intent incommingIntent) {
        super(camera, parentViewGroup, testletListener, incommingIntent);
        TAG = "FACAM/T349715390ApertureTestlet";

        setMaxTestCount(10);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.apertureTestButton:
                if (mReadyToApertureTest) {
                    // Cleared before unlock() so a double tap cannot release a later lock() as
                    // well.
                    mReadyToApertureTest = false;
                    Log.d(TAG, "onClick apertureTestButton");
                    mView.hideIme();
                    unlock();
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    protected void computeResult(int index) {
        int _index = index;
        // Folds the iteration number into one of 10 slots, so only the last 10 iterations keep
        // their values. With mTestCount 25, index 20 maps to 20-15=5, and index 12 (below 15) maps
        // to 12%10=2. With 10 or fewer iterations the index is used as is.
        if ((mTestCount > 10) && (_index >= (mTestCount - 10)))
            _index = _index - (mTestCount - 10);

        if (_index >= 10)
            _index = _index % 10;

        // Center ratio of element 4 of run 1 over element 4 of run 0; it must be taken before the
        // sorts below reorder those arrays.
        mResultTableC[_index] = roundedUpFloat(mTestResult[1][_index][4]/mTestResult[0][_index][4]);
        mIsResultPassed[0][_index] = !((mResultTableC[_index] < mSpecMin[0]) || (mResultTableC[_index] > mSpecMax[0]));

        Arrays.sort(mTestResult[0][_index]);
        Arrays.sort(mTestResult[1][_index]);

        // After the ascending sort, element 0 is the smallest sample, so this is the smallest
        // value over the ninth-smallest one; each array needs at least 9 entries.
        mResultTable0[_index] = roundedUpFloat(mTestResult[0][_index][0]/mTestResult[0][_index][8]);
        mIsResultPassed[1][_index] = !((mResultTable0[_index] < mSpecMin[1]) || (mResultTable0[_index] > mSpecMax[1]));

        mResultTable1[_index] = roundedUpFloat(mTestResult[1][_index][0]/mTestResult[1][_index][8]);
        mIsResultPassed[2][_index] = !((mResultTable1[_index] < mSpecMin[2]) || (mResultTable1[_index] > mSpecMax[2]));

        countTestResult(mResultTableC[_index], mResultTable0[_index], mResultTable1[_index]);
    }

    @Override
    protected void displayResult() {
        runOnUiThread(() -> {
            mTable.setTitle("Aperture Test Result.");
            mTable.addApertureTitleRow("\n", "F 1.5\nMin/Max", "F 2.4\nMin/Max", "Center\n2.4/1.5");
            mTable.addApertureTitleRow("", "result", "result", "result");

            // Every column starts as blue PASS, and setTableApertureResultAndData receives these
            // arrays before the final-result check reads them for red.
            int[] color = {Color.BLUE, Color.BLUE, Color.BLUE};
            String[] value = {"PASS", "PASS", "PASS"};

            setTableApertureResultAndData(color, value);
            setTableApertureFinalResult(color);
            mTable.show();
        });
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        setSpecMaxMin();

        initViews(this);

        if (prepareCameraForApertureTest() < 0) {
            putResult(-1);
            return -1;
        }

        mReadyToApertureTest = true;
        // Waits until the start button calls unlock(); the test count may still be edited before
        // then.
        lock();

        for (int index = 0; index < mTestCount; index++) {
            runApertureTest(index);
            computeResult(index);
        }

        displayResult();

        // Keeps the result table on screen until the next unlock().
        lock();

        putResult(mResult);

        return mResult;
    }


    @Override
    protected void initViews(View.OnClickListener listener) {
        runOnUiThread(() -> {
            mView = new ViewAperture( mCamera.getActivity(), mParentViewGroup, listener);
            mTable = new TableViewWidget(mCamera.getActivity(), mParentViewGroup, listener);
            mView.setTextWatcher(mTextWatcher);
            mView.show();
            mView.showPreview();
            mView.showDurabilityView();
        });
    }

    @Override
    protected void setTableApertureFinalResult(int[] color) {
        // A red entry in any of the three columns fails the whole run and shows the failed count
        // out of mTestCount.
        if ((color[0] == Color.RED) || (color[1] == Color.RED) || (color[2] == Color.RED)) {
            mTable.addFinalResult("FAILED Count : " + mFailedCount + " / Total Count : " + mTestCount, Color.RED, 4);
            mResult = -1;
        } else {
            mTable.addFinalResult("PASS / Total Count : " + mTestCount, Color.BLUE, 4);
            mResult = 1;
        }
    }

    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            /* no action */
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty field falls back to mMaxTestCount (10 from the constructor); otherwise the
            // typed text is parsed as the new test count.
            mTestCount = (s.length() > 0) ? Integer.parseInt(s.toString()) : mMaxTestCount;
            mView.setMaxCount(mTestCount);
            updateView(mCaptureResult, 0);
        }

        @Override
        public void afterTextChanged(Editable s) {
            /* no action */
        }
    };

    private void countTestResult(float result_0to1, float result_0, float result_1) {
        // Bounds are inclusive: a value equal to its min or max still passes, and one out-of-range
        // ratio marks the whole iteration failed.
        if ((result_0to1 < mSpecMin[0]) || (result_0to1 > mSpecMax[0]) ||
                (result_0 < mSpecMin[1]) || (result_0 > mSpecMax[1]) ||
                (result_1 < mSpecMin[2]) || (result_1 > mSpecMax[2])) {
            mFailedCount++;
        } else {
            mSuccessedCount++;
        }

        Log.i(TAG, "countTestResult Failed " + mFailedCount + " / Successed : " + mSuccessedCount );
    }
}
