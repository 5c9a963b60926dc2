/*
 * Launches CameraTestActivity with testtype 15 and an arg1 of capture, recording or tof_rear, then
 * plays the operator's taps through Start.run. It then checks that the activity finishes, its
 * result code, the result extra of the single ACTION_TEST_STATUS broadcast and, for the recording,
 * the new .mp4 in the camera folder. Tap times and run's duration read on one clock across calls:
 * in the TOF test the second run's tap at 3 lies past the first run's end at 2.5.
 */
package app.calibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.sec.android.app.camera.CameraTestActivity;
import com.sec.android.app.camera.R;

import app.camera.service.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import phone.Start;

/**
 * The T15 tests (testtype 15) as the factory app starts them, driven by the operator's taps
 * through the start command's runner: capture with a verdict per camera, the recording clip and
 * the rear TOF measurement. Runs with the phone's device files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class T15TestletTest {
    private final Start phone = new Start();
    /**
     * Set one second back so that a file written during the test still passes written()'s age
     * filter if its modification time is stored rounded down; files from earlier runs stay older
     * and are left out.
     */
    private final long startedAt = System.currentTimeMillis() - 1000;

    private Activity start(String arg1) {
        phone.launch(new Intent(Intent.ACTION_MAIN)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), CameraTestActivity.class))
                .putExtra("testtype", "15").putExtra("arg1", arg1));
        // The first entry of the phone's launched list gives the activity this intent started.
        return phone.launched.get(0).get();
    }

    private static String status() {
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.sec.factory.camera.ACTION_TEST_STATUS".equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        // Exactly one status broadcast is required, so a missing or repeated verdict fails here
        // before its value is read.
        assertEquals(1, sent.size());
        return sent.get(0).getStringExtra("result");
    }

    private List<File> written(String suffix) {
        List<File> files = new ArrayList<>();
        File[] all = new File(StoragePaths.cameraDir).listFiles();
        // listFiles gives null for a missing or unreadable folder; the empty array then yields an
        // empty list, so a size check fails on 0 instead of throwing.
        for (File file : all == null ? new File[0] : all) {
            if (file.getName().endsWith(suffix) && file.lastModified() >= startedAt) {
                files.add(file);
            }
        }
        return files;
    }

    @Test
    public void capturePassesWhenTheOperatorPassesEveryCamerasPicture() throws Exception {
        Activity activity = start("capture");
        // Rear wide with flash, rear wide, ultra-wide, tele, front: the capture button, then Pass.
        phone.run(9, "", "capture_button@1,leftBtn@1.7,capture_button@2.2,leftBtn@2.9,capture_button@3.4,leftBtn@4.1,"
                + "capture_button@4.6,leftBtn@5.3,capture_button@5.8,leftBtn@6.5");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Each camera's capture must succeed (a failed AE/AF or capture ends with NG).
        assertEquals("OK", status());
    }

    @Test
    public void aPictureTheOperatorFailsEndsTheCaptureWithNg() throws Exception {
        Activity activity = start("capture");
        // The fail tap on the first picture at 1.6 is enough for an NG finish within 5 seconds.
        phone.run(5, "", "capture_button@1,rightBtn@1.6");
        assertTrue(activity.isFinishing());
        assertEquals("NG", status());
    }

    @Test
    public void recordingStopsAtTwoSecondsAndTakesTheOperatorsVerdictOnThePlayback() throws Exception {
        Activity activity = start("recording");
        phone.run(6, "", "capture_button@1,video_pass_button@4");
        assertTrue(activity.isFinishing());
        assertEquals("OK", status());
        // Only .mp4 files newer than startedAt are counted, so the one clip from this run gives
        // exactly 1.
        assertEquals(1, written(".mp4").size());
    }

    @Test
    public void tofRearAveragesTwentyDepthFramesInEachWindow() throws Exception {
        Activity activity = start("tof_rear");
        phone.run(2.5, "", "leftBtn@1");
        // The centre window's mean depth over 20 frames, inside its limits of 475 to 525.
        float centre = Float.parseFloat(((TextView) activity.findViewById(R.id.hr_result_role0)).getText().toString());
        // The message carries the measured value, so a failure shows how far outside 475 to 525 it
        // fell.
        assertTrue(String.valueOf(centre), 475 <= centre && centre <= 525);
        // The second leftBtn, at 3 on the same clock, leads to the OK finish checked below.
        phone.run(5, "", "leftBtn@3");
        assertTrue(activity.isFinishing());
        assertEquals("OK", status());
    }

    @Test
    public void tofRearThatTheOperatorFailsBeforeMeasuringIsNg() throws Exception {
        Activity activity = start("tof_rear");
        // A rightBtn tap at 1, with no leftBtn before it, is enough for NG.
        phone.run(3, "", "rightBtn@1");
        assertTrue(activity.isFinishing());
        assertEquals("NG", status());
    }
}
