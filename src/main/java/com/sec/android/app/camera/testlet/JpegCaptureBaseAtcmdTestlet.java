/*
 * Captures still images and saves them as JPEG files without an operator verdict, recording a
 * detail code: "0" when all goes well, "1" when focus fails and "2" when capture fails.
 * executeImpl sets up the views, runs autofocus if asked, and captures through CaptureTestlet or,
 * for device ids 20 to 29, through CaptureDualTestlet. It then pops one or two images from the
 * camera and writes them to files. File names come from setFilename, from a comma-separated name
 * stored on the camera, or from the camera type code plus a timestamp.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.camera.core2.local.vendorkey.SemCameraCharacteristics;
import com.sec.android.app.camera.testlet.widget.FocusIndicator;

import java.util.StringTokenizer;
import java.util.stream.IntStream;

public class JpegCaptureBaseAtcmdTestlet extends Testlet implements View.OnClickListener {
    FocusIndicator mFocus;
    OpenTestlet mOpenTl;
    CreateSessionTestlet mCreateSessionTl;
    CaptureTestlet mCaptureTl;
    PreviewTestlet mPreviewTl;
    AeAfTestlet mAeaf;

    protected int mResult;

    String mCameraId = "0";
    String mFilename = null;
    String mFilename2 = null;
    String mFilepath = null;
    int mFocusMode = AeAfTestlet.AUTO;
    /**
     * When true, focus() stops at the first failed AF attempt and returns -1.
     */
    boolean mIsImmediateAfFailReturnEnabled = false;
    /**
     * When true, executeImpl goes on to capture even when focus() returns -1.
     */
    boolean mIsIgnoreAfResult = false;

    JpegCaptureBaseAtcmdTestlet(Camera camera, ViewGroup parentViewGroup, TestletListener listener, Intent incommingIntent) {
        super(camera, parentViewGroup, listener, incommingIntent);
        TAG = "GARLEVEL/JpegAtcmdTestlet";
        mOpenTl = new OpenTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        mCreateSessionTl = new CreateSessionTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        mCaptureTl = new CaptureTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        mPreviewTl = new PreviewTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        mAeaf = new AeAfTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
    }

    public void enableImmediateAfFailReturn(boolean enabled) {
        this.mIsImmediateAfFailReturnEnabled = enabled;
    }

    /**
     * Makes up to three AF attempts and pauses 1 s after each failure unless immediate-fail is on.
     * It returns 1 when there is no AF or an attempt succeeds; otherwise it returns the last AeAf
     * result, so three attempts that each return -1 also yield -1.
     */
    public int focus() throws InterruptedException {
        int result = 1;

        if (mCamera.hasAf()) {
            for (int i = 0; i < 3; i++) {
                runOnUiThread(() -> mFocus.drawFocusing());
                mAeaf.setFocus(mFocusMode);
                result = mAeaf.execute();
                if (result == 1) {
                    runOnUiThread(() -> mFocus.drawSuccessed());
                    break;
                } else if (mIsImmediateAfFailReturnEnabled) {
                    result = -1;
                    break;
                } else {
                    runOnUiThread(() -> mFocus.drawFailed());
                    sleep(1000);
                }
            }
        }
        return result;
    }

    public String getFilePathname() {
        // Returns mFilename as executeImpl left it, including the ".jpg" that executeImpl appends.
        return mFilepath + "/" + mFilename;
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

    public void ignoreAfResult(boolean ignore) {
        this.mIsIgnoreAfResult = ignore;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    /**
     * AE here goes only to the capture request, since this flow runs no preview testlet.
     */
    public void setAe(int ae) {
        mCaptureTl.setAe(ae);
    }

    public void setCameraId(String cameraId) {
        mOpenTl.setCameraId(cameraId);
    }

    public void setFilename(String filepath, String filename) {
        mFilepath = filepath;
        mFilename = filename;
    }

    public void setFocus(int focus) {
        this.mFocusMode = focus;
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

    protected void deinitViews() {
        runOnUiThread(() -> {
            mFocus.drawNone();
        });
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        initViews(this);

        mResultDetail = "0";
        lock(100);

        // Focus runs only in AUTO mode. A failure here returns -1 with detail "1" and does not
        // call putResult.
        if (mFocusMode == AeAfTestlet.AUTO
                && focus() == -1
                && !mIsIgnoreAfResult) {
            mResultDetail = "1";
            return -1;
        }

        // The device id must parse as an int; ids from 20 through 29 take the dual capture path
        // and, below, the two-file save.
        int id = Integer.parseInt(mCamera.getDevice().getId());
        if (id < 20 || id >= 30) {
            mResult = mCaptureTl.execute();
        } else {
            mResult = new CaptureDualTestlet(mCamera, mParentViewGroup, null, mIncommingIntent).execute();
        }
        if (mResult < 0) {
            mResultDetail = "2";
            putResult(-1);
            return -1;
        }

        // A name stored on the camera overrides names given through setFilename. It is cleared at
        // the end, so a later run does not reuse it.
        if (mCamera.getFilenameToSaveAsJpeg() != null) {
            setFilename();
        }

        Camera.CapturedImage capturedImageA = mCamera.popImage();
        Camera.CapturedImage capturedImageB = null;
        // A second image is popped here for a logical multi-camera whose first image has a hint
        // other than -1. If the second image does not carry hint 101, the two images are swapped.
        if (IntStream.of(mCamera.getCharacteristics().get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES))
                .anyMatch( value ->  value == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA) && capturedImageA.captureHint != -1) {
            Log.d(TAG, "executeImpl: available logical camera " + id);
            capturedImageB = mCamera.popImage();
            if (capturedImageB.captureHint == 101) { /*pass. check capture hint is master or not*/ }
            else {
                // Worked example: if A has hint 0 and B has hint 101, nothing changes; if A has
                // 101 and B has 0, they swap. Either way B ends up holding the hint-101 image.
                Camera.CapturedImage temp = capturedImageA;
                capturedImageA = capturedImageB;
                capturedImageB = temp;
            }
        }

        // A default name is the prefix, "_IMAGE_", and the 14-digit local time, plus ".jpg". A
        // name that was set gets ".jpg" appended here, so callers pass names without an extension.
        if (mFilename == null) {
            mFilename = getFilenamePrefix(id,capturedImageA.captureHint)
                    + "_IMAGE_" + DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis()) + ".jpg";
        } else {
            mFilename = mFilename + ".jpg";
        }
        if (mFilepath == null) {
            mFilepath = DIRECTORY_CAMERA_SDCARD_ATCMD;
        }
        saveAndCloseImageAsFile(capturedImageA.image, mFilepath, mFilename);
        // Dual ids also save a second image; it is popped here if the logical-camera branch above
        // did not pop it.
        if (id >= 20 && id < 30) {
            if (capturedImageB == null) {
                capturedImageB = mCamera.popImage();
            }
            if (mFilename2 == null) {
                mFilename2 = getFilenamePrefix(id, capturedImageB.captureHint)
                        + "_IMAGE_" + DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis()) + ".jpg";
            } else {
                mFilename2 = mFilename2 + ".jpg";
            }
            saveAndCloseImageAsFile(capturedImageB.image, mFilepath, mFilename2);
        }

        // Clears the camera-held name so the next run falls back to the other naming sources.
        mCamera.setFilenameToSaveAsJpeg(null);
        deinitViews();
        putResult(1);
        return 1;
    }

    /**
     * Splits the type code of the id on "_". One part returns the whole code; two or more return
     * the second part for hint 101 and the first otherwise, and the master id is only logged. The
     * id-based fallback runs only when the split yields no parts: 71 gives "UPPER", and 21 and 22
     * are raised by one before the parity test, so 21 gives "REAR" and 22 gives "FRONT".
     */
    protected String getFilenamePrefix(int id, int hint) {
        String facing = mCameraIdInfo.getTypeCode(String.valueOf(id));
        String[] tc = facing.split("_");

        if(tc.length == 1){
            return tc[0];
        }else if(tc.length > 1){
            String masterId = mCamera.getCharacteristics().get(SemCameraCharacteristics.LOGICAL_MULTI_CAMERA_MASTER_PHYSICAL_ID);
            Log.d(TAG, "getFilenamePrefix: master " + masterId);
            return hint == 101 ? tc[1] : tc[0];
        }
        if(id == 71){
            return "UPPER";
        }
        if(id == 21 || id == 22){
            id += 1;
        }
        return (id % 2 == 0) ? "REAR" : "FRONT";
    }

    /**
     * The work runs on the UI thread, and mFocus is created there; focus() and deinitViews draw on
     * it afterwards.
     */
    protected void initViews(View.OnClickListener listener) {
        runOnUiThread(() -> {
            if (mCaptureButton != null) {
                mCaptureButton.setOnClickListener(listener);
            }
            mFocus = new FocusIndicator(getContext(), mParentViewGroup);
            mFocus.drawNone();
        });
    }

    /**
     * "a,b,c" sets mFilename to "a" and mFilename2 to "b" and ignores the rest; a single token
     * leaves mFilename2 as it was.
     */
    protected void setFilename() {
        StringTokenizer st = new StringTokenizer(mCamera.getFilenameToSaveAsJpeg(), ",", false);
        if (st.hasMoreTokens()) {
            mFilename = st.nextToken();
        }
        if (st.hasMoreTokens()) {
            mFilename2 = st.nextToken();
        }
    }
}
