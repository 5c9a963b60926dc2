package app.norritra;

import app.camera.service.StoragePaths;
import text.StringUtils;
import app.log.LogHelper;

public abstract class TiltCalibrationUtils {
    public static final String calDataDir = (StoragePaths.logDir + "/fImage/Norritra");

    /**
     * For (2, 5) this gives "camera_tilt_calibration_info_2_5".
     */
    public static String buildInfoFileName(int i11, int i12) {
        StringBuilder sb2 = new StringBuilder();
        sb2.append("camera_tilt_calibration_info_");
        sb2.append(i11);
        sb2.append("_");
        sb2.append(i12);
        return sb2.toString();
    }

    /**
     * Any failure in parsing returns -1.
     */
    public static int parseCameraId(String str) {
        try {
            return StringUtils.toCameraId(LogHelper.normalizeId(str));
        } catch (Throwable unused) {
            return -1;
        }
    }

    /**
     * Valid data has at least 760 bytes, and a length of exactly 4096 is rejected.
     */
    public static boolean isValidCalData(byte[] bArr) {
        return bArr != null && bArr.length >= 760 && bArr.length != 4096;
    }

    /**
     * Orders the two ids by camera index. An id not found keeps index -1 and sorts first; equal
     * indices return {i12, i11}.
     */
    public static int[] orderCameraIds(int i11, int i12) {
        int[] cameraIds = StringUtils.getCameraIds(6);
        int length = cameraIds.length;
        int i13 = -1;
        int i14 = 0;
        while (true) {
            if (i14 >= length) {
                break;
            }
            int i15 = cameraIds[i14];
            if (StringUtils.toCameraId(i15) == i11) {
                i13 = LogHelper.toCameraIndex(i15);
                break;
            }
            i14++;
        }
        int i17 = -1;
        for (int i16 : StringUtils.getCameraIds(6)) {
            if (StringUtils.toCameraId(i16) == i12) {
                i17 = LogHelper.toCameraIndex(i16);
                break;
            }
        }
        return i13 < i17 ? new int[]{i11, i12} : new int[]{i12, i11};
    }
}
