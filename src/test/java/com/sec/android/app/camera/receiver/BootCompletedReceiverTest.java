/*
 * Drives the boot receiver, the factory camera activity and the AT command receiver directly with
 * intents, then reads back the system properties, the started activity, the activity's result and
 * the status broadcasts they leave. The build type comes from the ro.factory.factory_binary
 * property, which two tests set before sending. Each test that checks the reload flag sets it
 * first, so its assertion reads only what the receiver wrote.
 */
package com.sec.android.app.camera.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SemSystemProperties;

import com.sec.android.app.camera.FactoryCameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * What a factory build does at boot, the activity that only rejects calls, and the codes that a
 * user build blocks. Runs with the phone's device files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {
    /**
     * The tests set this to "1" first, so a change to "0" shows that the receiver wrote it.
     */
    private static final String RELOAD = "persist.vendor.camera.eeprom.reload";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Calls onReceive directly rather than broadcasting, so no manifest filter plays a part and
     * only the receiver's own action check decides.
     */
    private static void boot(String action) {
        new BootCompletedReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(action));
    }

    @Test
    public void factoryBuildBootClearsTheEepromReloadAndHasTheEfsCameraFolder() {
        SemSystemProperties.set(RELOAD, "1");
        boot(Intent.ACTION_BOOT_COMPLETED);
        assertEquals("0", SemSystemProperties.get(RELOAD));
        // The test creates nothing under the efs path, so this only holds if the folder exists
        // after the boot.
        assertTrue(new File("/mnt/vendor/efs/camera").isDirectory());
    }

    @Test
    public void userBuildOrAnotherActionLeavesItAlone() {
        SemSystemProperties.set(RELOAD, "1");
        // The locked-boot action is sent before the build is made a user build, so this first half
        // checks that another action alone changes nothing.
        boot(Intent.ACTION_LOCKED_BOOT_COMPLETED);
        assertEquals("1", SemSystemProperties.get(RELOAD));
        // Second half: the right action on a user build must also leave the flag at "1".
        SemSystemProperties.set("ro.factory.factory_binary", "user");
        boot(Intent.ACTION_BOOT_COMPLETED);
        assertEquals("1", SemSystemProperties.get(RELOAD));
    }

    @Test
    public void factoryCameraActivityRejectsTheCall() {
        // setup() runs create, start and resume, so a finish() in any of them shows in
        // isFinishing.
        Activity activity = Robolectric.buildActivity(FactoryCameraActivity.class,
                new Intent().putExtra("testtype", "HW").putExtra("arg1", "rear")).setup().get();
        assertTrue(activity.isFinishing());
        // RESULT_CANCELED is also an activity's default result, so this passes whether the
        // activity sets it or sets nothing.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void userBuildBlocksFactoryOnlyCodes() {
        SemSystemProperties.set("ro.factory.factory_binary", "user");
        // The four strings after the testtype become arg1 to arg4 through FactoryLine.at.
        new AtBroadcastReceiver().onReceive(app, FactoryLine.at("NCAMTEST", "0", "1", "1", "0"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // statuses() keeps only broadcasts with the status action, so empty means the blocked code
        // sent no reply either.
        assertTrue(FactoryLine.statuses().isEmpty());
        // The same code on a factory build does start the test screen, showing that the build type
        // alone blocked it.
        SemSystemProperties.set("ro.factory.factory_binary", "factory");
        new AtBroadcastReceiver().onReceive(app, FactoryLine.at("NCAMTEST", "0", "1", "1", "0"));
        assertEquals("com.sec.android.app.camera.CameraTestActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
