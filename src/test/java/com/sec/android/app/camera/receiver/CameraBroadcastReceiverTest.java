/*
 * Feeds secret-code intents straight to the camera broadcast receiver and takes the activity it
 * started from the application's shadow. Each test checks the target class, action, extras and
 * flags for a code, or that a URI without a host or a foreign action starts nothing.
 */
package com.sec.android.app.camera.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Secret codes dialled on the phone: the firmware screen and the camera tests they start.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only its own start,
     * and null when nothing started.
     */
    private Intent dial(String action, String uri) {
        new CameraBroadcastReceiver().onReceive(app, new Intent(action, Uri.parse(uri)));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void oisCodeStartsTheOisAutoTest() {
        Intent started = dial("android.provider.Telephony.SECRET_CODE", "android_secret_code://4562580");
        assertEquals("com.sec.android.app.camera.CameraTestActivity", started.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals("4562580", started.getStringExtra("testtype"));
        // assertEquals on the whole flag word means NEW_TASK must be the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void apertureAndFirmwareCodesOfBothActions() {
        Intent aperture = dial("com.samsung.android.action.SECRET_CODE", "android_secret_code://349715390");
        assertEquals("349715390", aperture.getStringExtra("testtype"));
        assertEquals("aperture", aperture.getStringExtra("arg1"));
        // Both codes must open the same firmware screen through the telephony action.
        for (String code : new String[]{"7412365", "34971539"}) {
            Intent firmware = dial("android.provider.Telephony.SECRET_CODE", "android_secret_code://" + code);
            assertEquals("com.sec.android.app.camera.CameraFirmwareActivity", firmware.getComponent().getClassName());
            // No extras at all, not just no testtype: the firmware screen is started without any.
            assertNull(firmware.getExtras());
        }
    }

    @Test
    public void aCodeWithoutHostOrAnotherActionStartsNothing() {
        // Without "//" the URI has no host, so there is no code to read from it.
        assertNull(dial("android.provider.Telephony.SECRET_CODE", "android_secret_code:4562580"));
        assertNull(dial(Intent.ACTION_VIEW, "android_secret_code://4562580"));
    }
}
