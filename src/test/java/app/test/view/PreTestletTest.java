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
 * PRE tests (testtype PRE) whose camera the phone lacks: the rear dual camera (id 21) and the upper
 * camera (U1). Each ends at once with NG, as the factory app answers it. Runs with the phone's
 * device files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class PreTestletTest {
    private final Start phone = new Start();

    private Activity run(String arg1) throws Exception {
        phone.launch(new Intent(Intent.ACTION_MAIN)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), CameraTestActivity.class))
                .putExtra("testtype", "PRE").putExtra("arg1", arg1));
        phone.run(2, "", "");
        return phone.launched.get(0).get();
    }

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
        Activity activity = run("rear_dual");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("NG", status());
    }

    @Test
    public void upperOnOffOnAPhoneWithoutTheUpperCameraIsNg() throws Exception {
        Activity activity = run("upper_on_off");
        assertTrue(activity.isFinishing());
        assertEquals("NG", status());
    }
}
