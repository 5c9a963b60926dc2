/*
 * Takes one shot that yields a JPEG image and a RAW image, and saves both. It optionally
 * autofocuses, runs CaptureTestlet, then pops two images from the camera and tells them apart by
 * format. The RAW image is written as .dng when the session mode is MODE_DNG and the camera
 * supports DNG, and as .raw otherwise. mResultDetail marks the failing stage: "1" for focus and
 * "2" for capture.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.graphics.ImageFormat;
import android.media.Image;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;

public class DngCaptureBaseAtcmdTestlet extends JpegCaptureBaseAtcmdTestlet implements View.OnClickListener {

    DngCaptureBaseAtcmdTestlet(Camera camera
            , ViewGroup parentViewGroup
            , TestletListener testletListener
            , Intent incommingIntent) {
        super(camera, parentViewGroup, testletListener, incommingIntent);

        TAG = "GARLEVEL/DngAtcmdTestlet";

        // Helper testlets share this camera; all but the open testlet get a null listener.
        mOpenTl = new OpenTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        mCreateSessionTl = new CreateSessionTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        mCaptureTl = new CaptureTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        mPreviewTl = new PreviewTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        mAeaf = new AeAfTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        initViews(this);

        mResultDetail = "0";
        lock(100);

        if (mFocusMode == AeAfTestlet.AUTO) {
            int result = focus();
            if (result == -1 && !mIsIgnoreAfResult) {
                mResultDetail = "1";
                return -1;
            }
        }

        mResult = mCaptureTl.execute();
        if (mResult < 0) {
            mResultDetail = "2";
            putResult(-1);
            return -1;
        }

        if (mCamera.getFilenameToSaveAsJpeg() != null) {
            setFilename();
        }

        // Two images are expected because the DNG and RAW session setup installs a JPEG reader and
        // a RAW reader.
        Camera.CapturedImage first = mCamera.popImage();
        Camera.CapturedImage second = mCamera.popImage();

        if (mFilepath == null) {
            mFilepath = DIRECTORY_CAMERA_SDCARD_ATCMD;
        }

        if (mFilename == null) {
            // The default name is the camera type code, "_IMAGE_" and a kk-hour timestamp.
            mFilename = mCameraIdInfo.getTypeCode(mCamera.getDevice().getId())
                    + "_IMAGE_"
                    + DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis());
        }

        // If neither image has the tested format, the second image is used.
        Image jpeg = first.image.getFormat() == ImageFormat.JPEG ? first.image : second.image;
        Image raw = first.image.getFormat() == ImageFormat.RAW_SENSOR ? first.image : second.image;

        if (mCamera.getSessionMode() == CreateSessionTestlet.MODE_DNG
                && mCamera.isDngSupported()) {
            saveAsDng(raw, mCaptureTl.getCaptureResult(), mFilepath, mFilename + ".dng");
        } else {
            saveAndCloseImageAsFile(raw, mFilepath, mFilename + ".raw");
        }
        saveAndCloseImageAsFile(jpeg, mFilepath, mFilename + ".jpg");

        if (first.image != null) {
            first.image.close();
        }
        if (second.image != null) {
            second.image.close();
        }

        // Clears the requested filename so the next capture does not reuse it.
        mCamera.setFilenameToSaveAsJpeg(null);

        deinitViews();
        putResult(1);
        return 1;
    }
}
