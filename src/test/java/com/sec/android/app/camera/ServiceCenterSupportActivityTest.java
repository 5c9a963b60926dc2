/*
 * Launches ServiceCenterSupportActivity through Start with a page extra and advances Start's clock
 * with timed key and button events. It then checks what the screen leaves behind: whether it is
 * finishing, its result code, the last toast, a shared preference, and the broadcasts the
 * application sent, whose result and testtype extras carry the outcome. The last test calls
 * ServiceCenterCommandParser.parseIntent directly on page strings.
 */
package com.sec.android.app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.util.ServiceCenterCommandParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import phone.Start;

/**
 * The service centre's tests, started with the page extra that the service centre's page passes
 * (/ascenter/<test>.html?key=value). Runs with the phone's device files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceCenterSupportActivityTest {
    private final Start phone = new Start();

    private Activity start(String page) {
        phone.launch(new Intent()
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), ServiceCenterSupportActivity.class))
                .putExtra("page", page));
        // Each test launches once, so the first launch is the screen under test.
        return phone.launched.get(0).get();
    }

    private static List<Intent> broadcasts() {
        // Gives every broadcast the application has sent during the test, in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void theVignetteTestPassesWithTheCornerRatioOfTheFrontCamerasPicture() throws Exception {
        Activity activity = start("/ascenter/vignette_test.html");
        phone.run(6, "", "capture_button@2");
        assertTrue(activity.isFinishing());
        // the ratio in percent of the dimmest corner of the picture to its inner square
        String shown = ShadowToast.getTextOfLatestToast();
        // The pattern takes 90 to 100 with one decimal place: "PASS 97.3" and "PASS 100.0" match,
        // while "PASS 89.9" does not.
        assertTrue(shown, shown.matches("PASS (9\\d|100)\\.\\d"));
        // Exactly one broadcast is sent, and it carries OK and the test type.
        assertEquals(1, broadcasts().size());
        assertEquals("OK", broadcasts().get(0).getStringExtra("result"));
        assertEquals("VIGNETTE_TEST", broadcasts().get(0).getStringExtra("testtype"));
    }

    @Test
    public void cameraInfoSavesEachCamerasIdPositionAndType() throws Exception {
        Activity activity = start("/ascenter/camerainfo.html");
        phone.run(3, "", "");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // After OK and a comma, each camera is written as id/position/type followed by a comma,
        // including the last one; for example, 80/R4/RD1 is camera id 80.
        assertEquals("OK,0/R1/RW1,1/F1/FW1,2/R2/RS1,3/R3/RT1,80/R4/RD1,", RuntimeEnvironment.getApplication()
                .getSharedPreferences("CameraTestPreference", Context.MODE_PRIVATE).getString("CameraInfo", null));
    }

    @Test
    public void inQrModeAPictureWithoutACodeLeavesTheFailToTheOperator() throws Exception {
        Activity activity = start("/ascenter/qrcode.html?facing=R&no=0");
        // the picture's QR step finds no code: the test waits; the recent-apps key shows the fail guide
        phone.run(3.5, "APP_SWITCH@3", "capture_button@2");
        // Stopping at 3.5 checks that neither the capture at 2 nor the key at 3 ended the screen.
        assertFalse(activity.isFinishing());
        phone.run(5, "", "fail_button@4");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("NG", broadcasts().get(0).getStringExtra("result"));
    }

    @Test
    public void anUnknownPageRunsNoTest() throws Exception {
        Activity activity = start("/ascenter/motor_cal.html?x=1");
        phone.run(2, "", "");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // An unknown page sends no broadcast at all. The repair page below still broadcasts its
        // testtype while answering canceled.
        assertTrue(broadcasts().isEmpty());
    }

    @Test
    public void theRepairTiltCalibrationHasNoTestletAndAnswersCanceled() throws Exception {
        Activity activity = start("/ascenter/repair_norritra.html");
        phone.run(2, "", "");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("REPAIR_NORRITRA", broadcasts().get(0).getStringExtra("testtype"));
    }

    @Test
    public void thePageParserTakesOnlyListedCommandsAtTheStartOfThePage() {
        Intent intent = ServiceCenterCommandParser.parseIntent("/ascenter/qrcode.html?facing=R&no=0");
        // The page's file stem, upper-cased, becomes testtype, and each key=value of the query
        // becomes a string extra.
        assertEquals("QRCODE", intent.getStringExtra("testtype"));
        assertEquals("R", intent.getStringExtra("facing"));
        assertEquals("0", intent.getStringExtra("no"));
        // a query parameter named testtype comes after the command's
        assertEquals("x", ServiceCenterCommandParser.parseIntent("/ascenter/udccal.html?testtype=x").getStringExtra("testtype"));
        // An upper-case file name, a path that does not start with /ascenter/ and an empty string
        // each give null instead of an intent.
        assertNull(ServiceCenterCommandParser.parseIntent("/ascenter/QRCODE.html"));
        assertNull(ServiceCenterCommandParser.parseIntent("/camera/ascenter/qrcode.html"));
        assertNull(ServiceCenterCommandParser.parseIntent(""));
    }
}
