package camera.testlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;

import app.camera.service.CaptureMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * PreviewTestlet's parameters reach the repeating preview request of a session on camera 0 (the
 * rear wide camera, ISO 50 to 3200), as the frame it keeps (lastResult) shows; a removed or
 * negative value no longer does.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewTestletTest {
    private PhoneScreen screen;

    @Before
    public void setUp() {
        screen = new PhoneScreen();
    }

    @After
    public void tearDown() {
        screen.close();
    }

    /** Opens camera 0 and builds a still session on it, as PreviewAtCommandTestlet does. */
    private void openSession() throws Exception {
        assertEquals(1, screen.run(new OpenTestlet(screen.camera, screen.root, null, PhoneScreen.request("NCAMTEST", "R1")), 10));
        CreateSessionTestlet session = new CreateSessionTestlet(screen.camera, screen.root, PhoneScreen.request("NCAMTEST", "R1"));
        session.captureMode = CaptureMode.STILL;
        assertEquals(1, screen.run(session, 10));
    }

    private PreviewTestlet manualPreview(int sensitivity) {
        PreviewTestlet preview = new PreviewTestlet(screen.camera, screen.root, null, PhoneScreen.request("NCAMTEST", "R1"));
        preview.setAeMode(CaptureRequest.CONTROL_AE_MODE_OFF);
        preview.setExposureTime(20000000L);
        preview.sensitivity = sensitivity;
        return preview;
    }

    @Test
    public void parametersReachTheRepeatingRequest() throws Exception {
        openSession();
        PreviewTestlet preview = manualPreview(400);
        preview.putParam(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT);
        assertEquals(1, screen.run(preview, 10));
        CaptureResult frame = preview.lastResult;
        assertEquals(CaptureResult.CONTROL_AE_MODE_OFF, (int) frame.get(CaptureResult.CONTROL_AE_MODE));
        assertEquals(20000000L, (long) frame.get(CaptureResult.SENSOR_EXPOSURE_TIME));
        assertEquals(400, (int) frame.get(CaptureResult.SENSOR_SENSITIVITY));
        assertEquals(CaptureResult.CONTROL_AWB_MODE_DAYLIGHT, (int) frame.get(CaptureResult.CONTROL_AWB_MODE));
        assertEquals("OK", preview.statusIntent.getStringExtra("result"));
    }

    /** An ISO above the sensor's maximum is lowered to it, and the lowered value is kept. */
    @Test
    public void sensitivityAboveTheMaximumIsLoweredToIt() throws Exception {
        openSession();
        PreviewTestlet preview = manualPreview(6400);
        assertEquals(1, screen.run(preview, 10));
        assertEquals(3200, (int) preview.lastResult.get(CaptureResult.SENSOR_SENSITIVITY));
        assertEquals(3200, preview.sensitivity);
    }

    /**
     * The parameters stay in the testlet between runs; on a new session, a removed exposure time
     * and a negative sensitivity leave the session's own values in the request.
     */
    @Test
    public void removedAndNegativeValuesNoLongerReachTheRequest() throws Exception {
        openSession();
        PreviewTestlet preview = manualPreview(400);
        assertEquals(1, screen.run(preview, 10));
        assertEquals(400, (int) preview.lastResult.get(CaptureResult.SENSOR_SENSITIVITY));

        preview.putParam(CaptureRequest.SENSOR_EXPOSURE_TIME, null);
        preview.sensitivity = -1;
        openSession();
        long sessionExposure = screen.camera.previewRequestBuilder.get(CaptureRequest.SENSOR_EXPOSURE_TIME);
        int sessionSensitivity = screen.camera.previewRequestBuilder.get(CaptureRequest.SENSOR_SENSITIVITY);
        assertNotEquals(20000000L, sessionExposure);
        assertNotEquals(400, sessionSensitivity);
        assertEquals(1, screen.run(preview, 10));
        CaptureResult frame = preview.lastResult;
        assertEquals(CaptureResult.CONTROL_AE_MODE_OFF, (int) frame.get(CaptureResult.CONTROL_AE_MODE));
        assertEquals(sessionExposure, (long) frame.get(CaptureResult.SENSOR_EXPOSURE_TIME));
        assertEquals(sessionSensitivity, (int) frame.get(CaptureResult.SENSOR_SENSITIVITY));
    }
}
