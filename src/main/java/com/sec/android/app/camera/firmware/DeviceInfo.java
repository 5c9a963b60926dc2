/*
 * Chooses a per-camera DeviceInfo subclass from a camera id and keeps a SparseArray of
 * sysfs-backed firmware readers keyed by the INFO_* constants. The constructor fills the ISP
 * voltage, vendor id, companion and OIS paths, and the other path fields start null unless
 * something assigns them. loadFirmwareInfo then creates one reader for each non-null path, and
 * loadIrisFirmwareInfo adds the iris reader. getInfo, getFormattedKeyValues, getVersionString,
 * getFirmwareReader and printAllValues only read that array, so they return null or an empty
 * string until a load method has run.
 */
package com.sec.android.app.camera.firmware;

import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;

import com.sec.android.app.camera.CameraId;
import com.sec.android.app.camera.firmware.FirmwareReader.AfCalReader;
import com.sec.android.app.camera.firmware.FirmwareReader.CompanionFirmwareReader;
import com.sec.android.app.camera.firmware.FirmwareReader.DeviceInfoReader;
import com.sec.android.app.camera.firmware.FirmwareReader.FirmwareInfoFileReader;
import com.sec.android.app.camera.firmware.FirmwareReader.FirmwareInfoReader;
import com.sec.android.app.camera.firmware.FirmwareReader.FirmwareTypeReader;
import com.sec.android.app.camera.firmware.FirmwareReader.FirmwareValidityReader;
import com.sec.android.app.camera.firmware.FirmwareReader.GeneralFirmwareInfoReader;
import com.sec.android.app.camera.firmware.FirmwareReader.IspTypeReader;
import com.sec.android.app.camera.firmware.FirmwareReader.IspVoltageReader;
import com.sec.android.app.camera.firmware.FirmwareReader.ModuleIdReader;
import com.sec.android.app.camera.firmware.FirmwareReader.OisGainReader;
import com.sec.android.app.camera.firmware.FirmwareReader.OisSuppressionRatioReader;
import com.sec.android.app.camera.firmware.FirmwareReader.TiltCalInfoReader;
import com.sec.android.app.camera.firmware.FirmwareReader.VendorIdReader;

import java.io.File;

/**
 * Abstract base that holds sysfs paths and the readers built from them; existsCompanion is the
 * only method left for each concrete camera class to define.
 */
public abstract class DeviceInfo {
    /**
     * Camera slot codes are not consecutive: 6 is skipped, UPPER is 7, and the two TOF codes (8,
     * 9) come before REAR_4 at 10.
     */
    public static final int CAMERA_DEVICE_INFO_REAR = 0;
    public static final int CAMERA_DEVICE_INFO_FRONT = 1;
    public static final int CAMERA_DEVICE_INFO_REAR_2 = 2;
    public static final int CAMERA_DEVICE_INFO_FRONT_2 = 3;
    public static final int CAMERA_DEVICE_INFO_REAR_3 = 4;
    public static final int CAMERA_DEVICE_INFO_FRONT_3 = 5;
    public static final int CAMERA_DEVICE_INFO_REAR_TOF = 8;
    public static final int CAMERA_DEVICE_INFO_FRONT_TOF = 9;
    public static final int CAMERA_DEVICE_INFO_UPPER = 7;
    public static final int CAMERA_DEVICE_INFO_REAR_4 = 10;
    /**
     * Section keys into mReader. A SparseArray iterates in ascending key order, so readers are
     * listed by these numbers and not by load order; MODULE_ID (22) comes after OIS_SUPPRESSION
     * (20) and TOF_TILT_CAL (21).
     */
    public static final int INFO_FIRMWARE = 0;
    public static final int INFO_DEVICE = 1;
    public static final int INFO_ISP_VOLTAGE = 2;
    public static final int INFO_VENDER_ID = 3;
    public static final int INFO_AF_CAL = 4;
    public static final int INFO_TILT_CAL = 5;
    public static final int INFO_FIRMWARE_TYPE = 6;
    public static final int INFO_COMPANION_FIRMWARE = 7;
    public static final int INFO_ISP_TYPE = 9;
    public static final int INFO_FIRMWARE_CAL = 10;
    public static final int INFO_FIRMWARE_VALIDITY = 11;
    public static final int INFO_MODULE_ID = 22;
    public static final int INFO_OIS_GAIN = 19;
    public static final int INFO_OIS_SUPPRESSION = 20;
    private static final String TAG = "GARLEVEL/DeviceInfo";
    public static final int INFO_TOF_TILT_CAL = 21;
    protected static final String FIRMWARE = "RS_M10MO.bin";
    public static final int INFO_OIS_FIRMWARE = 8;
    public static final int INFO_PAF_MID_OFFSET = 12;
    public static final int INFO_PAF_FAR_OFFSET = 13;
    public static final int INFO_PAF_CAL_VALIDITY = 14;
    public static final int INFO_F2_PAF_CAL_VALIDITY = 15;
    public static final int INFO_F2_PAF_MID_OFFSET = 16;
    public static final int INFO_F2_PAF_FAR_OFFSET = 17;
    public static final int INFO_IRIS_FIRMWARE = 18;
    /**
     * Built once, when the class loads, from the external storage root plus a trailing slash, so a
     * file name can be appended directly.
     */
    protected static final String CAMERA_FIRMWARE_INFO_USER_FILE = Environment.getExternalStorageDirectory().toString() + "/";
    protected static final String CAMERA_SPECIFIC_USER_FILE = "/sdcard/CamFW_Main.bin";
    protected static final String CAMERA_SPECIFIC_COMPANION_USER_FILE = "/sdcard/CamFW_Companion.bin";
    protected static final String CAMERA_SPECIFIC_FIRMWARE_TEST_KEY_FILE = "/sdcard/1q2w3e4r.key";
    protected static final String CAMERA_PAF_CAL_VALIDITY_REAR = "/sys/class/camera/rear/rear_paf_cal_check";
    protected static final String CAMERA_PAF_OFFSET_MID_REAR = "/sys/class/camera/rear/rear_paf_offset_mid";
    protected static final String CAMERA_PAF_OFFSET_FAR_REAR = "/sys/class/camera/rear/rear_paf_offset_far";
    protected static final String CAMERA_F2_PAF_CAL_VALIDITY_REAR = "/sys/class/camera/rear/rear_f2_paf_cal_check";
    protected static final String CAMERA_F2_PAF_OFFSET_MID_REAR = "/sys/class/camera/rear/rear_f2_paf_offset_mid";
    protected static final String CAMERA_F2_PAF_OFFSET_FAR_REAR = "/sys/class/camera/rear/rear_f2_paf_offset_far";
    protected static final String CAMERA_VENDORID_INFO_FILE_REAR = "/sys/class/camera/rear/rear_vendorid";
    protected static final String CAMERA_ISP_VOLTAGE_INFO_FILE_REAR = "/sys/class/camera/rear/isp_core";
    protected static final String CAMERA_AFCAL_INFO_FILE_REAR = "/sys/class/camera/rear/rear_afcal";
    protected static final String CAMERA_TILTCAL_INFO_FILE_REAR2 = "/sys/class/camera/rear/rear2_tilt";
    protected static final String CAMERA_AFCAL_INFO_FILE_REAR2 = "/sys/class/camera/rear/rear2_afcal";
    protected static final String CAMERA_TILTCAL_INFO_FILE_FRONT2 = "/sys/class/camera/front/front2_tilt";
    protected static final String CAMERA_NO_FIRMWARE_TYPE_FILE_REAR = "/sys/class/camera/rear/rear_type";
    protected static final String CAMERA_FIRMWARE_TYPE_FILE_REAR = "/sys/class/camera/rear/rear_camtype";
    protected static final String CAMERA_FIRMWARE_INFO_FILE_NVIDIA = "/sys/class/sec/sec_cam/camerafw";

    protected static final String CAMERA_FIRMWARE_CHECK_FILE = "/sys/class/camera/rear/rear_checkfw_factory";
    public static final String IRIS_FW = "iris_fw";

    /**
     * Returns the value for key from the reader stored under section, or null when no reader was
     * created for that section.
     */
    public String getInfo(Integer section, String key) {
        // A section has no reader if its path was null when loadFirmwareInfo ran, or if no load
        // method has run yet.
        if (mReader.get(section) == null) {
            Log.e(TAG, "getInfo no FirmwareInfoFileReader founds " + section);
            return null;
        }
        return mReader.get(section).get(key);
    }

    /**
     * Returns every key and value of one section as the reader formats them, or null when that
     * section was never loaded.
     */
    public String getFormattedKeyValues(@Nullable Integer section) {
        if (mReader.get(section) == null) {
            Log.e(TAG, "getFormattedKeyValues no FirmwareInfoFileReader founds " + section);
            return null;
        }
        return mReader.get(section).getAllKeyValues();
    }

    /**
     * Joins getAllKeyValues of every stored reader in ascending key order with no separator added.
     * For example, with readers under INFO_FIRMWARE (0) and INFO_VENDER_ID (3), the firmware text
     * comes first; with no readers the result is "".
     */
    public String getVersionString() {
        String versions = "";
        for (int i = 0; i < mReader.size(); i++) {
            int key = mReader.keyAt(i);
            if (mReader.get(key) != null) {
                versions += mReader.get(key).getAllKeyValues();
            } else {
                Log.e(TAG, "getVersionString no value founds " + key);
            }
        }
        return versions;
    }

    /**
     * Section key to reader. It is filled only by loadFirmwareInfo and loadIrisFirmwareInfo, and
     * put replaces any reader already stored under the same key.
     */
    protected SparseArray<FirmwareInfoFileReader> mReader = new SparseArray<>();

    protected String mFirmwareInfoPath;
    /**
     * These defaults are per-instance and non-final, unlike the static constants above, so an
     * instance can point them at other files.
     */
    protected String CAMERA_FIRMWARE_INFO_FILE = "/sys/class/camera/rear/rear_camfw";
    protected String CAMERA_FIRMWARE_INFO_FILE_FULL = "/sys/class/camera/rear/rear_camfw_full";
    protected String CAMERA_FIRMWARE_UPDATE_STATE_USING_FROM_WRITE = "sys/class/camera/rear/from_write";
    protected String mFirmwareUpdateStateUsingFromWritePath;

    protected String mDeviceInfoPath;

    protected String mIspVoltageInfoPath;
    protected String mVendorIdInfoPath;
    protected String mTiltCalInfoPath;
    protected String mTofTiltCalInfoPath;
    protected String CAMERA_TILTCAL_INFO_FILE = null;
    protected String mAfCalInfoPath;

    protected String mFirmwareValidityPath;

    protected String mNoFirmwareTypePath;
    protected String mFirmwareTypePath;
    protected String CAMERA_FIRMWARE_CAL_CHECK_FILE = "/sys/class/camera/rear/rear_calcheck";
    protected String CAMERA_COMPANION_FIRMWARE_INFO_FILE = null;
    protected String CAMERA_COMPANION_FIRMWARE_INFO_FILE_REAR = "/sys/class/camera/rear/rear_companionfw";
    protected String CAMERA_COMPANION_FIRMWARE_INFO_FILE_FULL_REAR = "/sys/class/camera/rear/rear_companionfw_full";
    protected String CAMERA_OIS_FIRMWARE_INFO_FILE = "/sys/class/camera/ois/oisfw";


    protected String mCompanionFirmwareInfoPath;
    protected String mOisFirmwareInfoPath;
    protected String mModuleIdInfoPath;
    protected String IRIS_CAMERA_FIRMWARE_INFO_FILE = "/sys/class/camera/secure/iris_camfw";
    protected String mIspTypePath;

    protected String mOisGainPath;
    protected String mOisSuppressionPath;

    /**
     * Protected, so instances come only from subclasses, which getInstance selects.
     */
    protected DeviceInfo() {
        mIspVoltageInfoPath = CAMERA_ISP_VOLTAGE_INFO_FILE_REAR;
        mVendorIdInfoPath = CAMERA_VENDORID_INFO_FILE_REAR;
        // Prefers the full companion file when it exists; otherwise it falls back to
        // rear_companionfw without checking that this file exists, so mCompanionFirmwareInfoPath
        // is never null here.
        if (existsFile(CAMERA_COMPANION_FIRMWARE_INFO_FILE_FULL_REAR)) {
            mCompanionFirmwareInfoPath = CAMERA_COMPANION_FIRMWARE_INFO_FILE_FULL_REAR;
        } else {
            mCompanionFirmwareInfoPath = CAMERA_COMPANION_FIRMWARE_INFO_FILE_REAR;
        }
        mOisFirmwareInfoPath = CAMERA_OIS_FIRMWARE_INFO_FILE;
    }

    /**
     * Returns null for a null id and for any id whose integer value divided by 10 equals 2: "20"
     * through "29" give 2 and are rejected, while "2" gives 0 and goes on. An id that is not
     * numeric makes parseInt throw NumberFormatException.
     */
    public static DeviceInfo getInstance(String cameraId) {
        if (cameraId == null || Integer.parseInt(cameraId) / 10 == 2) {
            Log.e(TAG, "cameraId is null");
            return null;
        }

        String id = CameraId.getInstance().getOrder(cameraId);
        String typeCode = CameraId.getInstance().getTypeCode(cameraId);
        // A 'D' in the second position of the type code selects a TOF class before the order
        // string is checked; 'R' in the first position gives rear, and any other letter gives
        // front.
        if (typeCode.charAt(1) == 'D') {
            if (typeCode.charAt(0) == 'R') {
                return new DeviceInfoRearTOF();
            } else {
                return new DeviceInfoFrontTOF();
            }
        }

        // upper cameras are numbered after the physical front cameras
        if (id.startsWith("U")) {
            // Example: with two physical front cameras, order "U1" gives index 1 and becomes "F3",
            // which maps to DeviceInfoFront3; "U2" would become "F4" and fall to the default case.
            int camCount = CameraId.getInstance().getPhysicalCameraCount("F");
            int index = Character.getNumericValue(id.charAt(1));
            id = "F" + (camCount + index);
        }
        // Any order string not listed here, such as "R5" or "F4", gives null, so callers must
        // handle a null result as well as the early returns above.
        switch (id) {
            case "R1":
                return new DeviceInfoRear();
            case "F1":
                return new DeviceInfoFront();
            case "R2":
                return new DeviceInfoRear2();
            case "F2":
                return new DeviceInfoFront2();
            case "R3":
                return new DeviceInfoRear3();
            case "R4":
                return new DeviceInfoRear4();
            case "F3":
                return new DeviceInfoFront3();
            default:
                return null;
        }
    }

    /**
     * Null when no reader was created for key, for the same reasons as in getInfo.
     */
    public FirmwareInfoFileReader getFirmwareReader(int key) {
        return mReader.get(key);
    }

    public void loadFirmwareInfo() {
        // sequence is important because of dependency

        if (mDeviceInfoPath != null) {
            // The device reader has to be stored before the firmware reader is built, because
            // FirmwareInfoReader receives it from mReader; if mDeviceInfoPath is null, that lookup
            // passes null instead.
            mReader.put(INFO_DEVICE, new DeviceInfoReader(mDeviceInfoPath));
        }

        if (mFirmwareInfoPath != null) {
            // The cast relies on INFO_DEVICE holding only a DeviceInfoReader, which this method
            // alone puts there.
            mReader.put(INFO_FIRMWARE, new FirmwareInfoReader(mFirmwareInfoPath, (DeviceInfoReader) mReader.get(INFO_DEVICE)));
        }

        if (mIspTypePath != null) {
            mReader.put(INFO_ISP_TYPE, new IspTypeReader(
                    mIspTypePath));
        }

        if (mIspVoltageInfoPath != null) {
            mReader.put(INFO_ISP_VOLTAGE, new IspVoltageReader(
                    mIspVoltageInfoPath));
        }

        if (mVendorIdInfoPath != null) {
            mReader.put(INFO_VENDER_ID, new VendorIdReader(mVendorIdInfoPath));
        }

        if (mAfCalInfoPath != null) {
            mReader.put(INFO_AF_CAL, new AfCalReader(mAfCalInfoPath));
        }

        if (mTiltCalInfoPath != null) {
            mReader.put(INFO_TILT_CAL, new TiltCalInfoReader(mTiltCalInfoPath));
        }

        // TOF tilt data uses the same reader class as ordinary tilt calibration but is stored
        // under its own key (21), so the two never overwrite each other.
        if (mTofTiltCalInfoPath != null) {
            mReader.put(INFO_TOF_TILT_CAL, new TiltCalInfoReader(mTofTiltCalInfoPath));
        }

        if (mFirmwareTypePath != null) {
            mReader.put(INFO_FIRMWARE_TYPE, new FirmwareTypeReader(mFirmwareTypePath));
        }

        if (mCompanionFirmwareInfoPath != null) {
            // Always runs after the constructor, because the companion path is set there to one of
            // two non-null files.
            mReader.put(INFO_COMPANION_FIRMWARE, new CompanionFirmwareReader(mCompanionFirmwareInfoPath));
        }

        if (mFirmwareValidityPath != null) {
            mReader.put(INFO_FIRMWARE_VALIDITY, new FirmwareValidityReader(mFirmwareValidityPath));
        }

        if (mModuleIdInfoPath != null) {
            mReader.put(INFO_MODULE_ID, new ModuleIdReader(mModuleIdInfoPath));
        }

        if (mOisGainPath != null) {
            mReader.put(INFO_OIS_GAIN, new OisGainReader(mOisGainPath));
        }

        if (mOisSuppressionPath != null) {
            mReader.put(INFO_OIS_SUPPRESSION, new OisSuppressionRatioReader(mOisSuppressionPath));
        }


    }

    /**
     * Kept apart from loadFirmwareInfo, so the iris reader (key 18) exists only when this method
     * is called; it reads the secure iris file and is given IRIS_FW as its second argument.
     */
    public void loadIrisFirmwareInfo() {
        mReader.put(INFO_IRIS_FIRMWARE, new GeneralFirmwareInfoReader(IRIS_CAMERA_FIRMWARE_INFO_FILE, IRIS_FW));
    }

    /**
     * Logs each reader's formatted values at info level in ascending key order; unlike
     * getVersionString it does not check for a null entry before calling getAllKeyValues.
     */
    public void printAllValues() {
        for (int i = 0; i < mReader.size(); i++) {
            int key = mReader.keyAt(i);
            Log.i(TAG, mReader.get(key).getAllKeyValues());
        }
    }

    /**
     * Checks the path with java.io.File and logs at debug level when the file is absent; this is
     * the check that chooses the companion path in the constructor.
     */
    protected boolean existsFile(String path) {
        if (new File(path).exists()) {
            return true;
        } else {
            Log.d(TAG, "SysFS file doesn't exist" + path);
            return false;
        }
    }

    /**
     * Each concrete camera class answers this itself; the base class keeps no companion flag.
     */
    public abstract boolean existsCompanion();
}
