/*
 * Holds the state that disparity compensation shares: ROM version, calibration parameters, map ids
 * and the map table. It also reads a rotation vector from one 316-byte calibration block and
 * passes it to native code, which returns three values.
 */
package com.sec.android.app.camera.processor.norritra;

import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.AppLog;

import java.util.HashMap;

public abstract class NorritraDisparityCompensator {
    public String logTag = "GARLEVEL/NorritraDisparityCompensator";

    public float[] calParams = null;
    public boolean useFixedPx = false;
    public int[] mapIds = null;
    public int[] indices = null;
    public HashMap calMaps = null;

    public int romVersion;

    public NorritraDisparityCompensator(int romVersion) {
        this.romVersion = romVersion;
    }

    public static float[] convertRvToRa(byte[] cal, int groupIndex){
        // each map block is 316 bytes, the rotation vector starts at 292
        int offRv = 316 * groupIndex + 292;
        // For groupIndex 2 the offset is 924, so the three little-endian floats come from bytes
        // 924 to 935, and cal must be at least that long.
        float rvX = CameraUtils.readLittleEndianFloat(cal, offRv);
        float rvY = CameraUtils.readLittleEndianFloat(cal, offRv + 4);
        float rvZ = CameraUtils.readLittleEndianFloat(cal, offRv + 8);
        AppLog.info("GARLEVEL/NorritraDisparityCompensator", "convertRvToRa rv = " + rvX + "," + rvY + "," + rvZ);

        float[] ra = new float[3];
        // The native call fills ra, which is allocated here with exactly three slots, the number
        // of values read back and logged.
        nativeConvertRvToRa(rvX, rvY, rvZ, ra);
        AppLog.info("GARLEVEL/NorritraDisparityCompensator", "convertRvToRa ra = " + ra[0] + "," + ra[1] + "," + ra[2]);
        return ra;
    }

    public static native void nativeConvertRvToRa(float rvX, float rvY, float rvZ, float[] ra);
}
