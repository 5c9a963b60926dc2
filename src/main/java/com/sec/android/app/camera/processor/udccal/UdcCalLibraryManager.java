/*
 * Declares the static native entry points into the calibration library in three groups. One group
 * runs a calibration session: init at a colour temperature, push images, run, fetch the result
 * bytes and uninit. A parallel group does the same for verification, and a single query computes
 * master-calibration values from center data and a path.
 */
package com.sec.android.app.camera.processor.udccal;

abstract class UdcCalLibraryManager {

    public static native int nativeInitUDCCalibration(int color_temp);
    public static native int nativePushUDCCalibrationImage(long irq, int roi_id, byte[] raw);
    public static native int nativeUDCCalibration(float light_offset_rg, float light_offset_bg, float extra_light_offset, double extra_exp_time, String cal_path);
    public static native byte[] nativeGetUDCCalibrationResult(String result_path);
    public static native int nativeUninitUDCCalibration();

    public static native int nativeInitUDCVerification(int color_temp);
    public static native int nativePushUDCVerificationImage(long irq, int roi_id, byte[] raw);
    public static native float nativeUDCVerification(int[] bayer_avg, float light_offset_rg, float light_offset_bg, float extra_light_offset, double extra_exp_time, String result_path);
    public static native byte[] nativeGetUDCVerificationResult(String result_path);
    public static native int nativeUninitUDCVerification();

    /**
     * Returns floats. UdcOffsetProcessor reads entries 0 and 1 and treats a null return as
     * failure.
     */
    public static native float[] nativeGetMasterCalResult(int[] center_data, String path);
}
