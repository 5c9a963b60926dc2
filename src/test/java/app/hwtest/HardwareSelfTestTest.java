/*
 * Starts CameraTestActivity with testtype HW and each non-rear arg1, runs the phone's clock with
 * scripted taps, and checks on-screen verdicts, the finish and result code, and the OIS power and
 * rear flash sysfs nodes. Views are found by id through text(), or by label through a recursive
 * search of the view tree in shown().
 */
package app.hwtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sec.android.app.camera.CameraTestActivity;
import com.sec.android.app.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

import phone.Start;

/**
 * The HW tests of the other sides (testtype HW, arg1 front, tof, oisgyro, vision_all, vision),
 * started as the factory app starts them and driven by the operator's taps. Runs with the phone's
 * device files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class HardwareSelfTestTest {
    private final Start phone = new Start();

    private Activity start(String arg1) {
        phone.launch(new Intent(Intent.ACTION_MAIN)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), CameraTestActivity.class))
                .putExtra("testtype", "HW").putExtra("arg1", arg1));
        return phone.launched.get(0).get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void frontPassesAfterTheOperatorHasPassedTheFrontCamera() throws Exception {
        Activity activity = start("front");
        // The operator's pass is the tap on the picture at 4, two seconds after the capture.
        phone.run(6, "", "capture_button@2,image@4");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void tofCapturesTheDepthCameraAndWaitsForNext() throws Exception {
        Activity activity = start("tof");
        phone.run(1, "", "");
        // The depth camera's verdict is on screen within one second, before any tap.
        assertEquals("RD1 : PASS", text(activity, R.id.result_text));
        // general_button1 at 1.5, on the clock already run to 1, moves on and finishes with
        // RESULT_OK.
        phone.run(3, "", "general_button1@1.5");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** The self test reads the gyro's self-test node and judges it against the stored calibration. */
    @Test
    public void oisGyroShowsItsVerdictAndLeavesTheOisPoweredOff() throws Exception {
        Activity activity = start("oisgyro");
        phone.run(2.5, "", "");
        assertEquals("PASS", text(activity, R.id.ois_final_result));
        // trim drops a trailing newline; the node must read 0 after the test has run.
        assertEquals("0", new String(Files.readAllBytes(Paths.get("/sys/class/camera/ois/ois_power"))).trim());
    }

    @Test
    public void visionAllPreviewsEveryCameraAtOnce() throws Exception {
        Activity activity = start("vision_all");
        phone.run(1.5, "", "");
        assertEquals("Camera list PASS", text(activity, R.id.status_text));
    }

    /** The LED buttons switch a camera's flash node; the tele has none on this phone. */
    @Test
    public void visionMenuSwitchesTheRearFlashAndLeavesAbsentFlashesAlone() throws Exception {
        Activity activity = start("vision");
        // Wide's OPEN at 1 writes 1 to rear_flash; Tele's OPEN at 2 leaves its label as it was,
        // since the tele has no flash.
        phone.run(2.5, "", "Rear Wide OPEN@1,Rear Tele OPEN@2");
        assertEquals("1", flash());
        assertTrue(shown(activity.getWindow().getDecorView(), "Rear Wide CLOSE"));
        assertTrue(shown(activity.getWindow().getDecorView(), "Rear Tele OPEN"));
        // Tapping the relabelled Rear Wide CLOSE writes 0 back.
        phone.run(3.5, "", "Rear Wide CLOSE@3");
        assertEquals("0", flash());
    }

    private static String flash() throws Exception {
        return new String(Files.readAllBytes(Paths.get("/sys/class/camera/flash/rear_flash"))).trim();
    }

    /**
     * Unlike DngCaptureMenuTestletTest.shows, visibility is not checked, so a hidden view with the
     * label also counts. contentEquals compares the text's characters whatever CharSequence type
     * getText returns.
     */
    private static boolean shown(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shown(((ViewGroup) view).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }
}
