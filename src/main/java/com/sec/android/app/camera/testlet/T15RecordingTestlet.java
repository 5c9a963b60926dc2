/*
 * Records a short rear-camera video and asks the tester to judge its playback. executeImpl opens
 * the camera, creates a recording session with setMaxRecordingDuration(2), starts the preview and
 * waits for the capture button or volume-down key. Recording then runs until the recorder reports
 * its maximum duration; its info listener saves the file path and unlocks. The clip is played with
 * the music stream at MAX_VOLUME, restored afterwards, and the Good or Not Good buttons set
 * mResult and unlock the final wait. Each wait pairs one lock() in executeImpl with one unlock()
 * from a click, key or recorder callback.
 */
package com.sec.android.app.camera.testlet;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sec.android.app.camera.testlet.widget.VideoPlayer;
import com.sec.factory.camera.R;

public class T15RecordingTestlet extends Testlet implements View.OnClickListener {

    VideoPlayer mVideoPlayer;
    String mCameraId = "0";
    /**
     * True only while waiting for the start trigger; the first click or key clears it, so a repeat
     * press cannot unlock a later wait.
     */
    boolean mReadToCapture = false;
    /**
     * When false, executeImpl skips both the start wait and the playback review, and mResult stays
     * 1.
     */
    boolean mVideoPlayerEnabled = true;
    OpenTestlet mOpenTl;
    CreateSessionTestlet mCreateSessionTl;
    PreviewTestlet mPreviewTl;
    String mVideoPath;
    private int mResult;
    private AudioManager mAudioManager;
    /**
     * Absolute volume index applied to STREAM_MUSIC during playback.
     */
    static final int MAX_VOLUME = 15;
    /**
     * Music volume saved before playback and restored after the review wait.
     */
    int preVolumeLevel;

    public T15RecordingTestlet(Camera camera, ViewGroup parentViewGroup, TestletListener testletListener, Intent intent) {
        super(camera, parentViewGroup, testletListener, intent);
        TAG = "GARLEVEL/RecordingLimitedDurationTestlet";
        mOpenTl = new OpenTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        mCreateSessionTl = new CreateSessionTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        mPreviewTl = new PreviewTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.captureButton:
                if (mReadToCapture) {
                    mReadToCapture = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCaptureButton.setImageResourceRecordingStop();
                        }
                    });
                    unlock();
                }
                break;
            case R.id.buttonVideoGood:
                mResult = 1;
                unlock();
                break;
            case R.id.buttonVideoNotGood:
                mResult = -1;
                unlock();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume-down works like the capture button, and the key is consumed only while the start
        // trigger is awaited.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mReadToCapture) {
                mReadToCapture = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCaptureButton.setImageResourceRecordingStop();
                    }
                });
                unlock();
                return true;
            }
        }
        return false;
    }

    public void setCameraId(String id) {
        mOpenTl.setCameraId(id);
    }

    protected void deinitViews() {
        runOnUiThread(() -> {
            mVideoPlayer.hide();
            mCaptureButton.hide();
        });
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        setTitle("REAR");
        mOpenTl.execute();
        mCreateSessionTl.setMode(0);
        // Recording limit; reaching it fires MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, which ends
        // the recording wait.
        mCreateSessionTl.setMaxRecordingDuration(2);
        mCreateSessionTl.execute();
        initViews(this);

        setTitle("REAR " + mCamera.getPreviewSize().getWidth() + "x" + mCamera.getPreviewSize().getHeight());

        mPreviewTl.setShootingMode(3);
        if (mPreviewTl.execute() < 0) {
            putResult(-1);
            return -1;
        }

        // Set before lock() so the capture button or volume-down key can release this wait.
        mReadToCapture = true;
        if (mVideoPlayerEnabled)
            lock();

        mCamera.runOnViewThread(() -> {
            Toast.makeText(getContext(), "\n\nNow Recording ...\n\n", Toast.LENGTH_SHORT).show();
        });

        mCamera.startRecordingWithoutBeep((MediaRecorder mr, int what, int extra) -> {
            Log.d(TAG, "onInfo " + what);
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                // Unlocks only while the thread is blocked; reset() returns the recorder to its
                // idle state once the path has been read.
                if (mIsLocked) {
                    mVideoPath = mCamera.getRecordingPath();
                    mr.reset();
                    unlock();
                }
            }
        });

        lock();

        // Pass by default; the review buttons can override this while the clip plays.
        mResult = 1;

        setTitle("REAR");
        if (mVideoPlayerEnabled) {

            preVolumeLevel = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, MAX_VOLUME, 0);

            runOnUiThread(() -> {
                mPreviewView.hide();
                mCaptureButton.setImageResourceRecordingStart();
                mVideoPlayer.show(mVideoPath);
                mCaptureButton.hide();
            });

            try {
                // finally restores the saved volume even if the wait is interrupted.
                lock();
            } finally {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, preVolumeLevel, 0);
            }
            deinitViews();
        }

        putResult(mResult);
        return mResult;
    }

    protected void initViews(View.OnClickListener listener) {
        runOnUiThread(() -> {
            // The capture button may be absent, in which case only the video player is created.
            if (mCaptureButton != null) {
                mCaptureButton.setOnClickListener(listener);
                mCaptureButton.setImageResourceRecordingStart();
            }
            mVideoPlayer = new VideoPlayer(getContext(), mParentViewGroup, listener);
            mVideoPlayer.hide();
            if (mCaptureButton != null)
                mCaptureButton.show();
        });
    }

}
