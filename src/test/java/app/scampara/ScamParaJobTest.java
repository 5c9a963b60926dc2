package app.scampara;

import static camera.testlet3.NcamtestJobTest.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Start;

/**
 * SCAMPARA codes on the preview that NCAMTEST 001X leaves running, as the factory line sends them
 * through the AT receiver: 030X to 081X set a sensor or lens value, 1000 to 1004 read back what the
 * camera's capture results report. Runs with the phone's device files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class ScamParaJobTest {
    private final Start phone = new Start();

    private static String answer(Intent status) {
        String details = status.getStringExtra("result_details");
        return status.getStringExtra("result") + (details == null ? "" : "," + details);
    }

    /** ISO 400 set by 030X is what the next frames report to 1000. */
    @Test
    public void isoSetOnThePreviewIsReadBackFromTheCaptureResult() throws Exception {
        at(phone, "NCAMTEST", "0 0 1 RW1", 1);
        assertEquals("OK", answer(at(phone, "SCAMPARA", "0 3 0 400", 2)));
        assertEquals("OK,400", answer(at(phone, "SCAMPARA", "1 0 0 0", 3)));
    }

    /**
     * Exposure compensation, exposure time, aperture and the AE lock (081X mode 1) as the next
     * frames report them to 1001 to 1004.
     */
    @Test
    public void eachSettingIsReportedByItsReadingCode() throws Exception {
        at(phone, "NCAMTEST", "0 0 1 RW1", 1);
        at(phone, "SCAMPARA", "0 4 0 5", 2);
        assertEquals("OK,5", answer(at(phone, "SCAMPARA", "1 0 0 1", 3)));
        at(phone, "SCAMPARA", "0 5 0 10000000", 4);
        assertEquals("OK,10000000", answer(at(phone, "SCAMPARA", "1 0 0 2", 5)));
        assertEquals("OK", answer(at(phone, "SCAMPARA", "0 6 0 2.4", 6)));
        assertEquals("OK,2.4", answer(at(phone, "SCAMPARA", "1 0 0 3", 7)));
        at(phone, "SCAMPARA", "0 8 1 1", 8);
        assertEquals("OK,LOCKED", answer(at(phone, "SCAMPARA", "1 0 0 4", 9)));
    }

    /**
     * Values outside the sensor's ranges (ISO 99999, an aperture the lens lacks) answer NG;
     * without a preview a reading code ends the test screen, cancelled
     * with NG.
     */
    @Test
    public void outOfRangeValuesAndAMissingPreviewAnswerNg() throws Exception {
        at(phone, "SCAMPARA", "1 0 0 0", 1);
        Activity screen = phone.launched.get(0).get();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals("NG", shadowOf(screen).getResultIntent().getStringExtra("result"));
        at(phone, "NCAMTEST", "0 0 1 RW1", 2);
        assertEquals("NG", answer(at(phone, "SCAMPARA", "0 3 0 99999", 3)));
        assertEquals("NG", answer(at(phone, "SCAMPARA", "0 6 0 1.8", 4)));
    }

    @After
    public void closeCamera() throws Exception {
        at(phone, "NCAMTEST", "0 0 1 0", 60);
    }
}
