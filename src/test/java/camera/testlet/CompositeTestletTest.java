package camera.testlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.camera.MultiCameraManager;
import app.camera.service.TestMenuItem;
import camera.testlet3.SequentialMultiTestlet;
import camera.testlet3.TestletFactory2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A composite testlet's result from its children: it passes when every child passes, and a child
 * that fails makes it fail, with the children's statuses as its detail. MultiCameraOpenTestlet
 * (concurrent children) and the service centre's all-camera test (SequentialMultiTestlet, as
 * TestletFactory2 builds it) on the phone's cameras.
 */
@RunWith(RobolectricTestRunner.class)
public class CompositeTestletTest {
    private PhoneScreen screen;

    @Before
    public void setUp() {
        screen = new PhoneScreen();
    }

    @After
    public void tearDown() {
        screen.close();
    }

    @Test
    public void multiCameraOpenOpensEveryListedCameraAndPasses() throws Exception {
        MultiCameraOpenTestlet open = new MultiCameraOpenTestlet(screen.camera, screen.root, null,
                PhoneScreen.request("NCAMTEST", "\"R1,F1\""));
        assertEquals(2, screen.run(open, 20));
        assertEquals("OK", open.statusIntent.getStringExtra("result"));
        assertEquals(2, open.resultCodes.size());
        assertEquals(0, open.countFailures());
        MultiCameraManager cameras = MultiCameraManager.instance;
        assertEquals("0", cameras.getCamera("R1").cameraDevice.getId());
        assertEquals("1", cameras.getCamera("F1").cameraDevice.getId());
    }

    /** The phone has no U1 camera: the run fails before any child starts. */
    @Test
    public void multiCameraOpenFailsOverACameraTypeThePhoneLacks() throws Exception {
        MultiCameraOpenTestlet open = new MultiCameraOpenTestlet(screen.camera, screen.root, null,
                PhoneScreen.request("NCAMTEST", "\"R1,U1\""));
        assertEquals(-2, screen.run(open, 20));
        assertEquals("NG", open.statusIntent.getStringExtra("result"));
        assertTrue(open.resultCodes.isEmpty());
    }

    /**
     * Each camera's child reports "type,OK" or "type,NG". The time-of-flight camera (R4) lists no
     * JPEG size and does not pass its binning capture (its thread ends in an exception, so the
     * test waits out that child's 15 s), so the whole test fails and its detail shows which camera
     * did.
     */
    @Test
    public void allCameraTestFailsWithTheFailedCameraInItsDetail() throws Exception {
        Intent request = new Intent().putExtra("testtype", "ALL_TEST");
        BaseTestlet allTest = new TestletFactory2(6).createTestlet(TestMenuItem.CS_ALL_TEST, screen.camera, screen.root,
                null, request);
        assertTrue(allTest instanceof SequentialMultiTestlet);
        assertEquals(-1, screen.run(allTest, 60));
        Intent status = allTest.statusIntent;
        assertEquals("NG", status.getStringExtra("result"));
        assertEquals("R1,OK,R2,OK,R3,OK,R4,NG,F1,OK", status.getStringExtra("result_details"));
        assertEquals(1, ((SequentialMultiTestlet) allTest).countFailures());
    }
}
