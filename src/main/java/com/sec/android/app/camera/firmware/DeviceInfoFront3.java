/*
 * Configures the DeviceInfo base for the third front camera, using front3_ nodes under
 * /sys/class/camera/front. The constructor picks _full firmware and companion nodes when present
 * and falls back to the short ones otherwise. It then sets the type, AF and tilt calibration,
 * validity and module ID paths before calling loadFirmwareInfo. No ToF tilt path is assigned for
 * this camera. existsCompanion tests the companion path the constructor stored.
 */
package com.sec.android.app.camera.firmware;

import android.os.Environment;

public class DeviceInfoFront3 extends DeviceInfo {

    protected static final String TAG = "FACAM/DeviceInfoFront3";

    /**
     * Non-static short firmware node, chosen when front3_camfw_full is missing.
     */
    protected String CAMERA_FIRMWARE_INFO_FILE_FRONT_3 = "/sys/class/camera/front/front3_camfw";
    protected static final String CAMERA_FIRMWARE_INFO_FILE_FULL_FRONT_3 = "/sys/class/camera/front/front3_camfw_full";
    protected static final String CAMERA_COMPANION_FIRMWARE_INFO_FILE_FRONT_3 = "/sys/class/camera/front/front3_companionfw";
    protected static final String CAMERA_COMPANION_FIRMWARE_INFO_FILE_FULL_FRONT_3 = "/sys/class/camera/front/front3_companionfw_full";
    protected static final String CAMERA_FIRMWARE_INFO_USER_FILE = Environment
            .getExternalStorageDirectory().toString()
            + "/";
    protected static final String CAMERA_NO_FIRMWARE_TYPE_FILE_FRONT_3 = "/sys/class/camera/front/front3_type";
    protected static final String CAMERA_FIRMWARE_TYPE_FILE_FRONT_3 = "/sys/class/camera/front/front3_camtype";
    protected static final String CAMERA_AFCAL_INFO_FILE_FRONT_3 = "/sys/class/camera/front/front3_afcal";
    protected static final String CAMERA_TILTCAL_INFO_FILE_FRONT_3 = "/sys/class/camera/front/front3_tilt";
    public static final String CAMERA_FIRMWARE_CHECK_FILE = "/sys/class/camera/front/front3_checkfw_factory";
    protected static final String RS_M5LS = "RS_M5LS.bin";

    public DeviceInfoFront3() {
        mDeviceInfoPath = "/sys/class/camera/front/front3_caminfo";

        // For example, if front3_camfw_full exists, mFirmwareInfoPath holds it and the short node
        // is never used.
        if (existsFile(CAMERA_FIRMWARE_INFO_FILE_FULL_FRONT_3)) {
            mFirmwareInfoPath = CAMERA_FIRMWARE_INFO_FILE_FULL_FRONT_3;
        } else {
            mFirmwareInfoPath = CAMERA_FIRMWARE_INFO_FILE_FRONT_3;
        }
        // The companion path follows the same full-then-short rule, independently of the firmware
        // choice above.
        if (existsFile(CAMERA_COMPANION_FIRMWARE_INFO_FILE_FULL_FRONT_3)) {
            mCompanionFirmwareInfoPath = CAMERA_COMPANION_FIRMWARE_INFO_FILE_FULL_FRONT_3;
        } else {
            mCompanionFirmwareInfoPath = CAMERA_COMPANION_FIRMWARE_INFO_FILE_FRONT_3;
        }
        mFirmwareTypePath = CAMERA_FIRMWARE_TYPE_FILE_FRONT_3;
        mAfCalInfoPath = CAMERA_AFCAL_INFO_FILE_FRONT_3;
        mTiltCalInfoPath = CAMERA_TILTCAL_INFO_FILE_FRONT_3;
        mFirmwareValidityPath = CAMERA_FIRMWARE_CHECK_FILE;
        mModuleIdInfoPath = "/sys/class/camera/front/front3_moduleid";

        // Runs after every path field is assigned, so it reads front3_ nodes.
        loadFirmwareInfo();
    }

    @Override
    public boolean existsCompanion() {
        // The result depends on which companion node the constructor stored.
        return existsFile(mCompanionFirmwareInfoPath);
    }
}
