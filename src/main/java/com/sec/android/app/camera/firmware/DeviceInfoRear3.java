/*
 * Configures the DeviceInfo base for the third rear camera, using rear3_ nodes under
 * /sys/class/camera/rear and OIS nodes under /sys/class/camera/ois. The constructor prefers _full
 * firmware and companion nodes and falls back to the short ones. It assigns the remaining
 * calibration, validity, module ID and OIS paths and registers a PAF check reader under key 14. It
 * calls loadFirmwareInfo only after all of these are set. existsCompanion tests a fixed node
 * instead of the stored companion path.
 */
package com.sec.android.app.camera.firmware;

import android.os.Environment;

import com.sec.android.app.camera.firmware.FirmwareReader.GeneralFirmwareInfoReader;

public class DeviceInfoRear3 extends DeviceInfo {
    protected static final String TAG = "FACAM/DeviceInfoRear3";

    /**
     * Non-static short firmware node, used only if rear3_camfw_full is missing.
     */
    protected String CAMERA_FIRMWARE_INFO_FILE_REAR_3 = "/sys/class/camera/rear/rear3_camfw";
    protected static final String CAMERA_FIRMWARE_INFO_FILE_FULL_REAR_3 = "/sys/class/camera/rear/rear3_camfw_full";
    protected static final String CAMERA_COMPANION_FIRMWARE_INFO_FILE_REAR_3 = "/sys/class/camera/rear/rear3_companionfw";
    protected static final String CAMERA_COMPANION_FIRMWARE_INFO_FILE_FULL_REAR_3 = "/sys/class/camera/rear/rear3_companionfw_full";
    protected static final String CAMERA_FIRMWARE_INFO_USER_FILE = Environment
            .getExternalStorageDirectory().toString()
            + "/";

    protected static final String CAMERA_NO_FIRMWARE_TYPE_FILE_REAR_3 = "/sys/class/camera/rear/rear3_type";
    protected static final String CAMERA_FIRMWARE_TYPE_FILE_REAR_3 = "/sys/class/camera/rear/rear3_camtype";
    protected static final String CAMERA_AFCAL_INFO_FILE_REAR_3 = "/sys/class/camera/rear/rear3_afcal";
    protected static final String CAMERA_TILTCAL_INFO_FILE_REAR_3 = "/sys/class/camera/rear/rear3_tilt";
    protected static final String CAMERA_TOFTILTCAL_INFO_FILE_REAR_3 = "/sys/class/camera/rear/rear3_tof_tilt";
    protected static final String CAMERA_FIRMWARE_CHECK_FILE = "/sys/class/camera/rear/rear3_checkfw_factory";
    protected static final String RS_M5LS = "RS_M5LS.bin";

    public DeviceInfoRear3() {
        mDeviceInfoPath = "/sys/class/camera/rear/rear3_caminfo";

        // For example, when rear3_camfw_full exists, it is stored and the short node is ignored.
        if (existsFile(CAMERA_FIRMWARE_INFO_FILE_FULL_REAR_3)) {
            mFirmwareInfoPath = CAMERA_FIRMWARE_INFO_FILE_FULL_REAR_3;
        } else {
            mFirmwareInfoPath = CAMERA_FIRMWARE_INFO_FILE_REAR_3;
        }
        // The companion node is chosen by the same full-then-short test.
        if (existsFile(CAMERA_COMPANION_FIRMWARE_INFO_FILE_FULL_REAR_3)) {
            mCompanionFirmwareInfoPath = CAMERA_COMPANION_FIRMWARE_INFO_FILE_FULL_REAR_3;
        } else {
            mCompanionFirmwareInfoPath = CAMERA_COMPANION_FIRMWARE_INFO_FILE_REAR_3;
        }
        mFirmwareTypePath = CAMERA_FIRMWARE_TYPE_FILE_REAR_3;
        mAfCalInfoPath = CAMERA_AFCAL_INFO_FILE_REAR_3;
        mTiltCalInfoPath = CAMERA_TILTCAL_INFO_FILE_REAR_3;
        mTofTiltCalInfoPath = CAMERA_TOFTILTCAL_INFO_FILE_REAR_3;
        mFirmwareValidityPath = CAMERA_FIRMWARE_CHECK_FILE;
        mModuleIdInfoPath = "/sys/class/camera/rear/rear3_moduleid";
        // The OIS gain and suppression nodes carry a rear3 suffix, distinct from the other rear
        // cameras.
        mOisGainPath = "/sys/class/camera/ois/ois_gain_rear3";
        mOisSuppressionPath = "/sys/class/camera/ois/ois_supperssion_ratio_rear3";
        // Key 14 is registered before loadFirmwareInfo runs, unlike the second rear camera, which
        // registers it afterwards.
        mReader.put(14, new GeneralFirmwareInfoReader("/sys/class/camera/rear/rear3_paf_cal_check","paf_valid"));

        // Called last, so it sees every path and the reader set above.
        loadFirmwareInfo();
    }

    @Override
    public boolean existsCompanion() {
        // This reads a fixed node name rather than mCompanionFirmwareInfoPath, so it is
        // independent of the constructor's companion choice.
        return existsFile("/sys/class/camera/rear/rear_companionfw_full3");
    }
}
