/*
 * Reads and writes single-byte values at numeric indexes through NVAccessor, logging each access,
 * behind one instance created on first use. Writes carry the GARLEVEL module name, while reads use
 * the index alone. printNVValue logs a value as two upper-case hex digits.
 */
package com.sec.android.app.camera.util;

import android.util.Log;

import com.samsung.android.jomission_avoidance.NVAccessor;

public class NVAccessorUtil {
    private static final String TAG = "GARLEVEL/" + NVAccessorUtil.class.getSimpleName();

    private static final String MODULE_NAME = "GARLEVEL";
    public static final byte NV_FAIL = 70;
    public static final byte NV_PASS = 80;

    public static final int NV_INDEX_FLICKER_SEMI_FUNCTION = 215;
    public static final int NV_INDEX_FLICKER_FACTORY_TEST = 274;

    public static final String SUPPORT_SENSOR_FLICKER = "FLICKER";

    private static NVAccessorUtil mInstance = null;

    /**
     * Created on the first call and returned on every later call.
     */
    public static NVAccessorUtil getInstance() {
        if (mInstance == null) {
            mInstance = new NVAccessorUtil();
        }

        return mInstance;
    }

    public void setNV(int index, byte value) {
        Log.i(TAG, "setNV index : " + index + ", value : " + value);
        NVAccessor.setNV(MODULE_NAME, index, value);
    }

    public byte getNV(int index) {
        // Reads by index only; the module name is used just for writes.
        byte result = NVAccessor.getNV(index);
        Log.i(TAG, "getNV index : " + index + ", value : " + result);
        return result;
    }

    public int getNVIndexBySensor(String sensorName) {
        // Only FLICKER maps to an index, the factory-test one. Any other name, including null,
        // returns -1.
        if (SUPPORT_SENSOR_FLICKER.equals(sensorName)) {
            return NV_INDEX_FLICKER_FACTORY_TEST;
        }

        return -1;
    }

    public void printNVValue(int index) {
        byte nvValue = NVAccessor.getNV(index);
        String strValue = null;

        // A raw 0xFF is reported as invalid, and the log then shows null as the value.
        if(nvValue != (byte)0xFF) {
            StringBuilder sb = new StringBuilder(2);
            int temp = 0;
            // each nibble as an upper-case hex digit
            temp = (nvValue & 0xF0) >> 4;
            // Masking with 0xF0 and 0x0F drops the sign-extension bits of a negative byte. For a
            // nibble of 12, 12 + 1*7 + '0' gives 'C'; for 3, 3 + 0 + '0' gives '3'; so 0x3C logs
            // as "3C".
            sb.append((char)(temp + temp / 10 * 7 + '0'));
            temp = nvValue & 0x0F;
            sb.append((char)(temp + temp / 10 * 7 + '0'));
            strValue = sb.toString();
        } else {
            Log.e(TAG, "printNVValue invalid NV value returened");
        }

        Log.i(TAG, "printNVValue index : " + index + ", value : 0x" + strValue);
    }
}
