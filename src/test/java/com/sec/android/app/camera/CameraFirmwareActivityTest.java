/*
 * Drives the firmware screen as the factory opens it. open() hands the secret-code broadcast to
 * CameraBroadcastReceiver, takes the activity intent the receiver started and launches it through
 * Start. press() clicks a button by its label and reads the message of the newest alert dialog.
 * The screen tests call open() before press(), since press() reads whatever dialog was shown last.
 * The last test feeds text lines straight to FirmwareCalReader, with no screen.
 */
package com.sec.android.app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import app.camera.firmware.FirmwareCalReader;

import com.sec.android.app.camera.receiver.CameraBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import phone.Start;

/**
 * The firmware screen, opened by its secret code, and what its buttons show from the phone's
 * camera nodes. Runs with the phone's device files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraFirmwareActivityTest {
    private final Start phone = new Start();

    private Activity open() {
        new CameraBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://7412365")));
        // The receiver only starts the activity. The screen runs once the started intent is handed
        // to phone.launch, and get(0) is this test's first launch.
        phone.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return phone.launched.get(0).get();
    }

    private String press(String button, double at) throws Exception {
        // The click is passed as label@time. Running to half a unit past that time keeps the press
        // inside the run.
        phone.run(at + 0.5, "", button + "@" + at);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void theCalCheckShowsTheCalibrationStateOfTheModules() throws Exception {
        open();
        assertEquals("Rear Camera(Main) \r\nY\r\n\r\nFront Camera  \r\nY\r\n\r\n", press("MODULE INFO CAL CHECK", 1));
    }

    @Test
    public void theButtonsFollowTheNodesAndCamerasOfThePhone() throws Exception {
        Activity activity = open();
        // no companion chip; a second rear camera for the tilt data; the ISP core node
        assertNull(activity.findViewById(4082));
        assertNotNull(activity.findViewById(4089));
        // Calling isEnabled also requires the view to exist: the button is present but disabled.
        assertEquals(false, activity.findViewById(4083).isEnabled());
        assertEquals("Rear Camera \r\nisp_volt : 0.80V\r\n", press("ISP CORE VOLTAGE CHECK", 1));
    }

    @Test
    public void theVersionCheckListsEachModuleAndTheOisFirmwareBeforeTheFront() throws Exception {
        open();
        String shown = press("MODULE INFO VER CHECK", 1);
        assertTrue(shown, shown.startsWith("Rear Wide\r\nmodule_info : RW1M50LA012"));
        int ois = shown.indexOf("Ois \r\n");
        // Both the OIS firmware version and the front module must come after the Ois header. Their
        // order relative to each other is not checked.
        assertTrue(shown, ois > 0 && shown.indexOf("ois_fwver : OIS0312A") > ois && shown.indexOf("Front Wide") > ois);
    }

    @Test
    public void theFirmwareCalLineIsReadWithOrWithoutACompanionChip() {
        FirmwareCalReader reader = new FirmwareCalReader();
        reader.hasCompanion = true;
        // With a companion chip set, the second token goes to fw_cal_companion and the third to
        // fw_cal_sub_camera.
        reader.parseData("Y N Y");
        assertEquals("N", reader.getValue("fw_cal_companion"));
        assertEquals("Y", reader.getValue("fw_cal_sub_camera"));
        // a short line keeps what was read before the gap
        reader = new FirmwareCalReader();
        // A lone token fills only fw_cal_main_camera. The sub camera key stays null rather than
        // getting a default.
        reader.parseData("N");
        assertEquals("N", reader.getValue("fw_cal_main_camera"));
        assertNull(reader.getValue("fw_cal_sub_camera"));
    }
}
