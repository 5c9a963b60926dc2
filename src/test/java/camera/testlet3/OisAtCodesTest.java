package camera.testlet3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sec.android.app.camera.receiver.AtBroadcastReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import phone.Start;

/**
 * The OIS AT codes of the factory line (107X noise, 401X and 407X to 409X auto test values, 4020,
 * 5110 and 5160 lens settings, 520X OIS compensation), each an ACTION_CAMERATEST broadcast to the
 * AT receiver, answered by the program's next broadcast with a result extra. The phone's OIS has
 * two cameras, RW1 and the MG-less RT1 (ois_mgless "0, 0, 1, 1"). Runs with the phone's device
 * files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class OisAtCodesTest {
    private final Start phone = new Start();
    private final Application app = RuntimeEnvironment.getApplication();
    private double clock;

    /** Sends NCAMTEST arg1..arg4 and returns the result extra of the answer, or null after limit s. */
    private String send(double limit, String arg1, String arg2, String arg3, String arg4) throws InterruptedException {
        int before = answers().size();
        new AtBroadcastReceiver().onReceive(app, new Intent("com.sec.samsungtest.ACTION_CAMERATEST")
                .putExtra("testtype", "NCAMTEST").putExtra("arg1", arg1).putExtra("arg2", arg2)
                .putExtra("arg3", arg3).putExtra("arg4", arg4));
        for (double end = clock + limit; answers().size() == before && clock < end; ) {
            clock += 0.2;
            phone.run(clock, "", "");
        }
        List<Intent> answers = answers();
        return answers.size() > before ? answers.get(answers.size() - 1).getStringExtra("result") : null;
    }

    /** A screen that a failed code left waiting for the next one is closed, as the line ends its run. */
    @After
    public void closeScreen() throws InterruptedException {
        phone.launched.forEach(screen -> screen.get().finish());
        phone.run(clock + 1, "", "");
    }

    private List<Intent> answers() {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> i.hasExtra("result")).collect(Collectors.toList());
    }

    @Test
    public void autotestCodesAnswerWithEachCamerasValuesAndSwitchOisOff() throws Exception {
        // autotest entries "pass, x" (RW1: one pair, RT1: two); adv_autotest entries "pass, x, y".
        assertEquals("12,10", send(3, "4", "0", "1", "RW1"));
        assertEquals("15,14,13,11", send(3, "4", "0", "7", "RT1"));
        assertEquals("9,8,12,10", send(3, "4", "0", "8", "RW1"));
        assertEquals("11,10,9,8,15,14,13,11", send(3, "4", "0", "9", "RT1"));
        assertEquals("0", Files.readString(Paths.get("/sys/class/camera/ois/ois_power")).trim());
    }

    /** 401X and 408X take only cameras with a magnet; 407X and 409X only MG-less ones. */
    @Test
    public void autotestCodesRefuseACameraOfTheOtherKind() throws Exception {
        assertEquals("NG", send(3, "4", "0", "1", "RT1"));
        assertEquals("NG", send(3, "4", "0", "8", "RW1_RT1"));
        assertEquals("NG", send(3, "4", "0", "7", "RW1"));
        assertEquals("NG", send(3, "4", "0", "9", "RW1"));
    }

    /**
     * 107X: one noise child per "_"-part of arg4 ("0" reads without a camera); a camera without OIS
     * answers NG,NG in its place, and no arg4 fails before any child.
     */
    @Test
    public void noiseCodeReadsTheNoiseThroughEachListedCamera() throws Exception {
        assertEquals("OK,1,0.8,0.7,0.8,0.7", send(5, "1", "0", "7", "0_R3"));
        assertEquals("NG,1,0.8,0.7,NG,NG", send(5, "1", "0", "7", "0_R2"));
        assertEquals("NG", send(3, "1", "0", "7", ""));
    }

    /** 4020, 5110 and 5160 work on the preview that 001X leaves running; without it 5160 fails. */
    @Test
    public void lensSettingCodesReadTheRunningPreview() throws Exception {
        assertEquals("NG", send(3, "5", "1", "6", "0"));
        assertEquals("OK", send(3, "0", "0", "1", "R1"));
        assertEquals("OK", send(3, "4", "0", "2", "0"));
        // The AF lens position, scaled to 512 steps.
        assertEquals("OK,819", send(3, "5", "1", "1", "0"));
        // Aperture F2.4 of the last preview result and the hall value of rear_aperture_halltest.
        assertEquals("2.4,500", send(3, "5", "1", "6", "0"));
    }

    /** 520X takes a list of pairs of 11 fields (pair name and 10 spec values) in arg4. */
    @Test
    public void oisCompensationCodeRefusesAMissingOrShortSpec() throws Exception {
        assertEquals("NG", send(3, "5", "2", "0", ""));
        assertEquals("NG", send(3, "5", "2", "0", "\"RW1_RT1,-0.5,-0.5,-0.5,-1,-1\""));
    }
}
