/*
 * Tests two AtBroadcastReceiver helpers directly, with no activity or broadcast involved.
 * reorderCamera is checked on two camera-type strings and on an empty one. saveDumpFile is checked
 * on a success path that writes and then removes a file under external storage, and it must return
 * false for null data or a null path.
 */
package com.sec.android.app.camera;

import android.os.Environment;
import android.support.test.runner.AndroidJUnit4;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AndroidJUnit4.class)
public class AtBroadcastReceiverTest {
    private static final String TAG = "AtBroadcastReceiverTest";
    /**
     * A fixed path under external storage whose parent directory name contains spaces. The success
     * test deletes both this file and that directory afterwards.
     */
    private static final String mDstEepromPath = Environment.getExternalStorageDirectory()
            + "/log/Camera EEPROM data/RW1_CE072047D26D21EB1F7E_OVNGH0E8E120203.bin";

    @Before
    public void setUp() throws Exception {
    }

    @Test
    public void testReorderCameraType() throws Exception {
        AtBroadcastReceiver receiver = new AtBroadcastReceiver();
        // In both cases FW1 moves after RM2 and the rest keep their order: RW1_FW1_RT1_RM1_RM2
        // becomes RW1_RT1_RM1_RM2_FW1, and a trailing FR1 stays right after FW1.
        assertEquals(receiver.reorderCamera("RW1_FW1_RT1_RM1_RM2"), "RW1_RT1_RM1_RM2_FW1");
        assertEquals(receiver.reorderCamera("RW1_FW1_FR1_RT1_RM1_RM2"), "RW1_RT1_RM1_RM2_FW1_FR1");
        // For empty input only a non-null result is required, and its content is not checked.
        assertNotNull(receiver.reorderCamera(""));
    }

    @Test
    public void testSaveDumpFileSuccess() throws Exception {
        AtBroadcastReceiver receiver = new AtBroadcastReceiver();
        receiver.saveDumpFile(mDstEepromPath, "SampleData".getBytes());
        File dstFile = new File(mDstEepromPath);
        assertNotNull(dstFile);
        assertTrue(dstFile.exists());
        // Cleanup
        dstFile.delete();
        // File.delete removes a directory only when it is empty, so the file has to be deleted
        // first.
        dstFile.getParentFile().delete();
    }

    @Test
    public void testSaveDumpFileFailWithInvalidData() throws Exception {
        AtBroadcastReceiver receiver = new AtBroadcastReceiver();
        assertFalse(receiver.saveDumpFile(mDstEepromPath, null));
    }

    @Test
    public void testSaveDumpFileFailWithInvalidName() throws Exception {
        AtBroadcastReceiver receiver = new AtBroadcastReceiver();
        assertFalse(receiver.saveDumpFile(null, "SampleData".getBytes()));
    }
}
