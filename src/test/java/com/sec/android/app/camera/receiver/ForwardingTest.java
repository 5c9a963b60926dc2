/*
 * Checks which app the AT command receiver and two camera activities hand a code to, depending on
 * whether the analyser or vision package was installed through phone.install. With the package
 * present the tests read the forwarded intent's class, action and extras. Without it the intent
 * targets CameraTestActivity, and one test launches that screen and runs the phone to see it
 * finish. Each send calls the receiver directly and takes the next started activity, which also
 * removes that intent from the queue.
 */
package com.sec.android.app.camera.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SemSystemProperties;

import com.sec.android.app.camera.CameraTestActivity;
import com.sec.android.app.camera.VisionCameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.Start;

/**
 * Codes that go to the analyser app (com.sec.factory.cameralyzer) or the vision app when the phone
 * has it, and run here when it hasn't.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardingTest {
    /**
     * Package prefix, reused to build the expected class names.
     */
    private static final String CZR = "com.sec.factory.cameralyzer";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Start phone = new Start();

    /**
     * The strings become arg1 onward under the testtype NCAMTEST.
     */
    private Intent send(String... args) {
        new AtBroadcastReceiver().onReceive(app, FactoryLine.at("NCAMTEST", args));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void scriptCodeGoesToTheAnalyserWhenItIsInstalled() {
        phone.install(CZR);
        // The script argument is sent with its quotes; the expected code shows run(1) without
        // them, inside the escaped quotes of a loadTestcase call.
        Intent started = send("9", "9", "0", "\"run(1)\"");
        assertEquals(CZR + ".CameralyzerActivity", started.getComponent().getClassName());
        assertEquals("com.sec.factory.cameralyzer.ACTION_SCRIPT", started.getAction());
        assertEquals("factory", started.getStringExtra("mode"));
        assertEquals("top.loadTestcase(\\\"factory/atcmd.html?scr=run(1)\\\");", started.getStringExtra("code"));
    }

    @Test
    public void analyserCodesAndGroupTwoGoThereButCdrStaysHere() {
        phone.install(CZR);
        // Group 5, subgroup 0, item 3 goes to the analyser's activity and keeps the camera-test
        // action.
        Intent czr = send("5", "0", "3", "0");
        assertEquals(CZR + ".CzrV2Activity", czr.getComponent().getClassName());
        assertEquals("com.sec.samsungtest.ACTION_CAMERATEST", czr.getAction());
        assertEquals(CZR + ".CzrV2Activity", send("5", "0", "1", "WFSC").getComponent().getClassName());
        // A CDR argument in the same group stays with CameraTestActivity even with the analyser
        // installed, while WFSC above goes there.
        assertEquals(CameraTestActivity.class.getName(), send("5", "0", "1", "CDR(1)").getComponent().getClassName());
    }

    @Test
    public void withoutTheAnalyserTheCodeRunsHere() {
        Intent started = send("9", "9", "0", "\"run(1)\"");
        assertEquals(CameraTestActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void withoutTheAnalyserItsCodeEndsTheScreenWithOneFailure() throws Exception {
        // Without the analyser the code lands in CameraTestActivity, so launching the received
        // intent starts that screen.
        phone.launch(send("5", "0", "3", "0"));
        phone.run(1, "", "");
        // launched holds the controllers of activities that launch started; the first is the
        // screen just opened.
        Activity screen = phone.launched.get(0).get();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // Counts broadcasts addressed to CameraTestActivity by component; exactly one is expected.
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream().filter(i -> i.getComponent() != null
                && CameraTestActivity.class.getName().equals(i.getComponent().getClassName())).count());
    }

    @Test
    public void secretMenuIsTheAnalysersPageAndItsResultIsTheTests() {
        phone.install(CZR);
        // create() alone is enough: the page request is already started while the activity is
        // created, before any result comes back.
        Activity activity = Robolectric.buildActivity(CameraTestActivity.class, new Intent(Intent.ACTION_MAIN)
                .putExtra("testtype", "FUNC").putExtra("arg1", "secret")).create().get();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals("com.sec.factory.cameralyzer.ACTION_CAMERASCRIPT", page.getAction());
        assertEquals("/testcase/secretmenu.html", page.getStringExtra("page"));
        // The result delivered for the page request is what the activity passes on as its own
        // before finishing.
        shadowOf(activity).receiveResult(page, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void visionTestGoesToTheVisionAppOnAUserBuild() {
        phone.install("com.sec.vision.vstfacam");
        // Set before the activity is created, since the hand-over is seen as soon as create()
        // returns.
        SemSystemProperties.set("ro.factory.factory_binary", "user");
        Robolectric.buildActivity(VisionCameraActivity.class, new Intent()).create();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.sec.vision.vstfacam.ACTION_VISION_CAMERA", started.getAction());
        assertEquals("com.sec.vision.vstfacam.VisionCameraActivity", started.getComponent().getClassName());
    }
}
