/*
 * Sets up DeviceInfo for the rear ToF camera. The constructor uses the full firmware node when
 * present and the short one otherwise, then assigns the caminfo, tilt calibration, factory
 * firmware check and module id nodes before loading firmware info. Unlike the Rear4 and Upper
 * classes, it sets no companion, AF calibration or firmware-type path. Its companion test also
 * looks at a node outside the rear_tof set.
 */
package com.sec.android.app.camera.firmware;

public class DeviceInfoRearTOF extends DeviceInfo {

	protected static final String TAG = "GARLEVEL/DeviceInfoRearTOF";
	protected static final String RS_M5LS = "RS_M5LS.bin";


	protected static final String CAMERA_TILTCAL_INFO_FILE
			= "/sys/class/camera/rear/rear_tof_tilt";
	protected String CAMERA_FIRMWARE_INFO_FILE
			= "/sys/class/camera/rear/rear_tof_camfw";
	protected static final String CAMERA_FIRMWARE_INFO_FILE_FULL
			= "/sys/class/camera/rear/rear_tof_camfw_full";

	protected static final String CAMERA_FIRMWARE_INFO_FILE_LOAD
			= "/sys/class/camera/rear/rear_tof_camfw_load";

	protected static final String CAMERA_SNESORID_FILE
			= "/sys/class/camera/rear/rear_tof_sensorid_exif";
	protected static final String CAMERA_TOFCAL_FILE
			= "/sys/class/camera/rear/rear_tofcal";
	protected static final String CAMERA_TOFCAL_UID_FILE
			= "/sys/class/camera/rear/rear_tofcal_uid";
	protected static final String CAMERA_TOFCAL_SIZE_FILE
			= "/sys/class/camera/rear/rear_tofcal_size";
	protected static final String CAMERA_TOFCAL_EXTRA_FILE
			= "/sys/class/camera/rear/rear_tofcal_extra";
	protected static final String CAMERA_MODULE_INFO_FILE
			= "/sys/class/camera/rear/rear_tof_moduleinfo";
	protected static final String CAMERA_CAM_INFO_FILE
			= "/sys/class/camera/rear/rear_tof_caminfo";
	protected static final String CAMERA_FIRMWARE_CHECK_USER_FILE
			= "/sys/class/camera/rear/rear_tof_checkfw_user";
	protected static final String CAMERA_FIRMWARE_CHECK_FACTORY_FILE
			= "/sys/class/camera/rear/rear_tof_checkfw_factory";


	/**
	 * There is no explicit super() call, but the superclass no-argument constructor still runs
	 * implicitly before these assignments.
	 */
	public DeviceInfoRearTOF() {
		if (existsFile(CAMERA_FIRMWARE_INFO_FILE_FULL)) {
			mFirmwareInfoPath = CAMERA_FIRMWARE_INFO_FILE_FULL;
		} else{
			// Falls back to the instance field, which is already initialized by the time this body
			// runs.
			mFirmwareInfoPath = CAMERA_FIRMWARE_INFO_FILE;
		}

		mDeviceInfoPath = "/sys/class/camera/rear/rear_tof_caminfo";
		mTiltCalInfoPath = CAMERA_TILTCAL_INFO_FILE;
		// The companion check reads a shared rear node, not a rear_tof one.
		mFirmwareValidityPath = CAMERA_FIRMWARE_CHECK_FACTORY_FILE;
		mModuleIdInfoPath = "/sys/class/camera/rear/rear_tof_moduleid";
		// Called last so that the load reads the ToF nodes assigned above.
		loadFirmwareInfo();
	}

	@Override
	public boolean existsCompanion() {
		return existsFile("/sys/class/camera/rear/rear_companionfw_full2");
	}
}
