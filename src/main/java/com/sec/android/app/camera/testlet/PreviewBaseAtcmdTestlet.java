/*
 * Opens a camera, optionally applies a vendor operation-mode parameter, creates a capture session
 * and starts the preview, then reports 1. Three child testlets run in a fixed order (open,
 * session, preview), and each shares this object's camera and parent view. Capture mode, operation
 * mode and ranging mode set beforehand are read during executeImpl. Any child returning -1 ends
 * the run with -1.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CaptureRequest;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.camera.core2.local.parameter.SemCameraParameter;

public class PreviewBaseAtcmdTestlet extends Testlet implements View.OnClickListener {

    /**
     * The public DCIM directory plus "/Camera", computed once when the class loads.
     */
    protected static final String DIRECTORY_CAMERA_SDCARD =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .toString() + "/Camera";

    String mCameraId = "0";
    protected int mResult;
    OpenTestlet mOpenTl;
    CreateSessionTestlet mCreateSessionTl;
    PreviewTestlet mPreviewTl;
    private String mOperationMode = null;
    /**
     * Passed to the session testlet as its mode; defaults to the preview capture intent.
     */
    private int mCaptureMode = CaptureRequest.CONTROL_CAPTURE_INTENT_PREVIEW;
    private int mSensorStreamType = -1;
    /**
     * Forwarded to the session testlet as is; -1 when never set.
     */
    private int mRangingSensorMode = -1;

    public PreviewBaseAtcmdTestlet(Camera camera, ViewGroup parent, TestletListener listener,
            Intent intent) {
        super(camera, parent, listener, intent);
        TAG = "GARLEVEL/PreviewBaseAtcmdTestlet";

        // Only the open testlet gets the listener; the session and preview testlets get null.
        mOpenTl = new OpenTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        mCreateSessionTl = new CreateSessionTestlet(mCamera, mParentViewGroup,
                null, mIncommingIntent);
        mPreviewTl = new PreviewTestlet(mCamera, mParentViewGroup,
                null, mIncommingIntent);
    }

    @Override
    public void hidePreview() {
        runOnUiThread(() -> mPreviewView.setVisibility(View.INVISIBLE));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Forwards straight to the open testlet, so the id takes effect on the next open.
     */
    public void setCameraId(String cameraId) {
        mOpenTl.setCameraId(cameraId);
    }

    public void setCaptureMode(int captureMode) {
        this.mCaptureMode = captureMode;
    }

    public void setOperationMode(String operationMode) {
        this.mOperationMode = operationMode;
    }

    public void setRangingSensorMode(int mode) {
        mRangingSensorMode = mode;
    }

    public void setSensorStreamType(int type) {
        mSensorStreamType = type;
    }

    @Override
    public void showPreview() {
        runOnUiThread(() -> mPreviewView.setVisibility(View.VISIBLE));
    }

    @Override
    protected int executeImpl() throws InterruptedException {

        initViews(this);
        mCreateSessionTl.setMode(mCaptureMode);
        mCreateSessionTl.setRangingSensorMode(mRangingSensorMode);

        if (mOpenTl.execute() == -1) {
            putResult(-1);
            return -1;
        }

        // Applied after open, because the parameter builder comes from the open testlet, and
        // before the session is created. A failure to build or apply is printed and the run
        // continues.
        if (mOperationMode != null) {
            SemCameraParameter.Builder builder = mOpenTl.getSemCameraParameterBuilder();
            builder.setParameter(SemCameraParameter.CONTROL_OPERATION_MODE, mOperationMode);
            try {
                SemCameraParameter semCameraParameter = builder.build();
                SemCameraParameter.applyToCameraDevice(mCamera.getDevice(), semCameraParameter);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        if (mCreateSessionTl.execute() == -1) {
            putResult(-1);
            return -1;
        }
        if (mPreviewTl.execute() == -1) {
            putResult(-1);
            return -1;
        }
        showPreview();

        // Device ids 20 through 29 get an extra lock(1000) wait after the preview shows: "21"
        // waits and "3" does not. The id must parse as an integer, or valueOf throws.
        if ((20 <= Integer.valueOf(mCamera.getDevice().getId())) && (30 > Integer
                .valueOf(mCamera.getDevice().getId()))) {
            lock(1000);
        }

        putResult(1);
        return 1;
    }

    /**
     * Posts to the UI thread and skips the button when there is none.
     */
    protected void initViews(View.OnClickListener listener) {
        // Button init
        runOnUiThread(() -> {
            if (mCaptureButton != null) {
                mCaptureButton.setOnClickListener(listener);
                mCaptureButton.show();
            }
        });
    }
}
