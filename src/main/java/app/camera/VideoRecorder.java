/*
 * Configures a MediaRecorder that reads video from a Surface and audio from the camcorder
 * microphone, and writes a temporary MP4 into the camera storage directory. finishRecording then
 * stops the recorder and renames that file to saveDirectory/dateTime.mp4. The recorder, surface,
 * videoSize, listener and maxDurationSeconds fields are set by callers. prepareRecording sets
 * outputPath, and finishRecording reads it, so prepareRecording must run first.
 */
package app.camera;

import android.content.Context;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import app.camera.service.CaptureMode;
import app.camera.service.StoragePaths;
import app.camera.sysfs.FactoryUtil;
import garlevel.hardware.SoundManager;

import java.io.File;
import java.io.IOException;

public final class VideoRecorder {

    private static final String TAG = "GARLEVEL/VideoRecorder";
    public MediaRecorder recorder;
    public String outputPath;
    public boolean recording;
    public Surface surface;
    public Size videoSize;
    public SoundManager listener;
    public int maxDurationSeconds;

    /**
     * cameraId must parse as an int, or Integer.parseInt throws. The explicit settings are used
     * when the mode is RECORD_HIGH or the camera has no QUALITY_HIGH profile; otherwise that
     * profile supplies format, encoders and sizes.
     */
    public final void prepareRecording(String cameraId, CaptureMode mode, int rotation) {
        Log.i(TAG, "prepareRecording");

        // MediaRecorder needs its sources set before the output format, and the format before the
        // encoders and sizes, so these calls cannot be reordered.
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);

        if (mode == CaptureMode.RECORD_HIGH
            || !CamcorderProfile.hasProfile(Integer.parseInt(cameraId), CamcorderProfile.QUALITY_HIGH)) {

            VideoProfile profile = new VideoProfileBuilder(videoSize).build();

            // The vendor recorder extensions (semSetAuthor, semSetRecordingMode,
            // semSetDurationInterval) do not exist on this host: the recording goes on without them,
            // as on a phone without them.

            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoFrameRate(30);
            recorder.setVideoSize(profile.getWidth(), profile.getHeight());
            recorder.setVideoEncodingBitRate(profile.getBitrate());
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncodingBitRate(256000);
            recorder.setAudioChannels(2);
            recorder.setAudioSamplingRate(48000);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            Log.i(TAG, "video size : " + videoSize);
        } else {
            recorder.setProfile(CamcorderProfile.get(Integer.parseInt(cameraId), CamcorderProfile.QUALITY_HIGH));
        }
        recorder.setInputSurface(surface);

        String outputFile = StoragePaths.cameraDir;
        FactoryUtil.ensureDirectory(outputFile);
        // The name is fixed, so each recording writes to the same temporary file until
        // finishRecording moves it.
        outputPath = outputFile + File.separator + "factorycamera_temp.mp4";
        recorder.setOutputFile(outputPath);
        recorder.setOrientationHint(rotation);

        // Zero or a negative value sets no limit; for example, 30 seconds becomes
        // setMaxDuration(30000) milliseconds.
        if (maxDurationSeconds > 0) {
            recorder.setMaxDuration(maxDurationSeconds * 1000);
        }

        // If prepare fails, only the stack trace is printed and the method returns normally.
        try {
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final String finishRecording(Context context, String saveDirectory, String dateTime) {
        // If stop throws, the recorder is still reset and recording cleared, but the temp file is
        // not moved.
        try {
            recorder.stop();
            listener.playSound(context, 1);
        } finally {
            recorder.reset();
            recording = false;
        }

        // The target directory is created before the rename, because renameTo does not create
        // parent directories.
        FactoryUtil.makeDirectory(saveDirectory, true, true, true);

        String finalPath = saveDirectory + File.separator + dateTime + ".mp4";
        // If renameTo fails, the caller gets the temporary path, so the recording can still be
        // found.
        if (!new File(outputPath).renameTo(new File(finalPath))) {
            Log.e(TAG, "could not move recording to " + finalPath);
            return outputPath;
        }
        return finalPath;
    }
}
