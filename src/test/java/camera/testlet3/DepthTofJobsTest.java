package camera.testlet3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Depth, TOF and PD codes (1320, 1380, 600X, 1390, 1520, 700X) on the phone's TOF camera RD1, sent
 * by the factory line to the AT receiver. Runs with the phone's device files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class DepthTofJobsTest {
    private static final Path CHECK_PD = Paths.get("/sys/class/camera/rear/rear_tof_check_pd");
    private final AtLine line = new AtLine();

    @After
    public void closeScreens() {
        line.close();
    }

    @Test
    public void tofCodesWriteAndReadThePdValueAndMeasureTheDepthFrames() throws Exception {
        String saved = Files.readString(CHECK_PD);
        try {
            assertEquals("OK", line.result(3, "0", "0", "1", "RD1"));
            assertEquals("OK", line.result(2, "6", "0", "0", "1900"));
            assertEquals("1900", line.result(2, "1", "3", "2", "0"));
            assertEquals("OK", line.result(2, "1", "3", "8", "0"));
            // 1390: five region depths (x), their spreads (y) and the RAW values, averaged over 20 frames.
            String[] depth = line.result(5, "1", "3", "9", "0").split(",");
            assertEquals(15, depth.length);
            for (int i = 0; i < 5; i++) {
                assertEquals(500.0f, Float.parseFloat(depth[i]), 3.0f);
            }
            assertEquals(String.join(",", depth), Files.readString(Paths.get("/efs/FactoryApp/rd1_depth_data")).trim());
            // 1520: 24 noise values within the profile's range noise of 3 mm.
            String[] noise = line.result(5, "1", "5", "2", "0").split(",");
            assertEquals(24, noise.length);
            for (String value : noise) {
                assertTrue(value, Float.parseFloat(value) > 0.0f && Float.parseFloat(value) <= 3.0f);
            }
        } finally {
            Files.writeString(CHECK_PD, saved);
        }
    }

    @Test
    public void depthCalibrationStoresEachRegionsErrorAgainstTheTargetDistance() throws Exception {
        // The chart stands at 500 mm; against a target of 490 every region is 10 mm off.
        assertEquals("490,10,10,10,10,10", line.result(5, "7", "0", "0", "RD1/490"));
        String stored = Files.readString(Paths.get("/efs/FactoryApp/rear_tof_cal_data")).trim();
        assertTrue(stored, stored.matches("RD1\\w+,490,10,10,10,10,10"));
    }

    @Test
    public void depthCalibrationRoundsErrorsBelowTheTargetToTheNearestMillimetre() throws Exception {
        // Against a target of 510 every region is 10 mm short.
        assertEquals("510,-10,-10,-10,-10,-10", line.result(5, "7", "0", "0", "RD1/510"));
    }

    @Test
    public void codesThatNeedTheTofCameraFailWithoutIt() throws Exception {
        // No camera open: the PD read fails.
        assertEquals("NG", line.result(3, "1", "3", "2", "0"));
        // A camera that is not a TOF camera, and a distance with a second '/'.
        assertEquals("NG", line.result(3, "7", "0", "0", "RW1/500"));
        assertEquals("NG", line.result(3, "7", "0", "0", "RD1/500/1"));
        // The laser error flag: any set bit fails 1380 with the flag bits as detail.
        Path flag = Paths.get("/sys/class/camera/rear/rear_tof_laser_error_flag");
        String saved = Files.readString(flag);
        try {
            Files.writeString(flag, "4");
            assertEquals("OK", line.result(3, "0", "0", "1", "RD1"));
            assertEquals("NG,00000000000100", line.result(2, "1", "3", "8", "0"));
            // A flag above the tenth bit keeps its bits as detail too.
            Files.writeString(flag, "800");
            assertEquals("NG,00100000000000", line.result(2, "1", "3", "8", "0"));
        } finally {
            Files.writeString(flag, saved);
        }
    }
}
