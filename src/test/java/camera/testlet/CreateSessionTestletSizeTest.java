package camera.testlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Size;

import app.camera.service.CaptureMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The still, video and preview sizes that CreateSessionTestlet.computeSize picks for a session on
 * the phone's cameras, for the capture modes the jobs use: STILL and BINNING take the largest JPEG
 * size of the camera, RECORD_HIGH the largest of 2160p, 1080p and 720p that the camera lists, fixed
 * sizes stay as the caller set them, and a preview higher than 1080 is scaled down to 1080.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateSessionTestletSizeTest {
    private PhoneScreen screen;

    @Before
    public void setUp() {
        screen = new PhoneScreen();
    }

    @After
    public void tearDown() {
        screen.close();
    }

    /** Opens the camera of the type code on the screen's controller and builds a session for mode. */
    private CreateSessionTestlet session(String camera, CaptureMode mode, int expected) throws Exception {
        assertEquals(1, screen.run(new OpenTestlet(screen.camera, screen.root, null, PhoneScreen.request("NCAMTEST", camera)), 10));
        CreateSessionTestlet session = new CreateSessionTestlet(screen.camera, screen.root, PhoneScreen.request("NCAMTEST", camera));
        session.captureMode = mode;
        assertEquals(camera + " " + mode, expected, screen.run(session, 10));
        return session;
    }

    /**
     * Video sizes of modes other than RECORD_HIGH come from the QUALITY_HIGH camcorder profile of
     * camera 0 (3840x2160), whichever camera is open.
     */
    @Test
    public void stillAndBinningTakeTheLargestJpegSize() throws Exception {
        String[][] cameras = {{"R1", "4032x3024"}, {"F1", "3264x2448"}, {"R2", "4000x3000"}, {"R3", "3648x2736"}};
        for (String[] camera : cameras) {
            CreateSessionTestlet still = session(camera[0], CaptureMode.STILL, 1);
            assertEquals(camera[0], Size.parseSize(camera[1]), still.stillSize);
            assertEquals(camera[0], new Size(3840, 2160), still.videoSize);
        }
        assertEquals(new Size(4032, 3024), session("R1", CaptureMode.BINNING, 1).stillSize);
    }

    /** The rear wide camera lists 1080p and 720p but not 2160p; the preview is the video size. */
    @Test
    public void recordHighTakesTheLargestListedVideoSize() throws Exception {
        CreateSessionTestlet record = session("R1", CaptureMode.RECORD_HIGH, 1);
        assertEquals(new Size(1920, 1080), record.videoSize);
        assertEquals(new Size(1920, 1080), record.previewSize);
        assertEquals(new Size(1920, 1080), screen.camera.videoRecorder.videoSize);
    }

    /** The time-of-flight camera lists no video size: the session fails. */
    @Test
    public void recordHighFailsOnACameraWithoutVideoSizes() throws Exception {
        CreateSessionTestlet record = session("R4", CaptureMode.RECORD_HIGH, -1);
        assertNull(record.videoSize);
        assertEquals("NG", record.statusIntent.getStringExtra("result"));
        assertNull(screen.camera.captureSession);
    }

    /**
     * The service-centre capture (CaptureController) fixes both sizes at 4000x3000 on a binning
     * session: the still size is kept (the rear wide camera's own largest is 4032x3024), the preview
     * is scaled down to a height of 1080.
     */
    @Test
    public void fixedSizesAreKeptAndThePreviewIsCappedAt1080() throws Exception {
        PreviewAtCommandTestlet capture = new PreviewAtCommandTestlet(screen.camera, screen.root, null,
                PhoneScreen.request("QRCODE", "R1"), 0);
        capture.setCameraId("0");
        capture.setPreviewSize(new Size(4000, 3000));
        capture.setStillSize(new Size(4000, 3000));
        capture.captureMode = CaptureMode.BINNING;
        assertEquals(1, screen.run(capture, 10));
        assertEquals(new Size(4000, 3000), capture.subTestlet.stillSize);
        assertEquals(new Size(1440, 1080), capture.subTestlet.previewSize);
        assertEquals(new Size(1440, 1080), screen.camera.previewSize);
    }
}
