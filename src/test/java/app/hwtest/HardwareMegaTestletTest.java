package app.hwtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.util.ArrayList;
import java.util.List;

import phone.Start;

/**
 * The HW test of the rear cameras (testtype HW, arg1 rear), started as the factory app starts it
 * and driven by the operator's taps through the start command's runner. Runs with the phone's
 * device files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class HardwareMegaTestletTest {
    private final Start phone = new Start();

    private Activity start(String arg1) {
        phone.launch(new Intent(Intent.ACTION_MAIN)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), CameraTestActivity.class))
                .putExtra("testtype", "HW").putExtra("arg1", arg1));
        return phone.launched.get(0).get();
    }

    private static List<Intent> statusBroadcasts() {
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.sec.factory.camera.ACTION_TEST_STATUS".equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    @Test
    public void passesAfterTheOperatorHasPassedEachRearCamera() throws Exception {
        Activity activity = start("rear");
        // R1, R2 and R3 in turn: the capture button once the preview runs, then a tap on the picture.
        phone.run(21, "", "capture_button@2,image@6,capture_button@10,image@14,capture_button@18");
        assertFalse("finished before the third camera was passed", activity.isFinishing());
        phone.run(40, "", "image@22");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, statusBroadcasts().size());
        assertEquals("OK", statusBroadcasts().get(0).getStringExtra("result"));
    }

    @Test
    public void aSideThatTheHwTestDoesNotKnowEndsWithoutATest() throws Exception {
        Activity activity = start("side");
        phone.run(5, "", "");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(statusBroadcasts().isEmpty());
    }
}
