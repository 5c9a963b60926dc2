/*
 * Configures DeviceInfo for the front3 camera's sysfs nodes and replaces how the version string is
 * built. The constructor prefers each "_full" firmware and companion node when it exists and falls
 * back to the short node otherwise. It then sets the type, AF calibration, tilt calibration,
 * factory check and module id paths, and loads firmware info last. existsCompanion tests whichever
 * companion path was chosen, and getVersionString concatenates the key-value output of every
 * registered reader.
 */
package com.sec.android.app.camera.firmware;

import android.os.Environment;

public class DeviceInfoUpper extends DeviceInfo {
    protected static final String TAG = "FACAM/DeviceInfoFront3";
    protected static final String CAMERA_FIRMWARE_INFO_USER_FILE
            = Environment.getExternalStorageDirectory().toString() + "/";
    protected static final String CAMERA_COMPANION_FIRMWARE_INFO_FILE_FRONT_3
            = "/sys/class/camera/front/front3_companionfw";
    protected static final String CAMERA_COMPANION_FIRMWARE_INFO_FILE_FULL_FRONT_3
            = "/sys/class/camera/front/front3_companionfw_full";
    protected static final String CAMERA_FIRMWARE_INFO_FILE_FULL_FRONT_3
            = "/sys/class/camera/front/front3_camfw_full";
    /**
     * An instance field, initialized before the constructor body, so the fallback below can use
     * it.
     */
    protected String CAMERA_FIRMWARE_INFO_FILE_FRONT_3
            = "/sys/class/camera/front/front3_camfw";
    protected static final String CAMERA_FIRMWARE_TYPE_FILE_FRONT_3
            = "/sys/class/camera/front/front3_camtype";
    protected static final String CAMERA_AFCAL_INFO_FILE_FRONT_3
            = "/sys/class/camera/front/front3_afcal";
    public static final String CAMERA_FIRMWARE_CHECK_FILE
            = "/sys/class/camera/front/front3_checkfw_factory";
    protected static final String CAMERA_TILTCAL_INFO_FILE_FRONT_3
            = "/sys/class/camera/front/front3_tilt";
    protected static final String CAMERA_NO_FIRMWARE_TYPE_FILE_FRONT_3
            = "/sys/class/camera/front/front3_type";

	protected static final String RS_M5LS = "RS_M5LS.bin";


    public DeviceInfoUpper() {
        super();
        mDeviceInfoPath = "/sys/class/camera/front/front3_caminfo";

        if (existsFile(CAMERA_FIRMWARE_INFO_FILE_FULL_FRONT_3)) {
            mFirmwareInfoPath = CAMERA_FIRMWARE_INFO_FILE_FULL_FRONT_3;
        } else{
            mFirmwareInfoPath = CAMERA_FIRMWARE_INFO_FILE_FRONT_3;
        }

        // For example, with only front3_companionfw present, this check fails and the short node
        // is kept as the companion path.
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
        // Runs after every path is assigned so the load uses the front3 nodes.
        loadFirmwareInfo();
    }

    @Override
    public boolean existsCompanion() {
        // Tests the node the constructor picked. With only front3_companionfw present, that short
        // node was chosen, so this returns true.
        return existsFile(mCompanionFirmwareInfoPath);
    }

    @Override
    public String getVersionString() {
        // Starts empty, so with no readers registered the method returns an empty string.
        String version = "";
        // Walks the map by index and looks each entry back up by its key. Outputs are appended in
        // index order with no separator; for example, outputs "X" and "Y" give "XY".
        for (int i = 0; i < mReader.size(); i++) {
            int key = mReader.keyAt(i);
            version += mReader.get(key).getAllKeyValues();
        }

        return version;
    }
}
