/*
 * Static helpers for camera-pair tilt calibration files: a storage directory, a file name built
 * from two camera ids, parsing a camera name into an id, a size check for calibration buffers, and
 * ordering two ids by camera index.
 */
package app.norritra;

import app.camera.service.StoragePaths;
import text.StringUtils;
import app.log.LogHelper;

public abstract class TiltCalibrationUtils {
    /**
     * Directory under the shared log path that holds these calibration files.
     */
    public static final String calDataDir = (StoragePaths.logDir + "/fImage/Norritra");

    /**
     * Ids 2 and 0 give camera_tilt_calibration_info_2_0; the ids keep the order they were passed
     * in.
     */
    public static String buildInfoFileName(int firstId, int secondId) {
        StringBuilder name = new StringBuilder();
        name.append("camera_tilt_calibration_info_");
        name.append(firstId);
        name.append("_");
        name.append(secondId);
        return name.toString();
    }

    /**
     * Any failure while normalizing or converting, whether an exception or an error, returns -1.
     */
    public static int parseCameraId(String cameraName) {
        try {
            return StringUtils.toCameraId(LogHelper.normalizeId(cameraName));
        } catch (Throwable unused) {
            return -1;
        }
    }

    /**
     * Needs at least 760 bytes, the entry size the compensator writes into, and rejects a length
     * of exactly 4096.
     */
    public static boolean isValidCalData(byte[] calData) {
        return calData != null && calData.length >= 760 && calData.length != 4096;
    }

    /**
     * Orders the two ids by camera index. An id not found keeps index -1 and sorts first; equal
     * indices return {secondId, firstId}.
     */
    public static int[] orderCameraIds(int firstId, int secondId) {
        int[] cameraIds = StringUtils.getCameraIds(6);
        int length = cameraIds.length;
        int firstIndex = -1;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            int cameraCode = cameraIds[i];
            if (StringUtils.toCameraId(cameraCode) == firstId) {
                firstIndex = LogHelper.toCameraIndex(cameraCode);
                break;
            }
            i++;
        }
        int secondIndex = -1;
        for (int cameraCode : StringUtils.getCameraIds(6)) {
            if (StringUtils.toCameraId(cameraCode) == secondId) {
                secondIndex = LogHelper.toCameraIndex(cameraCode);
                break;
            }
        }
        return firstIndex < secondIndex ? new int[]{firstId, secondId} : new int[]{secondId, firstId};
    }
}
