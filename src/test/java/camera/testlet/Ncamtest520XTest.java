package camera.testlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.norritra.EfsTiltFiles;

import com.sec.android.app.camera.receiver.FactoryLine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;

/**
 * NCAMTEST 520X: the OIS centre check of a camera pair's tilt calibration (the efs pair file)
 * against the line's spec, with the phone's dual-cal EEPROM. Runs with the phone's device files
 * mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class Ncamtest520XTest {
    private final FactoryLine line = new FactoryLine();
    private final EfsTiltFiles efs = new EfsTiltFiles();

    public Ncamtest520XTest() throws Exception {
    }

    @After
    public void putBackTheEfs() throws Exception {
        efs.restore();
    }

    @Test
    public void theWideTelePairsCalibrationIsWithinTheLinesSpec() throws Exception {
        // pair, then the low and the high limits of rx, ry, rz, sx, sy
        assertEquals("OK", line.send(2, "NCAMTEST", "5", "2", "0", "RW1_RT1,-1,-1,-1,-60,-60,1,1,1,60,60"));
    }

    @Test
    public void aSpecWithoutItsPairIsRefused() throws Exception {
        assertEquals("NG", line.send(2, "NCAMTEST", "5", "2", "0", "-1,-1,-1,-60,-60,1,1,1,60,60"));
    }

    @Test
    public void aPairOutOfTheSpecGetsItsOisCentreShiftWrittenToItsFile() throws Exception {
        Path file = Paths.get("/efs/FactoryApp/camera_tilt_calibration_info_1_3");
        Files.setLastModifiedTime(file, FileTime.fromMillis(0));
        // rx must be at least 0.5: the pair's 0 is out
        assertEquals("OK", line.send(2, "NCAMTEST", "5", "2", "0", "RW1_RT1,0.5,-1,-1,-60,-60,1,1,1,60,60"));
        assertTrue(Files.getLastModifiedTime(file).toMillis() > 0);
    }
}
