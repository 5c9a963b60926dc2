/*
 * Sets up the DeviceInfo base for the second front camera, whose nodes carry a front2_ prefix
 * under /sys/class/camera/front. For both the main and the companion firmware, the constructor
 * prefers a _full node and falls back to the short one. It then assigns the calibration, validity
 * and module ID paths and calls loadFirmwareInfo last. existsCompanion reuses the companion path
 * that the constructor chose, so its answer follows that same fallback.
 */
package com.sec.android.app.camera.firmware;

import android.os.Environment;

public class DeviceInfoFront2 extends DeviceInfo {

    protected static final String TAG = "FACAM/DeviceInfoFront2";

    /**
     * Non-static short firmware node, used only when front2_camfw_full is absent.
     */
    protected String CAMERA_FIRMWARE_INFO_FILE_FRONT_2 = "/sys/class/camera/front/front2_camfw";
    protected static final String CAMERA_FIRMWARE_INFO_FILE_FULL_FRONT_2 = "/sys/class/camera/front/front2_camfw_full";
    protected static final String CAMERA_COMPANION_FIRMWARE_INFO_FILE_FRONT_2 = "/sys/class/camera/front/front2_companionfw";
    protected static final String CAMERA_COMPANION_FIRMWARE_INFO_FILE_FULL_FRONT_2 = "/sys/class/camera/front/front2_companionfw_full";
    protected static final String CAMERA_FIRMWARE_INFO_USER_FILE = Environment
            .getExternalStorageDirectory().toString()
            + "/";
    protected static final String CAMERA_NO_FIRMWARE_TYPE_FILE_FRONT_2 = "/sys/class/camera/front/front2_type";
    protected static final String CAMERA_FIRMWARE_TYPE_FILE_FRONT_2 = "/sys/class/camera/front/front2_camtype";
    protected static final String CAMERA_AFCAL_INFO_FILE_FRONT_2 = "/sys/class/camera/front/front2_afcal";
    protected static final String CAMERA_TILTCAL_INFO_FILE_FRONT_2 = "/sys/class/camera/front/front2_tilt";
    protected static final String CAMERA_TOFTILTCAL_INFO_FILE_FRONT_2 = "/sys/class/camera/front/front2_tof_tilt";
    public static final String CAMERA_FIRMWARE_CHECK_FILE = "/sys/class/camera/front/front2_checkfw_factory";
    protected static final String RS_M5LS = "RS_M5LS.bin";

    public DeviceInfoFront2() {
        mDeviceInfoPath = "/sys/class/camera/front/front2_caminfo";

        // For example, on a device exposing only front2_camfw, mFirmwareInfoPath becomes that
        // short node.
        if (existsFile(CAMERA_FIRMWARE_INFO_FILE_FULL_FRONT_2)) {
            mFirmwareInfoPath = CAMERA_FIRMWARE_INFO_FILE_FULL_FRONT_2;
        } else {
            mFirmwareInfoPath = CAMERA_FIRMWARE_INFO_FILE_FRONT_2;
        }
        // Same fallback for the companion firmware; if only front2_companionfw exists, that node
        // is stored and existsCompanion later tests it.
        if (existsFile(CAMERA_COMPANION_FIRMWARE_INFO_FILE_FULL_FRONT_2)) {
            mCompanionFirmwareInfoPath = CAMERA_COMPANION_FIRMWARE_INFO_FILE_FULL_FRONT_2;
        } else {
            mCompanionFirmwareInfoPath = CAMERA_COMPANION_FIRMWARE_INFO_FILE_FRONT_2;
        }
        mFirmwareTypePath = CAMERA_FIRMWARE_TYPE_FILE_FRONT_2;
        mAfCalInfoPath = CAMERA_AFCAL_INFO_FILE_FRONT_2;
        mTiltCalInfoPath = CAMERA_TILTCAL_INFO_FILE_FRONT_2;
        mTofTiltCalInfoPath = CAMERA_TOFTILTCAL_INFO_FILE_FRONT_2;
        // Public, unlike the other node constants, so other classes can name this factory check
        // node directly.
        mFirmwareValidityPath = CAMERA_FIRMWARE_CHECK_FILE;
        mModuleIdInfoPath = "/sys/class/camera/front/front2_moduleid";

        // Called after all path fields are assigned; this camera sets no ISP type path and
        // registers no extra reader, unlike the primary front camera.
        loadFirmwareInfo();
    }

    @Override
    public boolean existsCompanion() {
        // Checks whichever companion node, full or short, the constructor stored in
        // mCompanionFirmwareInfoPath.
        return existsFile(mCompanionFirmwareInfoPath);
    }
}
