/*
 * Runs a semi-automatic camera check over a list of camera IDs. For each ID it opens the camera
 * and starts preview, then either shows PASS/FAIL buttons or focuses, captures a JPEG into the
 * camera folder and shows it for a Good/Not Good verdict. executeImpl drives the sequence; onClick
 * records the verdict in mResult, clears mNeedLock, stops the timer and calls unlock(), which ends
 * the wait in lockOrClose. A failed preview, a failed focus or a negative verdict ends the run
 * with -1. Subclasses change only which IDs are tested, by overriding getCameraIdsForSemiTest.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.sec.android.app.camera.CameraId;
import com.sec.android.app.camera.testlet.widget.FocusIndicator;
import com.sec.android.app.camera.testlet.widget.GeneralButtons;
import com.sec.android.app.camera.testlet.widget.ImageViewer;
import com.sec.factory.camera.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SemiMegaTestlet extends Testlet implements View.OnClickListener{
    private static final int CAMERA_TIMEOUT = 60 * 1000;
    protected int mResult;
    protected String mFilename = null;
    protected String mFilepath = DIRECTORY_CAMERA_SDCARD;
    protected OpenTestlet mOpenTl;
    protected CreateSessionTestlet mCreateSessionTl;
    protected CaptureTestlet mCaptureTl;
    protected PreviewTestlet mPreviewTl;
    protected FocusIndicator mFocus;
    protected ImageViewer mImageViewer;
    protected GeneralButtons mGeneralButtons;
    protected AeAfTestlet mAeaf;
    /**
     * True only while executeImpl expects a click; onClick clears it so that a verdict given early
     * makes the later lockOrClose return without waiting.
     */
    protected boolean mNeedLock = false;
    protected boolean mHdrEnabled = true;
    protected Timer mTimer;

    protected String mTestTitle = "";

    boolean mIsClosing = false;    // close camera on the next lockOrClose()

    public SemiMegaTestlet(Camera camera, ViewGroup vg, TestletListener l, Intent incommingIntent) {
        super(camera, vg, l, incommingIntent);
        TAG = "GARLEVEL/SemiMegaTestlet";
        // When arg3 equals "reversePortrait", the whole parent view group is turned upside down.
        String caller = incommingIntent.getStringExtra("arg3");
        if ("reversePortrait".equals(caller)) {
            mParentViewGroup.setRotation(180);
        }

        mOpenTl = new OpenTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        mCreateSessionTl = new CreateSessionTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        mCaptureTl = new CaptureTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        mPreviewTl = new PreviewTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        mAeaf = new AeAfTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
    }

    /**
     * focus()
     *
     * @return AF is success or not
     */
    public int focus() throws InterruptedException {
        Log.d(TAG, "focus [E]");
        int result;
        // Without AF support no focusing is attempted and 1 is returned, so callers treat the
        // camera as focused. With AF, the indicator shows a focusing state, one AUTO pass runs,
        // and the indicator turns green only for a result of exactly 1.
        if (mCamera.hasAf()) {
            runOnUiThread(()->{mFocus.drawFocusing();});
            mAeaf.setFocus(AeAfTestlet.AUTO);
            result = mAeaf.execute();
            if (result == 1) {
                drawFocus(Color.GREEN);
            } else {
                drawFocus(Color.RED);
            }
        } else {
            Log.d(TAG, "AF is not supported");
            result = 1;
        }

        Log.d(TAG, "focus [X]");
        return result;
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
        // Good/Not Good come from the image viewer and generalButton1/2 are the PASS/FAIL buttons;
        // each of these sets mResult to 1 or -1. The capture button only releases the wait and
        // leaves mResult unchanged.
        switch(v.getId()) {
        case R.id.buttonImageGood:
            Log.d(TAG, "onClick buttonImageGood");
            mNeedLock = false;
            mResult = 1;
            stopTimer();
            mImageViewer.hide();
            unlock();
            break;
        case R.id.buttonImageNotGood:
            Log.d(TAG, "onClick buttonImageNotGood");
            mNeedLock = false;
            mResult = -1;
            stopTimer();
            mImageViewer.hide();
            unlock();
            break;
        case R.id.captureButton:
            mNeedLock = false;
            unlock();
            break;
        case R.id.generalButton1:
            mNeedLock = false;
            mResult = 1;
            stopTimer();
            mGeneralButtons.hide();
            unlock();
            break;
        case R.id.generalButton2:
            mNeedLock = false;
            mResult = -1;
            stopTimer();
            mGeneralButtons.hide();
            unlock();
            break;
        }
    }

    public void setAe(int level) {
        mPreviewTl.setAe(level);
        mCaptureTl.setAe(level);
    }

    @Override
    public void showPreview() {
        runOnUiThread(() -> {
            mCaptureButton.show();
            mPreviewView.setVisibility(View.VISIBLE);
        });
    }

    protected int capture() throws InterruptedException {
        int focus = 0;

        if (mCamera.hasAf()) {
            // Up to three AF tries, and the first result other than -1 ends the loop. lockOrClose
            // runs after each failed try, so a pending close or lock request is served before the
            // retry. After three failures focus is -1 and nothing is captured; without AF, focus
            // stays 0 and the capture goes ahead.
            for (int i = 0; i < 3; i++) {
                focus = focus();
                if (focus != -1) {
                    drawFocus(Color.GREEN);
                    break;
                } else {
                    drawFocus(Color.RED);
                }
                lockOrClose();
            }
        }
        if (focus == -1) {
            return -1;
        } else {
            mCaptureTl.execute();
        }

        // Time-based name with the pattern yyyy-MM-dd_kk_mm_ss plus .jpg, where kk is the hour as
        // 1-24; executeImpl reads mFilename to display the saved file.
        mFilename = DateFormat.format("yyyy-MM-dd_kk_mm_ss", System.currentTimeMillis()).toString() + ".jpg";
        saveAndCloseImageAsFile(mCamera.popImage().image,
            DIRECTORY_CAMERA_SDCARD, mFilename);
        clearFocus();
        return 1;
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        ArrayList <String> arrayList = getCameraIdsForSemiTest();
        initViews(this);

        // Each pass that does not return advances idIndex once, except on the last ID, so idIndex
        // equals the index of id at the top of the loop.
        int idIndex = 0;
        for (String id : arrayList) {
            setTestTitle(id);
            prepare(id);
            Log.d(TAG, mTestTitle);
            if (mHdrEnabled) {
                mPreviewTl.setHdr(2);
            }

            if ((mPreviewTl.execute()) < 0) {
                putResult(-1);
                return -1;
            }

            showPreview();

            Thread.sleep(1000);

            // A camera whose type code is exactly "RT1" is judged on its live preview with the
            // PASS/FAIL buttons instead of on a captured image.
            if (mCameraIdInfo.getTypeCode(id).equals("RT1") == true) {
                startTimer();

                mNeedLock = true;
                runOnUiThread(()->{
                    setTitle("");
                    mCaptureButton.hide();
                    mGeneralButtons.show();
                });
                lockOrClose();
                if (mResult < 0) {
                    putResult(-1);
                    return -1;
                }
                // Opens the next ID ahead of the loop's next pass, and the last ID skips this
                // step; that pass still begins with its own prepare(id).
                if(idIndex < arrayList.size()-1) {
                    prepare(arrayList.get(++idIndex));
                }
                continue;
            }

            if (capture() == -1) {
                putResult(-1);
                return -1;
            }

            hidePreview();

            startTimer();

            mNeedLock = true;
            runOnUiThread(()->{
                setTitle("");
                // Type codes starting with F or U use showFront, which the front IDs returned by
                // SemiSelfTestlet reach; the rear IDs from this class use show.
                if (CameraId.getInstance().getTypeCode(mCamera.getDevice().getId()).startsWith("F") ||
                        CameraId.getInstance().getTypeCode(mCamera.getDevice().getId()).startsWith("U") ) {
                    mImageViewer.showFront(DIRECTORY_CAMERA_SDCARD + "/" + mFilename);
                } else {
                    mImageViewer.show(DIRECTORY_CAMERA_SDCARD + "/" + mFilename);
                }
            });
            // The next camera is opened while the image is on screen. If the verdict click arrives
            // during this, mNeedLock is already false and the wait below is skipped.
            if(idIndex < arrayList.size()-1) {
                prepare(arrayList.get(++idIndex));
            }

            if (mNeedLock) {
                lockOrClose();
            }

            if (mResult < 0) {
                putResult(-1);
                return -1;
            }
        }

        Log.d(TAG, "clear views");
        // Reached only when no verdict was negative; mResult holds the last verdict, or 0 when the
        // ID list was empty.
        runOnUiThread(()->{
            mCaptureButton.hide();
            mImageViewer.hide();
            mPreviewView.setVisibility(View.INVISIBLE);
        });
        mCamera.close();
        putResult(mResult);
        return mResult;
    }

    protected ArrayList <String> getCameraIdsForSemiTest() {
        ArrayList <String> arrayList = new ArrayList <>();
        // Keeps base cameras whose type code starts with 'R', has a second character other than
        // 'D' and is shorter than four characters. Example: "RT1" is kept and "RD1" is dropped.
        for (String id : mDeviceTotalInfo.getPhysicalCameraIds()) {
            if (mDeviceTotalInfo.isBaseCamera(id) == false) {
                continue;
            }

            String pos = mCameraIdInfo.getTypeCode(id);
            if (pos.charAt(0) == 'R' &&
                    pos.charAt(1) != 'D' && pos.length() < 4) {
                arrayList.add(id);
            }
        }

        return arrayList;
    }

    /**
     * All widgets are created on the UI thread with the testlet as click listener. The PASS/FAIL
     * general buttons start hidden and are shown only for the live-preview check.
     */
    protected void initViews(View.OnClickListener l) {
        runOnUiThread(()-> {
            mCaptureButton.setOnClickListener(l);
            mFocus = new FocusIndicator(getContext(), mParentViewGroup);

            mImageViewer = new ImageViewer(getContext(), mParentViewGroup, l);
            mImageViewer.initialize(ImageViewer.ImageViewerLayout.Top1Bottom1);

            mGeneralButtons = new GeneralButtons(getContext(), mParentViewGroup, l);
            mGeneralButtons.setLayout(GeneralButtons.ButtonsLayout.Top1Bottom1);
            mGeneralButtons.setText("PASS", "FAIL", "");
            mGeneralButtons.hide();

            mFocus.drawNone();
            mCaptureButton.enable();
        });
    }

    protected void lockOrClose() throws InterruptedException {
        // The flag is reset before closing so the close happens once. An interruption during close
        // is logged and passed on.
        if(mIsClosing) {
            mIsClosing = false;
            Log.d(TAG, "lockOrClose : Close Camera");
            CloseTestlet closeTestlet = new CloseTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
            try {
                closeTestlet.execute();
            } catch (InterruptedException e) {
                e.printStackTrace();
                throw e;
            }
        }

        // Blocks only while mNeedLock is set. onClick clears it before unlock(), so a click that
        // has already arrived makes this step a no-op.
        if (mNeedLock) {
            super.lock();
        }
    }

    protected void prepare(String id) throws InterruptedException {
        Log.d(TAG, "prepare [E]");

        mOpenTl.setCameraId(id);
        mOpenTl.execute();

        mCreateSessionTl.setMode(1);
        mCreateSessionTl.execute();
        Log.d(TAG, "prepare [X]");
    }

    protected void startTimer() {
        // Cancels any earlier timer so at most one is pending; stopTimer, which each verdict click
        // calls, cancels it again.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        mTimer = new Timer();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                synchronized (this) {
                }
            }
        };

        mTimer.schedule(task, CAMERA_TIMEOUT);
        Log.d(TAG, "timer started");
    }

    protected void stopTimer() {
        // Also drops any pending close request, so a verdict given in time keeps lockOrClose from
        // closing the camera.
        mIsClosing = false;
        if (mTimer == null) {
            return;
        }

        Log.d(TAG, "timer stopped");

        mTimer.cancel();
        mTimer = null;
    }

    private void clearFocus() {
        runOnUiThread(() -> {
            mFocus.drawNone();
        });
    }

    private String convertCameraTypeToTitle(String id) {
        String title = "";
        // Uses the same letter mapping as the menu labels, but adds the digit only when its
        // numeric value is above 1, and front titles end in " AP". Examples: "RT1" gives "REAR
        // TELE", "RT2" gives "REAR TELE2" and "FW1" gives "FRONT WIDE AP".
        char[] idChars = CameraId.getInstance().getTypeCode(id).toCharArray();
        if (idChars[0] == 'R') {
            title += "REAR ";
        } else if (idChars[0] == 'F') {
            title += "FRONT ";
        } else if (idChars[0] == 'U') {
            title += "UPPER ";
        }

        if (idChars[1] == 'W') {
            title += "WIDE";
        } else if (idChars[1] == 'S') {
            title += "ULTRA WIDE";
        } else if (idChars[1] == 'B') {
            title += "SUB";
        } else if (idChars[1] == 'T') {
            title += "TELE";
        } else if (idChars[1] == 'M') {
            title += "MACRO";
        }

        if (Character.getNumericValue(idChars[2]) > 1) {
            title += idChars[2];
        }
        if (title.contains("FRONT"))
            title += " AP";

        return title;
    }

    private void drawFocus(int color) {
        runOnUiThread(()->{mFocus.setColor(color);});
    }

    private void setTestTitle(String id) {

        String cameraType = convertCameraTypeToTitle(id);
        cameraType += "\n";
        // The second title line reads HDR AUTO only for IDs the device reports as HDR-capable;
        // mHdrEnabled follows the same check and decides whether preview gets setHdr(2).
        if (mDeviceTotalInfo.hasHdr(id)) {
            mHdrEnabled = true;
            cameraType += "HDR AUTO";
        } else
            mHdrEnabled = false;

        mTestTitle = cameraType;
        setTitle(mTestTitle);
    }

}
