package camera.testlet3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;

import com.sec.android.app.camera.receiver.AtBroadcastReceiver;

import app.camera.service.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import phone.Start;

/**
 * NCAMTEST preview and capture codes as the factory line sends them: each AT broadcast goes to the
 * program's receiver, which starts the camera test (or hands the code to the one on screen), and
 * the answer is the status broadcast. Runs with the phone's device files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class NcamtestJobTest {
    private final Start phone = new Start();

    /**
     * Sends one AT code (arg1 to arg4) to the program's receiver and runs the phone until the
     * given second of the run; returns the status broadcast that answers it, or null.
     */
    public static Intent at(Start phone, String testType, String args, double until) throws Exception {
        String[] arg = args.split(" ");
        Intent intent = new Intent("com.sec.samsungtest.ACTION_CAMERATEST").putExtra("testtype", testType);
        for (int i = 0; i < arg.length; i++) {
            intent.putExtra("arg" + (i + 1), arg[i]);
        }
        new AtBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        phone.run(until, "", "");
        Intent answer = null;
        for (Intent status : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.sec.factory.camera.ACTION_TEST_STATUS".equals(status.getAction())
                    && testType.equals(status.getStringExtra("testtype"))
                    && args.equals(status.getStringExtra("arg1") + " " + status.getStringExtra("arg2") + " "
                            + status.getStringExtra("arg3") + " " + status.getStringExtra("arg4"))) {
                answer = status;
            }
        }
        return answer;
    }

    /** The last code closes the camera and ends the test screen, as on the factory line. */
    @After
    public void closeCamera() throws Exception {
        if (phone.launched.get(phone.launched.size() - 1).get().isFinishing()) {
            return;
        }
        at(phone, "NCAMTEST", "0 0 1 0", 60);
    }

    /** The phone's clock starts at the same time in every test, and so do the files' names. */
    @Before
    public void clearImages() {
        for (File file : written("")) {
            file.delete();
        }
    }

    private static File[] written(String prefix) {
        File[] files = new File(StoragePaths.fImageDir).listFiles((dir, name) -> name.startsWith(prefix));
        return files == null ? new File[0] : files;
    }

    /** 001X opens the rear wide camera's preview and keeps it; 0100 then takes the photo into fImage. */
    @Test
    public void previewThenTakePhotoWritesTheCameraJpeg() throws Exception {
        assertEquals("OK", at(phone, "NCAMTEST", "0 0 1 RW1", 1).getStringExtra("result"));
        assertFalse(phone.launched.get(0).get().isFinishing());

        assertEquals("OK", at(phone, "NCAMTEST", "0 1 0 0", 3).getStringExtra("result"));
        File[] images = written("RW1_IMAGE_");
        assertEquals(1, images.length);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(images[0].getPath(), bounds);
        assertEquals(4032, bounds.outWidth);
    }

    /**
     * On a DNG preview (002X) the photo code saves the raw frame beside the JPEG; 510Data names the
     * next photo, and the name is used once.
     */
    @Test
    public void dngPreviewSavesRawAndJpegUnderTheNameGiven() throws Exception {
        at(phone, "NCAMTEST", "0 0 2 RW1", 1);
        assertEquals("OK", at(phone, "NCAMTEST", "5 1 0 LINE01", 2).getStringExtra("result"));
        assertEquals("OK", at(phone, "NCAMTEST", "0 1 0 1", 4).getStringExtra("result"));
        assertEquals(1, written("LINE01.dng").length);
        assertEquals(1, written("LINE01.jpg").length);
        at(phone, "NCAMTEST", "0 1 0 2", 6);
        assertEquals(2, written("RW1_IMAGE_").length);
    }

    /** 009X sets the still size from arg4; 012X then takes arg4 JPEGs of that size in one burst. */
    @Test
    public void burstAtTheResolutionGivenWritesOneJpegPerFrame() throws Exception {
        at(phone, "NCAMTEST", "0 0 9 RW1_1920_1080", 1);
        assertEquals("OK", at(phone, "NCAMTEST", "0 1 2 3", 3).getStringExtra("result"));
        File[] shots = written("RW1_BURSTSHOT_");
        assertEquals(3, shots.length);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shots[2].getPath(), bounds);
        assertEquals(1920, bounds.outWidth);
    }

    /** 0110 starts recording on the recording preview (023X) and 0112 stops it into a movie file. */
    @Test
    public void stopRecordingWritesTheMovieOnlyWhileRecording() throws Exception {
        at(phone, "NCAMTEST", "0 2 3 RW1", 1);
        assertEquals("NG", at(phone, "NCAMTEST", "0 1 1 2", 2).getStringExtra("result"));
        at(phone, "NCAMTEST", "0 1 1 0", 4);
        assertEquals("OK", at(phone, "NCAMTEST", "0 1 1 2", 5).getStringExtra("result"));
        assertEquals(1, written("RW1_MOVIE_").length);
    }

    /**
     * Harmless mistakes that the codes check: a resolution code without its size, a camera type
     * the phone lacks. "0" as the camera closes it and ends the test screen.
     */
    @Test
    public void missingSizeAndUnknownCameraAnswerNgAndZeroCloses() throws Exception {
        assertEquals("NG", at(phone, "NCAMTEST", "0 0 9 RW1", 1).getStringExtra("result"));
        assertEquals("NG", at(phone, "NCAMTEST", "0 0 1 U1", 2).getStringExtra("result"));
        at(phone, "NCAMTEST", "0 0 1 0", 3);
        assertEquals(1, phone.launched.size());
        assertTrue(phone.launched.get(0).get().isFinishing());
    }
}
