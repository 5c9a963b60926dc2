package camera.testlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import camera.testlet3.OisNoiseTestlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The result extras of the status intent (BaseTestlet.setResultCode and setResultDetail): an
 * NCAMTEST request carries the detail in "result" ("OK,detail", "NG,detail"), any other request
 * gets OK or NG in "result" and the detail in "result_details". Driven by the OIS noise testlet of
 * the NCAMTEST 107X job, which reports the phone's OIS noise (1,0.8,0.7 in
 * /sys/class/camera/ois/ois_noise_stdev) as its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseTestletResultTest {
    private PhoneScreen screen;

    @Before
    public void setUp() {
        screen = new PhoneScreen();
    }

    @After
    public void tearDown() {
        screen.close();
    }

    private OisNoiseTestlet oisNoise(String testType, String camera) {
        return new OisNoiseTestlet(screen.camera, screen.root, null, PhoneScreen.request(testType, camera));
    }

    @Test
    public void ncamtestCarriesTheDetailInResult() throws Exception {
        OisNoiseTestlet testlet = oisNoise("NCAMTEST", "R1");
        assertEquals(3, screen.run(testlet, 20));
        Intent status = testlet.statusIntent;
        assertEquals("OK,1,0.8,0.7", status.getStringExtra("result"));
        assertFalse(status.hasExtra("result_details"));
    }

    @Test
    public void otherTestTypesCarryTheDetailInResultDetails() throws Exception {
        OisNoiseTestlet testlet = oisNoise("SCAMPARA", "R1");
        assertEquals(3, screen.run(testlet, 20));
        Intent status = testlet.statusIntent;
        assertEquals("OK", status.getStringExtra("result"));
        assertEquals("1,0.8,0.7", status.getStringExtra("result_details"));
    }

    /** The front camera has no OIS: the testlet fails before reading, with no detail. */
    @Test
    public void aFailureWithoutDetailIsABareNg() throws Exception {
        for (String testType : new String[] {"NCAMTEST", "SCAMPARA"}) {
            OisNoiseTestlet testlet = oisNoise(testType, "F1");
            assertEquals(-3, screen.run(testlet, 20));
            assertEquals(testType, "NG", testlet.statusIntent.getStringExtra("result"));
            assertFalse(testType, testlet.statusIntent.hasExtra("result_details"));
        }
    }
}
