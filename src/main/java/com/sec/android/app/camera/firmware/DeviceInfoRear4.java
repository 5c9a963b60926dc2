/*
 * Points the shared DeviceInfo fields at the rear4 camera's sysfs nodes. For the firmware and
 * companion nodes, the constructor uses the "_full" node when it exists and the short node
 * otherwise, then assigns the remaining calibration, OIS and module id paths. It also registers an
 * extra PAF calibration reader under key 14. Only after all of that does it call loadFirmwareInfo,
 * so the load sees every path. existsCompanion answers from the full companion node alone.
 */
package com.sec.android.app.camera.firmware;

import android.os.Environment;

import com.sec.android.app.camera.firmware.FirmwareReader.GeneralFirmwareInfoReader;

public class DeviceInfoRear4 extends DeviceInfo {
    protected static final String TAG = "FACAM/DeviceInfoRear4";
    /**
     * External storage root plus a trailing slash, evaluated once when the class loads.
     */
    protected static final String CAMERA_FIRMWARE_INFO_USER_FILE
            = Environment.getExternalStorageDirectory().toString() + "/";
    protected static final String CAMERA_COMPANION_FIRMWARE_INFO_FILE_REAR_4
            = "/sys/class/camera/rear/rear4_companionfw";
    protected static final String CAMERA_COMPANION_FIRMWARE_INFO_FILE_FULL_REAR_4
            = "/sys/class/camera/rear/rear4_companionfw_full";
    protected static final String CAMERA_FIRMWARE_INFO_FILE_FULL_REAR_4
            = "/sys/class/camera/rear/rear4_camfw_full";
    /**
     * An instance field, unlike its neighbours. It is initialized before the constructor body
     * runs, so the short-node fallback below sees its value.
     */
    protected String CAMERA_FIRMWARE_INFO_FILE_REAR_4
            = "/sys/class/camera/rear/rear4_camfw";
    protected static final String CAMERA_FIRMWARE_TYPE_FILE_REAR_4
            = "/sys/class/camera/rear/rear4_camtype";
    protected static final String CAMERA_AFCAL_INFO_FILE_REAR_4
            = "/sys/class/camera/rear/rear4_afcal";
    protected static final String CAMERA_FIRMWARE_CHECK_FILE
            = "/sys/class/camera/rear/rear4_checkfw_factory";
    protected static final String CAMERA_TILTCAL_INFO_FILE_REAR_4
            = "/sys/class/camera/rear/rear4_tilt";
    protected static final String CAMERA_TOFTILTCAL_INFO_FILE_REAR_4
            = "/sys/class/camera/rear/rear4_tof_tilt";
    protected static final String CAMERA_NO_FIRMWARE_TYPE_FILE_REAR_4
            = "/sys/class/camera/rear/rear4_type";

	protected static final String RS_M5LS = "RS_M5LS.bin";


    public DeviceInfoRear4() {
        super();
        mDeviceInfoPath = "/sys/class/camera/rear/rear4_caminfo";

        // For example, on a device that exposes only rear4_camfw, the check fails and the short
        // node becomes the firmware path.
        if (existsFile(CAMERA_FIRMWARE_INFO_FILE_FULL_REAR_4)) {
            mFirmwareInfoPath = CAMERA_FIRMWARE_INFO_FILE_FULL_REAR_4;
        } else{
            mFirmwareInfoPath = CAMERA_FIRMWARE_INFO_FILE_REAR_4;
        }

        if (existsFile(CAMERA_COMPANION_FIRMWARE_INFO_FILE_FULL_REAR_4)) {
            mCompanionFirmwareInfoPath = CAMERA_COMPANION_FIRMWARE_INFO_FILE_FULL_REAR_4;
        } else {
            mCompanionFirmwareInfoPath = CAMERA_COMPANION_FIRMWARE_INFO_FILE_REAR_4;
        }

        mFirmwareTypePath = CAMERA_FIRMWARE_TYPE_FILE_REAR_4;
        mAfCalInfoPath = CAMERA_AFCAL_INFO_FILE_REAR_4;
        mTiltCalInfoPath = CAMERA_TILTCAL_INFO_FILE_REAR_4;
        mTofTiltCalInfoPath = CAMERA_TOFTILTCAL_INFO_FILE_REAR_4;
        mFirmwareValidityPath = CAMERA_FIRMWARE_CHECK_FILE;
        mModuleIdInfoPath = "/sys/class/camera/rear/rear4_moduleid";


        mOisGainPath = "/sys/class/camera/ois/ois_gain_rear4";
        mOisSuppressionPath = "/sys/class/camera/ois/ois_supperssion_ratio_rear4";

        // Key 14 is the slot that DeviceInfoTest fetches through getFirmwareReader. The reader is
        // built with the PAF check node and the name "paf_valid", which the test expects to find
        // in the version string.
        mReader.put(14, new GeneralFirmwareInfoReader("/sys/class/camera/rear/rear4_paf_cal_check", "paf_valid"));

        // Must stay after every path assignment and the key-14 reader, or the load would run
        // before they are set.
        loadFirmwareInfo();
    }

    @Override
    public boolean existsCompanion() {
        return existsFile(CAMERA_COMPANION_FIRMWARE_INFO_FILE_FULL_REAR_4);
    }

}
