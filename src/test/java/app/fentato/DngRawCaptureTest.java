/*
 * Starts the DNG raw capture either through DngRawCaptureActivity or through CameraTestActivity
 * with testtype dng_raw_capture, taps through one capture, and reads DCIM with the helpers of
 * DngCaptureMenuTestletTest to check which formats were saved and their sizes. It also checks that
 * a launch carrying a data URI comes out with the URI and its read grant removed and the testtype
 * set.
 */
package app.fentato;

import static app.fentato.DngCaptureMenuTestletTest.emptyDcim;
import static app.fentato.DngCaptureMenuTestletTest.saved;
import static app.fentato.DngCaptureMenuTestletTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.sec.android.app.camera.CameraTestActivity;
import com.sec.android.app.camera.DngRawCaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;

import phone.Start;

/**
 * The DNG raw capture menu (DngRawCaptureActivity, or testtype dng_raw_capture): the chosen camera
 * captures once, the RAW frame goes through DngCreator into a .dng beside the .jpg, and the picture
 * waits for the operator's OK before the menu comes back. Runs with the phone's device files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class DngRawCaptureTest {
    private final Start phone = new Start();

    private Activity start(Intent intent) {
        // saved() returns the first match, so DCIM is emptied first to keep files from earlier
        // runs from being found.
        emptyDcim();
        phone.launch(intent);
        return phone.launched.get(0).get();
    }

    @Test
    public void theChosenApertureWritesItsDngAndJpegAndWaitsForOk() throws Exception {
        Activity activity = start(new Intent().setComponent(
                new ComponentName(RuntimeEnvironment.getApplication(), DngRawCaptureActivity.class)));
        // format_dng is tapped before the camera button, choosing DNG output for the capture.
        phone.run(4.5, "", "format_dng@0.6,Rear Wide (F2.4)@1,capture_button@1.5");
        File dng = saved("captured_image_RW1_2.4_", ".dng");
        byte[] header = new byte[4];
        try (FileInputStream in = new FileInputStream(dng)) {
            in.read(header);
        }
        // II*\0 is the little-endian TIFF signature a DNG file opens with; ISO-8859-1 maps each
        // byte to one char.
        assertEquals("II*\0", new String(header, "ISO-8859-1"));
        // 4032 × 3024 pixels at 2 bytes is 24,385,536 bytes; a larger .dng holds the whole frame
        // plus its tags.
        assertTrue(dng.length() > 4032 * 3024 * 2);
        assertNotNull(saved("captured_image_RW1_2.4_", ".jpg"));
        // With DNG chosen, no separate .raw is kept.
        assertNull(saved("captured_image_RW1_2.4_", ".raw"));
        View screen = activity.getWindow().getDecorView();
        assertFalse(shows(screen, "AE lock"));
        // leftBtn at 4.6 is the OK that brings the camera menu back while the activity stays open.
        phone.run(5, "", "leftBtn@4.6");
        assertTrue(shows(screen, "Rear Wide (F2.4)"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theTestTypeAlsoEndsEachCaptureOnThePicture() throws Exception {
        Activity activity = start(new Intent()
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), CameraTestActivity.class))
                .putExtra("testtype", "dng_raw_capture"));
        phone.run(4.5, "", "Front Wide@1,capture_button@1.5");
        // RAW, the menu's first format: the frame is kept as it came.
        assertEquals(3264 * 2448 * 2, saved("captured_image_FW1_", ".raw").length());
        assertTrue(shows(activity.getWindow().getDecorView(), "OK"));
    }

    @Test
    public void aDataUriInAProtectedFolderIsDroppedFromTheRequest() throws Exception {
        Activity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("content://x.fileprovider/efs/FactoryApp/a"))
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), DngRawCaptureActivity.class))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        // getIntent returns the intent as the activity holds it after starting, so the checks see
        // what it removed and added.
        Intent request = activity.getIntent();
        assertNull(request.getData());
        assertEquals(0, request.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals("dng_raw_capture", request.getStringExtra("testtype"));
    }
}
