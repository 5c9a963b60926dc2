package com.sec.android.app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sec.factory.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.Start;

/**
 * The OIS test screen on the older camera API: it opens the camera of the camera_id extra, drives
 * OIS with the X pattern and then the Y pattern on the preview, and the operator passes or fails
 * each. Runs on the phone stand-in's older-API cameras.
 */
@RunWith(RobolectricTestRunner.class)
public class OISTestTest {
    private final Start phone = new Start();

    private Activity start(int cameraId) {
        phone.launch(new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), OISTest.class))
                .putExtra("camera_id", cameraId));
        return phone.launched.get(0).get();
    }

    private static String help(Activity activity) {
        return ((TextView) activity.findViewById(R.id.helptext)).getText().toString();
    }

    @Test
    public void passesAfterTheOperatorPassesTheXAndYPatterns() throws Exception {
        Activity activity = start(0);
        phone.run(1, "", "");
        // The buttons appear with the first preview frame.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.OIS_PASS).getVisibility());
        assertEquals("x test", help(activity));
        phone.run(2, "", "OIS_PASS@1.2");
        assertEquals("y test", help(activity));
        phone.run(4, "", "OIS_PASS@2.2");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("ois_test", false));
        assertEquals(0, result.getIntExtra("camera_id", -1));
    }

    @Test
    public void afterAPauseTheXPatternRunsAgainAndPassesOn() throws Exception {
        Activity activity = start(0);
        phone.run(1, "", "");
        phone.launched.get(0).pause().resume();
        phone.run(2, "", "OIS_PASS@1.2");
        assertEquals("y test", help(activity));
    }

    @Test
    public void aFailInTheYPatternRecordsTheStep() throws Exception {
        Activity activity = start(0);
        phone.run(4, "", "OIS_PASS@1,OIS_FAIL@2");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra(OISTest.OIS_FAIL, -1));
    }

    /** The phone lists cameras 0 to 3 on the older API: a camera it lacks ends the screen at once. */
    @Test
    public void aCameraThePhoneLacksEndsTheTestUnanswered() throws Exception {
        Activity activity = start(9);
        phone.run(2, "", "");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
