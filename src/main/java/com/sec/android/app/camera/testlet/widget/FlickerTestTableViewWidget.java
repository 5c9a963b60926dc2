/*
 * Drives the flicker sensor test screen: a hidden table with start and exit buttons, spec ranges,
 * per-item measurements and an overall PASS/FAIL label. initView(mode) has to run before the other
 * methods that touch views, because it looks up the result label and buttons and fills the spec
 * cells from the comma-separated spec string that FlickerTester returns. populateTestResult takes
 * the result array, binds as many cells as the array has entries, writes each entry, colours PASS
 * and FAIL entries and sets the overall label. initTable clears those cells for the next run.
 */
package com.sec.android.app.camera.testlet.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.sec.android.app.camera.tester.FlickerTester;
import com.sec.factory.camera.R;

public class FlickerTestTableViewWidget {
    private static final String TAG = "GARLEVEL/" + FlickerTestTableViewWidget.class.getSimpleName();

    private static final int DEFAULT_TEXT_SIZE = 20;

    /**
     * Result array sizes the table handles: 12 entries fill the flicker, AWB and clear rows, and
     * 16 also fill the ratio row. A 12-field spec string is likewise the only length that fills
     * the ratio spec.
     */
    private static final int MIN_TEST_MEASURE_COUNT = 12;
    private static final int MAX_TEST_MEASURE_COUNT = 16;
    private static final int RESULT_TEXT_SIZE = 40;

    private final static String FLICKER_TEST_RESULT_PASS = "PASS";
    private final static String FLICKER_TEST_RESULT_FAIL = "FAIL";

    /**
     * Mode 1 reads spec fields 0, 1, 4, 5, 8 and 9. Any other mode value, FLICKER_TEST_MODE_SEMI
     * included, reads fields 2, 3, 6, 7, 10 and 11.
     */
    private static final int FLICKER_TEST_MODE_15 = 1;
    private static final int FLICKER_TEST_MODE_SEMI = 2;

    TableLayout mTable;
    View mView;

    private TextView tvResult;
    private Button btnStart;
    private Button btnExit;
    private String[] mData;               //measure data
    private String[] mFlickerSpecData;        //spec data
    int mColumns = 0;

    boolean mIsReading = false;
    boolean mIsTestPassed = false;

    private TextView tvAwbSpec_100 ;
    private TextView tvAwbSpec_120 ;
    private TextView tvClearSpec_100 ;
    private TextView tvClearSpec_120 ;
    private TextView tvRatioSpec_100 ;
    private TextView tvRatioSpec_120 ;


    private int mDataCount = 0;

    private int mTestMode = 0;

    /**
     * Sized for the largest result. Entries 12 to 15 are bound only after a 16-entry result has
     * been shown.
     */
    private TextView[] tvMeasureData = new TextView[MAX_TEST_MEASURE_COUNT];
    private Context mContext = null;
    public FlickerTestTableViewWidget(Context context, ViewGroup rootView, OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);

        mView = inflater.inflate(R.layout.tcwidget_flicker_test_view,
                rootView,
                false);

        // The listener is attached to the same button views that initView later stores in btnStart
        // and btnExit.
        mView.findViewById(R.id.flicker_sensor_start_btn).setOnClickListener(listener);
        mView.findViewById(R.id.flicker_sensor_exit_btn).setOnClickListener(listener);

        mView.setVisibility(View.INVISIBLE);

        rootView.addView(mView);

        mContext = context;
    }

    public void disableStartButton() {
        btnStart.setEnabled(false);
    }

    public void enableStartButton() {
        btnStart.setEnabled(true);
    }


    public void hide() {
        mView.setVisibility(View.INVISIBLE);
    }

    public void initTable() {
        Log.d(TAG, "initTable Init all views");
        // This clears only the cells bound by the last populateTestResult, and before any result
        // mDataCount is 0 so nothing is cleared. Text colours from the last run are left as they
        // were.
        for (int i = 0; i < mDataCount; i++) {
            tvMeasureData[i].setText("");
        }
        tvResult.setText(R.string.flicker_sensor_warning);
        tvResult.setTextSize(DEFAULT_TEXT_SIZE);
    }

    public void initView(int mode) {
        mTestMode =  mode;
        tvResult = (TextView) mView.findViewById(R.id.flicker_sensor_result);
        btnStart = (Button) mView.findViewById(R.id.flicker_sensor_start_btn);
        btnExit = (Button) mView.findViewById(R.id.flicker_sensor_exit_btn);

        tvAwbSpec_100 = (TextView) mView.findViewById(R.id.awb_spec_100hz);
        tvAwbSpec_120 = (TextView) mView.findViewById(R.id.awb_spec_120hz);
        tvClearSpec_100 = (TextView) mView.findViewById(R.id.clear_spec_100hz);
        tvClearSpec_120 = (TextView) mView.findViewById(R.id.clear_spec_120hz);
        tvRatioSpec_100 = (TextView) mView.findViewById(R.id.ratio_spec_100hz);
        tvRatioSpec_120 = (TextView) mView.findViewById(R.id.ratio_spec_120hz);

        //init flicker sensor spec data
        String specData =  FlickerTester.getInstance(mContext).readFlickerEolSpec();
        // With no spec string the spec cells keep their layout text. Otherwise each
        // comma-separated field is trimmed before use, so "1.0, 2.0" yields "1.0" and "2.0".
        if (!TextUtils.isEmpty(specData)) {
            mFlickerSpecData = specData.split(",");
            // Remove spaces
            for (int i = 0; i < mFlickerSpecData.length; i++) {
                mFlickerSpecData[i] = mFlickerSpecData[i].trim();
            }

            // Example: for spec "a, b, c, d, e, f, g, h", mode 1 shows "a ~ b" for AWB and "e ~ f"
            // for clear, while mode 2 shows "c ~ d" and "g ~ h". The same range goes into both the
            // 100 Hz and the 120 Hz cell.
            String tmp1 = mTestMode == FLICKER_TEST_MODE_15 ? mFlickerSpecData[0] : mFlickerSpecData[2];
            String tmp2 = mTestMode == FLICKER_TEST_MODE_15 ? mFlickerSpecData[1] : mFlickerSpecData[3];
            tvAwbSpec_100.setText(String.format("%s ~ %s", tmp1, tmp2));
            tvAwbSpec_120.setText(String.format("%s ~ %s", tmp1, tmp2));
            tmp1 = mTestMode == FLICKER_TEST_MODE_15 ? mFlickerSpecData[4] : mFlickerSpecData[6];
            tmp2 = mTestMode == FLICKER_TEST_MODE_15 ? mFlickerSpecData[5] : mFlickerSpecData[7];
            tvClearSpec_100.setText(String.format("%s ~ %s", tmp1, tmp2));
            tvClearSpec_120.setText(String.format("%s ~ %s", tmp1, tmp2));

            // The ratio spec is filled only when the string has exactly 12 fields. For any other
            // length the ratio spec cells keep their layout text.
            if (mFlickerSpecData.length == MIN_TEST_MEASURE_COUNT) {
                tmp1 = mTestMode == FLICKER_TEST_MODE_15 ? mFlickerSpecData[8] : mFlickerSpecData[10];
                tmp2 = mTestMode == FLICKER_TEST_MODE_15 ? mFlickerSpecData[9] : mFlickerSpecData[11];
                tvRatioSpec_100.setText(String.format("%s ~ %s", tmp1, tmp2));
                tvRatioSpec_120.setText(String.format("%s ~ %s", tmp1, tmp2));
            }
        }

        // This runs whether or not a spec was read, so the label always starts at the warning text
        // in the default size.
        tvResult.setText(R.string.flicker_sensor_warning);
        tvResult.setTextSize(DEFAULT_TEXT_SIZE);
    }


    /**
     * For a true result with a non-empty array, the data is shown and the verdict comes from the
     * entries themselves, not from the flag. A false result logs the reason, including the
     * "EOL_DATA_NOT_EXIST" marker in the first entry, and shows a red FAIL.
     */
    public void populateTestResult(boolean result, String[] testLetResult) {
        Log.d(TAG, "populateTestResult " + result);

        if (result) {
            if (testLetResult != null && testLetResult.length > 0) {

                mData = testLetResult;
                mDataCount = testLetResult.length;

                // Cells have to be bound before updateResultData writes into them by index.
                initMeasureData(mDataCount);
                updateResultData();
            } else {
                Log.e(TAG, "populateTestResult invalid testResult is inputted ");
                // The early return skips enableStartButton, so the start button and the result
                // label keep their previous state.
                return;
            }
        } else {

            if (testLetResult != null && testLetResult.length > 0) {
                if ("EOL_DATA_NOT_EXIST".equals(testLetResult[0])) {
                    Log.e(TAG, "EOL Data is not exist");
                } else {
                    Log.e(TAG, "failed data ");
                    for (String data : testLetResult) {
                        Log.e(TAG, data);
                    }
                }
            } else {
                Log.e(TAG, "populateTestResult unknown test fail reason");
            }

            tvResult.setText(FLICKER_TEST_RESULT_FAIL);
            tvResult.setTextColor(Color.RED);
            tvResult.setTextSize(RESULT_TEXT_SIZE);
        }

        enableStartButton();
    }

    public void show() {
        mView.setVisibility(View.VISIBLE);
    }

    /**
     * Cells are bound in measure/result pairs per row, 100 Hz then 120 Hz: indexes 0 to 3 are
     * flicker, 4 to 7 AWB, 8 to 11 clear and 12 to 15 ratio. For 12 entries the ratio cells are
     * written "N/A" directly and stay unbound, and for 16 they are bound. Any other count binds
     * only the first 12.
     */
    private void initMeasureData(int count){
        tvMeasureData[0] = (TextView) mView.findViewById(R.id.flicker_measure_100hz);
        tvMeasureData[1] = (TextView) mView.findViewById(R.id.flicker_result_100hz);
        tvMeasureData[2] = (TextView) mView.findViewById(R.id.flicker_measure_120hz);
        tvMeasureData[3] = (TextView) mView.findViewById(R.id.flicker_result_120hz);

        tvMeasureData[4] = (TextView) mView.findViewById(R.id.awb_measure_100hz);
        tvMeasureData[5] = (TextView) mView.findViewById(R.id.awb_result_100hz);
        tvMeasureData[6] = (TextView) mView.findViewById(R.id.awb_measure_120hz);
        tvMeasureData[7] = (TextView) mView.findViewById(R.id.awb_result_120hz);

        tvMeasureData[8] = (TextView) mView.findViewById(R.id.clear_measure_100hz);
        tvMeasureData[9] = (TextView) mView.findViewById(R.id.clear_result_100hz);
        tvMeasureData[10] = (TextView) mView.findViewById(R.id.clear_measure_120hz);
        tvMeasureData[11] = (TextView) mView.findViewById(R.id.clear_result_120hz);

        if (count == MIN_TEST_MEASURE_COUNT) {
            ((TextView) mView.findViewById(R.id.ratio_measure_100hz)).setText("N/A");
            ((TextView) mView.findViewById(R.id.ratio_result_100hz)).setText("N/A");
            ((TextView) mView.findViewById(R.id.ratio_measure_120hz)).setText("N/A");
            ((TextView) mView.findViewById(R.id.ratio_result_120hz)).setText("N/A");
        } else if (count == MAX_TEST_MEASURE_COUNT) {
            tvMeasureData[12] = (TextView) mView.findViewById(R.id.ratio_measure_100hz);
            tvMeasureData[13] = (TextView) mView.findViewById(R.id.ratio_result_100hz);
            tvMeasureData[14] = (TextView) mView.findViewById(R.id.ratio_measure_120hz);
            tvMeasureData[15] = (TextView) mView.findViewById(R.id.ratio_result_120hz);
        }
    }

    private void updateResultData() {
        Log.d(TAG, "updateResultData " + mDataCount);
        // Each entry goes into the cell with the same index. Only exact "PASS" or "FAIL" entries
        // change colour, so measurement values keep whatever colour the cell had.
        for (int i = 0; i < mDataCount; i++) {
            tvMeasureData[i].setText(mData[i]);
            if (FLICKER_TEST_RESULT_PASS.equals(mData[i])) {
                Log.d(TAG, "Pass for "  + i);
                tvMeasureData[i].setTextColor(Color.BLUE);
            } else if (FLICKER_TEST_RESULT_FAIL.equals(mData[i])) {
                Log.d(TAG, "Fail for "  + i);
                tvMeasureData[i].setTextColor(Color.RED);
            }
        }

        // The verdict is pass unless any entry equals "FAIL". Example: {"3.1", "PASS", ...,
        // "FAIL"} stops at the last entry and fails the test. The flag is set only inside the
        // loop, but this method is reached only with at least one entry.
        for (int i = 0; i < mDataCount; i++) {
            mIsTestPassed = true;
            if (FLICKER_TEST_RESULT_FAIL.equals(mData[i])) {
                mIsTestPassed = false;
                break;
            }
        }

        mIsReading = false;

        enableStartButton();

        // Both verdicts use the enlarged result size, blue for PASS and red for FAIL.
        if (mIsTestPassed) {
            Log.d(TAG, "Test is passed");
            tvResult.setText(FLICKER_TEST_RESULT_PASS);
            tvResult.setTextColor(Color.BLUE);
            tvResult.setTextSize(RESULT_TEXT_SIZE);
        } else {
            Log.e(TAG, "Test is failed");
            tvResult.setText(FLICKER_TEST_RESULT_FAIL);
            tvResult.setTextColor(Color.RED);
            tvResult.setTextSize(RESULT_TEXT_SIZE);
        }
    }
}
