/*
 * Opens the default rear camera in session mode 1 and turns on HDR auto and flash when R1 supports
 * them. The title lists what was enabled. After the preview starts it reports success once, then
 * loops forever, capturing and saving a timestamped JPEG each time lock() is released.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.media.Image;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class T7353RearTestlet extends SecretMenuSubTestlet implements View.OnClickListener {

    protected int mResult;

    public T7353RearTestlet(Camera camera, ViewGroup parentViewGroup, TestletListener testletListener, Intent inputIntent) {
        super(camera, parentViewGroup, testletListener, inputIntent);
        TAG = "FACAM/T7353RearTestlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        Log.d(TAG, "executeImpl");

        initViews(this);
        mCreateSessionTl.setMode(1);
        if (mOpenTl.execute() == -1) {
            putResult(-1);
            return -1;
        }
        mCreateSessionTl.execute();

        mPreviewTl.setFocus(4);
        // The title grows with each enabled feature: with both supported it reads "MAIN HDR AUTO
        // FLASH ON", and with neither it stays "MAIN ".
        String ch = "MAIN ";
        if (mDeviceTotalInfo.hasHdr(mCameraIdInfo.getId("R1"))) {
            mPreviewTl.setHdr(2);
            ch += "HDR AUTO ";
        }
        if (mDeviceTotalInfo.hasFlash(mCameraIdInfo.getId("R1"))) {
            mPreviewTl.setAe(3);
            ch += "FLASH ON";
        }
        setTitle(ch);

        if (mPreviewTl.execute() < 0) {
            putResult(-1);
            return -1;
        }
        showPreview();
        // Reported once before the capture loop; captures never change the result.
        putResult(1);

// # start to capture
        while (true) {
            Log.d(TAG, "wait for capture");
            lock();
            focus();
            mCaptureTl.execute();
            mFilename = DateFormat.format("yyyy-MM-dd_kk_mm_ss", System.currentTimeMillis()).toString() + ".jpg";
            mFilepath = DIRECTORY_CAMERA_SDCARD;
            Image image = mCamera.popImage().image;
            saveAndCloseImageAsFile(image, DIRECTORY_CAMERA_SDCARD, mFilename);
            mFocus.drawNone();
        }
    }
}
