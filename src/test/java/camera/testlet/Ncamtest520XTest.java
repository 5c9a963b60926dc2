package camera.testlet;

import static org.junit.Assert.assertEquals;

import com.sec.android.app.camera.receiver.FactoryLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * NCAMTEST 520X: the OIS centre check of a camera pair's tilt calibration (the efs pair file)
 * against the line's spec, with the phone's dual-cal EEPROM. Runs with the phone's device files
 * mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class Ncamtest520XTest {
    private final FactoryLine line = new FactoryLine();

    @Test
    public void theWideTelePairsCalibrationIsWithinTheLinesSpec() throws Exception {
        // pair, then the low and the high limits of rx, ry, rz, sx, sy
        assertEquals("OK", line.send(2, "NCAMTEST", "5", "2", "0", "RW1_RT1,-1,-1,-1,-60,-60,1,1,1,60,60"));
    }

    @Test
    public void aSpecWithoutItsPairIsRefused() throws Exception {
        assertEquals("NG", line.send(2, "NCAMTEST", "5", "2", "0", "-1,-1,-1,-60,-60,1,1,1,60,60"));
    }
}
