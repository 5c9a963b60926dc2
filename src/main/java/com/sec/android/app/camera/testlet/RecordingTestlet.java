/*
 * Records a video in two calls to execute, switching on mStep. With step 1 it opens the camera,
 * creates a session, starts the preview and then starts recording, after which it moves mStep to
 * 2. With step 2 it stops recording and saves the clip under a timestamped or preset name. It then
 * hides the capture button, runs a follow-up testlet picked by the camera's type code, and moves
 * mStep back to 1. The open, session and preview testlets all share the same mCamera.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.media.MediaRecorder;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.sec.android.app.camera.CameraId;

public class RecordingTestlet extends Testlet implements View.OnClickListener {
    String mCameraId = "0";
    int mStep = 1;
    boolean mIsRecording = false;
    String mFilepath;
    int mResult;
    OpenTestlet mOpenTl;
    CreateSessionTestlet mCreateSessionTl;
    PreviewTestlet mPreviewTl;
    /**
     * Set through renameRecoredFile; while null, stopping builds a timestamped name, and it is
     * never cleared, so a set name is reused for later recordings.
     */
    String mRecoredFileName;

    public RecordingTestlet(Camera camera, ViewGroup parent, TestletListener listener, Intent intent) {
        super(camera, parent, listener, intent);
        TAG = "GARLEVEL/RecordingTestlet";
        // Only the open testlet reports to the listener; the session and preview testlets are
        // built with a null listener.
        mOpenTl = new OpenTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        mCreateSessionTl = new CreateSessionTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        mPreviewTl = new PreviewTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
    }

    public String getFilePath() {
        return mFilepath;
    }

    public void renameRecoredFile(String name) {
        mRecoredFileName = name;
    }

    /**
     * Takes effect at the next start, when mOpenTl opens the camera.
     */
    public void setCameraId(String id) {
        mOpenTl.setCameraId(id);
    }

    public void setFocus(int af) {
        mPreviewTl.setFocus(af);
    }

    /**
     * Lets the caller choose the phase the next execute runs: 2 stops recording, any other value
     * starts it.
     */
    public void setStep(int step) {
        mStep = step;
    }

    protected void deinitViews() {
        runOnUiThread(() -> mCaptureButton.hide());
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        if (mStep == 2) {
            /* stop recording */
            String filename = "";
            String filepath = DIRECTORY_CAMERA_SDCARD_ATCMD;
            // The generated name is the type code, "_MOVIE_", then 14 digits of year, month, day,
            // hour (kk, 1 to 24), minute and second.
            if (mRecoredFileName == null)
                filename = mCameraIdInfo.getTypeCode(mCamera.getDevice().getId()) + "_MOVIE" + "_" + DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis()).toString();
            else
                filename = mRecoredFileName;

            mCamera.stopRecording(filepath, filename);
            // Resetting the step before returning makes the next execute start a fresh recording.
            mStep = 1;
            mIsRecording = false;
            deinitViews();

            // Only type codes starting with 'R', 'U' or 'F' run a follow-up testlet; other codes
            // skip it, and an empty code makes charAt(0) throw.
            switch (CameraId.getInstance().getTypeCode(mCamera.getDevice().getId()).charAt(0)) {
                case 'R':
                    new Cametest0101Testlet(mCamera, mParentViewGroup, null, mIncommingIntent).execute();
                    break;
                case 'U':
                case 'F':
                    new Cametest0100Testlet(mCamera, mParentViewGroup, null, mIncommingIntent).execute();
                    break;
            }

            putResult(1);
            return 1;
        }

        // The button is wired before the duplicate check so that the check can still switch it to
        // the stop icon.
        initViews(this);

        // A start request while already recording shows the stop icon and aborts with
        // InterruptedException, leaving mStep and mIsRecording as they were.
        if (mCamera.isRecording()) {
            runOnUiThread(() -> mCaptureButton.setImageResourceRecordingStop());

            Log.d(TAG, "duplicated recording command have come.");
            throw new InterruptedException();
        }

        mCreateSessionTl.setMode(0);
        // The order is open, then session, then preview; only the preview's return value decides
        // between failure and recording.
        mOpenTl.execute();
        mCreateSessionTl.execute();
        
        mPreviewTl.setShootingMode(3);
        if (mPreviewTl.execute() < 0) {
            putResult(-1);
            return -1;
        } else {
            // The title puts the preview height before its width.
            setTitle("REAR  " + mCamera.getPreviewSize().getHeight() + "x" + mCamera.getPreviewSize().getWidth());
            /* start recording */
            mCamera.startRecording(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    Log.d(TAG, "onInfo :" + what);
                }
            });

            runOnUiThread(() -> mCaptureButton.setImageResourceRecordingStop());

            mIsRecording = true;
            // From here the next execute stops this recording.
            mStep = 2;

            putResult(1);
            return 1;
        }
    }

    protected void initViews(View.OnClickListener l) {
        runOnUiThread(() -> {
            // Runs later on the UI thread, so the button is null-checked there.
            if (mCaptureButton != null) {
                mCaptureButton.setOnClickListener(l);
                mCaptureButton.setImageResourceRecordingStart();
                mCaptureButton.show();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }
}
