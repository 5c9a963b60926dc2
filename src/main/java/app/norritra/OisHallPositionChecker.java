/*
 * Holds OIS calibration byte maps keyed by index and writes single short values into them.
 */
package app.norritra;

import android.util.Log;

import java.util.HashMap;

import app.camera.sysfs.CameraUtils;

public final class OisHallPositionChecker {
    public int[] calIndexes;
    public HashMap calMaps;
    public int index;
    public int sampleCount;
    public static final int[] channelMap = {0, 0, 0, 2, 0, 4};
    public static final int[] hallRegisters = {31, 53, 12, 51};

    /**
     * calIndex is boxed to Integer for the raw map lookup; a missing map only logs an error, and
     * otherwise values[valueIndex] is stored at offset in little-endian order.
     */
    public final void setCalValue(int calIndex, int offset, int valueIndex, Short[] values) {
        if (this.calMaps.get(calIndex) == null) {
            Log.e("GARLEVEL/NorritraOisHallPositionChecker", "There's no map " + calIndex);
            return;
        }
        short sValue = values[valueIndex].shortValue();
        CameraUtils.writeLittleEndianShort((byte[]) this.calMaps.get(calIndex), offset, sValue);
        Log.i("GARLEVEL/NorritraOisHallPositionChecker", "OIS value calMap[" + offset + "] : " + ((int) sValue));
    }
}
