package camera.testlet;

import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import com.sec.android.app.camera.R;

import app.calibration.RecordingUiTask;
import app.camera.CameraController;
import app.camera.UiActionTask;
import app.camera.VideoRecorder;
import app.camera.constants.SemCaptureKeys;
import app.camera.service.CaptureMode;
import app.factory.test.ActionRunnable;
import app.listener.TestletListener;
import camera.testlet3.RecorderInfoListener;
import media.MediaHolder;

/**
 * Mode 0 is the AT-command preview: it opens the camera, creates the session and starts the
 * preview, returning 1, or -1 when a step fails. Mode 1 records a two-second clip after the
 * capture button, plays it back and returns the operator's verdict; its sub-testlets are set by
 * the creator.
 */
public class PreviewAtCommandTestlet extends BaseTestlet implements View.OnClickListener {
    public final int mode;
    public OpenTestlet openTestlet;
    public CreateSessionTestlet subTestlet;
    public PreviewTestlet previewTestlet;

    /**
     * The camera type code from the intent's arg4.
     */
    public String arg4;
    /**
     * Mode 0: operation mode handed to the opened device, e.g. "raw_capture_mode"; null sends
     * none. Mode 1: the path of the recorded clip.
     */
    public String extraArg;
    public CaptureMode captureMode = CaptureMode.STILL;
    /**
     * Sensor mode and ranging sensor mode of the session; -1 leaves them unset.
     */
    public int sensorMode = -1;
    public int targetMode = -1;
    /**
     * Mode 0: true leaves the shared capture button to the caller (UiActionTask 5).
     */
    public boolean isRecording = false;
    /**
     * Mode 1: true while the capture button may start the recording. Only the first press acts.
     */
    public boolean recording = false;
    /**
     * Mode 1: false records at once and skips the playback.
     */
    public boolean soundEnabled = true;
    public AudioManager audioManager;
    /**
     * Mode 1: the video player with its pass and fail buttons, built by UiActionTask 23.
     */
    public MediaHolder recordingState;

    public PreviewAtCommandTestlet(CameraController cameraContext, ViewGroup parent, TestletListener listener, Intent intent, int mode) {
        super(cameraContext, parent, listener, intent);
        this.mode = mode;
        tag = "GARLEVEL/PreviewAtCommandTestlet";
        arg4 = statusIntent.getStringExtra("arg4");
        if (mode == 0) {
            openTestlet = new OpenTestlet(this.cameraContext, container, this.listener, statusIntent);
            subTestlet = new CreateSessionTestlet(this.cameraContext, container, statusIntent);
            previewTestlet = new PreviewTestlet(this.cameraContext, container, null, statusIntent);
        }
    }

    public final void setCameraId(String cameraId) {
        openTestlet.setCameraId(cameraId);
    }

    /**
     * A null size lets the session choose it again.
     */
    public final void setPreviewSize(Size size) {
        subTestlet.previewFixed = size != null;
        subTestlet.previewSize = size;
    }

    public final void setStillSize(Size size) {
        subTestlet.stillFixed = size != null;
        subTestlet.stillSize = size;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.capture_button:
                if (recording) {
                    recording = false;
                    runOnUi(new ActionRunnable(18));
                    resumeTest();
                }
                return;
            case R.id.video_pass_button:
                resultCode = 1;
                resumeTest();
                return;
            case R.id.video_fail_button:
                resultCode = -1;
                resumeTest();
                return;
            default:
                return;
        }
    }

    @Override
    public int executeImpl() throws InterruptedException {
        if (mode == 1) {
            return record();
        }
        runOnUi(new UiActionTask(this, 5, this));
        // The modes are set before any step runs, so the session is built with them.
        subTestlet.captureMode = captureMode;
        subTestlet.sensitivity = targetMode;
        subTestlet.shutterSpeed = sensorMode;
        openTestlet.mode = extraArg;
        if (openTestlet.execute2() < 0) {
            setResultCode(-1);
            return -1;
        }
        if (subTestlet.execute2() < 0) {
            setResultCode(-1);
            return -1;
        }
        if (previewTestlet.execute2() < 0) {
            setResultCode(-1);
            return -1;
        }
        runOnUi(new ActionRunnable(5));
        // Camera ids 20 to 29 get one more second after the preview starts. The id must be
        // numeric.
        int id = Integer.parseInt(getCameraDevice().getId());
        if (20 <= id && id < 30) {
            waitForResume(1000);
        }
        setResultCode(1);
        return 1;
    }

    /**
     * Mode 1. The clip is recorded without the start sound and ends at the two-second limit
     * (RecorderInfoListener). It is played at full music volume, and the earlier volume comes back
     * after the verdict.
     */
    public final int record() throws InterruptedException {
        setStatusText("REAR", 0);
        if (openTestlet.execute2() < 0) {
            setResultCode(-1);
            return -1;
        }
        subTestlet.captureMode = CaptureMode.RECORD;
        cameraContext.videoRecorder.maxDurationSeconds = 2;
        if (subTestlet.execute2() < 0) {
            setResultCode(-1);
            return -1;
        }
        runOnUi(new UiActionTask(this, 23, this));
        Size previewSize = cameraContext.previewSize;
        setStatusText("REAR " + previewSize.getWidth() + "x" + previewSize.getHeight(), 0);
        previewTestlet.putIntParam(SemCaptureKeys.shootingMode, 3);
        if (previewTestlet.execute2() < 0) {
            setResultCode(-1);
            return -1;
        }
        recording = true;
        if (soundEnabled) {
            waitForResume(0);
        }
        runOnUi(new RecordingUiTask(this, 0));
        VideoRecorder videoRecorder = cameraContext.videoRecorder;
        videoRecorder.recorder.setOnInfoListener(new RecorderInfoListener(this, 1));
        videoRecorder.recording = true;
        videoRecorder.recorder.start();
        waitForResume(0);
        // Pass unless the operator marks the clip as not good.
        resultCode = 1;
        setStatusText("REAR", 0);
        if (soundEnabled) {
            int previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // 15 is the top of the music volume scale.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
            Log.d(tag, "play " + extraArg);
            runOnUi(new RecordingUiTask(this, 1));
            try {
                waitForResume(0);
            } finally {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, previousVolume, 0);
            }
            runOnUi(new RecordingUiTask(this, 2));
        }
        setResultCode(resultCode);
        return resultCode;
    }
}
