/*
 * Gathers camera hardware facts for the firmware code from camera2 characteristics and from text
 * and byte files under /sys/class/camera. The constructor runs a one-time setup: it reads the
 * supported ids, caches each id's characteristics, filters and orders them into physical ids, and
 * builds one DeviceInfo per physical id. All of that lives in static fields, so every instance
 * shares one cache, and a later instance skips setup once the DeviceInfo map holds entries. Public
 * queries turn an id into an order code such as "R2" or a base type through CameraId, then read
 * the cache, the DeviceInfo map or a sysfs file.
 */
package com.sec.android.app.camera.firmware;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.util.Log;

import com.samsung.android.camera.core2.local.vendorkey.SemCameraCharacteristics;
import com.sec.android.app.camera.CameraId;
import com.sec.android.app.camera.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

public class DeviceTotalInfo {
    private static final String TAG = "GARLEVEL/DeviceTotalInfo";
    /**
     * Shared cache of characteristics keyed by camera id string; a lookup for an id that was never
     * cached or failed to load gives null.
     */
    protected static HashMap<String, CameraCharacteristics> mCameraCharacteristicsIds = new HashMap<>();
    /**
     * Keyed by physical camera id. Its being non-empty is also the flag that setup has already
     * run.
     */
    private static HashMap<String, DeviceInfo> mDeviceInfoMap = new HashMap<String, DeviceInfo>();
    private static ArrayList<String> mSupportedCameraIds;
    private static ArrayList<String> mPhysicalCameraIds;
    private static CameraId mCameraIdInfo;
    /**
     * Static and replaced by every constructor, so all instances use the manager from the latest
     * context.
     */
    static CameraManager mCameraManager = null;
    private Context mContext;

    public DeviceTotalInfo(Context context) {
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        mContext = context;
        initCameraInformation();
    }

    /**
     * Reads one line from the order-specific module id file, e.g. an id with order "R2" reads
     * "/sys/class/camera/rear/rear2_moduleid". On IOException it logs and returns null.
     */
    public String getCameraModuleIdByType(String type) {
        String fileContent = null;
        String moduleIdPath = "/sys/class/camera/" + getOrderPrefix(type) + "_moduleid";

        try {
            fileContent = Utils.readLine(moduleIdPath);
        } catch (IOException ex) {
            Log.e(TAG, "getCameraModuleIdByType : " + moduleIdPath + ", " + ex.getMessage());
        }
        return fileContent;
    }

    /**
     * Takes bytes 5 to 7 of the sensor id file and joins them as two-digit uppercase hex, e.g.
     * bytes 0x0A, 0x1B, 0xFF give "0A/1B/FF", with "10/27/255" logged as decimal. Any exception,
     * such as a file shorter than eight bytes, returns null.
     */
    public String getCameraSensorId(String type) {
        byte[] fileContent = null;
        StringBuilder sHex = new StringBuilder();
        StringBuilder sDec = new StringBuilder();
        try {
            fileContent = Utils.readBytes("/sys/class/camera/", getOrderPrefix(type) + "_sensorid_exif");
            for (int i = 5; i < 8; i++) {
                String sensorID = String.format("%02X", fileContent[i] & 0xFF);
                sHex.append(sensorID + "/");
                sDec.append(Integer.parseInt(sensorID, 16) + "/");
            }
            Log.d(TAG, "getCameraSensorId:DEC " + sDec.toString().substring(0, sDec.length() - 1));
        } catch (Exception e) {
            Log.e(TAG, "getCameraSensorId: sensorId data was wrong " + e.getMessage());
            return null;
        }
        Log.d(TAG, "getCameraSensorId:HEX " + sHex.toString().substring(0, sHex.length() - 1));
        return sHex.toString().substring(0, sHex.length() - 1);
    }

    public DeviceInfo getDeviceInfo(String cameraId) {
        // Converts the id to its base type and back to an id, so every camera sharing a base type
        // gets the DeviceInfo of that base camera.
        return mDeviceInfoMap.get(mCameraIdInfo.getId(mCameraIdInfo.getBaseType(cameraId)));
    }

    public String getFirmwareValidity(String cameraId) {
        // The id must be numeric and outside 20 to 29 (tens digit 2); otherwise the result is an
        // empty string.
        if (cameraId != null && (Integer.parseInt(cameraId) / 10 != 2)) {
            return getDeviceInfo(cameraId).getInfo(11, "fw_valid");
        }
        Log.e(TAG, "getFirmwareValidity: cameraId was wrong " + cameraId);
        return "";
    }

    public byte[] getIntrinsicalCalibration(String cameraId) {
        byte[] intrinsicData = null;
        try {
            // Any exception, including a missing cache entry or a key the device does not report,
            // is logged and yields null.
            intrinsicData = getCameraCharacteristics(mCameraIdInfo.getId(cameraId)).get(SemCameraCharacteristics.SENSOR_INFO_INTRINSIC_CALIBRATION);
        } catch (Exception e) {
            Log.i(TAG, "getIntrinsicalCalibration: " + e.getMessage());
        }
        return intrinsicData;
    }

    public float getMinimumFocusDistance(String cameraId) {
        return getCameraCharacteristics(mCameraIdInfo.getId(cameraId)).
                get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
    }

    /**
     * Maps an order code to a sysfs prefix: "R1" gives "rear/rear", "R2" gives "rear/rear2", "F1"
     * gives "front/front". A "U" order continues the front numbering after the front cameras, e.g.
     * "U1" with two front cameras becomes "F3" and then "front/front3". Returns null when the id
     * has no order.
     */
    public String getOrderPrefix(String id) {
        String order = mCameraIdInfo.getOrder(id);
        if (order == null) {
            return null;
        }
        if (order.startsWith("U")) {
            int fnCount = CameraId.getInstance().getPhysicalCameraCount("F");
            order = "F" + (fnCount + Character.getNumericValue(order.charAt(1)));
        }

        return ((order.charAt(0) == 'R' ? "rear/rear" : "front/front") +
                (order.charAt(1) != '1' ? order.charAt(1) : ""));
    }

    public ArrayList<String> getPhysicalCameraIds() {
        return mPhysicalCameraIds;
    }

    public ArrayList<String> getSupportedCameraIds() {
        return mSupportedCameraIds;
    }

    public String getSysInfoByCameraId(String cameraId) {
        // Type codes whose second character is 'D' always map to "tof", before the order is
        // checked; unknown orders give an empty string.
        if (cameraId != null && (Integer.parseInt(cameraId) / 10) != 2) {
            String order = mCameraIdInfo.getOrder(cameraId);
            if (mCameraIdInfo.getTypeCode(cameraId).charAt(1) == 'D') {
                return "tof";
            }
            switch (order) {
                case "R1":
                    return "rear";
                case "R2":
                    return "rear2";
                case "R3":
                    return "rear3";
                case "R4":
                    return "rear4";
                case "F1":
                    return "front";
                case "F2":
                    return "front2";
                case "F3":
                // "U1" shares the "front3" name with "F3".
                case "U1":
                    return "front3";
                default:
                    return "";
            }
        } else {
            Log.e(TAG, "cameraId is null");
            return "";
        }
    }

    public boolean hasCompanion() {
        return getDeviceInfo(mCameraIdInfo.getId("R1")).existsCompanion();
    }

    public boolean hasFlash(String cameraId) {
        boolean hasFlash = false;
        // Returns false for ids 20 to 29, for an id without an order or without cached
        // characteristics, and when auto flash is missing from the available AE modes.
        if (cameraId != null && (Integer.parseInt(cameraId) / 10) != 2) {
            String orderId = mCameraIdInfo.getOrder(cameraId);
            if (orderId != null && getCameraCharacteristics(mCameraIdInfo.getId(orderId)) != null) {
                int[] aeMode = getCameraCharacteristics(mCameraIdInfo.getId(orderId)).get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
                for (int modes : aeMode) {
                    if (modes == CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH) {
                        hasFlash = true;
                    }
                }
            }
        } else {
            Log.e(TAG, "hasFlash: cameraId was wrong " + cameraId);
        }
        return hasFlash;
    }

    public boolean hasHdr(String cameraId) {
        boolean hasHdr = false;
        if (cameraId != null && (Integer.parseInt(cameraId) / 10) != 2) {
            String orderId = mCameraIdInfo.getOrder(cameraId);
            // Same checks as hasFlash, but looks for the value 2 in the vendor live HDR modes
            // list.
            if (orderId != null && getCameraCharacteristics(mCameraIdInfo.getId(orderId)) != null) {
                int[] liveHdrMode = getCameraCharacteristics(mCameraIdInfo.getId(orderId)).get(SemCameraCharacteristics.CONTROL_LIVE_HDR_AVAILABLE_MODES);
                for (int modes : liveHdrMode) {
                    if (modes == 2) {
                        hasHdr = true;
                    }
                }
            }
        } else {
            Log.e(TAG, "hasHdr: cameraId was wrong " + cameraId);
        }
        return hasHdr;
    }

    public boolean isBaseCamera(String cameraId) {
        Log.d(TAG, "isBaseCamera: typeCode " + mCameraIdInfo.getTypeCode(cameraId)
                + " baseTypeCode " + mCameraIdInfo.getBaseType(cameraId));
        // Objects.equals makes this true when both values are null as well.
        return Objects.equals(mCameraIdInfo.getBaseType(cameraId), mCameraIdInfo.getTypeCode(cameraId));
    }

    public boolean isReadableIspVoltage() {
        // Relies on the DeviceInfo kept for the "R1" camera being a DeviceInfoRear.
        return ((DeviceInfoRear) getDeviceInfo(mCameraIdInfo.getId("R1"))).isIspVoltageReadable();
    }

    private CameraCharacteristics getCameraCharacteristics(String id) {
        return mCameraCharacteristicsIds.get(id);
    }

    private void initCameraCharacteristics() {
        // Ids already cached by an earlier instance are skipped. A failed lookup leaves the id
        // uncached, so later queries for it see null characteristics.
        for (String id : getSupportedCameraIds()) {
            // Rejects non-numeric ids
            Integer.parseInt(id);
            if (mCameraCharacteristicsIds.get(id) != null) {
                continue;
            }

            try {
                CameraCharacteristics cameraCharacteristics =
                        mCameraManager.getCameraCharacteristics(id);
                mCameraCharacteristicsIds.put(id, cameraCharacteristics);
            } catch (CameraAccessException cae) {
                Log.e(TAG, "initCameraCharacteristics: can't access camera characteristics " + cae.getMessage());
            } catch (IllegalArgumentException ile) {
                Log.e(TAG, "initCameraCharacteristics: unsupported camera " + ile.getMessage());
                continue;
            }
        }
        Log.i(TAG, "initCameraCharacteristics: " + mCameraCharacteristicsIds.keySet());
    }

    private void initCameraInformation() {
        // Each step needs the one before it: characteristics are loaded for the supported ids, the
        // sort reads those characteristics, and DeviceInfo entries are made for the sorted ids.
        if (mDeviceInfoMap.size() > 0) {
            return;
        }
        mCameraIdInfo = CameraId.getInstance();
        CameraId.init(mContext);
        initSupportedCameraIds();
        initCameraCharacteristics();

        sortPhysicalCameraIds();
        initDeviceInfo();
    }

    private void initDeviceInfo() {
        for (String id : getPhysicalCameraIds()) {
            mDeviceInfoMap.put(id, DeviceInfo.getInstance(id));
        }

        Log.i(TAG, "initDeviceInfo: " + mDeviceInfoMap.keySet());
    }

    private void initSupportedCameraIds() {
        // The file holds one line of space-separated ids. If reading it throws, the list stays
        // empty and so does the rest of setup.
        String supportedIdFile = "/sys/class/camera/rear/supported_cameraIds";
        File file = new File(supportedIdFile);
        mSupportedCameraIds = new ArrayList<>();
        if (file.exists()) {
            try {
                mSupportedCameraIds.addAll(Arrays.asList(
                        Utils.readLine(supportedIdFile).split(" ")));
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        } else {
            Log.e(TAG, "initSupportedCameraIds" + " File doesn't exist" + supportedIdFile);
            // Without the file, each of these ids is kept only when the camera manager returns a
            // non-empty key set for it.
            String[] outFacingCameras = {"0", "50", "1"};

            for (String temp : outFacingCameras) {
                try {
                    if (!mCameraManager.getCameraCharacteristics(temp).getKeys().isEmpty()) {
                        mSupportedCameraIds.add(temp);
                    }
                } catch (CameraAccessException cae) {
                    Log.d(TAG, "initSupportedCameraIds: can't access camera characteristics " + cae.getMessage());
                } catch (IllegalArgumentException ile) {
                    Log.d(TAG, "initSupportedCameraIds: unsupported camera " + ile.getMessage());
                    continue;
                }
            }
            if (mSupportedCameraIds.contains("50")) {
                mSupportedCameraIds.add("21");
            }
        }
        Log.i(TAG, "initSupportedCameraIds: " + mSupportedCameraIds.toString());
        // Stores the list's toString form, e.g. "[0, 1]", under "cameraid"; commit writes
        // synchronously.
        SharedPreferences.Editor editor = mContext.getSharedPreferences("CameraTestPreference",
                Context.MODE_PRIVATE).edit();
        editor.putString("cameraid", mSupportedCameraIds.toString());
        editor.commit();
    }

    /**
     * Keeps cached ids whose tens digit is not 2 or 4, and drops an id whose only physical id is a
     * different id. Even ids come first and odd ids follow, each group in supported order; e.g.
     * cached [0, 1, 21, 2, 3] gives [0, 2, 1, 3].
     */
    private void sortPhysicalCameraIds() {
        mPhysicalCameraIds = new ArrayList<>();
        ArrayList<String> rearId = new ArrayList<>();
        for (String id : getSupportedCameraIds()) {
            CameraCharacteristics characteristics = mCameraCharacteristicsIds.get(id);
            if (characteristics == null) {
                continue;
            }
            ArrayList<String> physicalIds = new ArrayList<>(characteristics.getPhysicalCameraIds());
            int convertId = Integer.parseInt(id);
            int tens = convertId / 10;
            if (tens == 2 || tens == 4) {
                continue;
            }
            if (physicalIds.size() == 1 && !id.equals(physicalIds.get(0))) {
                continue;
            }
            if (convertId % 2 == 0) {
                mPhysicalCameraIds.add(id);
            } else {
                rearId.add(id);
            }
        }
        mPhysicalCameraIds.addAll(rearId);
        Log.i(TAG, "sortPhysicalCameraIds: " + mPhysicalCameraIds.toString());
    }
}
