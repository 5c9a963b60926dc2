/*
 * Extends the sensor crop compensator with self-repair helpers: a native simple calibration that
 * maps one float array to another, a check against a table of pair keys, and routines that write
 * one named calibration field into a byte cache at its offset and log the value with its
 * little-endian bytes.
 */
package com.sec.android.app.camera.processor.norritra;

import app.norritra.CalibrationField;
import app.norritra.SensorCropCompensatorV4;

import app.camera.sysfs.AppLog;
import app.camera.sysfs.CameraUtils;
import app.camera2.CalibrationInfoSource;
import app.log.LogHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedHashMap;

public class NorritraSelfRepairProcessor extends SensorCropCompensatorV4 {
    /**
     * Keys are matched as decimal strings of the pair key, so the int 7 matches the key "7"; the
     * map must be assigned before checkSimpleCalPair runs, since that method dereferences it.
     */
    public LinkedHashMap pairMap;

    public static native float[] nativeCalibrationSimpleCal(float[] inData);

    public NorritraSelfRepairProcessor(int romVersion) {
        super(romVersion);
    }

    /**
     * Returns normally only when pairMap holds no entry for pairKey.
     */
    public final void checkSimpleCalPair(int pairKey) {
        LinkedHashMap pairMap = this.pairMap;
        AppLog.info("GARLEVEL/NorritraSelfRepairProcessor", "isSimpleCalNeedPair: " + pairMap.containsKey(String.valueOf(pairKey)) + " " + pairKey);
        if(pairMap.containsKey(String.valueOf(pairKey))){
            LogHelper.checkValue(pairMap.get(String.valueOf(pairKey)));
            throw null;
        }
    }

    /**
     * A Float is logged with the four little-endian bytes of its bit pattern; any other Number is
     * cast to Short and logged with two bytes.
     */
    public static void logCalValue(String caltag, Number value){
        if(value instanceof Float){
            AppLog.info("GARLEVEL/NorritraSelfRepairProcessor", caltag + " : " + value + " : " + CameraUtils.encodeNibbles(ByteBuffer.allocate(4).order
                    (ByteOrder.LITTLE_ENDIAN).putInt(Float.floatToIntBits((Float) value)).array()));
        } else{
            AppLog.info("GARLEVEL/NorritraSelfRepairProcessor", caltag + " : " + value + " : " + CameraUtils.encodeNibbles(ByteBuffer.allocate(2).order
                    (ByteOrder.LITTLE_ENDIAN).putShort((Short) value).array()));
        }
    }

    /**
     * Reads the value from dataStorage.handle, which must be a LinkedHashMap keyed by the field's
     * name, and writes it at the field's offset in cacheArray.
     */
    public static void writeCalData(CalibrationInfoSource dataStorage, byte[] cacheArray, CalibrationField snap){
        String calValName = snap.name();
        Class valType = snap.valueType;
        int offset = snap.offset;

        if(valType.equals(Float.class)){
            Float calVal = (Float) ((LinkedHashMap) dataStorage.handle).get(calValName);
            CameraUtils.writeLittleEndianFloat(cacheArray, offset, calVal);
            logCalValue("writeCalData " + calValName + " : " + snap.offset, calVal);
        } else {
            // Short-typed fields are still held as Float in the map; shortValue drops the
            // fraction, so 12.7f is written as 12.
            Short calVal = ((Float) ((LinkedHashMap) dataStorage.handle).get(calValName)).shortValue();
            CameraUtils.writeLittleEndianShort(cacheArray, offset, calVal);
            logCalValue("writeCalData " + calValName + " : " + snap.offset, calVal);
        }
    }
}
