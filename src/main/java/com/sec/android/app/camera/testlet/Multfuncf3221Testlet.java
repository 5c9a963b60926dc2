/*
 * Runs an aperture check on camera "0". It first opens the camera, starts a session and takes a
 * preview whose exposure time and sensitivity are then fixed. It then takes ten pairs of previews,
 * one at aperture index 0 and one at index 1, and stores nine luminance readings from each.
 * computeResult turns each pair into three ratios checked against the spec ranges from
 * setSpecMaxMin, and fails the run if the brightness-derived EV is below 6. Results go to a
 * numbered text file under external storage, a comma-separated string in shared preferences, and
 * the values shown by ViewAperture. Most state is kept in fields shared across these steps, so the
 * call order in executeImpl matters.
 */
package com.sec.android.app.camera.testlet;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.sec.android.app.camera.testlet.view.ViewAperture;
import com.sec.android.app.camera.testlet.widget.EmptyOverlay;
import com.sec.android.app.camera.testlet.widget.TableViewWidget;
import com.sec.factory.camera.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

public class Multfuncf3221Testlet extends Testlet implements View.OnClickListener {
    ViewAperture mView;
    TableViewWidget mTable;
    /**
     * Number of aperture-pair iterations; it sizes the result arrays and bounds the loops in
     * executeImpl, computeResult, saveResultToFile and the table method, while saveResultLog lists
     * indexes 0 to 9 by hand and so needs it to be at least 10.
     */
    protected static final int TEST_COUNT = 10;
    private static final String DATA_FILE_PATH = "/log";
    /**
     * Holds 1 or -1 while the run is judged (onClick and computeResult); executeImpl then maps it
     * to 2 or -2 as the returned result.
     */
    protected int mResult;

    /**
     * Latest preview result, replaced by every preview and by the retry in
     * readSensorMultiluminances, so both save methods record values from the last preview taken,
     * at aperture index 1 of the final iteration.
     */
    CaptureResult mCaptureResult;

    OpenTestlet mOpenTestlet;
    CreateSessionTestlet mCreateSessionTestlet;
    PreviewTestlet mPreviewTestlet; // For AF,AE


    String mCameraId = "0";
    /**
     * EV computed once from the brightness value of the preparation preview (5 + BV/256); it stays
     * 0 if that value was missing, which makes computeResult fail the run.
     */
    float mEV;

    /**
     * Three-entry limits indexed 0 = C ratio, 1 = aperture index 0 ratio, 2 = aperture index 1
     * ratio; computeResult reads them, so setSpecMaxMin must run first.
     */
    protected float[] mSpecMin;
    protected float[] mSpecMax;

    /**
     * Readings indexed [aperture index 0 or 1][iteration][reading 0..8]; computeResult sorts each
     * row in place, so anything reading it afterwards, such as saveResultToFile, sees ascending
     * values rather than the sensor's order.
     */
    float[][][] mTestResult = new float[2][TEST_COUNT][9];

    public Multfuncf3221Testlet(Camera camera, ViewGroup parentViewGroup, TestletListener testletListener, Intent incommingIntent) {
        super(camera, parentViewGroup, testletListener, incommingIntent);

        mOpenTestlet = new OpenTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        mCreateSessionTestlet = new CreateSessionTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        mPreviewTestlet = new PreviewTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);

        TAG = "FACAM/Multfuncf3221Testlet";
    }

    int mTestCount = TEST_COUNT;

    /**
     * Per-iteration ratios rounded to three decimals: table 0 is min/max of the aperture index 0
     * readings, table 1 the same for index 1, and C the fifth reading at index 1 over the fifth at
     * index 0; only the first TEST_COUNT slots are filled.
     */
    float[] mResultTable0 = new float[TEST_COUNT + 1];
    float[] mResultTable1 = new float[TEST_COUNT + 1];
    float[] mResultTableC = new float[TEST_COUNT + 1];
    /**
     * Pass flags [check][iteration], with check 0 = C, 1 = table 0, 2 = table 1, matching the spec
     * index order.
     */
    boolean[][] mIsResultPassed = new boolean[3][TEST_COUNT];

    EmptyOverlay mEmptyOverlay;

    @Override
    public void onClick(View v) {
        // Any other view id leaves mResult unchanged and does not call unlock().
        switch (v.getId()) {
            case R.id.buttonTableGood:
                mResult = 1;
                unlock();
                break;
            case R.id.buttonTableNotGood:
                mResult = -1;
                unlock();
                break;
        }
    }

    public void setOverlayColor(int color) {
        Log.i(TAG, "setOverlayColor : " + color);

        // Each call replaces the overlay's drawing function; mEmptyOverlay is created inside the
        // runOnUiThread block in initViews, so this needs that block to have run.
        mEmptyOverlay.setDrawingFunction(g -> {

            Paint p = new Paint();
            p.setColor(color);
            Rect rect = new Rect(0, 0, 100, 100);

            g.drawRect(rect, p);

            g.drawColor(color);
        });

    }

    protected void computeResult() {
        // Starts as pass; any failing iteration or a low EV sets -1, and nothing in this method
        // sets it back to 1.
        mResult = 1;

        for (int i = 0; i < TEST_COUNT; i++) {

            // Get C(SD Ratio) result
            mResultTableC[i] = roundedUpFloat(mTestResult[1][i][4] / mTestResult[0][i][4]);

            // Index 4 is read before the sort below, so C compares the same reading position at
            // both apertures; e.g. 40 at index 1 over 100 at index 0 gives 0.4, inside 0.25..0.65,
            // while a zero divisor gives Infinity or NaN, which fails.
            mIsResultPassed[0][i] = !Float.isNaN(mResultTableC[i]) && !Float.isInfinite(mResultTableC[i]) && !(mResultTableC[i] < mSpecMin[0]) && !(mResultTableC[i] > mSpecMax[0]);

            // Get Rising and Falling result
            Arrays.sort(mTestResult[0][i]);
            // After sorting, [0] is the smallest and [8] the largest reading, so each ratio below
            // is min/max; e.g. min 60 and max 100 give 0.6, exactly the lower limit, which passes
            // because the bounds are inclusive.
            Arrays.sort(mTestResult[1][i]);

            mResultTable0[i] = roundedUpFloat(mTestResult[0][i][0] / mTestResult[0][i][8]);
            mIsResultPassed[1][i] = !Float.isNaN(mResultTable0[i]) && !Float.isInfinite(mResultTable0[i]) && !(mResultTable0[i] < mSpecMin[1]) && !(mResultTable0[i] > mSpecMax[1]);

            mResultTable1[i] = roundedUpFloat(mTestResult[1][i][0] / mTestResult[1][i][8]);
            mIsResultPassed[2][i] = !Float.isNaN(mResultTable1[i]) && !Float.isInfinite(mResultTable1[i]) && !(mResultTable1[i] < mSpecMin[2]) && !(mResultTable1[i] > mSpecMax[2]);

            // final result
            if (!(mIsResultPassed[0][i] && mIsResultPassed[1][i] && mIsResultPassed[2][i])) {
                mResult = -1;
            }
        }
        // Bvalue Low fail
        if (Float.compare(mEV, 6) < 0) {
            // Float.compare treats EV 6.0 as passing: a BV of 256 gives 5 + 256/256 = 6.0, while a
            // missing BV leaves mEV at 0 and fails here.
            mResult = -1;
        }

    }

    @Override
    protected int executeImpl() throws InterruptedException {

        // Clearing the key first means a run that returns early from prepareCameraForApertureTest
        // leaves it null instead of an earlier run's string.
        SharedPreferences.Editor editor = mContext.getSharedPreferences("CameraTestPreference", Activity.MODE_PRIVATE).edit();
        editor.putString("aperture", null);
        editor.commit();

        setSpecMaxMin();
        // View creation is posted with runOnUiThread, and the later steps, starting with
        // prepareCameraForApertureTest, call methods on mView.
        initViews(this);

        if (prepareCameraForApertureTest() < 0) {
            return -1;
        }

        // Reports 2 through putResult and sendTestResult before the ten iterations start;
        // putResult is called again below with the final value.
        putResult(2);
        sendTestResult(2);

        for (int i = 0; i < TEST_COUNT; i++) {
            runApertureTest(i);
        }

        // computeResult must precede both save methods: it fills the ratio tables they write and
        // sorts the readings saveResultToFile writes.
        computeResult();
        saveResultToFile();
        saveResultLog();
        Log.d(TAG, "Aperture Test Result log : " + mContext.getSharedPreferences("CameraTestPreference", Activity.MODE_PRIVATE).getString("aperture", null));
        // Maps the internal 1/-1 to the 2/-2 this testlet returns; saveResultLog above still saw
        // 1/-1.
        mResult = (mResult > 0) ? 2 : -2;
        putResult(mResult);
        return mResult;
    }

    protected void initViews(View.OnClickListener listener) {
        runOnUiThread(() -> {
            mView = new ViewAperture(mCamera.getActivity(), mParentViewGroup, listener);
            mTable = new TableViewWidget(mCamera.getActivity(), mParentViewGroup, listener);
            mView.show();
            mView.showPreview();
            mEmptyOverlay = new EmptyOverlay(mCamera.getActivity());
            mParentViewGroup.addView(mEmptyOverlay);
        });
    }

    protected float roundedUpFloat(float findVal) {
        // Locale.US keeps a dot as the decimal mark so parseFloat can read the text back; e.g.
        // 0.61234 becomes 0.612 and 0.6127 becomes 0.613, and NaN or Infinity format as "NaN" or
        // "Infinity" and parse back unchanged, so the range checks still reject them.
        return Float.parseFloat(String.format(Locale.US, "%.3f", findVal));
    }

    protected void runApertureTest(int i) throws InterruptedException {
        int testi = i;
        // Wraps an index past TEST_COUNT into range (e.g. 12 goes to slot 2), while updateView
        // still receives the unwrapped count i + 1.
        if (testi >= TEST_COUNT) {
            testi = testi % TEST_COUNT;
        }
        // Test Luminance - aperture index 0
        mPreviewTestlet.setApertureIndex(0);//run the camera to control aperture value
        mPreviewTestlet.enableForcePass(false);
        mPreviewTestlet.setWaitTime(600);
        // Each capture waits 600 ms; updateView gets count i + 1, never 0, so these previews do
        // not change mEV.
        mPreviewTestlet.execute();

        mCaptureResult = mPreviewTestlet.getCaptureResult();
        updateView(mCaptureResult, i + 1);

        // May run one more preview and replace mCaptureResult if readings are missing; the int
        // readings are stored as floats.
        int[] luminance = readSensorMultiluminances();
        for (int k = 0; k < 9; k++) {
            mTestResult[0][testi][k] = luminance[k];
        }

        // Test Luminance - aperture index 1
        mPreviewTestlet.setApertureIndex(1);//run the camera to control aperture value
        mPreviewTestlet.enableForcePass(false);
        mPreviewTestlet.setWaitTime(600);
        mPreviewTestlet.execute();

        mCaptureResult = mPreviewTestlet.getCaptureResult();
        updateView(mCaptureResult, i + 1);

        luminance = readSensorMultiluminances();
        for (int k = 0; k < 9; k++) {
            mTestResult[1][testi][k] = luminance[k];
        }
    }

    protected void saveResultLog() {
        // Record layout: P or F from the still 1/-1 mResult, a literal 1, exposure time and
        // sensitivity from the last preview, EV rounded to three decimals, then ten table 0
        // ratios, ten table 1 ratios and ten C ratios.
        String log = (mResult > 0 ? "P" : "F") + ",1,"
                + mCaptureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME) + ","
                + mCaptureResult.get(CaptureResult.SENSOR_SENSITIVITY) + ","
                + roundedUpFloat(mEV)
                + "," + mResultTable0[0] + "," + mResultTable0[1] + "," + mResultTable0[2] + "," + mResultTable0[3] + "," + mResultTable0[4]
                + "," + mResultTable0[5] + "," + mResultTable0[6] + "," + mResultTable0[7] + "," + mResultTable0[8] + "," + mResultTable0[9]
                + "," + mResultTable1[0] + "," + mResultTable1[1] + "," + mResultTable1[2] + "," + mResultTable1[3] + "," + mResultTable1[4]
                + "," + mResultTable1[5] + "," + mResultTable1[6] + "," + mResultTable1[7] + "," + mResultTable1[8] + "," + mResultTable1[9]
                + "," + mResultTableC[0] + "," + mResultTableC[1] + "," + mResultTableC[2] + "," + mResultTableC[3] + "," + mResultTableC[4]
                + "," + mResultTableC[5] + "," + mResultTableC[6] + "," + mResultTableC[7] + "," + mResultTableC[8] + "," + mResultTableC[9];
        SharedPreferences.Editor editor = getContext().getSharedPreferences("CameraTestPreference", Activity.MODE_PRIVATE).edit();
        editor.putString("aperture", log);
        editor.commit();
    }

    protected void saveResultToFile() {
        String loggingResultFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + DATA_FILE_PATH;
        File loggingResultFolder = new File(loggingResultFolderPath);
        // If mkdirs fails, opening the writer below throws an IOException, which is only logged.
        if (!loggingResultFolder.exists()) {
            loggingResultFolder.mkdirs();
        }

        int id = 0;
        File file;
        // Probes Aperture001.txt, Aperture002.txt and so on, stopping at the first name that does
        // not exist; %03d only pads, so past 999 the names grow to four digits.
        do {
            file = new File(loggingResultFolderPath + '/' + "Aperture" + String.format(Locale.US, "%03d", ++id) + ".txt");
        } while (file.exists());

        // id still holds the free number found above, so this rebuilds the same path.
        String aperturePath = loggingResultFolderPath + '/' + "Aperture" + String.format(Locale.US, "%03d", id) + ".txt";
        Log.i(TAG, "saveResultToFile() : " + aperturePath);

        FileWriter writer = null;
        try {
            writer = new FileWriter(aperturePath);
            // A and B are exposure time and sensitivity of the last preview; C applies the 5 +
            // BV/256 formula to that preview's brightness value, so it can differ from mEV, which
            // came from the preparation preview, and is written as "null" when absent.
            String log = "A : " + Objects.toString(mCaptureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME)) +
                    ", B : " + Objects.toString(mCaptureResult.get(CaptureResult.SENSOR_SENSITIVITY)) +
                    ", C : " + Objects.toString(mCaptureResult.get(SemCaptureResult.CONTROL_BRIGHTNESS_VALUE) == null ? null : (mCaptureResult.get(SemCaptureResult.CONTROL_BRIGHTNESS_VALUE) / 256.0f) + 5.0f);

            for (int i = 0; i < TEST_COUNT; i++) {
                for (int j = 0; j < 9; j++) {
                    // Keys are C or D, the two-digit iteration number and the rank within the
                    // sorted row, e.g. C013 is the third-smallest aperture index 0 reading of
                    // iteration 1, since computeResult has already sorted the rows.
                    log += ',' + String.format(Locale.US, "C%02d%d : ", i + 1, j + 1) + Objects.toString(mTestResult[0][i][j]);
                }
            }

            for (int i = 0; i < TEST_COUNT; i++) {
                for (int j = 0; j < 9; j++) {
                    // D entries hold the aperture index 1 readings in the same format.
                    log += ',' + String.format(Locale.US, "D%02d%d : ", i + 1, j + 1) + Objects.toString(mTestResult[1][i][j]);
                }
            }

            writer.write(log);
            writer.flush();
        } catch (IOException e) {
            // Write failures are only logged; the method returns normally and the run's result is
            // not changed.
            Log.e(TAG, aperturePath + "IOException");
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.e(TAG, aperturePath + "IOException");
                }
            }
        }
    }

    protected void setSpecMaxMin() {
        mSpecMin = new float[]{0.250f, 0.600f, 0.600f}; // Spec Min ( C limit, Rising Min Spec. Falling Min Spec. )
        mSpecMax = new float[]{0.650f, 1.000f, 1.000f}; // Spec Max ( C limit, Rising Max Spec. Falling Max Spec. )
    }

    protected void setTableApertureFinalResult(int[] colors) {
        // Any red entry among C, table 0 and table 1 gives FAIL; it expects the colors array
        // already filled by setTableApertureResultAndData.
        if (colors[0] == Color.RED || colors[1] == Color.RED || colors[2] == Color.RED) {
            mTable.addFinalResult("FAIL", Color.RED, 4);
        } else {
            mTable.addFinalResult("PASS", Color.BLUE, 4);
        }
    }

    /**
     * colors and labelFinalResultNames are caller-owned three-entry arrays in C, table 0, table 1
     * order; a failing iteration sets its entry to red and "Fail" and nothing resets it, so one
     * failure marks the whole column, while entries that never fail keep the caller's initial
     * values.
     */
    protected void setTableApertureResultAndData(int[] colors, String[] labelFinalResultNames) {
        // Showing Result Table
        String indexLabel, aperture0DataRise, aperture0DataFall, aperture0DataC;

        for (int i = 0; i < TEST_COUNT; i++) {
            // labelresult string to bool array
            int[] labelTempColors = {Color.BLUE, Color.BLUE, Color.BLUE}; // C, Rising, Falling.
            if (!mIsResultPassed[0][i]) {
                colors[0] = Color.RED;
                labelTempColors[0] = Color.RED;
                labelFinalResultNames[0] = "Fail";
            }

            if (!mIsResultPassed[1][i]) {
                colors[1] = Color.RED;
                labelTempColors[1] = Color.RED;
                labelFinalResultNames[1] = "Fail";
            }

            if (!mIsResultPassed[2][i]) {
                colors[2] = Color.RED;
                labelTempColors[2] = Color.RED;
                labelFinalResultNames[2] = "Fail";
            }

            indexLabel = "" + i;
            aperture0DataRise = "" + mResultTable0[i];
            aperture0DataFall = "" + mResultTable1[i];
            aperture0DataC = "" + mResultTableC[i];

            // Columns are table 0, table 1, then C, so color indexes 1, 2, 0 are passed to match.
            mTable.addApertureDataRow(indexLabel, aperture0DataRise, labelTempColors[1],
                    aperture0DataFall, labelTempColors[2], aperture0DataC, labelTempColors[0]);
        }

        // The Spec and Result rows use the same table 0, table 1, C column order.
        mTable.addApertureResultRow("Spec", mSpecMin[1] + "~" + mSpecMax[1], mSpecMin[2] + "~" + mSpecMax[2], mSpecMin[0] + "~" + mSpecMax[0]);
        mTable.addApertureDataRow("Result", labelFinalResultNames[1], colors[1], labelFinalResultNames[2], colors[2], labelFinalResultNames[0], colors[0]);

        mView.hidePreview();
        mView.hide();
    }

    protected void updateView(CaptureResult result, int count) {
        mView.setCurrentCount(count);

        // BV is read only on the count 0 call from prepareCameraForApertureTest; for every later
        // count this log line is printed even when a BV is present.
        if (result.get(SemCaptureResult.CONTROL_BRIGHTNESS_VALUE) == null || count != 0) {
            Log.i(TAG, "can't get BV " + result.get(SemCaptureResult.CONTROL_BRIGHTNESS_VALUE));
        } else {
            // E.g. a BV of -256 gives EV 5 + (-1) = 4.0, which computeResult treats as failing.
            mEV = 5.0f + ((float) result.get(SemCaptureResult.CONTROL_BRIGHTNESS_VALUE) / 256);
            mView.setEv(mEV);
        }

        mView.setShutterTime(result.get(CaptureResult.SENSOR_EXPOSURE_TIME));
        float fValue = result.get(CaptureResult.LENS_APERTURE);
        mView.setFnum(fValue);
        mView.setIso(result.get(CaptureResult.SENSOR_SENSITIVITY));
        // The setters above run on the calling thread; only the redraw is posted to the UI thread.
        runOnUiThread(() -> mView.update());
    }

    int prepareCameraForApertureTest() throws InterruptedException {
        // Only the preview result below can make this method return -1.
        mOpenTestlet.setCameraId("0");
        mOpenTestlet.execute();

        mCreateSessionTestlet.setMode(1);
        mCreateSessionTestlet.execute();

        mPreviewTestlet.setWaitTime(2000);
        // This first preview waits 2000 ms; its result supplies the exposure values fixed below.
        if (mPreviewTestlet.execute() == -1){ //run the preview to make sure all parameters are valid
            return -1;
        }
        mPreviewTestlet.setWaitTime(0);

        mCaptureResult = mPreviewTestlet.getCaptureResult();
        mView.setMaxCount(TEST_COUNT);
        // Count 0 is the only call that sets mEV from the brightness value.
        updateView(mCaptureResult, 0); //update the prview parameter into the text view
        mPreviewTestlet.setAe(0);//AE 0
        mPreviewTestlet.setFocus(0);//AF 0
        // Exposure time and sensitivity from this preview's result are copied into the preview
        // testlet along with AE and focus set to 0, so every preview in runApertureTest uses the
        // same values, changing only aperture index and wait time.
        mPreviewTestlet.setShutterSpeed(mPreviewTestlet.mCaptureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME)); //set shutter time
        mPreviewTestlet.setIso(mPreviewTestlet.mCaptureResult.get(CaptureResult.SENSOR_SENSITIVITY));
        return 1;

    }

    /**
     * If the result lacks nine values, retries once with a 200 ms preview and replaces
     * mCaptureResult. A second failure is logged, and nine zero readings are returned.
     */
    private int[] readSensorMultiluminances() throws InterruptedException {
        int[] luminance = mCaptureResult.get(SemCaptureResult.SENSOR_MULTILUMINANCES);
        if (luminance == null || luminance.length < 9) {
            mPreviewTestlet.setWaitTime(200);
            mPreviewTestlet.execute();
            mCaptureResult = mPreviewTestlet.getCaptureResult();
            luminance = mCaptureResult.get(SemCaptureResult.SENSOR_MULTILUMINANCES);

            if (luminance == null || luminance.length < 9) {
                Log.e(TAG, "it can't get SENSOR_MULTILUMINANCES. camera HAL may not return correct values.");
                // Nine zero readings make that aperture's min/max ratio 0/0, which is NaN, so
                // computeResult fails that iteration.
                luminance = new int[9];
            }
        }

        return luminance;
    }
}
