/*
 * Builds a capability record for the rear or front camera from kernel sysfs files. The constructor
 * first reads one line from that camera's caminfo file and, if it gets one, parses
 * semicolon-terminated KEY=VALUE pairs into the fields. If no line can be read, it probes
 * firmware, companion-firmware and ISP-core sysfs entries instead, and these fill only the ISP
 * type, companion-chip and core-voltage fields. All state is set during construction, and the
 * public getters only return it afterwards.
 */
package com.sec.android.app.camera;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraDeviceInfo {

    private final String TAG = "CameraDeviceInfo";

    /**
     * Selector passed to the constructor. Any other value reads no caminfo file and probes no
     * firmware files, so every field keeps its default except the core-voltage flag, which is
     * checked on the rear path anyway.
     */
    public static final int CAMERA_DEVICE_INFO_REAR = 0;
    public static final int CAMERA_DEVICE_INFO_FRONT = 1;

    /**
     * Values of mISPType, mapped from ISP=INT, EXT and SOC in caminfo. In the probe path, INTERNAL
     * comes from a *_camfw_full file and SOC from a firmware line whose second token is N.
     */
    public static final int ISP_TYPE_INTERNAL = 0;
    public static final int ISP_TYPE_EXTERNAL = 1;
    public static final int ISP_TYPE_SOC = 2;

    /**
     * Values for READVER=SYSFS and READVER=CAMON; only caminfo can set them.
     */
    public static final int CONTROL_TYPE_READ_FIRMWARE_SYSFS = 0;
    public static final int CONTROL_TYPE_READ_FIRMWARE_CAMERA_ON = 1;

    /**
     * Values for UPGRADE=SYSFS, CAMON and N; only caminfo can set them.
     */
    public static final int UPGRADE_TYPE_SYSFS = 0;
    public static final int UPGRADE_TYPE_CAMERA_ON = 1;
    public static final int UPGRADE_TYPE_NONE = 2;

    /**
     * Values for FWWRITE=OS, SD and ALL; only caminfo can set them.
     */
    public static final int FWWRITE_TYPE_OS = 0;
    public static final int FWWRITE_TYPE_SD = 1;
    public static final int FWWRITE_TYPE_ALL = 2;

    /**
     * One-line caminfo files read by getRearCamInfo and getFrontCamInfo, whose content feeds
     * parseInfo.
     */
    private final String CAMERA_DEVICE_INFO_FILE_REAR = "/sys/class/camera/rear/rear_caminfo";
    private final String CAMERA_DEVICE_INFO_FILE_FRONT = "/sys/class/camera/front/front_caminfo";

    // for sysfs
    public final static String KEY_ISP = "ISP";
    public final static String KEY_CALMEM = "CALMEM";
	public final static String KEY_READVER = "READVER";
	public final static String KEY_COREVOLT = "COREVOLT";
	public final static String KEY_UPGRADE = "UPGRADE";
	public final static String KEY_FWWRITE = "FWWRITE";
	public final static String KEY_FWDUMP = "FWDUMP";
	public final static String KEY_CC = "CC";
    public final static String KEY_OIS = "OIS";

    /**
     * -1 marks an integer setting that caminfo did not give or gave with an unrecognised value.
     * The booleans default to false, which is what the getters report for any key that is absent.
     */
    private int mISPType = -1;
    private boolean mIsUsingMemoryForSavingCalData = false;
    private int mControlTypeForReadingFirmware = -1;
    private boolean mIsEnableISPCoreVolt = false;
    private int mUpgradeType = -1;
    private int mFWWriteType = -1;
    private boolean mIsEnableFWDump = false;
    private boolean mIsExistCompanionChip = false;
    private boolean mIsExistOIS = false;
    /**
     * True whenever a caminfo line was read, even an empty one, so callers can tell parsed values
     * from probe or default ones.
     */
    private boolean mIsExistCamInfo = false;

    /**
     * Scans the line for every KEY=VALUE; pair and assigns the matching field, so pairs may come
     * in any order and a repeated key keeps the last value it accepted. Example:
     * ISP=EXT;CALMEM=Y;OIS=N; sets mISPType to 1, the calibration flag to true and mIsExistOIS to
     * false, and leaves every other field at its default.
     */
    private void parseInfo(String info) {
        // \w covers only letters, digits and underscore. A pair holding other characters, or a
        // final pair without its semicolon, is not matched and is skipped without any log.
        Pattern p = Pattern.compile("(\\w+)=(\\w+);");
        Matcher m = p.matcher(info);

        while(m.find()) {
            String key = m.group(1);
            String value = m.group(2);

            switch(key) {
                case KEY_ISP:
                    // An unknown ISP value changes nothing, so mISPType keeps -1 or an earlier
                    // value.
                    if (value.equals("INT")) {
                        mISPType = CameraDeviceInfo.ISP_TYPE_INTERNAL;
                    }
                    else if (value.equals("EXT")) {
                        mISPType = CameraDeviceInfo.ISP_TYPE_EXTERNAL;
                    }
                    else if (value.equals("SOC")) {
                        mISPType = CameraDeviceInfo.ISP_TYPE_SOC;
                    }
                    break;

                case KEY_CALMEM:
                    // Y/N flags treat anything other than exactly Y, including lowercase y, as
                    // false, and so overwrite any earlier true.
                    if (value.equals("Y"))
                        mIsUsingMemoryForSavingCalData = true;
                    else
                        mIsUsingMemoryForSavingCalData = false;
                    break;

                // As with ISP, an unrecognised value here is ignored rather than reset, and the
                // same holds for UPGRADE and FWWRITE below.
                case KEY_READVER:
                    if (value.equals("SYSFS")) {
                        mControlTypeForReadingFirmware = CameraDeviceInfo.CONTROL_TYPE_READ_FIRMWARE_SYSFS;
                    }
                    else if (value.equals("CAMON")) {
                        mControlTypeForReadingFirmware = CameraDeviceInfo.CONTROL_TYPE_READ_FIRMWARE_CAMERA_ON;
                    }
                    break;

                case KEY_COREVOLT:
                    if (value.equals("Y"))
                        mIsEnableISPCoreVolt = true;
                    else
                        mIsEnableISPCoreVolt = false;
                    break;

                case KEY_UPGRADE:
                    if (value.equals("SYSFS")) {
                        mUpgradeType = CameraDeviceInfo.UPGRADE_TYPE_SYSFS;
                    }
                    else if (value.equals("CAMON")) {
                        mUpgradeType = CameraDeviceInfo.UPGRADE_TYPE_CAMERA_ON;
                    }
                    else if (value.equals("N")) {
                        mUpgradeType = CameraDeviceInfo.UPGRADE_TYPE_NONE;
                    }
                    break;

                case KEY_FWWRITE:
                    if (value.equals("OS")) {
                        mFWWriteType = CameraDeviceInfo.FWWRITE_TYPE_OS;
                    }
                    else if (value.equals("SD")) {
                        mFWWriteType = CameraDeviceInfo.FWWRITE_TYPE_SD;
                    }
                    else if (value.equals("ALL")) {
                        mFWWriteType = CameraDeviceInfo.FWWRITE_TYPE_ALL;
                    }
                    break;

                case KEY_FWDUMP:
                    if (value.equals("Y"))
                        mIsEnableFWDump = true;
                    else
                        mIsEnableFWDump = false;
                    break;

                case KEY_CC:
                    if (value.equals("Y"))
                        mIsExistCompanionChip = true;
                    else
                        mIsExistCompanionChip = false;
                    break;

                case KEY_OIS:
                    if (value.equals("Y"))
                        mIsExistOIS = true;
                    else
                        mIsExistOIS = false;
                    break;

                default:
                    // Unknown keys are only logged, and the loop goes on to the next pair.
                    Log.e(TAG, "parsing error!!");
                    break;
            }
        }
    }

    /**
     * Chooses between the caminfo path and the sysfs probe path. The probe path cannot detect
     * calibration memory, firmware read, upgrade or write types, dump support or OIS, so those
     * stay at their defaults there.
     */
    public CameraDeviceInfo(int cameraDeviceInfoType) {
        String info = null;

        if (cameraDeviceInfoType == CAMERA_DEVICE_INFO_REAR) {
            info = getRearCamInfo();
            Log.i(TAG, "getRearCamInfo is " + info);
        }
        else if (cameraDeviceInfoType == CAMERA_DEVICE_INFO_FRONT) {
            info = getFrontCamInfo();
            Log.i(TAG, "getFrontCamInfo is " + info);
        }

        // readLine yields null when the file is missing or unreadable, or is empty, and each of
        // these sends construction to the probe path. A file holding only a line break gives an
        // empty, non-null string, which sets mIsExistCamInfo and parses to no pairs.
        if (info != null) {
            mIsExistCamInfo = true;
            parseInfo(info);
        } else {
            // Caminfo sysfs does not exist
            Log.i(TAG, "Caminfo sysfs does not exist on this device");
            if (cameraDeviceInfoType == CAMERA_DEVICE_INFO_REAR) {
                mISPType = getRearIspTypeSysFS();
                Log.i(TAG, "Rear ISPType set as " + mISPType);

            } else if (cameraDeviceInfoType == CAMERA_DEVICE_INFO_FRONT) {
                mISPType = getFrontIspTypeSysFS();
                Log.i(TAG, "Front ISPType set as " + mISPType);
            }

            // Both probes run whatever the selector is. The core-voltage check always looks at the
            // rear isp_core entry, even for the front camera.
            mIsExistCompanionChip = isExitCCSysFS(cameraDeviceInfoType);
            mIsEnableISPCoreVolt = isExitIspVolInfoSysFS();
        }


    }

    /**
     * Returns -1 only for an unknown selector or for a caminfo line with no recognised ISP value.
     * The probe path always yields 0 or 2.
     */
    public int getISPType() {
        return mISPType;
    }

    public boolean isUsingMemoryForSavingCalData() {
        return mIsUsingMemoryForSavingCalData;
    }

    public int getControlTypeForReadingFirmware() {
        return mControlTypeForReadingFirmware;
    }

    public boolean isEnableISPCoreVolt() {
        return mIsEnableISPCoreVolt;
    }

    public int getUpgradeType() {
        return mUpgradeType;
    }

    public int getFWWriteType() {
        return mFWWriteType;
    }

    public boolean isIsEnableFWDump() {
        return mIsEnableFWDump;
    }

    public boolean isExistCompanionChip() {
        return mIsExistCompanionChip;
    }

    public boolean isExistOIS() {
        return mIsExistOIS;
    }

    public boolean isExistCamInfo() {
        return mIsExistCamInfo;
    }

    /**
     * Returns the first line of the rear caminfo file, or null if opening or reading fails.
     * Exceptions are logged and swallowed so construction goes on, and the finally block closes
     * whichever readers were created, which also covers the failure path.
     */
    private String getRearCamInfo() {
        String mInfo = null;
        FileReader mFileReader = null;
        BufferedReader mBufferedReader = null;

        try {
            try {
                final String CAMERA_DEVICE_INFO_FILE_REAR_PATH = CAMERA_DEVICE_INFO_FILE_REAR;
                Log.i(TAG, "* getRearCamInfo() path = CAMERA_DEVICE_INFO_FILE_REAR : "
                        + CAMERA_DEVICE_INFO_FILE_REAR_PATH);
                mFileReader = new FileReader(CAMERA_DEVICE_INFO_FILE_REAR_PATH);
                mBufferedReader = new BufferedReader(mFileReader);
                mInfo = mBufferedReader.readLine();
                mFileReader.close();
                mBufferedReader.close();
                if (mInfo == null) {
                    Log.e(TAG, "getRearCamInfo() - info is null");
                }
                Log.i(TAG, "+ getRearCamInfo() - Info[" + mInfo + "]");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Rear Cam Info File reading error");
            }
        } finally {
            try {
                if (mFileReader != null) {
                    mFileReader.close();
                }
                if (mBufferedReader != null) {
                    mBufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return mInfo;
    }

    /**
     * Front counterpart of getRearCamInfo, with the same null-on-failure result, reading the front
     * caminfo file.
     */
    private String getFrontCamInfo() {
        String mInfo = null;
        FileReader mFileReader = null;
        BufferedReader mBufferedReader = null;

        try {
            try {
                final String CAMERA_DEVICE_INFO_FILE_FRONT_PATH = CAMERA_DEVICE_INFO_FILE_FRONT;
                Log.i(TAG, "* getFrontCamInfo() path = CAMERA_DEVICE_INFO_FILE_FRONT : "
                        + CAMERA_DEVICE_INFO_FILE_FRONT_PATH);
                mFileReader = new FileReader(CAMERA_DEVICE_INFO_FILE_FRONT_PATH);
                mBufferedReader = new BufferedReader(mFileReader);
                mInfo = mBufferedReader.readLine();
                mFileReader.close();
                mBufferedReader.close();
                if (mInfo == null) {
                    Log.e(TAG, "getFrontCamInfo() - info is null");
                }
                Log.i(TAG, "+ getFrontCamInfo() - Info[" + mInfo + "]");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Front Cam Info File reading error");
            }
        } finally {
            try {
                if (mFileReader != null) {
                    mFileReader.close();
                }
                if (mBufferedReader != null) {
                    mBufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return mInfo;
    }

    /**
     * Derives the rear ISP type from firmware files. If rear_camfw_full exists, the result is
     * internal. Otherwise the first line of rear_camfw is split on spaces, and a second token of N
     * gives SOC. Example: the line "A N" yields 2, while "A B" keeps the start value.
     */
    private int getRearIspTypeSysFS() {
        // Starts at 0, the same number as ISP_TYPE_INTERNAL. That value is returned when neither
        // file exists, when the read fails, or when the second token is not N.
        int mISPType = CAMERA_DEVICE_INFO_REAR;
        FileReader mFileReader = null;
        BufferedReader mBufferedReader = null;
        String mFWInfo = null;

        if (CheckSysFsFile("/sys/class/camera/rear/rear_camfw_full")) {
            mISPType = ISP_TYPE_INTERNAL;
        } else if (CheckSysFsFile("/sys/class/camera/rear/rear_camfw")) {
            try {
                try {
                    mFileReader = new FileReader("/sys/class/camera/rear/rear_camfw");
                    mBufferedReader = new BufferedReader(mFileReader);
                    mFWInfo = mBufferedReader.readLine();
                    mBufferedReader.close();
                    mFileReader.close();
                    Log.e(TAG, "getRearIspTypeSysFS() - rear_camfw info [" + mFWInfo
                            + "]");
                    // A null line from an empty file makes the tokenizer throw, and a one-token
                    // line makes the second nextToken throw. Both land in the catch below and
                    // leave the start value.
                    StringTokenizer st = new StringTokenizer(mFWInfo, " ", false);
                    String camFWVer = st.nextToken();
                    Log.i(TAG, "camFWVer [" + camFWVer + "]");
                    String loadedFWVer = st.nextToken();
                    Log.i(TAG, "loadedFWVer [" + loadedFWVer + "]");
                    if (loadedFWVer.equals("N")) {
                        mISPType = ISP_TYPE_SOC;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "rear_camfw Info File reading error");
                }
            } finally {
                try {
                    if (mFileReader != null) {
                        mFileReader.close();
                    }
                    if (mBufferedReader != null) {
                        mBufferedReader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mISPType;
    }

    /**
     * Front counterpart of getRearIspTypeSysFS, using front_camfw_full and front_camfw with the
     * same rules, start value and failure handling.
     */
    private int getFrontIspTypeSysFS() {
        int mISPType = CAMERA_DEVICE_INFO_REAR;
        FileReader mFileReader = null;
        BufferedReader mBufferedReader = null;
        String mFWInfo = null;

        if (CheckSysFsFile("/sys/class/camera/front/front_camfw_full")) {
            mISPType = ISP_TYPE_INTERNAL;
        } else if (CheckSysFsFile("/sys/class/camera/front/front_camfw")) {
            try {
                try {
                    mFileReader = new FileReader("/sys/class/camera/front/front_camfw");
                    mBufferedReader = new BufferedReader(mFileReader);
                    mFWInfo = mBufferedReader.readLine();
                    mBufferedReader.close();
                    mFileReader.close();
                    Log.e(TAG, "getFrontIspTypeSysFS() - front_camfw info [" + mFWInfo
                            + "]");
                    StringTokenizer st = new StringTokenizer(mFWInfo, " ", false);
                    String camFWVer = st.nextToken();
                    Log.i(TAG, "camFWVer [" + camFWVer + "]");
                    String loadedFWVer = st.nextToken();
                    Log.i(TAG, "loadedFWVer [" + loadedFWVer + "]");
                    if (loadedFWVer.equals("N")) {
                        mISPType = ISP_TYPE_SOC;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "front_camfw Info File reading error");
                }
            } finally {
                try {
                    if (mFileReader != null) {
                        mFileReader.close();
                    }
                    if (mBufferedReader != null) {
                        mBufferedReader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mISPType;
    }


    /**
     * Reports a companion chip when the selected camera's companion firmware file exists. An
     * unknown selector checks no file and returns false.
     */
    private boolean isExitCCSysFS(int cameraDeviceInfoType) {

        boolean mIsExistCompanionChip = false;

        if (cameraDeviceInfoType == CAMERA_DEVICE_INFO_REAR) {
            if(CheckSysFsFile("/sys/class/camera/rear/rear_companionfw_full")) {
                mIsExistCompanionChip = true;
            }
            Log.i(TAG, "Rear IsExistCompanionChip : " + mIsExistCompanionChip);

        } else if (cameraDeviceInfoType == CAMERA_DEVICE_INFO_FRONT) {
            if (CheckSysFsFile("/sys/class/camera/front/front_companionfw_full")) {
                mIsExistCompanionChip = true;
            }
            Log.i(TAG, "Front IsExistCompanionChip : " + mIsExistCompanionChip);
        }
        return mIsExistCompanionChip;
    }

    /**
     * The flag is set by the existence of the rear isp_core entry alone; its contents are never
     * read.
     */
    private boolean isExitIspVolInfoSysFS() {

        boolean mIsExistIspVolInfo = false;

        if(CheckSysFsFile("/sys/class/camera/rear/isp_core")) {
            mIsExistIspVolInfo = true;
        }
        Log.i(TAG, "isExitIspVolInfoSysFS() : " + mIsExistIspVolInfo);

        return mIsExistIspVolInfo;
    }

    /**
     * Uses only File.exists, so a path that exists but cannot be read still counts as present. The
     * callers that then read such a file rely on their catch blocks to keep the default.
     */
    private boolean CheckSysFsFile(String strSysFS) {
        Log.i(TAG, "Check SysFS File : " + strSysFS);
        File mFile = null;
        boolean isExist = false;
        mFile = new File(strSysFS);
        if (mFile.exists()) {
            Log.i(TAG, "SysFS file exists");
            isExist = true;
        } else {
            Log.i(TAG, "SysFS file doesn't exist");
            isExist = false;
        }
        return isExist;
    }

}
