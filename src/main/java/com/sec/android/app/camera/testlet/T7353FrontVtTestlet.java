/*
 * Opens the front camera "FW1" in session mode 4 with the VT-mode parameter on and a fixed 7 fps
 * preview, then captures photos on demand. After the preview starts it reports success once and
 * loops without end. Each loop waits for lock() to be released, focuses, captures, and saves the
 * popped image under a timestamped name. executeImpl returns only on the early failures; otherwise
 * it leaves only by an exception thrown out of the loop.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.media.Image;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Range;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.camera.core2.local.parameter.SemCameraParameter;

public class T7353FrontVtTestlet extends  SecretMenuSubTestlet implements View.OnClickListener {

    protected int mResult;

    public T7353FrontVtTestlet (Camera camera, ViewGroup parentViewGroup, TestletListener testletListener, Intent inputIntent) {
        super(camera, parentViewGroup, testletListener, inputIntent);
        TAG = "FACAM/T7353FrontVtTestlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        Log.d(TAG, "executeImpl");

//###############start to preview
        initViews(this);
        setTitle("SUB AP");
        mCreateSessionTl.setMode(4);
        mOpenTl.setCameraId("FW1");
        if(mOpenTl.execute() == -1) {
            putResult(-1);
            return -1;
        }
        SemCameraParameter.Builder builder = mOpenTl.getSemCameraParameterBuilder();
        builder.setParameter(SemCameraParameter.CONTROL_VT_MODE, 1);
        try {
            // If applying the VT parameter fails, the exception is only printed and session
            // creation goes ahead without it.
            SemCameraParameter.applyToCameraDevice(mCamera.getDevice(), builder.build());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        mCreateSessionTl.execute();

        mPreviewTl.setFocus(4);
        // Setting the range's lower and upper bounds equal pins the preview at exactly 7 fps.
        mPreviewTl.setFpsRanges(new Range<>(7,7));
        
        if (mPreviewTl.execute() < 0) {
            putResult(-1);
            return -1;
        }
        showPreview();
        // Success is reported before any capture, so later capture problems do not change the
        // reported result.
        putResult(1);

// # start to capture
        while (true) {
            Log.d(TAG, "wait for capture");
            lock();
            focus();
            mCaptureTl.execute();
            // The name has one-second resolution with hour format kk (1-24), so two captures in
            // the same second get the same file name.
            mFilename = DateFormat.format("yyyy-MM-dd_kk_mm_ss", System.currentTimeMillis()).toString() + ".jpg";
            mFilepath = DIRECTORY_CAMERA_SDCARD;
            Image image = mCamera.popImage().image;
            saveAndCloseImageAsFile(image, DIRECTORY_CAMERA_SDCARD, mFilename);
            mFocus.drawNone();
        }
    }


}
