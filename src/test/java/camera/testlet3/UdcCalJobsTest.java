package camera.testlet3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;

import com.sec.android.app.camera.ServiceCenterSupportActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * UDC calibration codes (7040 erase, 7050 and 501X with a UDC arg4) sent by the factory line to the
 * AT receiver, on the front camera FW1 behind the panel. Runs with the phone's device files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class UdcCalJobsTest {
    private static final Path CAL_FILE = Paths.get("/efs/FactoryApp/camera_udc_calibration_info_FW1_5100");
    private final AtLine line = new AtLine();

    @After
    public void closeScreens() {
        line.close();
    }

    @Test
    public void serviceCalibrationWritesTheCalFileAndEraseRemovesIt() throws Exception {
        // 7050: the service centre's UDC cal on FW1 at 5100 K writes the 1921-byte map with the
        // module id and the panel's cell id.
        assertEquals("OK", line.result(5, "7", "0", "5", "0"));
        byte[] map = Files.readAllBytes(CAL_FILE);
        assertEquals(1921, map.length);
        assertEquals(map.length, Files.size(Paths.get("/mnt/vendor/efs/camera/camera_udc_calibration_info_FW1_5100")));
        // 7040 erases the UDC cal files.
        assertEquals("OK", line.result(5, "7", "0", "4", "0"));
        assertFalse(Files.exists(CAL_FILE));
    }

    @Test
    public void serviceCentrePageRunsTheUdcCalAndItsErase() throws Exception {
        assertEquals("OK", servicePage("/ascenter/udccal.html"));
        assertEquals(1921, Files.size(CAL_FILE));
        assertEquals("OK", servicePage("/ascenter/udccal.html?erase=on"));
        assertFalse(Files.exists(CAL_FILE));
    }

    /** The service centre's page request; the result extra of the finished screen. */
    private String servicePage(String page) throws Exception {
        return line.screen(new Intent().setComponent(new ComponentName(line.app, ServiceCenterSupportActivity.class))
                .putExtra("page", page));
    }

    @Test
    public void calibrationOfTheCapturedFrameThenItsVerification() throws Exception {
        // UDC_VERI (802) without a stored map: EFS file wrong (H 10009).
        assertEquals("NG,H8021000900", line.result(5, "5", "0", "1", "UDC_VERI(FW1,0.95,1.05,5100,1,33)"));
        // UDC_CAL pushes FW1's RAW frame (RGGB): G mean, R/G, B/G. The scene's mean luma (the
        // 48..208 gradient less the chart's dots, about 118.5) between black level 64 and 1023: 510.
        assertEquals("OK,510.0,0.998,1.0", line.result(5, "5", "0", "1", "UDC_CAL(FW1,0.95,1.05,5100,1,33)"));
        // The same scene matches the stored G mean, and the module and cell ids match the map's.
        assertEquals("OK,100.0", line.result(5, "5", "0", "1", "UDC_VERI(FW1,0.95,1.05,5100,1,33)"));
    }

    @Test
    public void udcCommandsRefuseWhatTheyDoNotTake() throws Exception {
        // Only 5100 K is a supported light temperature; an unknown UDC command builds no processor.
        // Both fail to initialize: error A 10001 of the UDC cal module (801).
        assertEquals("NG,A8011000100", line.result(3, "5", "0", "1", "UDC_CAL(FW1,0.98,1.02,6500,LS000001,33.3)"));
        assertTrue(line.result(3, "5", "0", "1", "UDC_FOO(FW1)").matches("NG,A\\d{3}1000100"));
    }
}
