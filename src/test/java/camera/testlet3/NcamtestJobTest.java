package camera.testlet3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;

import com.sec.android.app.camera.receiver.AtBroadcastReceiver;

import app.camera.service.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import phone.Start;

/**
 * NCAMTEST preview and capture codes as the factory line sends them: each AT broadcast goes to the
 * program's receiver, which starts the camera test (or hands the code to the one on screen), and
 * the answer is the status broadcast. Runs with the phone's device files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class NcamtestJobTest {
    private final Start phone = new Start();

    /** One AT code (arg1 to arg4), run for the given seconds; returns the status broadcasts so far. */
    static List<Intent> at(Start phone, String testType, String args, double seconds) throws Exception {
        String[] arg = args.split(" ");
        Intent intent = new Intent("com.sec.samsungtest.ACTION_CAMERATEST").putExtra("testtype", testType);
        for (int i = 0; i < arg.length; i++) {
            intent.putExtra("arg" + (i + 1), arg[i]);
        }
        new AtBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        phone.run(seconds, "", "");
        List<Intent> sent = new ArrayList<>();
        for (Intent status : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.sec.factory.camera.ACTION_TEST_STATUS".equals(status.getAction())) {
                sent.add(status);
            }
        }
        return sent;
    }

    /** 001X opens the rear wide camera's preview and keeps it; 0100 then takes the photo into fImage. */
    @Test
    public void previewThenTakePhotoWritesTheCameraJpeg() throws Exception {
        List<Intent> sent = at(phone, "NCAMTEST", "0 0 1 RW1", 3);
        assertEquals(1, sent.size());
        assertEquals("OK", sent.get(0).getStringExtra("result"));
        assertFalse(phone.launched.get(0).get().isFinishing());

        sent = at(phone, "NCAMTEST", "0 1 0 0", 6);
        assertEquals(2, sent.size());
        assertEquals("OK", sent.get(1).getStringExtra("result"));
        File[] images = new File(StoragePaths.fImageDir).listFiles((dir, name) -> name.startsWith("RW1_IMAGE_") && name.endsWith(".jpg"));
        assertNotNull(images);
        assertEquals(1, images.length);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(images[0].getPath(), bounds);
        assertEquals(4032, bounds.outWidth);
    }
}
