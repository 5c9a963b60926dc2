/*
 * An instrumentation test that looks up camera id "2" and checks two things: a firmware reader
 * exists under key 14, and "paf_valid" appears in that camera's combined version string.
 */
package com.sec.android.app.camera.firmware;

import android.content.Context;
import android.support.test.InstrumentationRegistry;
import android.support.test.runner.AndroidJUnit4;

import com.sec.android.app.camera.CameraId;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AndroidJUnit4.class)
public class DeviceInfoTest {
    private static final String TAG = "DeviceInfoTest";
    private static final int TYPE_FOR_PAF_CAL = 14;
    private static final String PAF_VALID = "paf_valid";
    private static final String CAMERA_ID_FOR_RS1 = "2";

    Context mContext = null;

    /**
     * Initializes CameraId with the target app's context before each test, ahead of the
     * DeviceInfo.getInstance lookup.
     */
    @Before
    public void setUp() throws Exception {
        mContext = InstrumentationRegistry.getTargetContext();
        CameraId.getInstance();
        CameraId.init(mContext);
    }

    @Test
    public void testGetPafCalReadForRS1() {
        DeviceInfo devInfo = DeviceInfo.getInstance(CAMERA_ID_FOR_RS1);

        Assert.assertNotNull(devInfo);
        Assert.assertNotNull(devInfo.getFirmwareReader(TYPE_FOR_PAF_CAL));

        // Passes only if the version string built from the registered readers includes
        // "paf_valid".
        Assert.assertTrue(devInfo.getVersionString().contains(PAF_VALID));
    }
}
