/*
 * Drives a factory camera check in two passes over camera lists that subclasses can replace. In
 * the capture pass, each entry gets its camera and session opened, preview started, AE/AF tried
 * and, in most cases, an image captured, saved and shown for a GOOD/NOT GOOD verdict. The preview
 * pass shows only the live preview with PASS/FAIL buttons. The worker thread waits in lockOrClose
 * until onClick records mResult and calls unlock, while a 60 s timer flags the camera for closing
 * if the operator is slow. Titles live in the CameraInfo enum, so every instance shares them.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.camera2.CameraMetadata;
import android.os.Environment;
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

public class T15CaptureTestlet extends Testlet implements View.OnClickListener {
    /**
     * Delay before the timer sets mIsClosing; the flag takes effect only at the next lockOrClose
     * call.
     */
    private static final int CAMERA_TIMEOUT = 60000; // 60sec
    protected static final String DIRECTORY_CAMERA_SDCARD =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";

    protected FocusIndicator mFocus;
    protected ImageViewer mImageViewer;
    protected GeneralButtons mGeneralButtons;

    protected OpenTestlet mOpenTl;
    protected CreateSessionTestlet mCreateSessionTl;
    protected CaptureTestlet mCaptureTl;
    protected PreviewTestlet mPreviewTl;
    protected AeAfTestlet mAeaf;

    protected String mFilename = null;
    /**
     * Default save directory; subclasses may replace it in their constructor, and the image viewer
     * reads mFilepath + "/" + mFilename.
     */
    protected String mFilepath = DIRECTORY_CAMERA_SDCARD;
    /**
     * Operator verdict: onClick sets 1 for pass and -1 for fail; executeImpl stops at the first
     * negative value and reports it.
     */
    protected int mResult;

    /**
     * Set on the Timer thread when CAMERA_TIMEOUT elapses; cleared by lockOrClose and stopTimer.
     */
    boolean mIsClosing= false;
    boolean mIsAutoCapture = false;
    /**
     * True while an entry awaits an operator button; onClick clears it, so a later lockOrClose
     * skips the wait.
     */
    private boolean mNeedLock = false;

    private Timer mTimer;
    private String mFilename2;

    /**
     * Maps entry names to camera ids, which are resolved once when the enum is initialized and may
     * be null. Names must match Camera.getCameraName results, or those results plus "Flash", or
     * valueOf throws IllegalArgumentException. The Flash entries reuse the R1 and F1 ids, and
     * titles are mutable shared state.
     */
    protected enum CameraInfo {
		Rear1(CameraId.getInstance().getId("R1"), ""),
        Rear2(CameraId.getInstance().getId("R2"), ""),
        Rear3(CameraId.getInstance().getId("R3"), ""),
        Rear4(CameraId.getInstance().getId("R4"), ""),
        Front1(CameraId.getInstance().getId("F1"), ""),
        Front2(CameraId.getInstance().getId("F2"), ""),
        Front3(CameraId.getInstance().getId("F3"), ""),
        Upper(CameraId.getInstance().getId("U1"), ""),
        Rear1Flash(CameraId.getInstance().getId("R1"), ""),
        Front1Flash(CameraId.getInstance().getId("F1"), ""),
	    ;

        String id = null;
        String title = null;
		CameraInfo(String id, String title) {
			this.id = id;
            this.title = title;
		}
        protected String getId() {
            return this.id;
        }
        protected String getTitle() { return this.title;}
        protected void setTitle(String title) {
            this.title = title;
        }
	}

    /**
     * All helpers act on the same camera; only the open step reports to the listener.
     */
    public T15CaptureTestlet(Camera camera, ViewGroup viewGroup, TestletListener listener, Intent incommingIntent) {
        super(camera, viewGroup, listener, incommingIntent);
        TAG = "FACAM/T15CaptureTestlet";
        mOpenTl = new OpenTestlet(mCamera, mParentViewGroup, mTestletListener, incommingIntent);
        mCreateSessionTl = new CreateSessionTestlet(mCamera, mParentViewGroup, null, incommingIntent);
        mCaptureTl = new CaptureTestlet(mCamera, mParentViewGroup, null, incommingIntent);
        mPreviewTl = new PreviewTestlet(mCamera, mParentViewGroup, null, incommingIntent);
        mAeaf = new AeAfTestlet(mCamera, mParentViewGroup, null, incommingIntent);
    }

    /**
     * Walks type codes in a fixed order and keeps those whose id exists and is a base camera,
     * skipping any with 0 < minimum focus distance < 2.0. When RW1 or FW1 has a flash, a
     * "<name>Flash" entry is placed before the RW1 entry or after the FW1 entry, e.g. [Rear1Flash,
     * Rear1, ..., Front1, Front1Flash]. Every added entry gets its title from the type code.
     */
    protected ArrayList<String> prepareCameraInfoForCaptureTest() {
        ArrayList<String> testOrder = new ArrayList<>();
		String[] cameraInfo = new String[]{ "RW1", "RB1", "RB2", "RS1", "RS2", "RT1", "RT2", "RW2",
                "FW1", "FW2", "FS1", "FT1", "FB1"};

        for (String cameraID : cameraInfo) {
            String id = CameraId.getInstance().getId(cameraID);
            if (id == null) {
                continue;
            }
            if (!mDeviceTotalInfo.isBaseCamera(id)) {
                continue;
            }
            String name = Camera.getCameraName(id);
            float minimumFocusDistance = mDeviceTotalInfo.getMinimumFocusDistance(id);
            if (0 < minimumFocusDistance && minimumFocusDistance < 2.0F) {
                Log.d(TAG, "prepareCameraInfoForCaptureTest: skip " + name + "minimum focus distance " + minimumFocusDistance);
            } else {
                // add flash test list before the rear wide camera
                if ("RW1".equals(cameraID) && mDeviceTotalInfo.hasFlash(id)) {
                    testOrder.add(name + "Flash");
                    CameraInfo.valueOf(name + "Flash").setTitle(convertCameraTypeToTitle(id));
                }
                // add test list for loop
                testOrder.add(name);
                CameraInfo.valueOf(name).setTitle(convertCameraTypeToTitle(id));
                // add flash test list
                if ("FW1".equals(cameraID) && mDeviceTotalInfo.hasFlash(id)) {
                    testOrder.add(name + "Flash");
                    CameraInfo.valueOf(name+"Flash").setTitle(convertCameraTypeToTitle(id));
                }
            }
        }
        Log.d(TAG, "prepareCameraInfoForCaptureTest: testOrder : " + testOrder);
        return testOrder;
    }

    /**
     * Preview-pass list: RT1, RT2 and RM1 base cameras with minimum focus distance below 2.0, with
     * no lower bound.
     */
    protected ArrayList<String> prepareCameraInfoForPreviewTest() {
        ArrayList<String> testOrder = new ArrayList<>();
        String[] cameraInfo = new String[]{ "RT1", "RT2", "RM1"};

        for (String cameraID : cameraInfo) {
            String id = CameraId.getInstance().getId(cameraID);
            if (id == null) {
                continue;
            }
            if (!mDeviceTotalInfo.isBaseCamera(id)) {
                continue;
            }
            String name = Camera.getCameraName(id);
            float minimumFocusDistance = mDeviceTotalInfo.getMinimumFocusDistance(id);
            if (minimumFocusDistance < 2.0F) {
                // add test list for loop
                testOrder.add(name);
                CameraInfo.valueOf(name).setTitle(convertCameraTypeToTitle(id));
                Log.d(TAG, "prepareCameraInfoForPreviewTest: add " + name + "minimum focus distance " + minimumFocusDistance);
            }
        }
        Log.d(TAG, "prepareCameraInfoForPreviewTest: testOrder : " + testOrder);

        return testOrder;
    }

    protected void setImageFilename() {
        // The name has one-second resolution, so two captures within the same second get the same
        // file name.
        mFilename = DateFormat.format("yyyy-MM-dd_kk_mm_ss", System.currentTimeMillis()).toString() + ".jpg";
    }

	/**
	 * Preview and capture receive the same AE mode.
	 */
	public void setAe(int mode) {
        mPreviewTl.setAe(mode);
        mCaptureTl.setAe(mode);
    }

    public void setAutoCapture(boolean isAuto) {
        this.mIsAutoCapture = isAuto;
    }

    @Override
    public void setTitle(String camera) {
        // E.g. a rear wide camera with HDR and flash gives "REAR WIDE\nHDR AUTO FLASH OFF" for
        // Rear1 and "...FLASH ON" for Rear1Flash.
        String title = CameraInfo.valueOf(camera).getTitle() + '\n';

        // add hdr
        if(mDeviceTotalInfo.hasHdr(CameraInfo.valueOf(camera).getId())) {
            title += "HDR AUTO ";
        }

        // add flash
        if(mDeviceTotalInfo.hasFlash(CameraInfo.valueOf(camera).getId())) {
            title += (camera.contains("Flash")) ? "FLASH ON" : "FLASH OFF";
        }
        super.setTitle(title);
    }

    @Override
	protected int executeImpl() throws InterruptedException {
        ArrayList<String> testCameraList = prepareCameraInfoForCaptureTest();
        initViews(this);
        int index = 0;
		for (String cameraName : testCameraList){
            setTitle(cameraName);
            // Opens the camera and session if needed and sets AE, flash and aperture; a failed
            // preview afterwards ends the test with -1.
            setCaptureCondition(cameraName);
            if(mPreviewTl.execute() < 0) {
                putResult(-1);
                return -1;
            }
			showPreview();

            // The non-flash FW1 entry on a flash-equipped camera is not captured: the operator
            // judges the live preview with PASS/FAIL while the timeout runs.
            if (mCameraIdInfo.getTypeCode(CameraInfo.valueOf(cameraName).getId()).equals("FW1") && mCamera.hasFlash() && !cameraName.contains("Flash")) {
                startTimer();
                mNeedLock = true;
                runOnUiThread(() -> {
                    mCaptureButton.hide();
                    mGeneralButtons.show();
                });
            } else {
                // Every other entry waits, captures (an AE/AF failure ends the test with -1),
                // starts the timeout and swaps the preview for the saved image.
                lock(mIsAutoCapture ? 1000 : 0);
                if(capture() == -1) {
                    putResult(-1);
                    return -1;
                }
                startTimer();
                runOnUiThread(() -> mCaptureButton.enableCapture(false));
                mNeedLock = true;
                runOnUiThread(() -> {
                    clearFocus();
                    mCaptureButton.hide();
                    float height =  (float)mImageViewer.getHeight()/(float)mImageViewer.getWidth();

                    // A tall viewer whose height/width ratio exceeds 11/16 gets a top margin of
                    // 10% of its height, but only at display rotation 0.
                    if (mImageViewer.getHeight() > mImageViewer.getWidth() && height > (float)11/16) {
                        if (mContext.getWindowManager().getDefaultDisplay().getRotation() == 0) {
                            mImageViewer.setViewerMargin(mImageViewer.getHeight() * 10 / 100);
                        }
                    }
                    // Images from front and upper cameras go through showFront; all others go
                    // through show.
                    if (CameraId.getInstance().getTypeCode(mCamera.getDevice().getId()).startsWith("F")
                            || CameraId.getInstance().getTypeCode(mCamera.getDevice().getId()).startsWith("U")) {
                        mImageViewer.showFront(mFilepath + "/" + mFilename);
                    } else {
                        mImageViewer.show(mFilepath + "/" + mFilename);
                    }
                    mPreviewView.hide();
                });
            }

            // Flash is reset to mode 0 and preview restarted so the next entry starts with flash
            // off; a failure here also stops the timer.
            setFlashMode(0);
            if(mPreviewTl.execute() < 0) {
                stopTimer();
                putResult(-1);
                return -1;
            }
			// Session mode 8 is the one prepare builds for Flash entries; closing it lets the next
			// entry, which can share the same id, get a new session instead of being skipped by
			// prepare's same-id check.
			if(8 == mCamera.getSessionMode()){
				mCamera.close();
		    }

            // The next camera is opened before the operator wait, so its setup overlaps the
            // review; the later prepare call for it then returns early.
            if (index < testCameraList.size()-1) {
                prepare(testCameraList.get(++index));
            }
			// Waits for the operator, or first closes the camera if the timeout fired; the verdict
			// is checked right after.
			if(mNeedLock) lockOrClose();

            if (mResult < 0) {
                putResult(mResult);
                return mResult;
            }
        }

        Log.d(TAG, "clear views");
        runOnUiThread(() -> {});

        ArrayList<String> previewTestCameraList = prepareCameraInfoForPreviewTest();
        // Preview-only pass: same setup as above, but no capture and a PASS/FAIL verdict on the
        // live preview.
        for (String cameraName : previewTestCameraList){
            setTitle(cameraName);
            setCaptureCondition(cameraName);
            if(mPreviewTl.execute() < 0) {
                putResult(-1);
                return -1;
            }
            showPreview();
            mNeedLock = true;

            runOnUiThread(() -> {
                mCaptureButton.hide();
                mGeneralButtons.show();
            });

            if (index < previewTestCameraList.size()-1) {
                prepare(previewTestCameraList.get(++index));
            }
            if(mNeedLock) lockOrClose();

            if (mResult < 0) {
                putResult(mResult);
                return mResult;
            }
        }

        Log.d(TAG, "clear views");
        runOnUiThread(() -> {
            mCaptureButton.hide();
            mImageViewer.hide();
            mPreviewView.setVisibility(View.INVISIBLE);
        });

        // Returns the last verdict; if both lists are empty, mResult keeps its initial 0.
        mCamera.close();
        putResult(mResult);
        return mResult;
	}

	/**
	 * Tries AE/AF up to three times, drawing red and waiting between failures, and returns -1 if
	 * all three fail. On success it runs the capture, sets the file name, pops the image, saves
	 * it, clears the focus indicator and returns 1.
	 */
	protected int capture() throws InterruptedException {
        int resultVal = 0;
		for (int i = 0; i < 3; i++) {
			resultVal = executeAeAf();
			if (resultVal == -1) {
				drawFocus(Color.RED);
				lock(mIsAutoCapture ? 500 : 0);
			} else {
				break;
			}
		}

		if (resultVal == -1) {
			return -1;
		}

		mCaptureTl.execute();

		setImageFilename();
		Camera.CapturedImage capturedImage = mCamera.popImage();
		saveAndCloseImageAsFile(capturedImage.image, mFilepath, mFilename);
        Log.d(TAG, "capture: image "+ (capturedImage.image != null ? capturedImage.image : " null"));
		clearFocus();
		return 1;
	}


    protected void clearFocus() {
        runOnUiThread(() -> mFocus.drawNone());
    }

    protected void drawFocus(int color) {
        runOnUiThread(() -> mFocus.setColor(color));
    }

	/**
	 * Reads a three-character type code: facing, lens kind, then index. E.g. "RS2" gives "REAR
	 * ULTRA WIDE2" and "FW1" gives "FRONT WIDE AP". Index 1 and unknown letters add nothing, and a
	 * code shorter than three characters throws ArrayIndexOutOfBoundsException.
	 */
	protected String convertCameraTypeToTitle(String id) {
		String type = "";
		char[] typeForParse = mCameraIdInfo.getTypeCode(id).toCharArray();

		if (typeForParse[0] == 'R')     type += "REAR ";
		else if (typeForParse[0] == 'F')     type += "FRONT ";
		else if (typeForParse[0] == 'U')     type += "UPPER ";

		if (typeForParse[1] == 'W')     type += "WIDE";
		else if (typeForParse[1] == 'S')     type += "ULTRA WIDE";
		else if (typeForParse[1] == 'B')     type += "SUB";
		else if (typeForParse[1] == 'T')     type += "TELE";
		else if (typeForParse[1] == 'M')     type += "MACRO";

		if (Character.getNumericValue(typeForParse[2]) > 1) type += typeForParse[2];

		if(type.contains("FRONT")) type += " AP";

		return type;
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
    public void showPreview() {
        runOnUiThread(() -> {
            if (mCaptureButton != null) {
                mCaptureButton.enableCapture(true);
                mCaptureButton.show();
            }
            mPreviewView.show();
        });
    }

	@Override
    public void onClick(View view) {
        switch (view.getId()) {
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

    /**
     * AF cameras run an auto-focus trigger; if it fails, a cancel trigger is sent and red is
     * drawn. Cameras without AF run the AE step only when the preview uses always-flash AE. Any
     * other camera counts as success, so 1 is returned with nothing run.
     */
    public int executeAeAf() throws InterruptedException {
        int ret;
        Log.d(TAG, "executeAeAf [E]");

        if (mCamera.hasAf()) {
			runOnUiThread(() -> mFocus.drawFocusing());
			mAeaf.setFocus(AeAfTestlet.AUTO);
			ret = mAeaf.execute();

            if (ret == 1) {
                drawFocus(Color.GREEN);
            }
            else {
                mAeaf.setFocus(AeAfTestlet.TRIGGER_CANCEL);
                mAeaf.execute();
                drawFocus(Color.RED);
            }

        }
        else if (mPreviewTl.getAeMode() == CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH) {
			ret = mAeaf.execute();
            if (ret == 1) {
                drawFocus(Color.GREEN);
            }
            else {
                drawFocus(Color.RED);
            }
        }
        else {
            Log.d(TAG, "AF is not supported");
            ret = 1;
        }
        Log.d(TAG, "executeAeAf [X] " + ret);
        return ret;
	}

    /**
     * Opens the entry's camera and builds a session, mode 8 for Flash entries and 1 otherwise. If
     * an open device already has the same id, it returns early and keeps the current session and
     * its mode.
     */
    private void prepare(String cameraName) throws InterruptedException {
        Log.d(TAG, "prepare [E]");
        if (mCamera.getDevice() != null && CameraInfo.valueOf(cameraName).getId().equals(mCamera.getDevice().getId())) {
            return;
        }
        mOpenTl.setCameraId(CameraInfo.valueOf(cameraName).getId());
        mOpenTl.execute();
        mCreateSessionTl.setMode(cameraName.contains("Flash") ? 8 : 1);
        mCreateSessionTl.execute();
        mPreviewTl.setFocus (4);
        Log.d(TAG, "prepare [X]");
    }

    /**
     * Rear flash entries use always-flash AE; front flash entries keep AE on and set flash mode 2
     * on preview and capture. Rear1, Rear2 and Rear3 get aperture index 0, and all other entries
     * get 1.
     */
    private void setCaptureCondition(String cameraName) throws  InterruptedException{
        prepare (cameraName);
        if(cameraName.contains("Flash")){
            if(cameraName.contains("Rear")){
                setAe(CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
            }
            else {
                setAe(CameraMetadata.CONTROL_AE_MODE_ON);
                setFlashMode(2);
            }
        }else{
            setAe(CameraMetadata.CONTROL_AE_MODE_ON);
        }
        if (cameraName.equals(CameraInfo.Rear1.name()) || cameraName.equals(CameraInfo.Rear2.name()) || cameraName.equals(CameraInfo.Rear3.name())) {
            mPreviewTl.setApertureIndex(0);
        } else {
            mPreviewTl.setApertureIndex(1);
        }
    }

    /**
     * The widgets are built inside the UI-thread runnable, so mFocus, mImageViewer and
     * mGeneralButtons stay null until it runs. The preview starts at alpha 0, the PASS/FAIL
     * buttons start hidden, and one listener receives every click.
     */
    protected void initViews(View.OnClickListener listener) {
        runOnUiThread(() -> {
            mPreviewView.setAlpha(0f);
            // preview active button
            if (mCaptureButton != null) {
                mCaptureButton.setOnClickListener(listener);
            }

            // focus
            mFocus = new FocusIndicator(getContext(), mParentViewGroup);

            // image viewer
            mImageViewer = new ImageViewer(getContext(), mParentViewGroup, listener);

            mFocus.drawNone();
            if (mCaptureButton != null) {
                mCaptureButton.enable();
                mCaptureButton.show();
            }

            // general button
            mGeneralButtons = new GeneralButtons(getContext(), mParentViewGroup, listener);
            mGeneralButtons.setLayout(GeneralButtons.ButtonsLayout.Bottom2);
            String btnLeft = "PASS";
            String btnRight = "FAIL";
            String btnMid = "";
            mGeneralButtons.setText(btnLeft, btnRight, btnMid);
            mGeneralButtons.hide();
        });
    }

    /**
     * If the timeout fired, this clears the flag, hides the preview and closes the camera,
     * rethrowing any interrupt. It then waits only while mNeedLock is still true, so a button
     * pressed earlier skips the wait.
     */
    protected void lockOrClose() throws InterruptedException {
        if(mIsClosing){
            mIsClosing = false;
            Log.d(TAG, "lockOrClose : Close Camera");
            hidePreview();
            CloseTestlet closeTl = new CloseTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
            try {
                closeTl.execute();
            } catch (InterruptedException e) {
                e.printStackTrace();
                throw e;
            }
        }
        if(mNeedLock) super.lock();
    }

    protected void setFlashMode(int mode) {
        mPreviewTl.setFlashMode(mode);
        mCaptureTl.setFlashMode(mode);
    }

    /**
     * Cancels any pending timer so only one timeout is outstanding; the task runs on the Timer
     * thread and only sets mIsClosing.
     */
    protected void startTimer() {
        if (this.mTimer != null) {
            this.mTimer.cancel();
            this.mTimer = null;
        }
        this.mTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                mIsClosing = true;
            }
        };

        this.mTimer.schedule(task, CAMERA_TIMEOUT);
        Log.d(TAG, "timer started");
    }

    /**
     * Clears mIsClosing even when no timer exists, so a timeout that has already fired does not
     * close the camera at the next lockOrClose.
     */
    protected void stopTimer() {
        mIsClosing = false;
        if (mTimer == null) {
            return ;
        }
        Log.d(TAG, "timer stopped");
        mTimer.cancel();
        mTimer = null;
    }


}
