/*
 * Runs an interactive capture check: it opens the camera with continuous-picture autofocus, starts
 * a preview, waits for the operator, focuses, takes one JPEG, saves it and shows it in an image
 * viewer. executeImpl loops on misRetest, which onClick sets from the retest button just before it
 * releases the blocked lock(), so each retest reopens the camera and captures again. UI changes
 * are posted with runOnUiThread while executeImpl blocks on its own thread. initViews runs first
 * because the later steps use the FocusIndicator and ImageViewer it creates.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.hardware.camera2.CaptureRequest;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.sec.android.app.camera.CameraId;
import com.sec.android.app.camera.testlet.widget.FocusIndicator;
import com.sec.android.app.camera.testlet.widget.ImageViewer;
import com.sec.factory.camera.R;

public class PreTestlet extends JpegCaptureBaseTestlet {
    /**
     * Set by the retest button and read by the executeImpl loop; true means run another open,
     * preview and capture pass.
     */
    boolean misRetest = false;
    /**
     * Title text built up during one pass and handed to setTitle; cleared at the start of each
     * pass.
     */
    String mTitle = "";

    public PreTestlet(Camera camera, ViewGroup parent, TestletListener listener,
            Intent intent) {
        super(camera, parent, listener, intent);
        TAG = "GARLEVEL/PreTestlet";
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick " + v.getId());
        switch (v.getId()) {
            // Retest flags another pass and then releases the lock() that holds executeImpl while
            // the image is shown.
            case R.id.buttonImageRetest:
                misRetest = true;
                unlock();
                break;
            // Tapping the shown image brings up the viewer's buttons, including the retest button.
            case R.id.imageView:
                Log.d(TAG, "onClick imageView " + v.getId());
                mImageViewer.showButtons();
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * Builds a label from the first two characters of the type code: the first gives position, the
     * second gives lens. "RW" gives "REAR WIDE", and "FT" gives "FRONT TELE AP" because any front
     * label gets " AP". Letters not listed add nothing, so "XZ" gives an empty string. A code
     * shorter than two characters throws.
     */
    protected String convertCameraTypeToTitle(String cameraId) {
        String mTitle = "";
        char[] typeCode = mCameraIdInfo.getTypeCode(cameraId).toCharArray();

        if (typeCode[0] == 'R') {
            mTitle += "REAR ";
        } else if (typeCode[0] == 'F') {
            mTitle += "FRONT ";
        } else if (typeCode[0] == 'U') {
            mTitle += "UPPER ";
        }
        if (typeCode[1] == 'W') {
            mTitle += "WIDE";
        } else if (typeCode[1] == 'S') {
            mTitle += "ULTRA WIDE";
        } else if (typeCode[1] == 'B') {
            mTitle += "SUB";
        } else if (typeCode[1] == 'T') {
            mTitle += "TELE";
        }

        if (mTitle.contains("FRONT")) {
            mTitle += " AP";
        }

        return mTitle;
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        initViews(this);
        // Starting true makes the loop body run at least once.
        misRetest = true;

        while (misRetest) {
            // Cleared so that this pass ends the loop unless the retest button sets it again.
            misRetest = false;
            mTitle = "";

            runOnUiThread(() -> {
                mPreviewView.show();
                mCaptureButton.show();
            });

            mCreateSessionTl.setMode(1);
            mPreviewTl.setFocus(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            if (mOpenTl.execute() < 0) {
                putResult(-1);
                return -1;
            }

            mCreateSessionTl.execute();

            CameraId.getInstance().getTypeCode(mCamera.getDevice().getId());
            // On devices with HDR, the title gets a prefix and the value 2 is passed to the
            // preview before it starts.
            if (mDeviceTotalInfo.hasHdr(mCamera.getDevice().getId())) {
                mTitle = mTitle + "HDR AUTO ";
                mPreviewTl.setHdr(2);
            }
            if (mPreviewTl.execute() < 0) {
                putResult(-1);
                return -1;
            }

            setTitle(mTitle);
            showPreview();
            mReadToCapture = true;
            // Blocks until unlocked from outside, so nothing is focused or captured until then.
            lock();
            if (focus() != -1) {
                mCaptureTl.execute();
                // The name and folder fall back only when unset: the name follows the
                // yyyy-MM-dd_kk_mm_ss pattern plus ".jpg", and the folder is the DCIM Camera
                // folder. Once set, later passes reuse them.
                if (mFilename == null) {
                    mFilename = DateFormat.format("yyyy-MM-dd_kk_mm_ss",
                            System.currentTimeMillis()).toString() + ".jpg";
                }
                if (mFilepath == null) {
                    mFilepath = DIRECTORY_CAMERA_SDCARD;
                }

                saveAndCloseImageAsFile(mCamera.popImage().image, mFilepath, mFilename);
                hidePreview();

                runOnUiThread(() -> {

                    mFocus.drawNone();
                    mCaptureButton.hide();

                    String camId = CameraId.getInstance().getTypeCode(mCamera.getDevice().getId());
                    // Front and upper type codes use showFront; every other code uses the plain
                    // viewer.
                    if (camId.startsWith("F") || camId.startsWith("U")) {
                        mImageViewer.showFront(mFilepath + "/" + mFilename);
                    } else {
                        mImageViewer.show(mFilepath + "/" + mFilename);
                    }
                });
                // Waits again while the captured image is on screen. A retest click releases it
                // with misRetest set; if it is released without retest, misRetest stays false and
                // the loop ends.
                lock();

                runOnUiThread(() -> {
                    mCaptureButton.show();
                    mImageViewer.hideButtons();
                    mImageViewer.hide();
                });
            } else {
                // A failed focus sets the failure result and leaves the loop without capturing.
                mResult = -1;
                break;
            }
        }

        // Runs on every exit from the loop and hides the button, viewer and preview before the
        // result is reported.
        runOnUiThread(() -> {
            mCaptureButton.hide();
            mImageViewer.hide();
            mPreviewView.setVisibility(View.INVISIBLE);
        });

        putResult(mResult);
        return mResult;
    }

    @Override
    protected void initViews(View.OnClickListener listener) {
        // Each call builds a new FocusIndicator and ImageViewer. The viewer and its buttons start
        // hidden, and the preview is made visible.
        runOnUiThread(() -> {
            mCaptureButton.setOnClickListener(listener);
            mFocus = new FocusIndicator(getContext(), mParentViewGroup);
            mImageViewer = new ImageViewer(getContext(), mParentViewGroup, listener);
            mImageViewer.initialize(ImageViewer.ImageViewerLayout.Center123);
            mImageViewer.hideButtons();
            mImageViewer.hide();
            showPreview();
            mFocus.drawNone();
        });
    }
}
