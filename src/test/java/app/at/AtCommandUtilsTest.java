/*
 * Sends flash codes through FactoryLine and reads the rear flash node after each one to check the
 * level the code wrote. A code is NG when arg4 names a flash the phone lacks or names none.
 */
package app.at;

import static org.junit.Assert.assertEquals;

import com.sec.android.app.camera.receiver.FactoryLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Flash LED levels (AT NCAMTEST 200X, 201X, 211X; arg4 names the flashes, RF1_FF1). The phone has
 * a rear flash only. Runs with the phone's device files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class AtCommandUtilsTest {
    private static final String REAR_FLASH = "/sys/class/camera/flash/rear_flash";
    private final FactoryLine line = new FactoryLine();

    /**
     * Trims the node text so trailing whitespace or a newline does not break the comparison.
     */
    private static String level() throws Exception {
        return new String(Files.readAllBytes(Paths.get(REAR_FLASH))).trim();
    }

    @Test
    public void eachCodeWritesItsLevelToTheRearFlash() throws Exception {
        assertEquals("OK", line.send(1, "NCAMTEST", "2", "0", "1", "RF1"));
        assertEquals("100", level());
        assertEquals("OK", line.send(1, "NCAMTEST", "2", "1", "1", "RF1"));
        assertEquals("200", level());
        assertEquals("OK", line.send(1, "NCAMTEST", "2", "0", "0", "RF1"));
        assertEquals("0", level());
    }

    @Test
    public void aFlashThePhoneLacksOrNoneFails() throws Exception {
        assertEquals("NG", line.send(1, "NCAMTEST", "2", "1", "1", "RF1_FF1"));
        // The rear flash still reads 200, the level this same code gives for RF1 alone.
        assertEquals("200", level());
        assertEquals("NG", line.send(1, "NCAMTEST", "2", "0", "1"));
        // Switches the flash back off (level 0) so the next test starts from it.
        assertEquals("OK", line.send(1, "NCAMTEST", "2", "0", "0", "RF1"));
    }
}
