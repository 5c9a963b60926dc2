package camera.testlet3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.norritra.EfsTiltFiles;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Multi-camera tilt calibration codes (0110, 0111, 022X, 1401, 5320, 501X and 504X by arg4) sent
 * by the factory line to the AT receiver. Runs with the phone's device files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class TiltCalibrationJobsTest {
    private final AtLine line = new AtLine();

    @After
    public void closeScreens() {
        line.close();
    }

    @Test
    public void tiltCodesRecordAlignReloadAndCheckThePdCurrents() throws Exception {
        Path checkPd = Paths.get("/sys/class/camera/rear/rear_check_pd");
        String saved = Files.readString(checkPd);
        try {
            // A recording session on RW1, a recording started (0110) and saved (0112).
            assertEquals("OK", line.result(3, "0", "2", "3", "RW1"));
            assertEquals("OK", line.result(3, "0", "1", "1", "0"));
            assertEquals("OK", line.result(3, "0", "1", "1", "2"));
            // 022X captures on RW1; 1401 looks for the alignment target, which the dot chart lacks, and
            // answers the offset of the picture's corner that it falls back to.
            assertEquals("OK", line.result(3, "0", "2", "2", "RW1"));
            assertEquals("-656,-492", line.result(5, "1", "4", "0", "1"));
            // 5320 reloads the EEPROM: the property is set and cleared again.
            assertEquals("OK", line.result(5, "5", "3", "2", "0"));
            // PDSAFTY: each current is set on the PD node and its ADC value read back.
            assertEquals("OK,10,20", line.result(5, "5", "0", "1", "PDSAFTY(RW1,10,20)"));
        } finally {
            Files.writeString(checkPd, saved);
        }
    }

    @Test
    public void atCalSweepsTheLensAroundTheReferenceCodeAndStoresTheCalibration() throws Exception {
        try {
            // RW1 at 30 cm: 15 captures from the reference code 540 - 224 to 540 + 224, then the
            // sensor's AF calibration, saved as "distance position contrast sensor id".
            assertEquals("OK", line.result(10, "5", "0", "1", "AT_CAL(RW1,30)"));
            assertEquals(30, Files.list(Paths.get("/data/vendor/camera/af_set_cal")).count());
            String stored = Files.readString(Paths.get("/efs/FactoryApp/AT_wide_30cm")).trim();
            assertTrue(stored, stored.matches("30 764 160\\.0 \\w+"));
            assertEquals(stored.replace(" ", ","), line.result(3, "5", "0", "1", "AT_CAL_READ(RW1,30)"));
        } finally {
            for (Path file : Files.list(Paths.get("/data/vendor/camera/af_set_cal")).toArray(Path[]::new)) {
                Files.delete(file);
            }
        }
    }

    @Test
    public void calibrationTypesReportTheirOwnErrors() throws Exception {
        assertEquals("OK", line.result(3, "0", "2", "3", "RW1"));
        assertEquals("OK", line.result(3, "0", "1", "1", "0"));
        // 0111 starts a recording too: refused while one runs.
        assertEquals("NG", line.result(3, "0", "1", "1", "1"));
        // WFSC and UFSC belong to VST products; UFSC also needs its display mode.
        assertEquals("NG_41000003", line.result(3, "5", "0", "1", "WFSC"));
        assertEquals("NG_41000001", line.result(3, "5", "0", "1", "UFSC"));
        // AT_CAL takes the distances 18 and 30 only; PDSAFTY needs two currents.
        assertEquals("NG", line.result(3, "5", "0", "1", "AT_CAL(RW1,25)"));
        assertEquals("NG", line.result(3, "5", "0", "1", "PDSAFTY(RW1,10)"));
    }

    @Test
    public void norritraCalibratesEachPairOfTheFeatureDataIntoTheEfs() throws Exception {
        EfsTiltFiles efs = new EfsTiltFiles();
        try {
            // 501X NORRITRA: the feature data's cameras capture the chart, each pair is calibrated and
            // its 760-byte file written to both efs places.
            for (String dir : new String[]{"/efs/FactoryApp/", "/mnt/vendor/efs/camera/"}) {
                for (String pair : new String[]{"0_1", "1_2", "1_3"}) {
                    Files.delete(Paths.get(dir + "camera_tilt_calibration_info_" + pair));
                }
            }
            assertEquals("OK", line.result(15, "5", "0", "1", "NORRITRA(RW1_RS1)"));
            for (String dir : new String[]{"/efs/FactoryApp/", "/mnt/vendor/efs/camera/"}) {
                for (String pair : new String[]{"0_1", "1_2", "1_3"}) {
                    assertEquals(760, Files.size(Paths.get(dir + "camera_tilt_calibration_info_" + pair)));
                }
            }
        } finally {
            efs.restore();
        }
    }
}
