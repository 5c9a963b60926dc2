package com.sec.android.app.camera.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.Start;

/**
 * The aperture secret code starts the test screen with testtype 349715390 and arg1 aperture, which
 * decodes to T349715390_APERTURE; no creator group of the program builds a testlet for it, so the
 * screen ends at once with code 0 and no result.
 */
@RunWith(RobolectricTestRunner.class)
public class ApertureSecretCodeTest {
    @Test
    public void apertureCodeEndsAtOnceWithoutATest() throws Exception {
        Start phone = new Start();
        new CameraBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://349715390")));
        phone.run(1, "", "");
        Activity activity = phone.launched.get(0).get();
        assertEquals("aperture", activity.getIntent().getStringExtra("arg1"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .noneMatch(intent -> intent.hasExtra("result")));
    }
}
