/*
 * Configures the DeviceInfo base for the primary front camera by pointing its path fields at sysfs
 * nodes under /sys/class/camera/front. The constructor prefers the _full firmware node when it
 * exists and registers one extra reader. It calls loadFirmwareInfo only after every path is set.
 * existsCompanion answers from a fixed node rather than from a stored path.
 */
package com.sec.android.app.camera.firmware;

import android.os.Environment;

import com.sec.android.app.camera.firmware.FirmwareReader.GeneralFirmwareInfoReader;

public class DeviceInfoFront extends DeviceInfo {

    protected static final String TAG = "GARLEVEL/DeviceInfoFront";

    /**
     * Non-static, unlike the other node constants; this is the short firmware node used when
     * front_camfw_full is absent.
     */
    protected String CAMERA_FIRMWARE_INFO_FILE_FRONT = "/sys/class/camera/front/front_camfw";
    protected static final String CAMERA_FIRMWARE_INFO_FILE_FULL_FRONT = "/sys/class/camera/front/front_camfw_full";
    protected static final String CAMERA_FIRMWARE_INFO_USER_FILE = Environment
            .getExternalStorageDirectory().toString()
            + "/";
    protected static final String CAMERA_NO_FIRMWARE_TYPE_FILE_FRONT = "/sys/class/camera/front/front_type";
    protected static final String CAMERA_FIRMWARE_TYPE_FILE_FRONT = "/sys/class/camera/front/front_camtype";
    protected static final String CAMERA_AFCAL_INFO_FILE_FRONT = "/sys/class/camera/front/front_afcal";
    protected static final String CAMERA_TILTCAL_INFO_FILE_FRONT = "/sys/class/camera/front/front_tilt";
    protected static final String CAMERA_TOFTILTCAL_INFO_FILE_FRONT = "/sys/class/camera/front/front_tof_tilt";
    protected static final String CAMERA_FIRMWARE_CHECK_FILE = "/sys/class/camera/front/front_checkfw_factory";
    protected static final String RS_M5LS = "RS_M5LS.bin";

    public DeviceInfoFront() {
        mDeviceInfoPath = "/sys/class/camera/front/front_caminfo";

        // Prefers the _full node; e.g. when front_camfw_full is absent, mFirmwareInfoPath falls
        // back to /sys/class/camera/front/front_camfw.
        if (existsFile(CAMERA_FIRMWARE_INFO_FILE_FULL_FRONT)) {
            mFirmwareInfoPath = CAMERA_FIRMWARE_INFO_FILE_FULL_FRONT;
        } else {
            mFirmwareInfoPath = CAMERA_FIRMWARE_INFO_FILE_FRONT;
        }
        // The ISP type path repeats the same existence test, so it always lands on the same node
        // as mFirmwareInfoPath.
        if (existsFile(CAMERA_FIRMWARE_INFO_FILE_FULL_FRONT)) {
            mIspTypePath = CAMERA_FIRMWARE_INFO_FILE_FULL_FRONT;
        } else {
            mIspTypePath = CAMERA_FIRMWARE_INFO_FILE_FRONT;
        }
        mFirmwareTypePath = CAMERA_FIRMWARE_TYPE_FILE_FRONT;
        mAfCalInfoPath = CAMERA_AFCAL_INFO_FILE_FRONT;
        mTiltCalInfoPath = CAMERA_TILTCAL_INFO_FILE_FRONT;
        mTofTiltCalInfoPath = CAMERA_TOFTILTCAL_INFO_FILE_FRONT;
        mFirmwareValidityPath = CAMERA_FIRMWARE_CHECK_FILE;
        mModuleIdInfoPath = "/sys/class/camera/front/front_moduleid";

        // Key 14 gets a reader for the front PAF calibration check node under the label paf_valid;
        // the rear classes register their own node under this same key.
        mReader.put(14, new GeneralFirmwareInfoReader("/sys/class/camera/front/front_paf_cal_check","paf_valid"));

        // Runs after every path field and the reader above are set, so it sees this camera's
        // values.
        loadFirmwareInfo();
    }

    @Override
    public boolean existsCompanion() {
        // Tests the companion full node directly, since this class assigns no companion path
        // field.
        return existsFile("/sys/class/camera/front/front_companionfw_full");
    }
}
