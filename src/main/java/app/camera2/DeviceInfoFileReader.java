/*
 * Turns text made of KEY=VALUE; pairs into normalized devinfo_* entries stored through putValue.
 * Each matched pair is first mapped to an index by key name, and a second switch translates the
 * value. Y/N flags become "1" or "0", and enumerated values become their position in a fixed list.
 * Unknown keys are logged and not stored, and enum values outside their list are dropped silently.
 */
package app.camera2;

import android.util.Log;

import app.camera.firmware.InfoFileReader;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceInfoFileReader extends InfoFileReader {
    public DeviceInfoFileReader(String str) {
        super(str);
    }

    @Override
    public final void parseData(String str) {
        try {
            // Both key and value must be word characters only, and each pair must end in a
            // semicolon. "ISP=EXT;OIS=Y;" yields two matches, while a pair such as "A=1.2;"
            // matches nothing and is skipped.
            Matcher matcher = Pattern.compile("(\\w+)=(\\w+);").matcher(str);
            while (matcher.find()) {
                String key = matcher.group(1);
                String value = matcher.group(2);
                int keyIndex;
                // This switch only translates the key name into an index; the switch below it does
                // the storing.
                switch (key) {
                    case "CALMEM":
                        keyIndex = 0;
                        break;
                    case "ISP":
                        keyIndex = 1;
                        break;
                    case "CC":
                        keyIndex = 2;
                        break;
                    case "VALID":
                        keyIndex = 3;
                        break;
                    case "OIS":
                        keyIndex = 4;
                        break;
                    case "ENABLE_ISP_COREVOLT":
                        keyIndex = 5;
                        break;
                    case "FWDUMP":
                        keyIndex = 6;
                        break;
                    case "DUALOPEN":
                        keyIndex = 7;
                        break;
                    case "UPGRADE_TYPE":
                        keyIndex = 8;
                        break;
                    case "FWWRITE_TYPE":
                        keyIndex = 9;
                        break;
                    case "READVER":
                        keyIndex = 10;
                        break;
                    default:
                        keyIndex = -1;
                        break;
                }
                // Only the exact value "Y" gives "1". Anything else, including "y" or "N", gives
                // "0".
                final String flagOff = "0";
                switch (keyIndex) {
                    case 0:
                        putValue("devinfo_calmem", "Y".equals(value) ? "1" : flagOff);
                        break;
                    case 1:
                        // The stored value is the list position, so "ISP=EXT;" stores
                        // devinfo_isptype = "1". A value such as "XYZ" stores nothing.
                        List ispTypes = Arrays.asList("INT", "EXT", "SOC");
                        if (ispTypes.contains(value)) {
                            putValue("devinfo_isptype", String.valueOf(ispTypes.indexOf(value)));
                            break;
                        }
                        break;
                    case 2:
                        putValue("devinfo_companion", "Y".equals(value) ? "1" : flagOff);
                        break;
                    case 3:
                        putValue("devinfo_cameravalid", "Y".equals(value) ? "1" : flagOff);
                        break;
                    case 4:
                        putValue("devinfo_existsois", "Y".equals(value) ? "1" : flagOff);
                        break;
                    case 5:
                        putValue("devinfo_corevolt", "Y".equals(value) ? "1" : flagOff);
                        break;
                    case 6:
                        putValue("devinfo_fwdump", "Y".equals(value) ? "1" : flagOff);
                        break;
                    case 7:
                        putValue("devinfo_dualopen", "Y".equals(value) ? "1" : flagOff);
                        break;
                    case 8:
                        // SYSFS gives 0, CAMON gives 1 and N gives 2. Other values leave
                        // devinfo_upgtype unset.
                        List upgradeTypes = Arrays.asList("SYSFS", "CAMON", "N");
                        if (upgradeTypes.contains(value)) {
                            putValue("devinfo_upgtype", String.valueOf(upgradeTypes.indexOf(value)));
                            break;
                        }
                        break;
                    case 9:
                        // OS gives 0, SD gives 1 and ALL gives 2 for devinfo_writetype.
                        List writeTypes = Arrays.asList("OS", "SD", "ALL");
                        if (writeTypes.contains(value)) {
                            putValue("devinfo_writetype", String.valueOf(writeTypes.indexOf(value)));
                            break;
                        }
                        break;
                    case 10:
                        // READVER is stored under devinfo_contread: SYSFS gives 0 and CAMON gives
                        // 1.
                        List readTypes = Arrays.asList("SYSFS", "CAMON");
                        if (readTypes.contains(value)) {
                            putValue("devinfo_contread", String.valueOf(readTypes.indexOf(value)));
                            break;
                        }
                        break;
                    default:
                        Log.i("GARLEVEL/DeviceInfoReader", "incorrect key: " + key);
                        break;
                }
            }
        } catch (NullPointerException e) {
            Log.i("GARLEVEL/DeviceInfoReader", "no device info: " + e);
        }
    }
}
