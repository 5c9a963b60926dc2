package camera.testlet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.sec.android.app.camera.FactoryCameraFragment;

import app.camera.CameraController;
import app.camera.MultiCameraManager;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The program's test screen on the phone, as a test run sees it: FactoryCameraFragment in a
 * resumed activity, which builds the camera table, the preview and camera managers and the default
 * camera (MultiCameraManager.createCamera); testlets get its camera controller and root view, as
 * TestletFactory2 gives them. A testlet runs on its own thread while the main looper is pumped in
 * small steps of real time, as on the phone.
 */
final class PhoneScreen {
    final CameraController camera;
    final ViewGroup root;

    PhoneScreen() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FactoryCameraFragment fragment = new FactoryCameraFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        camera = fragment.testCaseHost;
        root = fragment.rootView;
    }

    /** A launching intent: the test type and the camera argument arg4. */
    static Intent request(String testType, String arg4) {
        return new Intent("com.sec.samsungtest.ACTION_CAMERATEST").putExtra("testtype", testType).putExtra("arg4", arg4);
    }

    /** Runs the testlet (execute2) on its own thread and pumps the main looper until it returns. */
    int run(BaseTestlet testlet, int seconds) throws Exception {
        FutureTask<Integer> task = new FutureTask<>(testlet::execute2);
        new Thread(task, "test " + testlet.tag).start();
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!task.isDone() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(testlet.tag + " still running after " + seconds + " s", task.isDone());
        // The UI work posted at the end of the run.
        shadowOf(Looper.getMainLooper()).idle();
        return task.get(0, TimeUnit.SECONDS);
    }

    /** Closes the cameras that the run left open and ends their threads. */
    void close() {
        MultiCameraManager manager = MultiCameraManager.instance;
        if (manager != null) {
            manager.releaseAllCameras();
        }
        camera.release();
    }
}
