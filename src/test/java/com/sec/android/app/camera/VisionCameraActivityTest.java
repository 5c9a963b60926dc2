/*
 * Launches VisionCameraActivity through Start, with or without the HW and vision extras, and
 * checks one of three outcomes. A menu click can put a VisionSubTestlet on the chosen camera in
 * the camera fragment. The screen can instead hand over to the vision app when the factory-binary
 * property reads user and that app is installed. Otherwise, with no extras, the screen closes at
 * once.
 */
package com.sec.android.app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SemSystemProperties;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.hwtest.VisionSubTestlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.Start;

/**
 * The vision camera screen (HW_VISION): the camera menu in the options pane and the camera pane
 * beside it, or the vision app that it hands over to. Runs with the phone's device files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class VisionCameraActivityTest {
    private final Start phone = new Start();

    private Activity start(Intent intent) {
        phone.launch(intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), VisionCameraActivity.class)));
        return phone.launched.get(0).get();
    }

    private static Intent vision() {
        // Sets testtype HW and arg1 vision. The last test shows that the screen closes with a
        // canceled result when no extras are given.
        return new Intent().putExtra("testtype", "HW").putExtra("arg1", "vision");
    }

    @Test
    public void aCameraOfTheMenuOpensInTheCameraPane() throws Exception {
        Activity activity = start(vision());
        // Clicking the menu entry labelled Rear Tele at time 2 opens camera 3 in the camera pane,
        // and the status text shows that label with the code RT1.
        phone.run(3, "", "Rear Tele@2");
        FactoryCameraFragment cameraPane = (FactoryCameraFragment) ((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.camera_fragment);
        assertTrue(cameraPane.currentTestCase instanceof VisionSubTestlet);
        assertEquals("3", cameraPane.testCaseHost.cameraDevice.getId());
        assertEquals("Rear Tele (RT1)", ((TextView) cameraPane.rootView.findViewById(R.id.status_text)).getText().toString());
    }

    @Test
    public void outsideAFactoryBuildTheVisionAppTakesOver() throws Exception {
        // The property and the installed package are set before the launch, because the hand-over
        // is checked right after start without running the clock.
        SemSystemProperties.set("ro.factory.factory_binary", "user");
        phone.install("com.sec.vision.vstfacam");
        Activity activity = start(vision());
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.sec.vision.vstfacam.VisionCameraActivity", started.getComponent().getClassName());
    }

    @Test
    public void withoutExtrasTheScreenCloses() throws Exception {
        Activity activity = start(new Intent());
        phone.run(1, "", "");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
