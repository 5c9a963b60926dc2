/*
 * Sends VST calibration codes through FactoryLine, which waits for the status broadcast, and
 * checks the reply strings against the efs calibration files and FactoryUtil's recorded error. Two
 * tests change shared state: the WFSC checksum file, the UFSC files' names and
 * vstNorritraErrors[0]. The After method puts each back so that other tests see the mounted files
 * unchanged.
 */
package com.sec.android.app.camera.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.camera.service.StoragePaths;
import app.camera.sysfs.FactoryUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The VST calibration codes on the phone's efs calibration files: result of the last calibration
 * (502X), checksums (710X) and the copy to the log folder (7110). Runs with the device files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class VstCalibrationCodesTest {
    private static final Path WFSC_MD5 = Paths.get("/mnt/vendor/efs/device_profile.textproto.md5");
    private static final Path UFSC = Paths.get("/mnt/vendor/efs/user_facing_sensors_profile.pbtxt");
    private final FactoryLine line = new FactoryLine();
    /**
     * Original checksum bytes, saved only by the test that overwrites them; null tells restore
     * there is nothing to write back.
     */
    private byte[] md5;

    @After
    public void restore() throws Exception {
        // Reset to "none" so the next test starts with no recorded error, which the first reply of
        // the last-result test relies on.
        FactoryUtil.vstNorritraErrors[0] = "none";
        if (md5 != null) {
            Files.write(WFSC_MD5, md5);
        }
        // Only one test renames the profile and its .md5 to .away; renaming back only what exists
        // lets restore run after every test.
        for (String name : new String[]{"", ".md5"}) {
            File moved = new File(UFSC + name + ".away");
            if (moved.exists()) {
                moved.renameTo(new File(UFSC + name));
            }
        }
    }

    @Test
    public void checksumsOfTheCalibrationFilesMatch() throws Exception {
        // Each send waits up to 2 seconds; a null reply would mean no status broadcast came.
        assertEquals("OK", line.send(2, "NCAMTEST", "7", "1", "0", "WFSC"));
        assertEquals("OK", line.send(2, "NCAMTEST", "7", "1", "0", "DGCC"));
    }

    @Test
    public void aChangedFileIsNgAndNoCalibrationIsNone() throws Exception {
        md5 = Files.readAllBytes(WFSC_MD5);
        // A 32-digit hex digest in place of the saved one, so the checksum comparison answers NG.
        Files.write(WFSC_MD5, "0123456789abcdef0123456789abcdef\n".getBytes());
        assertEquals("NG", line.send(2, "NCAMTEST", "7", "1", "0", "WFSC"));
        // With both the profile and its checksum moved away, the code answers NONE rather than NG.
        new File(UFSC.toString()).renameTo(new File(UFSC + ".away"));
        new File(UFSC + ".md5").renameTo(new File(UFSC + ".md5.away"));
        assertEquals("NONE", line.send(2, "NCAMTEST", "7", "1", "0", "UFSC"));
    }

    @Test
    public void lastCalibrationResultOfEachSideAndAnUnknownSide() throws Exception {
        // The side name may come quoted; the quoted form still answers OK.
        assertEquals("OK", line.send(1, "NCAMTEST", "5", "0", "2", "\"WFSC\""));
        FactoryUtil.vstNorritraErrors[0] = "TESTING";
        assertEquals("TESTING", line.send(1, "NCAMTEST", "5", "0", "2", "WFSC"));
        FactoryUtil.vstNorritraErrors[0] = "41000006";
        // A numeric error gets the NG_ prefix, while TESTING above is passed through as it is.
        assertEquals("NG_41000006", line.send(1, "NCAMTEST", "5", "0", "2", "WFSC"));
        assertEquals("OK", line.send(1, "NCAMTEST", "5", "0", "2", "UFSC"));
        // For DGCC the prefix is followed by NG, giving NG_NG.
        assertEquals("NG_NG", line.send(1, "NCAMTEST", "5", "0", "2", "DGCC"));
    }

    @Test
    public void copyPutsTheFilesAndChecksumsInTheLogFolder() throws Exception {
        // Code 7 1 1 is the copy; it gets 3 seconds because it writes several files.
        assertEquals("OK", line.send(3, "NCAMTEST", "7", "1", "1", "0"));
        String[] copied = new File(StoragePaths.logDir, "RT_Cal").list();
        // Eight entries in RT_Cal, calibration files and their .md5 checksums counted together.
        assertEquals(8, copied.length);
        assertTrue(new File(StoragePaths.logDir, "RT_Cal/left_display.textproto.md5").exists());
    }
}
