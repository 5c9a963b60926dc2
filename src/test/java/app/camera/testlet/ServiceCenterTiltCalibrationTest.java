package app.camera.testlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import app.norritra.EfsTiltFiles;

import com.sec.android.app.camera.ServiceCenterSupportActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

import phone.Start;

/**
 * The service centre's tilt calibration (page /ascenter/norritra.html): four rounds of captures of
 * the chart by the rear wide, ultra-wide, tele and TOF cameras, the calibration of their pairs
 * from the phone's dual-cal EEPROM, the pair files written to the efs and checked against the
 * feature file's specs. Runs with the phone's device files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceCenterTiltCalibrationTest {
    private final Start phone = new Start();
    private final EfsTiltFiles efs = new EfsTiltFiles();

    public ServiceCenterTiltCalibrationTest() throws Exception {
    }

    @After
    public void putBackTheEfs() throws Exception {
        efs.restore();
    }

    @Test
    public void calibratesEveryPairWritesItsEfsFileAndEndsOkOnTheOperatorsOk() throws Exception {
        phone.launch(new Intent()
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), ServiceCenterSupportActivity.class))
                .putExtra("page", "/ascenter/norritra.html"));
        Activity activity = phone.launched.get(0).get();
        // The pair files are deleted before the captures and written by the calibration.
        phone.run(0.1, "", "");
        assertFalse(Files.exists(Paths.get("/efs/FactoryApp/camera_tilt_calibration_info_1_2")));
        phone.run(16, "", "OK@12,OK@13,OK@14,OK@15");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        for (String pair : new String[]{"0_1", "1_2", "1_3"}) {
            assertEquals(760, Files.size(Paths.get("/efs/FactoryApp/camera_tilt_calibration_info_" + pair)));
            assertEquals(760, Files.size(Paths.get("/mnt/vendor/efs/camera/camera_tilt_calibration_info_" + pair)));
        }
    }
}
