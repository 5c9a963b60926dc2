/*
 * Runs a capture loop. It opens the camera, creates a session in mode 1 and starts the preview
 * with setFocus(4). Each pass then calls lock(), and a click on the capture button calls unlock().
 * The pass focuses and captures, saves the popped image as a timestamped JPEG, and restarts the
 * preview. The loop ends only when a preview run fails, which returns -1. Before that, a
 * successful first preview has already reported 1.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.sec.android.app.camera.testlet.widget.FocusIndicator;
import com.sec.android.app.camera.testlet.widget.ImageViewer;
import com.sec.factory.camera.R;

public class SecretMenuSubTestlet extends Testlet implements View.OnClickListener {
    String mCameraId = "0";
    boolean mReadToCapture = false;
    ImageViewer mImageViewer;
    String mFilename = null;
    String mFilepath = null;
    protected int mResult;
    /**
     * Only mOpenTl gets the listener; the other sub-testlets share mCamera but report to no one.
     */
    OpenTestlet mOpenTl;
    CreateSessionTestlet mCreateSessionTl;
    CaptureTestlet mCaptureTl;
    PreviewTestlet mPreviewTl;
    /**
     * Runs the autofocus pass for focus() before each capture.
     */
    AeAfTestlet mAeaf;
    /**
     * Created on the UI thread in initViews, and later drawn to from focus() and the capture loop.
     */
    FocusIndicator mFocus;

    SecretMenuSubTestlet(Camera camera, ViewGroup parent, TestletListener listener, Intent intent) {
        super(camera, parent, listener, intent);
        TAG = "GARLEVEL/SecretMenuSubTestlet";

        mOpenTl = new OpenTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        mCreateSessionTl = new CreateSessionTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        mCaptureTl = new CaptureTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        mPreviewTl = new PreviewTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        mAeaf = new AeAfTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
    }

    /**
     * Returns 1 at once when the camera has no AF. Otherwise it returns the AeAf result, and only
     * a result of 1 draws success on the indicator.
     */
    public int focus() throws InterruptedException {
        int ret = 1;
        /* check availability */
        if (mCamera.hasAf()) {
            runOnUiThread(() -> mFocus.drawFocusing());

            mAeaf.setFocus(AeAfTestlet.AUTO);
            ret = mAeaf.execute();

            if (ret == 1)
                runOnUiThread(() -> mFocus.drawSuccessed());
            else
                runOnUiThread(() -> mFocus.drawFailed());
        }

        return ret;
    }

    /**
     * Unlike hidePreview, this also clears the focus indicator.
     */
    public void hide() {
        runOnUiThread(() -> {
            mCaptureButton.hide();
            mPreviewView.setVisibility(View.INVISIBLE);
            mFocus.drawNone();
        });
    }

    @Override
    public void hidePreview() {
        runOnUiThread(() -> {
            mCaptureButton.hide();
            mPreviewView.setVisibility(View.INVISIBLE);
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.captureButton) {
            unlock();
        }
    }

    /**
     * Applies the AE setting to both preview and capture, so the two use the same mode.
     */
    public void setAe(int ae) {
        mPreviewTl.setAe(ae);
        mCaptureTl.setAe(ae);
    }

    public void setCameraId(String id) {
        mOpenTl.setCameraId(id);
    }

    @Override
    public void showPreview() {
        runOnUiThread(() -> {
            mCaptureButton.show();
            mPreviewView.show();
        });
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        Log.d(TAG, "executeImpl");

        initViews(this);

        mCreateSessionTl.setMode(1);
        mOpenTl.execute();
        mCreateSessionTl.execute();

        // The focus setting is applied again before each preview run.
        mPreviewTl.setFocus(4);
        if (mPreviewTl.execute() < 0) {
            putResult(-1);
            return -1;
        } else {
            showPreview();
            putResult(1);
        }

        while (true) {
            Log.d(TAG, "wait for capture");
            lock();
            // focus() returns its result, but the capture runs whatever that result is.
            focus();

            /* capture */
            mCaptureTl.execute();

            // The name has seconds precision, so two captures within the same second get the same
            // file name.
            String filename_date = "";
            filename_date = DateFormat.format("yyyy-MM-dd_kk_mm_ss",
            System.currentTimeMillis()).toString();
            mFilename = filename_date + ".jpg";
            mFilepath = DIRECTORY_CAMERA_SDCARD;

            // Takes the captured image from the camera's queue; saveAndCloseImageAsFile also
            // closes it after writing.
            saveAndCloseImageAsFile(mCamera.popImage().image, DIRECTORY_CAMERA_SDCARD, mFilename);
            // Called outside runOnUiThread, unlike the other indicator draws.
            mFocus.drawNone();
            mPreviewTl.setFocus(4);
            // Restarting the preview readies the next pass; its failure is the loop's only return.
            if (mPreviewTl.execute() < 0) {
                putResult(-1);
                return -1;
            }
        }
    }

    protected void initViews(View.OnClickListener l) {
        runOnUiThread(() -> {
            mCaptureButton.setOnClickListener(l);
            // Each call builds a new FocusIndicator on mParentViewGroup.
            mFocus = new FocusIndicator(getContext(), mParentViewGroup);
            mFocus.drawNone();
            mCaptureButton.show();
            showPreview();
        });
    }
}
