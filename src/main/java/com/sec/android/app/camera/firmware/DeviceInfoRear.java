/*
 * Configures the DeviceInfo base for the main rear camera. It assigns firmware, ISP type,
 * calibration, ISP voltage, vendor, companion, OIS and module paths under /sys/class/camera/rear
 * and /sys/class/camera/ois, some of them from constants the base class defines. The constructor
 * calls loadFirmwareInfo and only afterwards registers eight readers keyed by integers: one for
 * firmware calibration, six for PAF offsets and checks across two node sets, and one for OIS
 * firmware. isIspVoltageReadable lets callers test the ISP core node before relying on it.
 */
package com.sec.android.app.camera.firmware;

import com.sec.android.app.camera.firmware.FirmwareReader.FirmwareCalReader;
import com.sec.android.app.camera.firmware.FirmwareReader.GeneralFirmwareInfoReader;
import com.sec.android.app.camera.firmware.FirmwareReader.OisFirmwareInfoReader;

public class DeviceInfoRear extends DeviceInfo {

    protected static final String CAMERA_TOFTILTCAL_INFO_FILE_REAR = "/sys/class/camera/rear/rear_tof_tilt";

    public DeviceInfoRear() {
        mDeviceInfoPath = "/sys/class/camera/rear/rear_caminfo";

        // These firmware constants are inherited from DeviceInfo; the full node wins when it
        // exists.
        if (existsFile(CAMERA_FIRMWARE_INFO_FILE_FULL)) {
            mFirmwareInfoPath = CAMERA_FIRMWARE_INFO_FILE_FULL;
        } else {
            mFirmwareInfoPath = CAMERA_FIRMWARE_INFO_FILE;
        }

        // The ISP type uses its own literal rear_camfw nodes with the same full-then-short rule.
        if (existsFile("/sys/class/camera/rear/rear_camfw_full")) {
            mIspTypePath = "/sys/class/camera/rear/rear_camfw_full";
        } else {
            mIspTypePath = "/sys/class/camera/rear/rear_camfw";
        }
        mFirmwareTypePath = "/sys/class/camera/rear/rear_camtype";

        mAfCalInfoPath = "/sys/class/camera/rear/rear_afcal";
        mTofTiltCalInfoPath = CAMERA_TOFTILTCAL_INFO_FILE_REAR;
        mIspVoltageInfoPath = "/sys/class/camera/rear/isp_core";
        mVendorIdInfoPath = "/sys/class/camera/rear/rear_vendorid";

        // The companion path also comes from inherited constants, chosen full first.
        if (existsFile(CAMERA_COMPANION_FIRMWARE_INFO_FILE_FULL_REAR)) {
            mCompanionFirmwareInfoPath = CAMERA_COMPANION_FIRMWARE_INFO_FILE_FULL_REAR;
        } else {
            mCompanionFirmwareInfoPath = CAMERA_COMPANION_FIRMWARE_INFO_FILE_REAR;
        }
        mOisFirmwareInfoPath = CAMERA_OIS_FIRMWARE_INFO_FILE;
        mFirmwareValidityPath = "/sys/class/camera/rear/rear_checkfw_factory";
        mOisGainPath = "/sys/class/camera/ois/ois_gain_rear";
        mOisSuppressionPath = "/sys/class/camera/ois/ois_supperssion_ratio_rear";
        mModuleIdInfoPath = "/sys/class/camera/rear/rear_moduleid";

        // Runs before the reader registrations below.
        loadFirmwareInfo();

        // existsCompanion() is evaluated once here, so the calibration reader keeps the companion
        // flag as it stood at construction.
        mReader.put(10, new FirmwareCalReader(CAMERA_FIRMWARE_CAL_CHECK_FILE, existsCompanion()));
        // Keys 12 to 14 map the PAF mid offset, far offset and calibration check nodes, each
        // paired with the label the reader is given.
        mReader.put(12, new GeneralFirmwareInfoReader("/sys/class/camera/rear/rear_paf_offset_mid", "mid_offset"));
        mReader.put(13, new GeneralFirmwareInfoReader("/sys/class/camera/rear/rear_paf_offset_far", "far_offset"));
        mReader.put(14, new GeneralFirmwareInfoReader("/sys/class/camera/rear/rear_paf_cal_check", "paf_valid"));
        // Keys 15 to 17 repeat the PAF trio for the rear_f2_ node set, with the check placed
        // first.
        mReader.put(15, new GeneralFirmwareInfoReader("/sys/class/camera/rear/rear_f2_paf_cal_check", "paf_valid"));
        mReader.put(16, new GeneralFirmwareInfoReader("/sys/class/camera/rear/rear_f2_paf_offset_mid", "mid_offset"));
        mReader.put(17, new GeneralFirmwareInfoReader("/sys/class/camera/rear/rear_f2_paf_offset_far", "far_offset"));
        // Uses mOisFirmwareInfoPath, which was already set to the inherited OIS constant above.
        mReader.put(8, new OisFirmwareInfoReader(mOisFirmwareInfoPath));
    }

    @Override
    public boolean existsCompanion() {
        return existsFile("/sys/class/camera/rear/rear_companionfw_full");
    }

    public boolean isIspVoltageReadable() {
        // Tests the same isp_core node that is stored in mIspVoltageInfoPath.
        return existsFile("/sys/class/camera/rear/isp_core");
    }
}
