/*
 * Each test launches CameraTestActivity with testtype PRE and an arg1 code through the shared
 * phone harness and plays a timed click script. It then reads the verdict from two places: the
 * activity's result code and the first test-status broadcast the application sent.
 */
package app.test.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.sec.android.app.camera.CameraTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.Start;

/**
 * PRE semi-automatic capture (testtype PRE): the operator captures, taps the picture and gives the
 * verdict; codes whose camera the phone lacks (the rear dual camera, id 21, and the upper camera U1)
 * end at once with NG. Runs with the phone's device files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class PreTestletTest {
    private final Start phone = new Start();

    private Activity run(String arg1, String clicks) throws Exception {
        phone.launch(new Intent(Intent.ACTION_MAIN)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), CameraTestActivity.class))
                .putExtra("testtype", "PRE").putExtra("arg1", arg1));
        // The first argument of run is 2 without clicks and 5 with a script, above the 2.5 of the
        // last scripted click in these tests.
        phone.run(clicks.isEmpty() ? 2 : 5, "", clicks);
        // The first activity the harness recorded is the one under test.
        return phone.launched.get(0).get();
    }

    @Test
    public void rearPassesWhenTheOperatorPassesThePicture() throws Exception {
        // The leftBtn tap is the pass verdict: RESULT_OK and OK are expected after it.
        Activity activity = run("rear", "capture_button@1,image@2,leftBtn@2.5");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("OK", status());
    }

    @Test
    public void rearWithFlashThatTheOperatorFailsIsNg() throws Exception {
        // The rightBtn tap gives the fail verdict, so NG is expected.
        Activity activity = run("rear_with_flash", "capture_button@1,image@2,rightBtn@2.5");
        assertTrue(activity.isFinishing());
        assertEquals("NG", status());
    }

    /**
     * Returns the result extra of the first ACTION_TEST_STATUS broadcast, or null when none was
     * sent, so a missing broadcast fails the equality check.
     */
    private static String status() {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.sec.factory.camera.ACTION_TEST_STATUS".equals(intent.getAction())) {
                return intent.getStringExtra("result");
            }
        }
        return null;
    }

    @Test
    public void rearDualOnAPhoneWithoutTheDualCameraIsNg() throws Exception {
        // No clicks: the code must end by itself, cancelled with NG.
        Activity activity = run("rear_dual", "");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("NG", status());
    }

    @Test
    public void upperOnOffOnAPhoneWithoutTheUpperCameraIsNg() throws Exception {
        Activity activity = run("upper_on_off", "");
        assertTrue(activity.isFinishing());
        assertEquals("NG", status());
    }
}
