/*
 * Declares native entry points for calibration and verification runs. Setup takes the ROM version,
 * map ids, calibration parameters and a cache buffer, and verification setup also takes an earlier
 * calibration result. Other entry points tear down, push images by native address and index, set
 * the mode, return results as byte arrays and set guide box points.
 */
package com.sec.android.app.camera.processor.norritra;

abstract class NorritraLibraryManager {
    public static native int nativeInitCalibration(int romVersion, int[] mapIds, float[] calParams, byte[] cache);
    public static native int nativeInitVerification(int romVersion, int[] mapIds, float[] calParams, byte[] cache, byte[] calibrationResult);
    public static native int nativeUninitCalibration();
    public static native int nativeUninitVerification();
    public static native int nativePushCalibrationImage(long addr, int index);
    public static native int nativePushVerificationImage(long addr, int index);
    public static native void nativeSetNorritraMode(int mode);
    public static native byte[] nativeGetCalibrationResult();
    public static native byte[] nativeGetVerificationResult();

    public static native void nativeSetGuideBoxPoints(int outerCount, int innerCount, float[] _outerBorder, int _innerBoxId);
}
