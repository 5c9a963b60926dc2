/*
 * Provides the base flow for capturing a still image and having the operator judge it. executeImpl
 * builds the views, then prepareToCapture opens the camera, creates a mode-1 session and starts
 * the preview. It then blocks on lock() until the capture button releases it. capture() focuses,
 * captures and, if enabled, saves the JPEG; showCapturedImage shows the result and blocks again
 * until Good, Not Good or an image tap sets mResult. onClick is the single listener for all these
 * widgets, and each press advances whichever wait is pending through unlock().
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.sec.android.app.camera.CameraId;
import com.sec.android.app.camera.testlet.widget.FocusIndicator;
import com.sec.android.app.camera.testlet.widget.ImageViewer;
import com.sec.factory.camera.R;

public class JpegCaptureBaseTestlet extends Testlet implements View.OnClickListener {
    /**
     * Default save directory, used when setFilename has not set a path.
     */
    protected static final String DIRECTORY_CAMERA_SDCARD = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";
    FocusIndicator mFocus;
    ImageViewer mImageViewer;
    OpenTestlet mOpenTl;
    CreateSessionTestlet mCreateSessionTl;
    CaptureTestlet mCaptureTl;
    PreviewTestlet mPreviewTl;
    AeAfTestlet mAeaf;

    protected int mResult;

    String mCameraId = "0";
    /**
     * Set once the preview is up. A capture press releases the wait only while this is true and
     * clears it, so a repeated press cannot release a later wait.
     */
    boolean mReadToCapture = false;
    String mFilename = null;
    String mFilepath = null;
    /**
     * Read by initViews, so it must be set before initialIze to take effect; Hide also lets an
     * image tap count as a pass.
     */
    ImageViewer.ImageViewerLayout mImageViewerType = ImageViewer.ImageViewerLayout.Bottom12;
    /**
     * When false, capture() leaves the image queued for showCapturedImage to pop and display
     * directly. Either way, each capture pops exactly one image.
     */
    boolean mIsSaveCapturedImage = true;

    JpegCaptureBaseTestlet(Camera camera, ViewGroup parentViewGroup, TestletListener listener, Intent incommingIntent) {
        super(camera, parentViewGroup, listener, incommingIntent);
        TAG = "GARLEVEL/JpegCaptureBaseTestlet";
        mOpenTl = new OpenTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        mCreateSessionTl = new CreateSessionTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        mCaptureTl = new CaptureTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        mPreviewTl = new PreviewTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        mAeaf = new AeAfTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
    }

    /**
     * Returns 1 unless AF fails. With AF it makes up to three tries 1 s apart and returns the last
     * result; without AF it runs AeAf once as an out-of-focus check, only when the preview AE mode
     * is 3, and ignores that result.
     */
    public int focus() throws InterruptedException {
        int result = 1;

        if (mCamera.hasAf()) {
            for (int i = 0; i < 3; i++) {
                runOnUiThread(() -> mFocus.drawFocusing());
                mAeaf.setFocus(AeAfTestlet.AUTO);
                result = mAeaf.execute();
                if (result == 1) {
                    runOnUiThread(() -> mFocus.drawSuccessed());
                    break;
                } else {
                    runOnUiThread(() -> mFocus.drawFailed());
                    sleep(1000);
                }
            }
        } else {
            // Focus fixed. Do execAF to check is it out-of-focus
            if (mPreviewTl.getAeMode() == 3) {
                mAeaf.execute();
            }
        }
        return result;
    }

    @Override
    public void hidePreview() {
        runOnUiThread(() -> {
            if (mCaptureButton != null) {
                mCaptureButton.hide();
            }
            mPreviewView.setVisibility(View.INVISIBLE);
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonImageGood:
                mResult = 1;
                unlock();
                break;
            case R.id.buttonImageNotGood:
                mResult = -1;
                unlock();
                break;
            // Ignored unless a capture wait is pending.
            case R.id.captureButton:
                if (mReadToCapture) {
                    mReadToCapture = false;
                    unlock();
                }
                break;
            // A tap on the image counts as a pass only in the Hide layout, where no verdict
            // buttons are used.
            case R.id.imageView:
                if (mImageViewerType == ImageViewer.ImageViewerLayout.Hide) {
                    mResult = 1;
                    unlock();
                }
                break;
            default:
                break;
        }
    }

    /**
     * AE is applied to both preview and capture, so the preview already runs with the capture's
     * AE.
     */
    public void setAe(int ae) {
        mPreviewTl.setAe(ae);
        mCaptureTl.setAe(ae);
    }

    public void setCameraId(String cameraId) {
        mOpenTl.setCameraId(cameraId);
    }

    public void setEnabledSaveImage(boolean enable) {
        mIsSaveCapturedImage = enable;
    }

    public void setFilename(String filepath, String filename) {
        mFilepath = filepath;
        mFilename = filename;
    }

    public void setHdr(int hdr) {
        mPreviewTl.setHdr(hdr);
        mCaptureTl.setHdr(hdr);
    }

    public void setImageViewLayoutType(ImageViewer.ImageViewerLayout type) {
        mImageViewerType = type;
    }

    @Override
    public void showPreview() {
        runOnUiThread(() -> {
            if (mCaptureButton != null) {
                mCaptureButton.show();
            }
            mPreviewView.setVisibility(View.VISIBLE);
        });
    }

    /**
     * The capture result is not checked. A name and path, once set, are kept for later calls; the
     * default name has the form yyyy-MM-dd_kk_mm_ss.jpg under DCIM/Camera.
     */
    protected int capture() throws InterruptedException {
        int result = focus();
        if (result == -1) {
            return -1;
        }

        mCaptureTl.execute();

        if (mFilename == null) {
            mFilename = DateFormat.format("yyyy-MM-dd_kk_mm_ss", System.currentTimeMillis()).toString() + ".jpg";
        }
        if (mFilepath == null) {
            mFilepath = DIRECTORY_CAMERA_SDCARD;
        }
        if (mIsSaveCapturedImage) {
            saveAndCloseImageAsFile(mCamera.popImage().image, mFilepath, mFilename);
        }
        return 1;
    }

    protected void deinitialize() {

    }

    protected void deinitViews() {
        runOnUiThread(() -> {
            mFocus.drawNone();
        });
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        // Views come first so the capture button listener, focus indicator and image viewer exist
        // before preview and focus use them.
        initialIze();
        if (prepareToCapture() < 0) {
            putResult(-1);
            return -1;
        }
        // Waits for the capture press, which onClick accepts only while mReadToCapture is true.
        lock();

        if (capture() == -1) {
            putResult(-1);
            return -1;
        }

        showCapturedImage();

        putResult(mResult);
        return mResult;
    }

    protected void initViews(View.OnClickListener listener) {
        runOnUiThread(() -> {
            if (mCaptureButton != null) {
                mCaptureButton.setOnClickListener(listener);
            }
            mFocus = new FocusIndicator(getContext(), mParentViewGroup);
            mImageViewer = new ImageViewer(getContext(), mParentViewGroup, listener);
            mImageViewer.initialize(mImageViewerType);
            mFocus.drawNone();
        });
    }

    protected void initialIze() {
        initViews(this);
    }

    /**
     * Only the preview result decides failure here; the open and session results are not checked.
     */
    protected int prepareToCapture() throws InterruptedException {
        mCreateSessionTl.setMode(1);
        mOpenTl.execute();
        mCreateSessionTl.execute();

        mPreviewTl.setFocus(4);
        if (mPreviewTl.execute() < 0) {
            putResult(-1);
            return -1;
        }
        showPreview();

        mReadToCapture = true;

        return 1;
    }

    /**
     * Type codes starting with "F" or "U" use showFront, and all others use show. lock() then
     * blocks until a verdict or an image tap, after which the viewer and preview are hidden.
     */
    protected void showCapturedImage() throws InterruptedException {
        hidePreview();
        runOnUiThread(() -> {
            mFocus.drawNone();
            CameraId.getInstance().getTypeCode(mCamera.getDevice().getId());
            if (mIsSaveCapturedImage) {
                if (CameraId.getInstance().getTypeCode(mCamera.getDevice().getId()).startsWith("F")
                        || CameraId.getInstance().getTypeCode(mCamera.getDevice().getId()).startsWith("U")) {
                                                                                    mImageViewer.showFront(mFilepath + "/" + mFilename);
                } else {
                                                                    mImageViewer.show(mFilepath + "/" + mFilename);
                }
            } else {
                // The image is popped here only when it was not saved, because capture() already
                // popped a saved image.
                Camera.CapturedImage capturedImage = mCamera.popImage();
                if (CameraId.getInstance().getTypeCode(mCamera.getDevice().getId()).startsWith("F")
						|| CameraId.getInstance().getTypeCode(mCamera.getDevice().getId()).startsWith("U")) {
                    Log.d(TAG, "showCapturedImage: " + capturedImage.image.getFormat());
                    Log.d(TAG, "showCapturedImage: " + capturedImage.image.getHeight());
                    Log.d(TAG, "showCapturedImage: " + capturedImage.image.getWidth());
                    Log.d(TAG, "showCapturedImage: " + capturedImage.image.getTimestamp());
                                                                    mImageViewer.showFront(capturedImage.image);
            	} else {
					Log.d(TAG, "showCapturedImage: " + capturedImage.image.getFormat());
                    Log.d(TAG, "showCapturedImage: " + capturedImage.image.getHeight());
                    Log.d(TAG, "showCapturedImage: " + capturedImage.image.getWidth());
                    Log.d(TAG, "showCapturedImage: " + capturedImage.image.getTimestamp());
                                                                    mImageViewer.show(capturedImage.image);
                }
            }
        });

        // Waits for onClick to record a verdict in mResult and unlock.
        lock();

        runOnUiThread(() -> {
            mImageViewer.hide();
            mPreviewView.setVisibility(View.INVISIBLE);
        });
    }
}
