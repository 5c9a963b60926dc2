package app.ois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sec.android.app.camera.CameraTestActivity;
import com.sec.android.app.camera.R;
import com.sec.android.app.camera.receiver.CameraBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import phone.Start;

/**
 * The OIS auto test (testtype 4562580, by AT intent or secret code): each round writes the
 * threshold to the autotest node, reads its answer and shows one result block per OIS camera (RW1
 * and the MG-less RT1) with the verdict; the operator's Exit ends it. Runs with the phone's device
 * files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class OisAutoTestTest {
    private static final Path POWER = Paths.get("/sys/class/camera/ois/ois_power");
    private final Start phone = new Start();

    private Activity start(String arg1, String arg2) {
        phone.launch(new Intent(Intent.ACTION_MAIN)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), CameraTestActivity.class))
                .putExtra("testtype", "4562580").putExtra("arg1", arg1).putExtra("arg2", arg2));
        return phone.launched.get(0).get();
    }

    /** The texts of the result blocks, one line each. */
    private static String results(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.findViewById(R.id.camera_map), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static Intent status() {
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.sec.factory.camera.ACTION_TEST_STATUS".equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        assertEquals(1, sent.size());
        return sent.get(0);
    }

    @Test
    public void passesWithEachCamerasValuesAndKeepsOisPoweredForTheActTest() throws Exception {
        try {
            Activity activity = start("keepPowerOn", "150");
            // Back is held back while OIS is powered.
            phone.run(2, "BACK@1.2", "");
            assertFalse(activity.isFinishing());
            assertEquals("PASS", ((TextView) activity.findViewById(R.id.appStatus)).getText().toString());
            assertEquals("Wide 1 \nDistance: 150\nX: 12\nY: 10\n"
                    + "Tele 1 (MG-less)\nDistance: 150\nX1: 15, X2: 14\nY1: 13, Y2: 11\n", results(activity));
            phone.run(5, "", "restart@2.5");
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals("OK", status().getStringExtra("result"));
            assertEquals("1", Files.readString(POWER).trim());
        } finally {
            Files.writeString(POWER, "0");
        }
    }

    /** The secret code gives no threshold: the verdict is hidden, OIS is switched off after the round. */
    @Test
    public void secretCodeRunsWithoutThresholdAndHidesTheVerdict() throws Exception {
        new CameraBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://4562580")));
        // Recalibrate clears the blocks and runs a second round, which shows them again.
        phone.run(2, "", "recalibrate@1");
        Activity activity = phone.launched.get(0).get();
        assertEquals(View.GONE, activity.findViewById(R.id.appStatus).getVisibility());
        assertTrue(results(activity).contains("X1: 15, X2: 14"));
        assertEquals("0", Files.readString(POWER).trim());
        phone.run(5, "", "restart@2.5");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** An OIS firmware that reports NG fails every round, whatever the autotest node answers. */
    @Test
    public void failsOnAnOisFirmwareThatReportsNg() throws Exception {
        Path firmware = Paths.get("/sys/class/camera/ois/oisfw");
        String saved = Files.readString(firmware);
        try {
            Files.writeString(firmware, "NG_FW2 NG_FW2");
            Activity activity = start(null, "150");
            phone.run(2, "", "");
            assertEquals("FAIL", ((TextView) activity.findViewById(R.id.appStatus)).getText().toString());
            phone.run(5, "", "restart@2.5");
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
            assertEquals("NG", status().getStringExtra("result"));
        } finally {
            Files.writeString(firmware, saved);
        }
    }
}
