// Stand-in for the phone's video encoder behind MediaRecorder: stop() leaves a small MP4 file (an ftyp
// box and an mdat of the recorded length, capped at 64 KB) where the app asked for the output; a
// recording with a maximum duration stops itself when that duration is reached (the file is written)
// and tells the info listener.
// Extends Robolectric's ShadowMediaRecorder, which keeps the recorder's settings and state.
package phone;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

@Implements(MediaRecorder.class)
public class PhoneMediaRecorder extends ShadowMediaRecorder {
    @RealObject
    MediaRecorder recorder;

    private long startedAt;

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = SystemClock.uptimeMillis();
        long started = startedAt;
        if (getMaxDuration() > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                MediaRecorder.OnInfoListener listener = getInfoListener();
                if (startedAt == started && getState() == STATE_RECORDING) {
                    stop();
                    if (listener != null) {
                        listener.onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
                    }
                }
            }, getMaxDuration());
        }
    }

    @Implementation
    @Override
    protected void stop() {
        long seconds = Math.max(1, (SystemClock.uptimeMillis() - startedAt) / 1000);
        super.stop();
        try (OutputStream out = openOutput()) {
            if (out != null) {
                writeMp4(new DataOutputStream(out), seconds);
            }
        } catch (IOException e) {
            Log.e(PhoneProfile.TAG, "MediaRecorder: cannot write the recording: " + e);
        }
    }

    private OutputStream openOutput() throws IOException {
        if (getOutputPath() != null) {
            return new FileOutputStream(getOutputPath());
        }
        if (getOutputFileDescriptor() != null) {
            return new FileOutputStream(getOutputFileDescriptor());
        }
        File file = ReflectionHelpers.getField(recorder, "mFile");
        return file != null ? new FileOutputStream(file) : null;
    }

    private void writeMp4(DataOutputStream out, long seconds) throws IOException {
        out.writeInt(24);
        out.write("ftypisom".getBytes(StandardCharsets.US_ASCII));
        out.writeInt(512);
        out.write("isommp42".getBytes(StandardCharsets.US_ASCII));
        long bytes = Math.max(1, getVideoEncodingBitRate()) / 8L * seconds;
        int payload = (int) Math.max(1024, Math.min(65536, bytes));
        out.writeInt(8 + payload);
        out.write("mdat".getBytes(StandardCharsets.US_ASCII));
        for (int i = 0; i < payload; i++) {
            out.write(i * 31 + getVideoWidth() + getVideoHeight());
        }
        out.flush();
    }
}
