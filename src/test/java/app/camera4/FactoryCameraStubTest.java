package app.camera4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.sec.android.app.camera.BackgroundCameraService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The background camera service as the camera analyser binds it (extra from=CAMERALZER) and the
 * transactions of its binder. Runs with the phone's device files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class FactoryCameraStubTest {

    private static IBinder bind(String from) {
        Intent intent = new Intent().putExtra("from", from);
        return Robolectric.buildService(BackgroundCameraService.class, intent).create().get().onBind(intent);
    }

    /** Calls code with the string arguments (and the bytes for code 5); returns the reply at its answer. */
    private static Parcel call(IBinder binder, int code, byte[] bytes, String... args) throws Exception {
        Parcel data = Parcel.obtain(), reply = Parcel.obtain();
        data.writeInterfaceToken("com.sec.android.app.camera.IFactoryCamera");
        for (String arg : args) {
            data.writeString(arg);
        }
        if (code == 5) {
            data.writeByteArray(bytes);
        }
        binder.transact(code, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }

    @Test
    public void theAnalyserReadsTheCameraIdsAndAFirmwareNode() throws Exception {
        IBinder binder = bind("CAMERALZER");
        assertEquals("0,1,2,3,80", call(binder, 1, null).readString());
        assertEquals("RW1M50LA012 N", call(binder, 2, null, "sysfs", "rear/rear_camfw").readString());
    }

    @Test
    public void anUnknownClientGetsNoBinder() {
        assertNull(bind("OTHERAPP"));
    }

    @Test
    public void writesOnlyTheNodesAndFilesItsListsAllow() throws Exception {
        IBinder binder = bind("CAMERALZER");
        assertEquals(1, call(binder, 3, null, "pref", "cal_done", "yes").readInt());
        assertEquals("yes", call(binder, 2, null, "pref", "cal_done").readString());
        assertEquals(1, call(binder, 3, null, "sysfs", "ois/ois_power", "1").readInt());
        assertEquals("1", Files.readAllLines(Paths.get("/sys/class/camera/ois/ois_power")).get(0));
        // a node off the list, and a flash node that only some products write
        assertEquals(0, call(binder, 3, null, "sysfs", "rear/rear_camfw", "X").readInt());
        assertEquals(0, call(binder, 3, null, "sysfs", "flash/hat_lu_flash", "1").readInt());
        assertEquals(0, call(binder, 3, null, "efs/FactoryApp", "camera_other_info", "1").readInt());
        // a path that leaves the node folder is not read
        assertNull(call(binder, 2, null, "sysfs", "../lcd/panel/cell_id").readString());
    }

    @Test
    public void anNvWriteIsReportedAsDone() throws Exception {
        IBinder binder = bind("CAMERALZER");
        assertEquals(1, call(binder, 3, null, "efs/FactoryApp", "test_nv", "5,true").readInt());
        // NV 5 is the last byte of the fifth 4-byte record; a pass is 'P'.
        assertEquals('P', Files.readAllBytes(Paths.get("/efs/FactoryApp/test_nv"))[19]);
    }

    @Test
    public void calibrationBytesGoToTheEfsAndBackAndNothingElse() throws Exception {
        IBinder binder = bind("CAMERALZER");
        byte[] cal = {1, 2, 3, (byte) 0xfe};
        assertEquals(1, call(binder, 5, cal, "efs", "camera_tilt_calibration_info_RW1_RS1").readInt());
        assertArrayEquals(cal, call(binder, 4, null, "efs", "camera_tilt_calibration_info_RW1_RS1").createByteArray());
        assertArrayEquals(cal, Files.readAllBytes(Paths.get("/efs/FactoryApp/camera_tilt_calibration_info_RW1_RS1")));
        assertEquals(0, call(binder, 5, cal, "efs", "camera_other_info").readInt());
        assertNull(call(binder, 4, null, "efs", "camera_other_info").createByteArray());
    }

    @Test
    public void authenticationIsRefusedToACallerWithoutTheServicePermission() throws Exception {
        assertNull(call(bind("CAMERALZER"), 2, null, "requestAuthentication", "any-hash").readString());
    }
}
