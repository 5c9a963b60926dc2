package app.calibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import app.norritra.EfsTiltFiles;

import com.sec.android.app.camera.CameraTestActivity;
import com.sec.android.app.camera.receiver.FactoryLine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

import phone.Start;

/**
 * The factory line's tilt calibration (T15, arg1 norritra): the four rear cameras preview
 * together, one tap on the capture button captures the chart with each, the pairs are calibrated
 * over the phone's stored calibration and shown against the specs. Runs with the phone's device
 * files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class T15NorritraTest {
    private final Start phone = new Start();
    private final EfsTiltFiles efs = new EfsTiltFiles();

    public T15NorritraTest() throws Exception {
    }

    @After
    public void putBackTheEfs() throws Exception {
        efs.restore();
    }

    private Activity start() {
        phone.launch(new Intent(Intent.ACTION_MAIN)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), CameraTestActivity.class))
                .putExtra("testtype", "15").putExtra("arg1", "norritra"));
        return phone.launched.get(0).get();
    }

    @Test
    public void passesEveryPairAfterTheOperatorsCapture() throws Exception {
        Activity activity = start();
        phone.run(5, "", "capture_button@2");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("OK", FactoryLine.statuses().get(0).getStringExtra("result"));
    }

    @Test
    public void aPairWhoseStoredCalibrationWasEmptiedFails() throws Exception {
        // the empty calibration that writeEmptyNorritra leaves (4096 bytes)
        Files.write(Paths.get("/efs/FactoryApp/camera_tilt_calibration_info_1_3"), new byte[4096]);
        Activity activity = start();
        phone.run(5, "", "capture_button@2");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("NG", FactoryLine.statuses().get(0).getStringExtra("result"));
    }
}
