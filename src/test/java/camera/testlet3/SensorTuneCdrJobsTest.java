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
 * Sensor tune, LN and CDR codes (301X, 305X, 5120, 501X with a CDR arg4) on the rear wide camera
 * RW1, sent by the factory line to the AT receiver. Runs with the phone's device files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorTuneCdrJobsTest {
    private static final Path CDR_VALUE = Paths.get("/sys/class/camera/rear/cam_cdr_value");
    private static final Path FAST_AEC = Paths.get("/sys/class/camera/rear/cam_cdr_fastaec");
    private final AtLine line = new AtLine();

    @After
    public void closeScreens() {
        line.close();
    }

    @Test
    public void sensorCodesAnswerFromTheSensorAndCdrWritesItsSetting() throws Exception {
        String value = Files.readString(CDR_VALUE), fastAec = Files.readString(FAST_AEC);
        try {
            assertEquals("OK", line.result(10, "0", "0", "1", "RW1"));
            // The hall reads the lens where AF put it for the chart at 500 mm (2 of 10 diopters).
            assertEquals("819", line.result(2, "5", "1", "2", "0"));
            assertEquals("8,14", line.result(2, "3", "0", "5", "RW1"));
            // CDR value 0x1f in each triple, fast AEC on; no CDR error in the running time: a pass.
            assertEquals("OK", line.result(4, "5", "0", "1", "CDR(RW1,1f,1000,ON)"));
            assertEquals("278,1f,00,678,1f,00,a78,1f,00", Files.readString(CDR_VALUE).trim());
            assertEquals("on", Files.readString(FAST_AEC).trim());
        } finally {
            Files.writeString(CDR_VALUE, value);
            Files.writeString(FAST_AEC, fastAec);
        }
    }

    @Test
    public void lnTestMeasuresTheStripesOfTheCapturedFrame() throws Exception {
        // The chart's dots make column or row steps above the 2.5 limit: the first run fails
        // and reports its vertical and horizontal values.
        String[] result = line.result(10, "3", "0", "1", "RW1").split(",");
        assertEquals("NG", result[0]);
        assertEquals("2", result[1]);
        assertEquals(4, result.length);
        assertTrue(Float.parseFloat(result[2]) > 2.5f || Float.parseFloat(result[3]) > 2.5f);
    }

    @Test
    public void cdrRefusesSettingsOutsideItsRangesAndSensorCodesNeedTheirCamera() throws Exception {
        String value = Files.readString(CDR_VALUE);
        try {
            // No camera open: the AF hall read fails.
            assertEquals("NG", line.result(3, "5", "1", "2", "0"));
            // Fast AEC must be ON or OFF; the CDR value at most 0xff; the fine value 0x40..0x4f.
            assertEquals("NG_0_SETTING", line.result(3, "5", "0", "1", "CDR(RW1,1f,1000,1)"));
            assertEquals("NG_0_SETTING", line.result(3, "5", "0", "1", "CDR(RW1,100,1000,ON)"));
            assertEquals("NG_0_SETTING", line.result(3, "5", "0", "1", "VST_CDR(RW1,1f,50,1000,ON)"));
            assertEquals(value, Files.readString(CDR_VALUE));
            // A calibration type that 501X does not know.
            assertEquals("NG", line.result(3, "5", "0", "1", "XYZ(RW1)"));
        } finally {
            Files.writeString(CDR_VALUE, value);
        }
    }
}
