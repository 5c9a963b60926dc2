/*
 * Drives direct OIS codes through FactoryLine.send and checks both the reply strings and the sysfs
 * and efs nodes the handlers leave. Replies list values for each named camera, with NG in the
 * places of a camera the phone lacks. A code that no handler takes falls through to starting the
 * camera test activity. Tests that change a node either restore it or send a code that puts it
 * back.
 */
package app.at;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.sec.android.app.camera.receiver.AtBroadcastReceiver;
import com.sec.android.app.camera.receiver.FactoryLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The direct OIS codes (AT NCAMTEST, handed on by CameraTestUtils.handleDirectAtCommand) on the phone's OIS nodes, for the rear
 * wide (RW1) and tele (RT1) cameras. Runs with the phone's device files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class OisAtCommandHandlerTest {
    private final FactoryLine line = new FactoryLine();

    /**
     * Trims the node text so it compares equal to the bare expected value.
     */
    private static String node(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path))).trim();
    }

    @Test
    public void gainsOfTheNamedCamerasAndNgForOneThePhoneLacks() throws Exception {
        assertEquals("1.08,1.1,1.12,1.09", line.send(1, "NCAMTEST", "1", "0", "4", "RW1_RT1"));
        // RW1 keeps its two values from the line above, and the unknown RX9 fills its two slots
        // with NG.
        assertEquals("1.08,1.1,NG,NG", line.send(1, "NCAMTEST", "1", "0", "4", "RW1_RX9"));
    }

    @Test
    public void suppressionRatioCrossTalkAndClockOfTheTele() throws Exception {
        assertEquals("3520,3480", line.send(1, "NCAMTEST", "1", "0", "3", "RW1"));
        assertEquals("12,-8,15,-11,9,-6", line.send(1, "NCAMTEST", "1", "0", "5", "RT1"));
        assertEquals("24.0", line.send(1, "NCAMTEST", "1", "0", "6", "RT1"));
        // The same code is NG on RW1, so only the tele answers it.
        assertEquals("NG", line.send(1, "NCAMTEST", "1", "0", "6", "RW1"));
        assertEquals("15,-11,26", line.send(1, "NCAMTEST", "1", "0", "8", "RT1"));
        // OIS power is back at 0 after these codes.
        assertEquals("0", node("/sys/class/camera/ois/ois_power"));
    }

    @Test
    public void crossTalkCheckWithoutValuesOrLineIsNgAndLeavesOisPoweredOff() throws Exception {
        // Keeps the node's bytes so the finally block writes them back even when an assert fails.
        byte[] crossTalk = Files.readAllBytes(Paths.get("/sys/class/camera/ois/check_cross_talk"));
        try {
            Files.write(Paths.get("/sys/class/camera/ois/check_cross_talk"), "1".getBytes());
            // A node holding only 1, and then an empty node, both make the check NG.
            assertEquals("NG", line.send(1, "NCAMTEST", "1", "0", "8", "RT1"));
            Files.write(Paths.get("/sys/class/camera/ois/check_cross_talk"), new byte[0]);
            assertEquals("NG", line.send(1, "NCAMTEST", "1", "0", "8", "RT1"));
            assertEquals("0", node("/sys/class/camera/ois/ois_power"));
        } finally {
            Files.write(Paths.get("/sys/class/camera/ois/check_cross_talk"), crossTalk);
        }
    }

    @Test
    public void gyroCalibrationIsSavedAndCheckedWithTheSelfTest() throws Exception {
        assertEquals("OK,0.032,-0.018", line.send(1, "NCAMTEST", "4", "0", "4", "0"));
        // The efs file keeps the two calibration values without the OK word.
        assertEquals("0.032,-0.018", node("/efs/FactoryApp/camera_ois_gyro_cal"));
        // The self test lists its own pair first, then the stored pair 0.032,-0.018.
        assertEquals("OK,0.029,-0.021,0.032,-0.018", line.send(1, "NCAMTEST", "4", "1", "3", "0"));
        assertEquals("OK", line.send(1, "NCAMTEST", "4", "0", "3", "0"));
        assertEquals("3512,3498,572,581,2042,2040,1788,1801", line.send(1, "NCAMTEST", "4", "0", "5", "RT1"));
    }

    @Test
    public void bypassModeOnAndOff() throws Exception {
        assertEquals("OK", line.send(1, "NCAMTEST", "1", "1", "2", "0"));
        // While bypass is on, the mode node reads 5 and OIS power reads 1.
        assertEquals("5", node("/sys/class/camera/ois/ois_set_mode"));
        assertEquals("1", node("/sys/class/camera/ois/ois_power"));
        assertEquals("OK", line.send(1, "NCAMTEST", "1", "1", "2", "1"));
        assertEquals("0", node("/sys/class/camera/ois/ois_power"));
        // An argument of 2 is rejected as NG.
        assertEquals("NG", line.send(1, "NCAMTEST", "1", "1", "2", "2"));
        // Writes 0 back to the mode node so later tests start from it.
        Files.write(Paths.get("/sys/class/camera/ois/ois_set_mode"), "0".getBytes());
    }

    @Test
    public void aDirectCodeWithoutAHandlerGoesToTheCameraTest() {
        // This code has no direct handler, so the receiver starts CameraTestActivity instead.
        new AtBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), FactoryLine.at("NCAMTEST", "1", "0", "0", "RW1"));
        assertEquals("com.sec.android.app.camera.CameraTestActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
