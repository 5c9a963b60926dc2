/*
 * Opens a camera, switches its operation mode to "dramtest", creates a session and runs a preview,
 * reporting 3 on a positive preview result and -3 otherwise. The three sub-testlets are created
 * once in the constructor and run in that order. Setting the parameter on the device needs the
 * opened device and the open testlet's parameter builder, so it must come after the open and
 * before the session. PASS and FAIL buttons are shown on the UI thread; their clicks set mResult
 * to 1 or -1 and call unlock.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.camera.core2.local.parameter.SemCameraParameter;
import com.sec.android.app.camera.testlet.widget.GeneralButtons;
import com.sec.factory.camera.R;

public class Cametest0500Testlet extends Testlet implements View.OnClickListener {
    protected int mResult;
    GeneralButtons mButtons;

    String mCameraId ="0";
    OpenTestlet mOpenTl;
    CreateSessionTestlet mCreateSessionTl;
    PreviewFrsTestlet mPreviewTl;



    public Cametest0500Testlet(Camera camera, ViewGroup parentViewGroup, TestletListener testletListener, Intent intent) {
        super(camera, parentViewGroup, testletListener, intent);
        TAG = "FACAM/Cametest0500Testlet";


        // Only the open testlet gets the listener; the session and preview testlets are given
        // null.
        mOpenTl = new OpenTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        mCreateSessionTl = new CreateSessionTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        mPreviewTl = new PreviewFrsTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
    }

    @Override
    public void hidePreview() {
        // Posted to the UI thread because view visibility must be changed there.
        runOnUiThread(() -> mPreviewView.setVisibility(View.INVISIBLE));
    }


    @Override
    public void onClick(View v) {
        // Only the two general buttons are handled; any other view id leaves mResult unchanged.
        switch (v.getId()) {
            case R.id.generalButton1:
                mResult = 1;
                unlock();
                break;
            case R.id.generalButton2:
                mResult = -1;
                unlock();
                break;
        }
    }


    public void setCameraId(String cameraId){
        // Only the open testlet receives the id, so it decides which camera is opened.
        mOpenTl.setCameraId(cameraId);
    }

    @Override
    public void showPreview() {
        runOnUiThread(() -> mPreviewView.setVisibility(View.VISIBLE));
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        int result = -1;

        initViews(this);

        // Session mode must be set before mCreateSessionTl.execute runs below.
        mCreateSessionTl.setMode(1);

        // The open result is not checked; the flow continues to the parameter step.
        mOpenTl.execute();

        SemCameraParameter.Builder builder =  mOpenTl.getSemCameraParameterBuilder();
        builder.setParameter(SemCameraParameter.CONTROL_OPERATION_MODE, "dramtest");

        try {
            // Either IllegalAccessException or CameraAccessException ends the test with -3 before
            // a session is created.
            SemCameraParameter.applyToCameraDevice(mCamera.getDevice(), builder.build());

        } catch (IllegalAccessException e) {
            e.printStackTrace();
            putResult(-3);
            return -3;
        } catch (CameraAccessException e) {
            e.printStackTrace();
            putResult(-3);
            return -3;
        }

        mCreateSessionTl.execute();

        // Made visible before the preview runs so frames are shown.
        showPreview();
        result = mPreviewTl.execute();

        // Positive preview result maps to 3; zero or negative maps to -3.
        result = result > 0 ? 3 : -3;
        putResult(result);


        return result;
    }

    protected void initViews(View.OnClickListener listener) {
        runOnUiThread(() -> {
            // Built inside the UI-thread runnable, so mButtons is assigned there, not on the
            // calling thread.
            mButtons = new GeneralButtons(getContext(), mParentViewGroup, listener);
            mButtons.setLayout(GeneralButtons.ButtonsLayout.Bottom2);
            mButtons.setText("PASS", "FAIL", "");
            mButtons.show();
        });
    }
}
