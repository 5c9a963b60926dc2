package camera.testlet3;

import static camera.testlet3.NcamtestJobTest.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import phone.Start;

/**
 * The NCAMTEST codes of the calibration tools (1400 chart alignment, 500Data lens position,
 * 302RW1 stripe check, 702X time-of-flight calibration), sent through the AT receiver as the
 * factory line sends them. Runs with the phone's device files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class NcamtestToolCodesJobTest {
    private final Start phone = new Start();

    private Activity screen() {
        return phone.launched.get(phone.launched.size() - 1).get();
    }

    private String finalResult() {
        assertTrue(screen().isFinishing());
        return shadowOf(screen()).getResultIntent().getStringExtra("result");
    }

    @After
    public void closeCamera() throws Exception {
        if (!screen().isFinishing()) {
            at(phone, "NCAMTEST", "0 0 1 0", 60);
        }
    }

    /**
     * 702X measures the time-of-flight camera's depth in five regions against the target distance
     * (the wall is 500 mm away) and stores the errors after the module id in the second cal file.
     */
    @Test
    public void tofCalibrationStoresTheDepthErrorsOfTheFiveRegions() throws Exception {
        at(phone, "NCAMTEST", "7 0 2 RD1/500", 3);
        assertEquals(Activity.RESULT_OK, shadowOf(screen()).getResultCode());
        assertEquals("500,0,0,0,0,0", finalResult());
        String line = Files.readAllLines(Paths.get("/efs/FactoryApp/rear_tof_cal_data2")).get(0);
        assertTrue(line, line.matches("RD1\\w+,500,0,0,0,0,0"));
    }

    /** 702X on a camera that is not a time-of-flight one, or with more than a distance, answers NG. */
    @Test
    public void tofCalibrationRefusesAnotherCameraAndExtraFields() throws Exception {
        assertEquals("NG", at(phone, "NCAMTEST", "7 0 2 RW1/500", 1).getStringExtra("result"));
        assertEquals("NG", at(phone, "NCAMTEST", "7 0 2 RD1/500/1", 2).getStringExtra("result"));
    }

    /**
     * On the preview that 001X leaves, 1400 captures the alignment target and answers its offset from
     * the centre, 500Data moves the lens; without an open camera 500Data answers NG.
     */
    @Test
    public void alignmentAndLensCodesNeedTheOpenPreview() throws Exception {
        assertEquals("NG", at(phone, "NCAMTEST", "5 0 0 150", 1).getStringExtra("result"));
        System.setProperty("scene.target", "60 60");
        try {
            at(phone, "NCAMTEST", "0 0 1 RW1", 2);
            // The crossing at 800,600 of the 1333x1000 picture lies 134,100 pixels off its centre, which
            // the wide camera's angle of view scales by 0.985.
            assertEquals("132,98", at(phone, "NCAMTEST", "1 4 0 0", 10).getStringExtra("result"));
        } finally {
            System.clearProperty("scene.target");
        }
        assertEquals("OK", at(phone, "NCAMTEST", "5 0 0 150", 11).getStringExtra("result"));
    }

    /**
     * 302RW1 captures the rear camera at 60 fps and measures stripes: the dot chart that the phone
     * looks at has gradients above the limit of 5, so the code ends NG with the four figures.
     */
    @Test
    public void stripeCheckAnswersItsFourFigures() throws Exception {
        at(phone, "NCAMTEST", "3 0 2 RW1", 3);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen()).getResultCode());
        String result = finalResult();
        assertTrue(result, result.matches("NG(,\\d+\\.\\d\\d){4}"));
    }
}
