package app.camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The camera table that every job looks cameras up in: the phone's ids and characteristics mapped
 * to type codes, and the capabilities read from them. Runs with the phone's device files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTableTest {
    /** The table is a process-wide singleton, built once from supported_cameraIds. */
    private static CameraIdManager table() {
        Context context = RuntimeEnvironment.getApplication();
        CameraIdManager.initialize(context);
        new DeviceTotalInfo(context);
        return CameraIdManager.INSTANCE;
    }

    @Test
    public void thePhonesCamerasGetTheirTypeCodes() {
        CameraIdManager table = table();
        assertEquals("0", table.getCameraId("R1"));
        assertEquals("1", table.getCameraId("F1"));
        assertEquals("RW1", table.getCameraType("0"));
        assertEquals("RD1", table.getCameraType("80"));
        assertTrue(table.isTOFCamera("80"));
        assertFalse(table.isTOFCamera("0"));
        assertNull(table.getCameraId("U1"));
        assertEquals("0", table.getDefaultRearId());
    }

    @Test
    public void capabilitiesComeFromTheCharacteristics() {
        table();
        assertTrue(DeviceTotalInfo.hasFlash("0"));
        assertFalse(DeviceTotalInfo.hasFlash("1"));
        assertTrue(DeviceTotalInfo.isBaseCamera("0"));
        assertEquals(10.0f, DeviceTotalInfo.getMinFocusDistance("R1"), 0.0f);
        assertEquals(0.0f, DeviceTotalInfo.getMinFocusDistance("U1"), 0.0f);
    }
}
