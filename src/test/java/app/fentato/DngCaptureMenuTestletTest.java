package app.fentato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.camera2.CaptureResult;
import android.os.Looper;
import android.os.SemSystemProperties;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.sec.android.app.camera.CameraTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.camera4.CameraBaseActivity;
import phone.Start;

/**
 * The secret menu (testtype FUNC, arg1 secret): its camera buttons start DngCaptureMenuSubTestlet,
 * which previews, focuses (AeAfTestlet), captures (CaptureTestlet) and saves every frame to DCIM,
 * then previews again for the next capture; the TOF camera previews through LensCodeTestlet.
 * Runs with the phone's device files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class DngCaptureMenuTestletTest {
    private final Start phone = new Start();

    private Activity start(String arg1) {
        emptyDcim();
        phone.launch(new Intent(Intent.ACTION_MAIN)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), CameraTestActivity.class))
                .putExtra("testtype", "FUNC").putExtra("arg1", arg1));
        return phone.launched.get(0).get();
    }

    /**
     * The program keeps the DCIM path of its first run (a static), as the phone's storage stays for
     * the process: each test gets that storage back, with DCIM empty.
     */
    static void emptyDcim() {
        File dcim = new File(DngCaptureMenuSubTestlet.dcimDir);
        ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());
        dcim.mkdirs();
        for (File file : dcim.listFiles()) {
            file.delete();
        }
    }

    /** The file of DCIM whose name starts with the prefix and ends with the extension. */
    static File saved(String prefix, String extension) {
        File[] files = new File(DngCaptureMenuSubTestlet.dcimDir).listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().startsWith(prefix) && file.getName().endsWith(extension)) {
                return file;
            }
        }
        return null;
    }

    /** True when a visible view of the screen shows the text. */
    static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aCameraButtonCapturesRawAndJpegAndPreviewsAgain() throws Exception {
        Activity activity = start("secret");
        phone.run(4.5, "", "Rear Wide (F1.5)@1,capture_button@1.5");
        // Saved under the camera type and the button's aperture; the raw frame is 16 bits a pixel.
        assertNotNull(saved("captured_image_RW1_1.5_", ".jpg"));
        assertEquals(4032 * 3024 * 2, saved("captured_image_RW1_1.5_", ".raw").length());
        assertFalse(activity.isFinishing());
        View screen = activity.getWindow().getDecorView();
        assertTrue(shows(screen, "AE lock"));
        assertFalse(shows(screen, "Rear Tele"));
        // Back stops the camera test and shows the menu again.
        phone.run(5, "BACK@4.6", "");
        assertTrue(shows(screen, "Rear Tele"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theTofCameraPreviewsThroughItsLensCodeTestAndCapturesOnTheVolumeKey() throws Exception {
        start("secret");
        phone.run(4, "VOLUME_DOWN@1.5", "Rear @1");
        assertEquals(640 * 480 * 2, saved("captured_image_RD1_", ".depth").length());
        assertNotNull(saved("captured_image_RD1_", ".raw"));
        // No JPEG among the frames: the name is shown instead.
        assertNull(saved("captured_image_RD1_", ".jpg"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saved captured_image_RD1_"));
    }

    @Test
    public void aeLockAndTheEvStepAreSentToTheCamera() throws Exception {
        Activity activity = start("secret");
        phone.run(2.5, "", "Rear Tele@1,btnAeLockUnlock@2");
        DngCaptureMenuTestlet menu = (DngCaptureMenuTestlet) ((CameraBaseActivity) activity).cameraFragment.currentTestCase;
        CaptureResult result = menu.cameraTestlet.captureController.previewTestlet.lastResult;
        assertEquals(Boolean.TRUE, result.get(CaptureResult.CONTROL_AE_LOCK));
        assertTrue(shows(activity.getWindow().getDecorView(), "AE UNLOCK"));
        // The EV list: "AUTO", then -2 to 2 from the camera's -20..20 range in tenths; -2 is sent as -20.
        // The choice waits for the camera on the main thread while the phone's clock runs on.
        phone.whileClockRuns(() -> {
            ((Spinner) menu.cameraTestlet.menuHolder.secondaryView).setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
        });
        phone.run(3, "", "");
        result = menu.cameraTestlet.captureController.previewTestlet.lastResult;
        assertEquals(Integer.valueOf(-20), result.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION));
    }

    @Test
    public void theReloadItemSwitchesTheEepromReloadFlag() throws Exception {
        Activity activity = start("secret");
        phone.run(1.5, "", "RELOAD OFF@1");
        assertEquals("1", SemSystemProperties.get("persist.vendor.camera.eeprom.reload"));
        assertTrue(shows(activity.getWindow().getDecorView(), "RELOAD ON"));
    }

    @Test
    public void anUnknownFuncArgumentRunsNoTest() throws Exception {
        Activity activity = start("secrets");
        phone.run(3, "", "");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }
}
