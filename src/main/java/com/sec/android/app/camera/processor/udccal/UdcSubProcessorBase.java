/*
 * Holds the shared state and helpers for this package's calibration-command processors: the parsed
 * parameters, the current calibration map and the result text. Subclasses fill the fields in
 * parseParameters, then initCalibration, pushCalibrationImage and processCommand drive the native
 * library. processUdcCalibration runs the native calibration and stores a validated map in
 * calibrationBuffer. Equipment ids tie a map to one device: writeEquipmentIDsToData stamps the
 * module, panel cell and light ids at fixed map offsets, and checkEquipmentIDs compares a stored
 * map's ids against sysfs.
 */
package com.sec.android.app.camera.processor.udccal;

import android.text.TextUtils;
import android.util.Log;

import app.camera2.CameraIdManager;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import udc.UdcCsProcessor;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;

public abstract class UdcSubProcessorBase {

    /**
     * The only colour temperature checkAllowedTemperature accepts.
     */
    public final int[] supportedTemperatures = { 5100 };

    public String command = null;
    public String cameraType = null;

    /**
     * -1 marks a value parseParameters has not set; it is passed unchanged to the native
     * calibration and verification runs.
     */
    public float lightOffsetRG = -1;
    public float lightOffsetBG = -1;
    public double exposureTime = 1;
    public int temperature = -1;

    public String lightId = null;

    public byte[] calibrationBuffer = null;
    public String resultString = null;

    /**
     * Both stay 0 unless changed by a subclass, and are passed as the extra offset and extra
     * exposure to every native calibration and verification run.
     */
    public float extraLightOffset = 0;
    public double extraExposureTime = 0;

    /**
     * writeEquipmentIDsToData expects a String under Integer key 0; if that key is absent the
     * write fails with error 10003.
     */
    public final HashMap moduleIdMap = new HashMap();

    public abstract boolean parseParameters(String[] params);

    public abstract int initCalibration();

    /**
     * The default opens nothing and returns 0; subclasses that start a native session override it.
     */
    public int uninitCalibration() {
        return 0;
    }

    public abstract String processCommand(String calPath, String resultPath, String calibrationFile);

    public int pushCalibrationImage(long frameId, int roiId, byte[] imageData) {
        return UdcCalLibraryManager.nativePushUDCCalibrationImage(frameId, roiId, imageData);
    }

    /**
     * Subclasses override isSpecialMode but not isNotSpecialMode, so for them the two methods need
     * not be opposites.
     */
    public boolean isSpecialMode() {
        return (this instanceof UdcCsProcessor);
    }

    public boolean isNotSpecialMode() {
        return !(this instanceof UdcCsProcessor);
    }

    /**
     * Stamps ids into calibrationBuffer in place, so that buffer must already hold a 1921-byte
     * map, as after a successful processUdcCalibration.
     */
    public boolean processForEquipmentIDs(String calibrationFile) {
        Log.i("GARLEVEL/UdcSubProcessorBase", "processForEquipmentIDs");
        return writeEquipmentIDsToData(calibrationBuffer);
    }

    public int[] getTemperatures() {
        return null;
    }

    public int[] getAlternativeTemperatures() {
        return null;
    }

    public boolean checkAllowProcessing2(boolean isFromMasterSpl) {
        Log.i("GARLEVEL/UdcSubProcessorBase", "checkAllowProcessing(" + isFromMasterSpl + "), always true as default");
        return true;
    }

    public final boolean checkAllowedTemperature(int inputTemperature) {
        for (int supported : supportedTemperatures) {
            if (supported == inputTemperature) {
                return true;
            }
        }
        Log.e("GARLEVEL/UdcSubProcessorBase", "checkAllowedTemperatureValue not supported temperature is input : " + inputTemperature);
        return false;
    }

    public final String processUdcCalibration(String calPath, String resultPath) {
        if (TextUtils.isEmpty(calPath) || TextUtils.isEmpty(resultPath)) {
            Log.e("GARLEVEL/UdcSubProcessorBase", "processUdcCalibration result file path has null : "
                    + calPath + ", " + resultPath);
            FactoryUtil.reportError("A", 10003);
            return null;
        }

        // A negative return is a library error mapped to 40000 plus its magnitude, e.g. -12
        // becomes 40012; zero and positive results continue.
        int result = UdcCalLibraryManager.nativeUDCCalibration(lightOffsetRG, lightOffsetBG, extraLightOffset, extraExposureTime, calPath);

        if (result < 0) {
            FactoryUtil.reportError("Q", UdcCalProcessor.LIBRARY_RESULT_ERROR_CODE_BASE + result * -1);
            return null;
        }

        byte[] buffer = UdcCalLibraryManager.nativeGetUDCCalibrationResult(resultPath);
        // The map is validated before it replaces calibrationBuffer, so on failure the previous
        // buffer stays in place.
        if (!checkCalMapBuffer(buffer)) {
            Log.e("GARLEVEL/UdcSubProcessorBase", "processUdcCalibration fail to get udc cal result");
            return null;
        }

        calibrationBuffer = buffer;

        return Base64.getEncoder().encodeToString(buffer);
    }

    /**
     * Static so processors can validate maps read from files as well as maps from the library; any
     * failure reports 40001.
     */
    public static boolean checkCalMapBuffer(byte[] buffer) {
        Log.d("GARLEVEL/UdcSubProcessorBase", "checkCalMapBuffer");
        if (buffer == null || buffer.length != UdcCalProcessor.MAP_SIZE_INCLUDING_CENTER_DATA) {
            Log.e("GARLEVEL/UdcSubProcessorBase", "checkCalMapBuffer invalid data input");
            if (buffer == null) {
                Log.e("GARLEVEL/UdcSubProcessorBase", "checkCalMapBuffer data is null");
            } else {
                Log.e("GARLEVEL/UdcSubProcessorBase", "checkCalMapBuffer data size : " + buffer.length);
            }

            FactoryUtil.reportError("Q", 40001);

            return false;
        }

        return true;
    }

    public final boolean checkEquipmentIDs(String calibrationFile) {
        String moduleIdPath = CameraIdManager.INSTANCE.getSysfsPath(cameraType, "moduleid");

        String moduleId = FactoryUtil.readLine(moduleIdPath);
        if (TextUtils.isEmpty(moduleId)) {
            Log.e("GARLEVEL/UdcSubProcessorBase", "checkEquipmentIDs read moduleid fail : ".concat(moduleIdPath));
            FactoryUtil.reportError("H", 10009);
            return false;
        }

        String octaCellId = FactoryUtil.readLine("/sys/class/lcd/panel/cell_id");
        if (TextUtils.isEmpty(octaCellId)) {
            Log.e("GARLEVEL/UdcSubProcessorBase", "checkEquipmentIDs read octa cell id fail : /sys/class/lcd/panel/cell_id");
            FactoryUtil.reportError("H", 10009);
            return false;
        }

        byte[] buffer = FactoryUtil.readBytesFromDir("/efs/FactoryApp/", calibrationFile);
        if (!checkCalMapBuffer(buffer)) {
            Log.e("GARLEVEL/UdcSubProcessorBase", "checkEquipmentIDs fail to read cal map from " + calibrationFile);
            FactoryUtil.reportError("H", 10009);
            return false;
        }

        // The module id occupies bytes 0 to 14 and the cell id bytes 16 to 37, which is where
        // writeEquipmentIDsToData writes them.
        byte[] moduleIdBuffer = new byte[15];
        byte[] cellIdBuffer = new byte[22];

        System.arraycopy(buffer, 0, moduleIdBuffer, 0, 15);
        System.arraycopy(buffer, 16, cellIdBuffer, 0, 22);

        // Bytes are decoded with the platform default charset and compared exactly, so for ASCII
        // ids the sysfs strings must be exactly 15 and 22 characters long to match.
        String moduleIdFromData = new String(moduleIdBuffer);
        String cellIdFromData = new String(cellIdBuffer);

        if (!moduleId.equals(moduleIdFromData)) {
            Log.e("GARLEVEL/UdcSubProcessorBase", "checkEquipmentIDs module id mismatch : " + moduleId + " : " + moduleIdFromData);
            FactoryUtil.reportError("Q", 10002);
            return false;
        }

        if (!octaCellId.equals(cellIdFromData)) {
            Log.e("GARLEVEL/UdcSubProcessorBase", "checkEquipmentIDs octa cell id mismatch : " + octaCellId + " : " + cellIdFromData);
            FactoryUtil.reportError("Q", 10002);
            return false;
        }

        return true;
    }

    public final boolean writeEquipmentIDsToData(byte[] data) {
        if (!checkCalMapBuffer(data)) {
            Log.e("GARLEVEL/UdcSubProcessorBase", "writeEquipmentIDsToData invalid data input");
            FactoryUtil.reportError("A", 10003);
            return false;
        }

        byte[] moduleIdBuffer = new byte[0];
        HashMap moduleIdInfo = moduleIdMap;
        if (moduleIdInfo.containsKey(0)) {
            moduleIdBuffer = ((String) moduleIdInfo.get(0)).getBytes();
        }
        if (moduleIdBuffer.length <= 0) {
            Log.e("GARLEVEL/UdcSubProcessorBase", "writeEquipmentIDsToData invalid module id");
            FactoryUtil.reportError("A", 10003);
            return false;
        }

        // The whole module id is copied from offset 0 with no length cap, while checkEquipmentIDs
        // reads back only bytes 0 to 14.
        System.arraycopy(moduleIdBuffer, 0, data, 0, moduleIdBuffer.length);
        Log.d("GARLEVEL/UdcSubProcessorBase", "writeEquipmentIDsToData: moduleId "
                + StandardCharsets.UTF_8.decode(ByteBuffer.wrap(moduleIdBuffer)).toString());

        String octaCellId = FactoryUtil.readLine("/sys/class/lcd/panel/cell_id");
        if (TextUtils.isEmpty(octaCellId)) {
            Log.e("GARLEVEL/UdcSubProcessorBase", "writeEquipmentIDsToData failed to read octa cell id");
            FactoryUtil.reportError("H", 10009);
            return false;
        }

        // The cell id is copied from offset 16 over its full length; checkEquipmentIDs reads back
        // 22 bytes there.
        System.arraycopy(octaCellId.getBytes(), 0, data, 16, octaCellId.getBytes().length);
        Log.d("GARLEVEL/UdcSubProcessorBase", "writeEquipmentIDsToData: octaCellId " + octaCellId);

        // Written only when the id has exactly 8 characters, filling bytes 40 to 43; otherwise
        // those map bytes are left unchanged.
        if (lightId != null && lightId.length() == UdcCalProcessor.LIGHT_ID_DATA_INDEX_SIZE * 2) {
            // pack each pair of digit characters into one byte (high nibble, low nibble)
            int bytes = lightId.length() / 2;
            byte[] byteArray = new byte[bytes];
            char[] hexCharArray = lightId.toCharArray();
            for (int i = 0; i < bytes; i++) {
                // For example, "12345678" gives bytes 0x12 0x34 0x56 0x78; Byte.valueOf parses
                // decimal, so a character such as 'A' throws NumberFormatException.
                byteArray[i] = (byte) (
                        ((Byte.valueOf(hexCharArray[i * 2] + "")) & 0x0f) << 4
                        | ((Byte.valueOf(hexCharArray[i * 2 + 1] + "")) & 0x0f)
                );
            }

            System.arraycopy(byteArray, 0, data, 40, UdcCalProcessor.LIGHT_ID_DATA_INDEX_SIZE);
            Log.d("GARLEVEL/UdcSubProcessorBase", "writeEquipmentIDsToData: lightId " + CameraUtils.bytesToHexString(byteArray));
        } else {
            Log.i("GARLEVEL/UdcSubProcessorBase", "writeEquipmentIDsToData: this command doesn't have a light source id");
        }

        Log.i("GARLEVEL/UdcSubProcessorBase", "writeEquipmentIDsToData done");
        return true;
    }
}
