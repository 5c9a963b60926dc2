/*
 * Saves a camera's calibration bytes to a file when its id appears in the configured list,
 * optionally under a _temp name, acting as a BiConsumer of id and bytes. On a factory binary, the
 * saved file is read back and copied under the log directory.
 */
package app.norritra;

import android.text.TextUtils;

import app.log.LogHelper;
import app.camera.service.StoragePaths;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import app.camera.sysfs.AppLog;

import java.util.function.BiConsumer;

public final class TiltCalWriter implements BiConsumer<Integer, byte[]> {
    public final int[] cameraIds;
    public final boolean temp;

    public TiltCalWriter(int[] cameraIds, boolean temp) {
        this.cameraIds = cameraIds;
        this.temp = temp;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Integer cameraId, byte[] calData) {
        boolean found = false;
        // The whole list is scanned, and a match anywhere enables the write.
        for (int id : this.cameraIds) {
            if (id == cameraId.intValue()) {
                found = true;
            }
        }
        if (found) {
            // Logs the little-endian floats at 722, 726 and 730 before saving.
            AppLog.info("GARLEVEL/MultiCameraTiltCal", "writeToEfs: " + cameraId + ", veri : " + CameraUtils.readLittleEndianFloat(calData, 722) + " " + CameraUtils.readLittleEndianFloat(calData, 726) + " " + CameraUtils.readLittleEndianFloat(calData, 730));
            String suffix = this.temp ? "_temp" : "";
            int id = cameraId;
            // The id is split into its tens and units, so 21 gives (2, 1); temp appends _temp to
            // the name.
            String fileName = TiltCalibrationUtils.buildInfoFileName(id / 10, id % 10) + (!TextUtils.isEmpty(suffix) ? suffix : "");
            boolean saveCalibrationBytes = FactoryUtil.saveCalibrationBytes(fileName, calData, true);
            if (CameraUtils.isFactoryBinary()) {
                byte[] readCalibrationInfo = FactoryUtil.readCalibrationInfo(fileName);
                FactoryUtil.saveFileData(LogHelper.appendToString(new StringBuilder(), StoragePaths.logDir, "/camera/"), fileName, null, readCalibrationInfo, false, true);
            }
            AppLog.info("GARLEVEL/MultiCameraTiltCal", "writeToEfs: saved " + saveCalibrationBytes);
        }
    }
}
