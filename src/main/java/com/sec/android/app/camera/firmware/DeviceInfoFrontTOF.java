/*
 * Configures the DeviceInfo base for the front time-of-flight sensor, whose nodes use a front_tof
 * prefix under /sys/class/camera/front. The constructor picks the full firmware node if present.
 * It then sets the device info, tilt calibration, factory firmware check and module ID paths, and
 * calls loadFirmwareInfo. Firmware type, AF calibration and companion paths are not assigned here,
 * so they stay as the base class left them.
 */
package com.sec.android.app.camera.firmware;

public class DeviceInfoFrontTOF extends DeviceInfo {
    protected static final String TAG = "GARLEVEL/DeviceInfoFrontTOF";

    /**
     * Non-static short firmware node, used when front_tof_camfw_full does not exist.
     */
    protected String CAMERA_FIRMWARE_INFO_FILE = "/sys/class/camera/front/front_tof_camfw";
    protected static final String CAMERA_FIRMWARE_INFO_FILE_FULL = "/sys/class/camera/front/front_tof_camfw_full";
    protected static final String CAMERA_FIRMWARE_INFO_FILE_LOAD = "/sys/class/camera/front/front_tof_camfw_load";
    protected static final String CAMERA_FIRMWARE_CHECK_FACTORY_FILE = "/sys/class/camera/front/front_tof_checkfw_factory";
    protected static final String CAMERA_FIRMWARE_CHECK_USER_FILE = "/sys/class/camera/front/front_tof_checkfw_user";
    protected static final String CAMERA_SNESORID_FILE = "/sys/class/camera/front/front_tof_sensorid_exif";
    protected static final String CAMERA_CAM_INFO_FILE = "/sys/class/camera/front/front_tof_caminfo";
    protected static final String CAMERA_TOFCAL_FILE = "/sys/class/camera/front/front_tofcal";
    protected static final String CAMERA_TOFCAL_SIZE_FILE = "/sys/class/camera/front/front_tofcal_size";
    protected static final String CAMERA_TOFCAL_EXTRA_FILE = "/sys/class/camera/front/front_tofcal_extra";
    protected static final String CAMERA_TOFCAL_UID_FILE = "/sys/class/camera/front/front_tofcal_uid";
    protected static final String CAMERA_MODULE_INFO_FILE = "/sys/class/camera/front/front_tof_moduleinfo";
    protected static final String CAMERA_TILTCAL_INFO_FILE = "/sys/class/camera/front/front_tof_tilt";

    public DeviceInfoFrontTOF() {
        // Full node first; e.g. with only front_tof_camfw present, that short node is stored.
        if (existsFile(CAMERA_FIRMWARE_INFO_FILE_FULL)) {
            mFirmwareInfoPath = CAMERA_FIRMWARE_INFO_FILE_FULL;
        } else {
            mFirmwareInfoPath = CAMERA_FIRMWARE_INFO_FILE;
        }

        mDeviceInfoPath = "/sys/class/camera/front/front_tof_caminfo";
        // Tilt calibration reads front_tof_tilt, the same node the primary front camera uses for
        // its ToF tilt path.
        mTiltCalInfoPath = CAMERA_TILTCAL_INFO_FILE;
        // Validity is read from the factory check node.
        mFirmwareValidityPath = CAMERA_FIRMWARE_CHECK_FACTORY_FILE;
        mModuleIdInfoPath = "/sys/class/camera/front/front_tof_moduleid";
        // Called last, after the five path fields above are set.
        loadFirmwareInfo();
    }

    @Override
    public boolean existsCompanion() {
        return existsFile(mCompanionFirmwareInfoPath);
    }
}
