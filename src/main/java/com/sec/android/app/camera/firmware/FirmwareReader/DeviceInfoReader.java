/*
 * Turns a device-info line of semicolon-terminated KEY=VALUE entries into normalized string codes
 * in the shared map. The base constructor reads the file and calls parse, which scans the entries
 * with one regex and maps each known raw key to its public key name. Yes/no keys become "1" only
 * when the value is exactly "Y" and "0" otherwise. The enumerated keys ISP, READVER, UPGRADE_TYPE
 * and FWWRITE_TYPE are stored only for recognized values, so any other value leaves that key
 * absent. FirmwareInfoReader reads ISP_TYPE back through get to choose its parsing layout.
 */
package com.sec.android.app.camera.firmware.FirmwareReader;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfoReader extends FirmwareInfoFileReader {
    /**
     * Raw key names exactly as they appear before '=' in the file; the switch matches them
     * case-sensitively.
     */
    private static final String KEY_ISP = "ISP";
    private static final String KEY_COREVOLT = "ENABLE_ISP_COREVOLT";
    private static final String KEY_CALMEM = "CALMEM";
    private static final String KEY_READVER = "READVER";
    private static final String KEY_UPGRADE = "UPGRADE_TYPE";
    private static final String KEY_FWWRITE = "FWWRITE_TYPE";
    private static final String KEY_FWDUMP = "FWDUMP";
    private static final String KEY_CC = "CC";
    private static final String KEY_OIS = "OIS";
    private static final String KEY_VALID = "VALID";
    private static final String KEY_DUALOPEN = "DUALOPEN";
    /**
     * Map keys under which the normalized values are stored, used with get.
     */
    public static final String ENABLE_ISP_COREVOLT = "devinfo_corevolt";
    public static final String ISP_TYPE = "devinfo_isptype";
    public static final String UPGRADE_TYPE = "devinfo_upgtype";
    public static final String CAL_MEM = "devinfo_calmem";
    public static final String CONTROL_TYPE_READING = "devinfo_contread";
    public static final String FWWRITE_TYPE = "devinfo_writetype";
    public static final String FWDUMP = "devinfo_fwdump";
    public static final String EXISTS_COMPANION = "devinfo_companion";
    public static final String EXISTS_OIS = "devinfo_existsois";
    public static final String  VALID="devinfo_cameravalid";
    public static final String  DUALOPEN="devinfo_dualopen";

    /**
     * Codes stored under ISP_TYPE for the file values INT, EXT and SOC respectively.
     */
    public static final String ISP_TYPE_INTERNAL = "0";
    public static final String ISP_TYPE_EXTERNAL = "1";
    public static final String ISP_TYPE_SOC = "2";
    /**
     * Codes for UPGRADE_TYPE, CONTROL_TYPE_READING and FWWRITE_TYPE, each chosen from one file
     * token; for example "CAMON" gives "1" and "N" under UPGRADE_TYPE gives "2".
     */
    private static final String UPGRADE_TYPE_SYSFS = "0";
    private static final String UPGRADE_TYPE_CAMERA_ON = "1";
    private static final String UPGRADE_TYPE_NONE = "2";
    private static final String CONTROL_TYPE_READ_FIRMWARE_SYSFS = "0";
    private static final String CONTROL_TYPE_READ_FIRMWARE_CAMERA_ON = "1";
    private static final String FWWRITE_TYPE_OS = "0";
    private static final String FWWRITE_TYPE_SD = "1";
    private static final String FWWRITE_TYPE_ALL = "2";

    /**
     * This static TAG hides the inherited instance TAG inside this class; both hold the same text
     * here, because the inherited one is built from the runtime simple name.
     */
    private static final String TAG = "GARLEVEL/DeviceInfoReader";
    public static final String CAMERA_DEVICE_REAR = "/sys/class/camera/rear/rear_caminfo";
    public static final String CAMERA_DEVICE_REAR2 = "/sys/class/camera/rear/rear2_caminfo";
    public static final String CAMERA_DEVICE_FRONT = "/sys/class/camera/front/front_caminfo";
    public static final String CAMERA_DEVICE_FRONT_SECONDARY = "/sys/class/camera/front/front2_caminfo";

    public DeviceInfoReader(String filepath) {
        super(filepath);
    }

    @Override
    public void parse(String text) {
        // Each entry must be word characters, '=', word characters, then ';';
        // "ISP=EXT;OIS=Y;CC=N;" yields ISP_TYPE "1", EXISTS_OIS "1" and EXISTS_COMPANION "0",
        // while a value containing a hyphen or an entry lacking ';' is skipped without a log.
        Pattern PATTERN = Pattern.compile("(\\w+)=(\\w+);");
        try {
            // A null text, as left by a failed read, makes matcher throw NullPointerException; the
            // catch logs it and the map stays empty.
            Matcher matcher = PATTERN.matcher(text);
            // Each find resumes after the previous match, so entries are handled left to right and
            // a repeated key overwrites its earlier value.
            while (matcher.find()) {
                String type = matcher.group(1);
                String value = matcher.group(2);
                // The String switch compares with equals; type cannot be null because group 1
                // always takes part in a match.
                switch (type) {
                    case KEY_ISP:
                        if (value.equals("INT"))
                            set(ISP_TYPE, ISP_TYPE_INTERNAL);
                        else if (value.equals("EXT"))
                            set(ISP_TYPE, ISP_TYPE_EXTERNAL);
                        else if (value.equals("SOC"))
                            set(ISP_TYPE, ISP_TYPE_SOC);
                        break;
                    case KEY_COREVOLT:
                        if (value.equals("Y"))
                            set(ENABLE_ISP_COREVOLT, "1");
                        else
                            set(ENABLE_ISP_COREVOLT, "0");
                        break;
                    case KEY_CALMEM:
                        if (value.equals("Y"))
                            set(CAL_MEM, "1");
                        else
                            set(CAL_MEM, "0");
                        break;
                    case KEY_CC:
                        if (value.equals("Y"))
                            set(EXISTS_COMPANION, "1");
                        else
                            set(EXISTS_COMPANION, "0");
                        break;
                    case KEY_OIS:
                        if (value.equals("Y"))
                            set(EXISTS_OIS, "1");
                        else
                            set(EXISTS_OIS, "0");
                        break;
                    case KEY_VALID:
                        if (value.equals("Y"))
                            set(VALID, "1");
                        else
                            set(VALID, "0");
                        break;
                    case KEY_DUALOPEN:
                        if (value.equals("Y"))
                            set(DUALOPEN, "1");
                        else
                            set(DUALOPEN, "0");
                        break;
                    case KEY_FWDUMP:
                        if (value.equals("Y"))
                            set(FWDUMP, "1");
                        else
                            set(FWDUMP, "0");
                        break;
                    case KEY_READVER:
                        if (value.equals("SYSFS"))
                            set(CONTROL_TYPE_READING, CONTROL_TYPE_READ_FIRMWARE_SYSFS);
                        else if (value.equals("CAMON"))
                            set(CONTROL_TYPE_READING, CONTROL_TYPE_READ_FIRMWARE_CAMERA_ON);

                        break;
                    case KEY_UPGRADE:
                        if (value.equals("SYSFS"))
                            set(UPGRADE_TYPE, UPGRADE_TYPE_SYSFS);
                        else if (value.equals("CAMON"))
                            set(UPGRADE_TYPE, UPGRADE_TYPE_CAMERA_ON);
                        else if (value.equals("N"))
                            set(UPGRADE_TYPE, UPGRADE_TYPE_NONE);
                        break;
                    case KEY_FWWRITE:
                        if (value.equals("OS"))
                            set(FWWRITE_TYPE, FWWRITE_TYPE_OS);
                        else if (value.equals("SD"))
                            set(FWWRITE_TYPE, FWWRITE_TYPE_SD);
                        else if (value.equals("ALL"))
                            set(FWWRITE_TYPE, FWWRITE_TYPE_ALL);
                        break;

                    // An unknown key is only logged, and scanning continues with the next entry.
                    default:
                        Log.e(TAG, "it is incorrect key : " + type);
                        break;
                }
            }
        } catch (NullPointerException e1) {
            Log.i(TAG, "it does not have device info : " + e1.getMessage());
        }
    }
}
