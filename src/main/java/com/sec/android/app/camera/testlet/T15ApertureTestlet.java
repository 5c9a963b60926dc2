/*
 * Runs a factory check of a rear camera's two lens apertures. executeImpl first clears the stored
 * result and sets the pass limits. It then opens camera "0" and starts a preview whose exposure is
 * then held fixed. runApertureTest runs once per pass, each time storing nine luminance samples at
 * aperture index 0 and then at index 1 into mTestResult. computeResult turns those samples into
 * ratios and pass flags; displayResult draws them in a table, and saveResultToFile and
 * saveResultLog write them out. The fields carry state between these steps, so they must run in
 * this order.
 */
package com.sec.android.app.camera.testlet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.sec.android.app.camera.testlet.view.ViewAperture;
import com.sec.android.app.camera.testlet.widget.TableViewWidget;
import com.sec.factory.camera.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

public class T15ApertureTestlet extends Testlet implements View.OnClickListener {
    private static final String DATA_FILE_PATH = "/log";

    /**
     * Passes per aperture. It is static, so a change here or in the constructor reaches every
     * instance; setMaxTestCount resizes the arrays to match.
     */
    protected static int mMaxTestCount = 3;
    ViewAperture mView;
    TableViewWidget mTable;
    protected int mResult;
    String mCameraId = "0";
    CaptureResult mCaptureResult;
    /**
     * Indexed [aperture index 0 or 1][pass][sample 0..8]. Sample 4 is the one compared as the
     * center, before computeResult sorts each row.
     */
    float[][][] mTestResult;
    int mTestCount;
    float[] mResultTable0;   /* min/max ratio, aperture index 0 */
    float[] mResultTable1;   /* min/max ratio, aperture index 1 */
    float[] mResultTableC;   /* center ratio, aperture index 1 / aperture index 0 */
    /**
     * Row 0 is the center check, row 1 the aperture index 0 min/max check, row 2 the aperture
     * index 1 min/max check; there is one column per pass.
     */
    boolean[][] mIsResultPassed;
    /**
     * Brightness value converted by updateView; it is set only from the count 0 call in
     * prepareCameraForApertureTest.
     */
    float mEV;
    float [] mSpecMin;
    float [] mSpecMax;
    OpenTestlet mOpenTestlet;
    CreateSessionTestlet mCreateSessionTestlet;
    PreviewTestlet mPreviewTestlet;

    public T15ApertureTestlet(Camera camera, ViewGroup viewGroup, TestletListener listener, Intent intent) {
        super(camera, viewGroup, listener, intent);
        // Arrays are sized from mMaxTestCount as it stands at this point.
        mTestResult = new float[2][mMaxTestCount][9];
        mTestCount = mMaxTestCount;
        mResultTable0 = new float[mMaxTestCount + 1];
        mResultTable1 = new float[mMaxTestCount + 1];
        mResultTableC = new float[mMaxTestCount + 1];
        mIsResultPassed = new boolean[3][mMaxTestCount];
        TAG = "FACAM/T15ApertureTestlet";

        // Models whose name starts with these prefixes run two passes instead of three.
        if (Build.MODEL.startsWith("SM-G977") ||
                Build.MODEL.startsWith("SM-N97")) {
            mMaxTestCount = 2;
        }
        mOpenTestlet = new OpenTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        // Only the open testlet reports to the listener; the session and preview helpers get null.
        mCreateSessionTestlet = new CreateSessionTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        mPreviewTestlet = new PreviewTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
    }

    /**
     * Result-table buttons let the operator override the computed mResult; other clicked views do
     * nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonTableGood:
                mResult = 1;
                unlock();
                break;
            case R.id.buttonTableNotGood:
                mResult = -1;
                unlock();
                break;
            default:
                break;
        }
    }

    /**
     * Starts at pass and sets -1 on any failed check, so one bad pass or an EV below 6.0 fails the
     * whole test. A ratio is NaN when both samples are 0 and infinite when only the divisor is 0,
     * and both cases fail.
     */
    protected void computeResult() {
        mResult = 1;

        for (int i = 0; i < mMaxTestCount; i++) {
            /* Shading Ratio Check */
            mResultTableC[i] = roundedUpFloat( mTestResult[  1][i][4] / mTestResult[  0][i][4] ) ;
            mIsResultPassed[0][i] = !(Float.isNaN(mResultTableC[i]) || Float.isInfinite(mResultTableC[i])) &&
                    !(mResultTableC[i] < mSpecMin[0]) && !(mResultTableC[i] > mSpecMax[0]);

            // After sorting, [0] is the darkest and [8] the brightest sample, so the next ratios
            // are min/max and fall in 0..1 for non-negative values.
            Arrays.sort(mTestResult[0][i]);
            Arrays.sort(mTestResult[1][i]);

            // Example: min 300 and max 500 give 0.6, which passes because only values strictly
            // below 0.60 fail.
            mResultTable0[i] = roundedUpFloat( mTestResult[  0][i][0] / mTestResult[  0][i][8] ) ;
            mIsResultPassed[1][i] = !(Float.isNaN(mResultTable0[i]) || Float.isInfinite(mResultTable0[i])) &&
                    !(mResultTable0[i] < mSpecMin[1]) && !(mResultTable0[i] > mSpecMax[1]);

            mResultTable1[i] = roundedUpFloat( mTestResult[  1][i][0] / mTestResult[  1][i][8] ) ;
            mIsResultPassed[2][i] = !(Float.isNaN(mResultTable1[i]) || Float.isInfinite(mResultTable1[i])) &&
                    !(mResultTable1[i] < mSpecMin[2]) && !(mResultTable1[i] > mSpecMax[2]);

            if (!mIsResultPassed[0][i] || !mIsResultPassed[1][i] || !mIsResultPassed[2][i]) {
                mResult = -1;
            }

        }
        // Any EV below 6.0 fails; exactly 6.0 passes.
        if (Float.compare(mEV, (float) (6.0)) < 0) {
            mResult = -1;
        }
    }

    protected void displayResult() {
        // All table calls run inside runOnUiThread.
        runOnUiThread(() -> {
            mTable.setTitle("Aperture Test Result.");
            String EV_Status = (Float.compare(mEV, (float) (6.0)) >= 0) ? "PASS" : "FAIL";
            int EV_color = (Float.compare(mEV, (float) (6.0)) >= 0) ? Color.BLUE : Color.RED;
            // Rounds to one decimal for display, e.g. 6.26 becomes 6.3.
            String mEV_text = String.valueOf(Math.round(mEV * 10f) / 10f);
            mTable.addApertureFinalResult("EV : " + mEV_text + " (Spec 6.0)", EV_Status, EV_color);
            mTable.addApertureTitleRow("\n", "F 1.5\nMin/Max", "F 2.4\nMin/Max", "Center\n2.4/1.5");
            mTable.addApertureTitleRow("", "result", "result", "result");

            // Index 0 is the center, 1 aperture index 0 and 2 aperture index 1.
            // setTableApertureResultAndData turns entries red on any failed pass, and
            // setTableApertureFinalResult then reads them, so these calls must stay in this order.
            int[] result_color = {Color.BLUE, Color.BLUE, Color.BLUE};
            String[] result_string = {"PASS", "PASS", "PASS"};
            setTableApertureResultAndData(result_color, result_string);
            setTableApertureFinalResult(result_color);

            mTable.show();
        });
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        //reset stored aperture result
        SharedPreferences sharedPref = mContext.getSharedPreferences("CameraTestPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("aperture", null);
        editor.commit();

        // Limits must be set before computeResult and the table read them.
        setSpecMaxMin();

        initViews(this);

        // On failure the result is -1 and no passes run.
        if (prepareCameraForApertureTest() < 0) {
            putResult(-1);
            return -1;
        }

        Log.i(TAG, "Aperture : " + mCaptureResult.get(CaptureResult.LENS_APERTURE));

        for (int i = 0; i < mMaxTestCount; i++) {
            runApertureTest(i);
        }

        computeResult();
        displayResult();
        saveResultToFile();
        saveResultLog();

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("CameraTestPreference", Context.MODE_PRIVATE);
        Log.d(TAG, "Aperture Test Result log : " + sharedPreferences.getString("aperture", null));

        // Passing runs call lock with 1000 and failing ones with no argument; mResult is read
        // again after lock returns.
        if (mResult == 1) {
            lock(1000);
        } else {
            lock();
        }

        putResult(mResult);

        return mResult;
    }

    protected void initViews(View.OnClickListener viewClickListener) {
        runOnUiThread(() -> {
            mView = new ViewAperture(mCamera.getActivity(), mParentViewGroup, viewClickListener);
            mTable = new TableViewWidget(mCamera.getActivity(), mParentViewGroup, viewClickListener);
            mView.show();
            mView.showPreview();
        });
    }

    /**
     * Rounds to three decimals through text, e.g. 0.6666667 becomes 0.667. Locale.US keeps '.' as
     * the decimal mark so parseFloat can read it back.
     */
    protected float roundedUpFloat(float value) {
        return Float.parseFloat(String.format(Locale.US, "%.3f", value));
    }

    protected void runApertureTest(int count) throws InterruptedException {
        // Counts of 10 and above wrap to their last digit, e.g. 12 writes slot 2.
        int idx = count >= 10 ? count % 10 : count;

        // Each pass runs a fresh 600 ms preview at aperture index 0, then one at index 1, and
        // reads the nine samples after each.
        mPreviewTestlet.setApertureIndex(0);
        mPreviewTestlet.enableForcePass(false);
        mPreviewTestlet.setWaitTime(600);
        mPreviewTestlet.execute();
        mCaptureResult = mPreviewTestlet.getCaptureResult();
        Log.i(TAG, "Aperture : " + mCaptureResult.get(CaptureResult.LENS_APERTURE));
        // count + 1 is shown as the 1-based pass number and, being nonzero, keeps updateView from
        // replacing mEV.
        updateView(mCaptureResult, count + 1);

        int[] result = readSensorMultiluminances();
        for (int i = 0; i < 9; i++) {
            mTestResult[0][idx][i] = result[i];
        }

        mPreviewTestlet.setApertureIndex(1);
        mPreviewTestlet.enableForcePass(false);
        mPreviewTestlet.setWaitTime(600);
        mPreviewTestlet.execute();
        mCaptureResult = mPreviewTestlet.getCaptureResult();
        Log.i(TAG, "Aperture : " + mCaptureResult.get(CaptureResult.LENS_APERTURE));
        updateView(mCaptureResult, count + 1);

        int[] result1 = readSensorMultiluminances();
        for (int i = 0; i < 9; i++) {
            mTestResult[1][idx][i] = result1[i];
        }
    }

    /**
     * Reallocates every per-pass array, discarding earlier results; call it before executeImpl so
     * the loop bounds and array sizes agree.
     */
    protected void setMaxTestCount(int maxTestCount) {
        mMaxTestCount = maxTestCount;
        mTestResult = new float[2][mMaxTestCount][9];
        mTestCount = mMaxTestCount;
        mResultTable0 = new float[mMaxTestCount + 1];
        mResultTable1 = new float[mMaxTestCount + 1];
        mResultTableC = new float[mMaxTestCount + 1];
        mIsResultPassed = new boolean[3][mMaxTestCount];
    }

    protected void setSpecMaxMin() {
        // Index 0 bounds the center ratio; indexes 1 and 2 bound the min/max ratios of aperture
        // indexes 0 and 1.
        mSpecMin = new float[]{.25f, .60f, .60f};
        mSpecMax = new float[]{.65f, 1.00f, 1.00f};
    }

    /**
     * Overall FAIL if any column was marked red; the 4 is passed through to addFinalResult.
     */
    protected void setTableApertureFinalResult(int[] result_color) {
        if (result_color[0] == Color.RED || result_color[1] == Color.RED || result_color[2] == Color.RED) {
            mTable.addFinalResult("FAIL", Color.RED, 4);
        } else {
            mTable.addFinalResult("PASS", Color.BLUE, 4);
        }
    }

    /**
     * Adds one data row per pass, coloring each cell by that pass's own check, while result_color
     * and result_string collect failures across all passes. The table columns run aperture 0,
     * aperture 1, center, while the arrays put the center at index 0.
     */
    protected void setTableApertureResultAndData(int[] result_color, String[] result_string) {
        for (int i = 0; i < mMaxTestCount; i++) {
            int[] result_each_data_color = {Color.BLUE, Color.BLUE, Color.BLUE};
            if (!mIsResultPassed[0][i]) {
                result_color[0] = Color.RED;
                result_each_data_color[0] = Color.RED;
                result_string[0] = "Fail";
            }
            if (!mIsResultPassed[1][i]) {
                result_color[1] = Color.RED;
                result_each_data_color[1] = Color.RED;
                result_string[1] = "Fail";
            }
            if (!mIsResultPassed[2][i]) {
                result_color[2] = Color.RED;
                result_each_data_color[2] = Color.RED;
                result_string[2] = "Fail";
            }
            mTable.addApertureDataRow(i + "", mResultTable0[i] + "", result_each_data_color[1], mResultTable1[i] + "",
                    result_each_data_color[2], mResultTableC[i] + "", result_each_data_color[0]);
        }

        mTable.addApertureResultRow(
                "Spec", mSpecMin[1] + "~" + mSpecMax[1],
                mSpecMin[2] + "~" + mSpecMax[2],
                mSpecMin[0] + "~" + mSpecMax[0]);
        mTable.addApertureDataRow("Result", result_string[1], result_color[1], result_string[2], result_color[2],
                result_string[0], result_color[0]);
        // The preview view is hidden once the table is filled.
        mView.hidePreview();
        mView.hide();
    }

    /**
     * Pushes shutter time, f-number and ISO to the view and posts a redraw to the UI thread. EV is
     * taken only when count is 0, as brightness value / 256 + 5; for example, 256 gives 6.0.
     */
    protected void updateView(CaptureResult result, int count) {
        mView.setCurrentCount(count);

        if (result.get(SemCaptureResult.CONTROL_BRIGHTNESS_VALUE) != null && count == 0) {
            mEV = result.get(SemCaptureResult.CONTROL_BRIGHTNESS_VALUE) / (float)256 + 5;
            mView.setEv(mEV);
        } else {
            Log.i(TAG, "can't get BV " + result.get(SemCaptureResult.CONTROL_BRIGHTNESS_VALUE));
        }
        Long shutterTime = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
        mView.setShutterTime(shutterTime);
        Float fnum = result.get(CaptureResult.LENS_APERTURE);
        mView.setFnum(fnum);
        int iso = result.get(CaptureResult.SENSOR_SENSITIVITY);
        mView.setIso(iso);
        runOnUiThread(() -> {
            mView.update();
        });
    }

    int prepareCameraForApertureTest() throws InterruptedException {
        // Opens camera "0" and a session in mode 1, then waits 2000 ms for a first preview frame;
        // only a -1 from that preview stops the test.
        mOpenTestlet.setCameraId("0");
        mOpenTestlet.execute();

        mCreateSessionTestlet.setMode(1);
        mCreateSessionTestlet.execute();

        mPreviewTestlet.setWaitTime(2000);
        if (mPreviewTestlet.execute() == -1) {
            return -1;
        }
        // Later previews set their own wait times.
        mPreviewTestlet.setWaitTime(0);
        mCaptureResult = mPreviewTestlet.getCaptureResult();
        mView.setMaxCount(mMaxTestCount);
        // A count of 0 makes this the only call that records mEV.
        updateView(mCaptureResult, 0);

        Log.d(TAG, "Aperture Test ShutterSpeed : " + mCaptureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME));
        Log.d(TAG, "Aperture Test Iso : " + mCaptureResult.get(CaptureResult.SENSOR_SENSITIVITY));
        Log.d(TAG, "Aperture Test EV : " + mCaptureResult.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION));

        // From here AE and focus are set to 0, and shutter and ISO are pinned to this frame's
        // values, so every later preview at either aperture uses the same exposure.
        mPreviewTestlet.setAe(0);
        mPreviewTestlet.setFocus(0);
        mPreviewTestlet.setShutterSpeed(mPreviewTestlet.mCaptureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME));
        mPreviewTestlet.setIso(mPreviewTestlet.mCaptureResult.get(CaptureResult.SENSOR_SENSITIVITY));

        return 1;
    }

    /**
     * Reads from mCaptureResult, which the retry replaces. Zero-filled samples make the ratios in
     * computeResult NaN, zero or infinite, and each of those fails.
     */
    private int[] readSensorMultiluminances() throws InterruptedException {
        int[] result = mCaptureResult.get(SemCaptureResult.SENSOR_MULTILUMINANCES);

        // Only one retry. If it still fails, an error is logged and missing samples are read as 0.
        if (result == null || result.length < 9) {
            //if it can't get SENSOR_MULTILUMINANCES, try again
            mPreviewTestlet.setWaitTime(200);
            mPreviewTestlet.execute();
            mCaptureResult = mPreviewTestlet.getCaptureResult();
            result = mCaptureResult.get(SemCaptureResult.SENSOR_MULTILUMINANCES);
            if (result == null || result.length < 9) {
                Log.e(TAG, "it can't get SENSOR_MULTILUMINANCES. camera HAL may not return correct values.");
                result = (result == null) ? new int[9] : Arrays.copyOf(result, 9);
            }
        }
        return result;
    }

    private void saveResultLog() {
        // Builds a comma list: P or F, the constant 2, exposure time, ISO and rounded EV from the
        // last capture result, then each pass's aperture 0 ratios, aperture 1 ratios and center
        // ratios.
        String value = (mResult > 0) ? "P" : "F";

        value += "," + 2 + "," + mCaptureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME)
                + "," + mCaptureResult.get(CaptureResult.SENSOR_SENSITIVITY) + "," + roundedUpFloat(mEV);

        CameraCharacteristics cameraCharacteristics = mCamera.getCharacteristics();
        // Available apertures from the camera characteristics only label the log lines.
        float[] infoAvailableApertures = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);

        for (int i = 0; i < mMaxTestCount; i++) {
            value += "," + mResultTable0[i];
        }
        Log.d(TAG, "F" + infoAvailableApertures[0] + "(" + mSpecMin[1] + "~" + mSpecMax[1] + "):" +
                mResultTable0[0] + ", " + mResultTable0[1] + ", " + mResultTable0[2]);

        for (int i = 0; i < mMaxTestCount; i++) {
            value += "," + mResultTable1[i];
        }
        Log.d(TAG, "F" + infoAvailableApertures[1] + "(" + mSpecMin[2] + "~" + mSpecMax[2] + "):" +
                mResultTable1[0] + ", " + mResultTable1[1] + ", " + mResultTable1[2]);

        for (int i = 0; i < mMaxTestCount; i++) {
            value += "," + mResultTableC[i];
        }
        Log.d(TAG, "Center(" + mSpecMin[0] + "~" + mSpecMax[0] + "):" +
                mResultTableC[0] + ", " + mResultTableC[1] + ", " + mResultTableC[2]);

        // Stored under "aperture", the key that executeImpl cleared at the start and logs
        // afterwards.
        SharedPreferences sharedPref = getContext().getSharedPreferences("CameraTestPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("aperture", value);
        editor.commit();
    }

    /**
     * Writes raw samples to a new text file under the external storage /log directory. It runs
     * after computeResult, so each nine-sample row is already sorted in ascending order.
     */
    private void saveResultToFile() {
        FileWriter fw = null;
        int cnt = 0;
        String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + DATA_FILE_PATH;
        File directory = new File(filepath);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // first unused ApertureNNN.txt, starting at 001
        String filename = "Aperture" + String.format(Locale.US, "%03d", ++cnt) + ".txt";
        while (new File(filepath + "/" + filename).exists()) {
            filename = "Aperture" + String.format(Locale.US, "%03d", ++cnt) + ".txt";
        }

        Log.i(TAG, "saveResultToFile() : " + filepath + "/" + filename);

        try {
            fw = new FileWriter(filepath + "/" + filename);
            // A is exposure time, B is ISO, and C is the EV computed as in updateView, or "null".
            String metaInfo = "A : " + mCaptureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME)
                    + ", B : " + mCaptureResult.get(CaptureResult.SENSOR_SENSITIVITY)
                    + ", C : " + (mCaptureResult.get(SemCaptureResult.CONTROL_BRIGHTNESS_VALUE) == null ? "null"
                    : String.valueOf(mCaptureResult.get(SemCaptureResult.CONTROL_BRIGHTNESS_VALUE) / (float) 256 + 5));
            for (int s = 0; s < mMaxTestCount; s++) {
                for (int o = 0; o < 9; o++) {
                    // Keys join the two-digit pass number and the sample number, e.g. pass 1
                    // sample 5 gives C015; D keys hold aperture index 1.
                    metaInfo += ",C" + String.format(Locale.US, "%02d", s + 1) + (o + 1) + " : " + mTestResult[0][s][o];
                }
            }
            for (int s = 0; s < mMaxTestCount; s++) {
                for (int o = 0; o < 9; o++) {
                    metaInfo += ",D" + String.format(Locale.US, "%02d", s + 1) + (o + 1) + " : " + mTestResult[1][s][o];
                }
            }
            fw.write(metaInfo);

            fw.flush();
            fw.close();
            // Nulling after close stops the finally block from closing the writer again.
            fw = null;
        } catch (IOException e) {
            Log.e(TAG, filepath + "/" + filename + "IOException");
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    Log.e(TAG, filepath + "/" + filename + "IOException");
                }
            }
        }
    }
}
