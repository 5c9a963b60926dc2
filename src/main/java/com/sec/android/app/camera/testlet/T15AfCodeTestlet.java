/*
 * Measures the auto-focus lens position on camera "0" and checks it against a firmware calibration
 * value. executeImpl opens the camera, starts preview and runs AUTO focus up to three times. It
 * then derives an AF code from the lens info in the capture result and compares that code with the
 * firmware's af_d50 value. The verdict is saved to shared preferences, shown in a table widget and
 * returned, and onClick lets the table's Good/Not Good buttons overwrite mResult while the testlet
 * waits.
 */
package com.sec.android.app.camera.testlet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.camera2.CaptureResult;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.sec.android.app.camera.firmware.DeviceInfo;
import com.sec.android.app.camera.testlet.widget.TableViewWidget;
import com.sec.factory.camera.R;

public class T15AfCodeTestlet extends Testlet implements View.OnClickListener {
    TableViewWidget mTable;
    String mCameraId = "0";

    private static final int TEST_COUNT = 10;
    private static final int CAPTURE_RESULT_ADJUST_FOR_9_BIT = 512;
    private static final int CAPTURE_RESULT_RESOLUTION_CHECK_12_BIT = 4;
    private static final int CAPTURE_RESULT_RESOLUTION_PADDING_BIT = 1;
    private static final int CAPTURE_RESULT_RESOLUTION_BASE_10_BIT = 1024;

    private int mResult;
    private boolean mNeedLock = false;

    public T15AfCodeTestlet(Camera camera, ViewGroup vg, TestletListener l, Intent incommingIntent) {
        super(camera, vg, l, incommingIntent);
        TAG = "FACAM/T15AfCodeTestlet";
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {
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

    public void setNeedlock(boolean n) {
        mNeedLock = n;
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        initViews(this);

        OpenTestlet openTestlet = new OpenTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        openTestlet.setCameraId("0");

        CreateSessionTestlet createSessionTestlet =
            new CreateSessionTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        createSessionTestlet.setMode(1);

        PreviewTestlet previewTestlet = new PreviewTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);

        openTestlet.execute();
        createSessionTestlet.execute();

        if (previewTestlet.execute() < 0) {
            mCamera.close();
            putResult(-1);
            return -1;
        }

        lock(500);

        AeAfTestlet mAeaf = new AeAfTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);

        // Stops at the first non-negative result. A result of 0 ends the loop but later counts as
        // AF FAIL, since every verdict requires mResult above 0.
        for(int i = 0; i < 3; i++) {
            mAeaf.setFocus(AeAfTestlet.AUTO);
            mResult = mAeaf.execute();
            if (mResult >= 0)
                break;
        }

        CaptureResult captureResult = mAeaf.getCaptureResult();

        if (mResult < 0 || captureResult == null) {
            Log.i(TAG, "CaptureResult is null");
            mCamera.close();
            putResult(-1);
            return -1;
        }

        // DOF 50cm Current Info Check
        int[] afCalDataResult = captureResult.get(SemCaptureResult.LENS_INFO_CURRENT_INFO);
        // 1 is added to element 0 before it is used as the divisor, and element 3 is the
        // calibration reading; the array needs at least four entries.
        int afDacValue = afCalDataResult[0] + CAPTURE_RESULT_RESOLUTION_PADDING_BIT;
        int afCalData = afCalDataResult[3];
        int mAF_Code;

        // When the padded value is below 4096 (4 x 1024), the reading is scaled by 512 /
        // afDacValue with integer division; otherwise it is used as is. Example: element 0 = 1023
        // and element 3 = 300 give 300 * 512 / 1024 = 150, while element 0 = 4095 gives 4096, so
        // 300 stays 300.
        if (afDacValue / CAPTURE_RESULT_RESOLUTION_BASE_10_BIT < CAPTURE_RESULT_RESOLUTION_CHECK_12_BIT) {
            mAF_Code = afCalData * CAPTURE_RESULT_ADJUST_FOR_9_BIT / afDacValue;
        } else {
            mAF_Code = afCalData;
        }

        // The threshold comes from the firmware reader's af_d50 entry; Integer.parseInt throws
        // NumberFormatException if that entry is missing or not numeric.
        int tmpCode = Integer.parseInt(DeviceInfo.getInstance("0").getFirmwareReader(4).get("af_d50"));
        // The code passes only when it is strictly below the threshold, and the overall result
        // also needs an AF result above 0.
        String afCalStatus = (mAF_Code < tmpCode) ? "PASS" : "FAIL";

        String resultMsg = (mResult > 0) ? "PASS" : "FAIL";
        String title = (mAF_Code < tmpCode && mResult > 0) ? "\nPASS\n" : "\nFAIL\n";
        int titleColor = (mAF_Code < tmpCode && mResult > 0) ? Color.BLUE : Color.RED;
        String onResult = (mAF_Code < tmpCode && mResult > 0) ? "P" : "F";
        // Stored as verdict,threshold,code,difference; for example, threshold 200 and code 150
        // give "P,200,150,50".
        String afCodeResult = onResult + "," + tmpCode + "," + mAF_Code + "," + (tmpCode - mAF_Code);

        Context context = getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("CameraTestPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("afcode", afCodeResult);
        // commit writes synchronously, so the entry is stored before the result table is shown.
        editor.commit();

        Log.d(TAG, "AF Code Test Result : " + afCodeResult);

        // Setting Display
        hidePreview();

        // Effectively final copies let the UI-thread lambda read the values computed here.
        String finalResultMsg = resultMsg;
        String finalAfCalStatus = afCalStatus;
        int finalMAF_Code = mAF_Code;
        int finalTmpCode = tmpCode;
        String finalTitle = title;
        int finalTitleColor = titleColor;
        runOnUiThread(()->{
            mTable.setTitle("Camera AF Code Test");
            mTable.addAfCodeRow("AF",finalResultMsg);
            mTable.addAfCodeRow("Code Check", finalAfCalStatus);
            mTable.addAfCodeRow("AF Code", finalMAF_Code + "");
            mTable.addAfCodeRow("50cm Cal Data", finalTmpCode + "");
            mTable.addFinalResult(finalTitle,finalTitleColor, 2);
            mTable.show();
        });

        mCamera.close();

        // A pass waits through lock(1000). A failure forces mResult to -1 and waits only when
        // setNeedlock(true) was called. A table button click during either wait runs onClick,
        // which can change mResult before it is reported.
        if (mResult > 0 && mAF_Code < tmpCode) {
            lock(1000);
        } else {
            mResult = -1;
            if (mNeedLock)
                lock();
        }

        putResult(mResult);
        return mResult;
    }

    private void initViews(View.OnClickListener l) {
        runOnUiThread(()->{
            mTable = new TableViewWidget(mCamera.getActivity(), mParentViewGroup, l);
            showPreview();
        });
    }
}
