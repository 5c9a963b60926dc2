/*
 * Keeps one camera's sysfs file paths and builds, from whichever paths are non-null, a SparseArray
 * of info-file readers keyed by small slot numbers. getValue and getAllValues look readers up by
 * slot. Subclasses assign the path fields and decide isSupported. initReaders must run after the
 * paths are set, and it fills slot 1 before slot 0 so the firmware reader can be linked to the
 * device-info reader.
 */
package app.camera2;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import app.camera.firmware.FirmwareInfoReader;
import app.camera.firmware.InfoFileReader;
import app.camera.firmware.SensorCalReader;
import app.camera.sysfs.FactoryUtil;
import app.log.LogHelper;
import text.StringUtils;

import java.util.HashMap;

public abstract class DeviceInfo {
    public final String rearFwPath = "/sys/class/camera/rear/rear_camfw";
    public final String rearFwFullPath = "/sys/class/camera/rear/rear_camfw_full";

    public final String rearCalCheckPath = "/sys/class/camera/rear/rear_calcheck";

    public final String rearCompanionFwPath = "/sys/class/camera/rear/rear_companionfw";
    public final String rearCompanionFwFullPath = "/sys/class/camera/rear/rear_companionfw_full";

    public final String oisFwPath = "/sys/class/camera/ois/oisfw";

    public String ispCorePath = "/sys/class/camera/rear/isp_core";

    public String vendorIdPath = "/sys/class/camera/rear/rear_vendorid";

    public String extraPath;

    public abstract boolean isSupported();

    /**
     * Field initializers run during construction, so the choice is made once per instance. The
     * full-path file is used when it exists; otherwise the shorter rear_companionfw path is used.
     */
    public String companionFwPath = FactoryUtil.checkFileExists("/sys/class/camera/rear/rear_companionfw_full") ?
            rearCompanionFwFullPath : rearCompanionFwPath;

    public String oisFwFallbackPath = oisFwPath;

    /**
     * Slot numbers used by initReaders: 0 firmware, 1 device info, 2 isp core, 3 vendor id, 4 AF
     * calibration, 5 fw, 6 cal, 9 lens, 11 otp, 19 sensor, 20 companion, 21 extra, 22 ae. Each
     * value is cast to InfoFileReader on lookup.
     */
    public final SparseArray readers = new SparseArray();
    public String infoPath;
    public String firmwarePath;
    public String fwPath;
    public String calPath;
    public String afCalPath;
    public String lensPath;
    public String otpPath;
    public String aePath;
    public String sensorPath;
    public String companionPath;

    public DeviceInfo() {
    }

    /**
     * Logs and returns null when no reader sits in slot num; otherwise the key lookup is delegated
     * to that reader. A null num throws on unboxing.
     */
    public final String getValue(Integer num, String str) {
        SparseArray sparseArray = this.readers;
        if (sparseArray.get(num.intValue()) == null) {
            Log.e("GARLEVEL/DeviceInfo", "getInfo no FirmwareInfoFileReader found " + num);
            return null;
        }
        return ((InfoFileReader) sparseArray.get(num.intValue())).getValue(str);
    }

    /**
     * Uses the same missing-slot guard as getValue, but returns the reader's describe() text
     * instead of one value.
     */
    public final String getAllValues(Integer num) {
        SparseArray sparseArray = this.readers;
        if (sparseArray.get(num.intValue()) == null) {
            Log.e("GARLEVEL/DeviceInfo", "getAllKeyValues no FirmwareInfoFileReader found " + num);
            return null;
        }
        return ((InfoFileReader) sparseArray.get(num.intValue())).describe();
    }

    public boolean hasIspCore() {
        return false;
    }

    /**
     * Each reader is created only when its path field is non-null. ispCorePath and vendorIdPath
     * start non-null, so slots 2 and 3 are filled unless they are cleared first.
     */
    public final void initReaders() {
        if (infoPath != null) {
            readers.put(1, new DeviceInfoFileReader(infoPath));
        }
        if (firmwarePath != null) {
            // Whatever is in slot 1 at this point, possibly nothing if infoPath was null, becomes
            // the firmware reader's resultKey.
            DeviceInfoFileReader deviceInfoReader = (DeviceInfoFileReader) readers.get(1);
            FirmwareInfoReader reader = new FirmwareInfoReader();
            // With an empty firmwarePath nothing is read or parsed, but the empty reader is still
            // stored in slot 0.
            if (TextUtils.isEmpty(firmwarePath)) {
                Log.e("GARLEVEL/FirmwareInfoReader", "FirmwareInfoReader invalid filepath");
            } else {
                // The single line read from the firmware file is kept in filePath and is also the
                // text handed to parseData.
                String data = reader.filePath = FactoryUtil.readLine(firmwarePath);
                reader.resultKey = deviceInfoReader;
                reader.parseData(data);
            }
            readers.put(0, reader);
        }
        if (lensPath != null) {
            readers.put(9, new SensorCalReader(lensPath, 4));
        }
        if (ispCorePath != null) {
            readers.put(2, new SensorCalReader(ispCorePath, 5));
        }
        if (vendorIdPath != null) {
            readers.put(3, new SensorCalReader(vendorIdPath, 11));
        }
        if (afCalPath != null) {
            // The composed AF string is read from this reader's values map and added back to the
            // same reader as af_cal_data.
            SensorCalReader sensorCalReader = new SensorCalReader(afCalPath, 0);
            final HashMap values = sensorCalReader.values;
            // Nine comma-separated entries, each "N" when its key is absent. For af_type "20" they
            // are near, far and middle1 to middle7. For af_type "1" the list starts with af_macro,
            // and for any other type it starts with af_d10. In both of those cases af_d20 to
            // af_d80 and af_pan follow.
            String afCalData = "20".equals(values.get("af_type")) ?
                    values.getOrDefault("af_near", "N") + "," + values.getOrDefault("af_far", "N") +
                            "," + values.getOrDefault("af_middle1", "N") + "," +
                            values.getOrDefault("af_middle2", "N") + "," +
                            values.getOrDefault("af_middle3", "N") + "," +
                            values.getOrDefault("af_middle4", "N") + "," +
                            values.getOrDefault("af_middle5", "N") + "," +
                            values.getOrDefault("af_middle6", "N") + "," +
                            values.getOrDefault("af_middle7", "N") :
                    (StringUtils.newBuilder("1".equals(values.get("af_type")) ?
                            LogHelper.appendToString(new StringBuilder(),
                                    (String) values.getOrDefault("af_macro", "N"), ",") :
                            LogHelper.appendToString(new StringBuilder(),
                                    (String) values.getOrDefault("af_d10", "N"), ","))
                            .append(values.getOrDefault("af_d20", "N")).append(",")
                            .append(values.getOrDefault("af_d30", "N")).append(",")
                            .append(values.getOrDefault("af_d40", "N")).append(",")
                            .append(values.getOrDefault("af_d50", "N")).append(",")
                            .append(values.getOrDefault("af_d60", "N")).append(",")
                            .append(values.getOrDefault("af_d70", "N")).append(",")
                            .append(values.getOrDefault("af_d80", "N")).append(",")
                            .append(values.getOrDefault("af_pan", "N")).toString()
                    );
            // Every "-1" substring is replaced, so an entry of -1 is stored as NONE. For example
            // "-1,N,5" becomes "NONE,N,5".
            sensorCalReader.putValue("af_cal_data", afCalData.replace("-1", "NONE"));
            readers.put(4, sensorCalReader);
        }
        if (fwPath != null) {
            readers.put(5, new SensorCalReader(fwPath));
        }
        if (extraPath != null) {
            readers.put(21, new SensorCalReader(extraPath));
        }
        if (calPath != null) {
            readers.put(6, new SensorCalReader(calPath, 1));
        }
        if (otpPath != null) {
            readers.put(11, new SensorCalReader(otpPath, 2));
        }
        if (aePath != null) {
            readers.put(22, new SensorCalReader(aePath, 6));
        }
        if (sensorPath != null) {
            readers.put(19, new SensorCalReader(sensorPath, 8));
        }
        if (companionPath != null) {
            readers.put(20, new SensorCalReader(companionPath, 9));
        }
    }
}
