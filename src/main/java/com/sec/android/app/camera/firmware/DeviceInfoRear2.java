/*
 * Configures the DeviceInfo base for the second rear camera, whose nodes use a rear2_ prefix under
 * /sys/class/camera/rear, with OIS gain and suppression nodes under /sys/class/camera/ois. The
 * constructor picks _full firmware and companion nodes when present and falls back to the short
 * ones. It then assigns the calibration, validity, OIS and module ID paths. After that, it calls
 * loadFirmwareInfo and then registers one PAF check reader under key 14. existsCompanion tests a
 * fixed node rather than the companion path it stored.
 */
package com.sec.android.app.camera.firmware;

import android.os.Environment;

import com.sec.android.app.camera.firmware.FirmwareReader.GeneralFirmwareInfoReader;

public class DeviceInfoRear2 extends DeviceInfo {
    protected static final String TAG = "FACAM/DeviceInfoRear2";

    /**
     * Non-static short firmware node, used when rear2_camfw_full is absent.
     */
    protected String CAMERA_FIRMWARE_INFO_FILE_REAR_2 = "/sys/class/camera/rear/rear2_camfw";
    protected static final String CAMERA_FIRMWARE_INFO_FILE_FULL_REAR_2 = "/sys/class/camera/rear/rear2_camfw_full";
    protected static final String CAMERA_COMPANION_FIRMWARE_INFO_FILE_REAR_2 = "/sys/class/camera/rear/rear2_companionfw";
    protected static final String CAMERA_COMPANION_FIRMWARE_INFO_FILE_FULL_REAR_2 = "/sys/class/camera/rear/rear2_companionfw_full";
    protected static final String CAMERA_FIRMWARE_INFO_USER_FILE = Environment
            .getExternalStorageDirectory().toString()
            + "/";

    protected static final String CAMERA_NO_FIRMWARE_TYPE_FILE_REAR_2 = "/sys/class/camera/rear/rear2_type";
    protected static final String CAMERA_FIRMWARE_TYPE_FILE_REAR_2 = "/sys/class/camera/rear/rear2_camtype";
    protected static final String CAMERA_AFCAL_INFO_FILE_REAR_2 = "/sys/class/camera/rear/rear2_afcal";
	protected static final String CAMERA_TOFTILTCAL_INFO_FILE_REAR_2 = "/sys/class/camera/rear/rear2_tof_tilt";
    protected static final String CAMERA_TILTCAL_INFO_FILE_REAR_2 = "/sys/class/camera/rear/rear2_tilt";
    protected static final String RS_M5LS = "RS_M5LS.bin";
    protected static final String CAMERA_FIRMWARE_CHECK_FILE = "/sys/class/camera/rear/rear2_checkfw_factory";

    public DeviceInfoRear2() {
        mDeviceInfoPath = "/sys/class/camera/rear/rear2_caminfo";

        // For example, with only rear2_camfw present, mFirmwareInfoPath becomes that node.
        if (existsFile(CAMERA_FIRMWARE_INFO_FILE_FULL_REAR_2)) {
            mFirmwareInfoPath = CAMERA_FIRMWARE_INFO_FILE_FULL_REAR_2;
        } else {
            mFirmwareInfoPath = CAMERA_FIRMWARE_INFO_FILE_REAR_2;
        }
        // The companion path is chosen by the same rule, independently of the firmware path.
        if (existsFile(CAMERA_COMPANION_FIRMWARE_INFO_FILE_FULL_REAR_2)) {
            mCompanionFirmwareInfoPath = CAMERA_COMPANION_FIRMWARE_INFO_FILE_FULL_REAR_2;
        } else {
            mCompanionFirmwareInfoPath = CAMERA_COMPANION_FIRMWARE_INFO_FILE_REAR_2;
        }
        mFirmwareTypePath = CAMERA_FIRMWARE_TYPE_FILE_REAR_2;
        mAfCalInfoPath = CAMERA_AFCAL_INFO_FILE_REAR_2;
        mTiltCalInfoPath = CAMERA_TILTCAL_INFO_FILE_REAR_2;
		mTofTiltCalInfoPath = CAMERA_TOFTILTCAL_INFO_FILE_REAR_2;
        mFirmwareValidityPath = CAMERA_FIRMWARE_CHECK_FILE;
        // The OIS gain and suppression nodes are per-camera; the rear2 suffix keeps them apart
        // from the main rear camera's nodes.
        mOisGainPath = "/sys/class/camera/ois/ois_gain_rear2";
        mOisSuppressionPath = "/sys/class/camera/ois/ois_supperssion_ratio_rear2";
        mModuleIdInfoPath = "/sys/class/camera/rear/rear2_moduleid";

        // Runs before the key 14 reader is registered, the reverse of the order used for the third
        // rear camera.
        loadFirmwareInfo();
        // Registers the rear2 PAF calibration check node under the paf_valid label.
        mReader.put(14, new GeneralFirmwareInfoReader("/sys/class/camera/rear/rear2_paf_cal_check","paf_valid"));
    }

    @Override
    public boolean existsCompanion() {
        // This checks a fixed node name, not mCompanionFirmwareInfoPath, so the result does not
        // follow the constructor's full-or-short choice.
        return existsFile("/sys/class/camera/rear/rear_companionfw_full2");
    }
}
