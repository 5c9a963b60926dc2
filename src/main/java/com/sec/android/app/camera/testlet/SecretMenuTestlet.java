/*
 * Presents a menu with one button per physical camera and runs a per-camera sub-test when a button
 * is pressed. executeImpl builds the menu on the UI thread through initViews, then calls lock(),
 * which pairs with the unlock() calls in onClick that record a verdict in mResult. Each menu
 * button owns a SecretMenuSubTestlet created while the menu is built. Pressing the button hides
 * the menu, makes that testlet the active one and sets the history depth to 1, so goHistoryBack
 * can stop the testlet and bring the menu back.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.sec.android.app.camera.testlet.widget.FocusIndicator;
import com.sec.factory.camera.R;

public class SecretMenuTestlet extends Testlet implements View.OnClickListener{
    /**
     * Evaluated once when the class loads: the public DCIM directory on external storage with
     * "/Camera" appended.
     */
    protected static final String DIRECTORY_CAMERA_SDCARD = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).toString() + "/Camera";
    /**
     * Set to 1 by the Good button and -1 by Not Good; stays 0 if the wait ends through the capture
     * button.
     */
    protected int mResult;
    String mCameraId = "0";
    /**
     * Gates the capture button: a click unlocks only while this is true and clears it, so each
     * arming serves one click.
     */
    boolean mReadToCapture = false;
    OpenTestlet mOpenTl;
    CreateSessionTestlet mCreateSessionTl;
    CaptureTestlet mCaptureTl;
    PreviewTestlet mPreviewTl;
    FocusIndicator mFocus;
    AeAfTestlet mAeaf;
    SecretMenuSubTestlet mTestlet;
    SecretView mMenuView;

    public SecretMenuTestlet(Camera camera, ViewGroup vg, TestletListener l,
            Intent incommingIntent) {
        super(camera, vg, l, incommingIntent);
        TAG = "GARLEVEL/SecretMenuTestlet";
        mOpenTl = new OpenTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        mCreateSessionTl = new CreateSessionTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        mCaptureTl = new CaptureTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        mPreviewTl = new PreviewTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        mAeaf = new AeAfTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
    }


    @Override
    public int goHistoryBack() {
        Log.d(TAG, "go back");
        if (getHistoryDepth() > 0) {
            decreaseHistoryDepth();
            if (mTestlet != null) {
                mTestlet.stopTest();
                mTestlet.hide();
                mTestlet = null;

            }
            mMenuView.show();
        }
        return getHistoryDepth();
    }

    @Override
    public void hidePreview() {
        runOnUiThread(() -> {
            mMenuView.hide();
            mPreviewView.hide();
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.buttonImageGood:
            mResult = 1;
            unlock();
            break;
        case R.id.buttonImageNotGood:
            mResult = -1;
            unlock();
            break;
        case R.id.captureButton:
            if (mReadToCapture) {
                mReadToCapture = false;
                unlock();
            }
            break;
        }
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        initViews(this);
        lock();
        putResult(mResult);
        return mResult;
    }

    protected void deinitViews() {

    }

    protected void initViews(View.OnClickListener l) {
        runOnUiThread(() -> {
            mMenuView = new SecretView(getContext(), mParentViewGroup, l);
            // Type codes are read by position and must have at least three characters; unknown
            // first or second letters add nothing to the label. Example: "RT1" gives "REAR " +
            // "TELE" + "1 Camera" = "REAR TELE1 Camera".
            for(String id : mDeviceTotalInfo.getPhysicalCameraIds()) {
                String btnLabel = "";
                char[] idChars = mCameraIdInfo.getTypeCode(id).toCharArray();
                // dual cameras get no button
                if (idChars[1] == 'D') {
                    continue;
                }

                if (idChars[0] == 'R') {
                    btnLabel += "REAR ";
                } else if (idChars[0] == 'F') {
                    btnLabel += "FRONT ";
                } else if (idChars[0] == 'U') {
                    btnLabel += "UPPER ";
                }

                if (idChars[1] == 'W') {
                    btnLabel += "WIDE";
                } else if (idChars[1] == 'T') {
                    btnLabel += "TELE";
                } else if (idChars[1] == 'S') {
                    btnLabel += "ULTRA WIDE";
                } else if (idChars[1] == 'M') {
                    btnLabel += "MACRO";
                } else if (idChars[1] == 'B') {
                    btnLabel += "SUB";
                }

                // The char joins the string directly, so no space separates the lens word from the
                // digit.
                btnLabel += idChars[2] + " Camera";
                addButton(btnLabel, id);
            }
            mMenuView.show();
        });
    }

    void addButton(String btnLabel, String cameraId){
        View.OnClickListener onClickListener;
        // Created once per button while the menu is built, so repeated presses rerun the same
        // instance for this camera ID.
        SecretMenuSubTestlet testlet = new SecretMenuSubTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        onClickListener = v -> {
            mMenuView.hide();
            mTestlet = testlet;
            mTestlet.test();
            mHistoryDepth = 1;
        };
        testlet.setCameraId(cameraId);
        mMenuView.addButton(btnLabel, onClickListener);
    }


}
