/*
 * Parses one line, obtained through the base read, into named values, with the format chosen by
 * type: AF calibration, firmware type and validity, hall sensor, ISP type and voltage, module ID,
 * OIS firmware, gain and suppression ratio, tilt calibration, or a vendor id for any other code.
 * Both constructors assign the final type before calling read, because parseData switches on it.
 * The one-argument constructor uses the tilt format and then folds the parsed tilt fields into one
 * comma-separated tilt_cal_data value. describe lists the AF, OIS firmware and tilt fields in a
 * fixed order and uses the base listing for other formats.
 */
package app.camera.firmware;

import app.log.LogHelper;

import android.util.Log;

import app.camera.sysfs.CameraUtils;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public final class SensorCalReader extends InfoFileReader {
    /**
     * Used only by the AF calibration branch; the other branches log under their own tags.
     */
    private static final String TAG = "GARLEVEL/AfCalReader";
    /**
     * Format code: 0 through 10 each select a parser in parseData, and any other value stores the
     * whole line as venderid. describe has its own listings only for 0, 7 and 10.
     */
    public final int type;

    /**
     * An empty or null filePath makes read log an error and leaves values empty, whatever the
     * type.
     */
    public SensorCalReader(String filePath, int type) {
        // type must be set before parseData runs, so the file is read after it
        super();
        this.type = type;
        read(filePath);
    }

    public SensorCalReader(String filePath) {
        // Assigned before the file is read, because parseData switches on type.
        super();
        this.type = 10;
        read(filePath);
        
        // With an empty path nothing was parsed, so tilttype is null and the else branch runs.
        // tilt_cal_data then becomes "null,N,N,N,N,N,N,N,N".
        String tiltType = getValue("tilttype");
        // Type 1 yields tilttype plus ten fields, and a missing numeric field shows N. Every "-1"
        // inside version becomes NONE, so "-1" gives NONE, while a missing version stays N. A
        // missing dll_tilt_cal_type shows NONE.
        if ("1".equals(tiltType)) {
            tiltType = getValue("tilttype")
                    + "," + values.getOrDefault("tiltrx", "N")
                    + "," + values.getOrDefault("tiltry", "N")
                    + "," + values.getOrDefault("tiltrz", "N")
                    + "," + values.getOrDefault("tiltsx", "N")
                    + "," + values.getOrDefault("tiltsy", "N")
                    + "," + values.getOrDefault("rangeerror", "N")
                    + "," + values.getOrDefault("maxerror", "N")
                    + "," + values.getOrDefault("averageerror", "N")
                    + "," + ((String) values.getOrDefault("version", "N")).replace("-1", "NONE")
                    + "," + values.getOrDefault("dll_tilt_cal_type", "NONE");
        } else {
            // Other tilt types yield tilttype plus the eight 20 and 60 fields. Only tiltl60 is
            // turned into NONE, and only when its whole value is "-1".
            tiltType = getValue("tilttype")
                    + "," + values.getOrDefault("tiltt20", "N")
                    + "," + values.getOrDefault("tiltr20", "N")
                    + "," + values.getOrDefault("tiltb20", "N")
                    + "," + values.getOrDefault("tiltl20", "N")
                    + "," + values.getOrDefault("tiltt60", "N")
                    + "," + values.getOrDefault("tiltr60", "N")
                    + "," + values.getOrDefault("tiltb60", "N")
                    + "," + ((String) values.getOrDefault("tiltl60", "N")).replaceAll("^-1$", "NONE");
        }
        
        // Any "NaN" anywhere in the joined string becomes NONE, so "1,NaN,…" gives "1,NONE,…".
        putValue("tilt_cal_data", tiltType.replace("NaN", "NONE"));
    }

    @Override
    public final void parseData(String filePath) {
        // Every branch that tokenizes catches two exceptions: NullPointerException, which a null
        // line raises in the StringTokenizer constructor, and NoSuchElementException, raised when
        // the line has too few fields. Fields put before the failing token stay stored and the
        // rest stay absent.
        switch (type) {
            case 0:
                /* AF Calibration info */
                try {
                    StringTokenizer tokenizer = new StringTokenizer(filePath, " ", false);
                    // The first token picks the layout; codes other than 20, 1 and 10 fall back to
                    // the macro/pan pair used for "1".
                    String afType = tokenizer.nextToken();
                    
                    putValue("af_type", afType);
                    // Code 20 carries near, far and seven middle positions, so it needs nine
                    // tokens after the code.
                    if ("20".equals(afType)) {
                        putValue("af_near",    tokenizer.nextToken());
                        putValue("af_far",     tokenizer.nextToken());
                        putValue("af_middle1", tokenizer.nextToken());
                        putValue("af_middle2", tokenizer.nextToken());
                        putValue("af_middle3", tokenizer.nextToken());
                        putValue("af_middle4", tokenizer.nextToken());
                        putValue("af_middle5", tokenizer.nextToken());
                        putValue("af_middle6", tokenizer.nextToken());
                        putValue("af_middle7", tokenizer.nextToken());
                    } else if ("1".equals(afType)) {
                        putValue("af_macro", tokenizer.nextToken());
                        putValue("af_pan",   tokenizer.nextToken());
                    } else if ("10".equals(afType)) {
                        putValue("af_d10", tokenizer.nextToken());
                        putValue("af_d20", tokenizer.nextToken());
                        putValue("af_d30", tokenizer.nextToken());
                        putValue("af_d40", tokenizer.nextToken());
                        putValue("af_d50", tokenizer.nextToken());
                        putValue("af_d60", tokenizer.nextToken());
                        putValue("af_d70", tokenizer.nextToken());
                        putValue("af_d80", tokenizer.nextToken());
                        putValue("af_pan", tokenizer.nextToken());
                    } else {
                        putValue("af_macro", tokenizer.nextToken());
                        putValue("af_pan",   tokenizer.nextToken());
                    }
                } catch (NullPointerException npe) {
                    Log.e(TAG, npe.toString());
                } catch (NoSuchElementException nsee) {
                    LogHelper.logError("incorrect AF Cal sysfs data : ", filePath, TAG);
                }
                break;
            case 1:
                /* FW Type info */
                putValue("fwtype_fwtype", filePath);
                // The whole line is stored before tokenizing, so an empty line keeps "" here while
                // the missing first token is logged.
                try {
                    StringTokenizer tokenizer = new StringTokenizer(filePath, " ", false);
                    // Only the first space-separated token is kept as the ISP version.
                    putValue("fwtype_ispver1", tokenizer.nextToken());
                } catch (NullPointerException npe) {
                    Log.e("GARLEVEL/FirmwareTypeReader", npe.toString());
                } catch (NoSuchElementException nsee) {
                    LogHelper.logError("incorrect firmware type sysfs data : ", filePath, "GARLEVEL/FirmwareTypeReader");
                }
                break;
            case 2:
                /* FW Valid info */
                try {
                    putValue("fw_valid", filePath);
                } catch (NullPointerException npe) {
                    Log.e("GARLEVEL/FirmwareValidityReader", npe.toString());
                }
                break;
            case 3:
                /* Hall value info */
                try {
                    // Tokens are split on commas and are not trimmed, so a space after a comma
                    // reaches the number parsers.
                    StringTokenizer tokenizer = new StringTokenizer(filePath, ",", false);
                    // Going through int parsing normalizes the flag, e.g. "01" is stored as "1".
                    putValue("valid",    String.valueOf(Integer.parseInt(tokenizer.nextToken())));
                    // substring(2) drops the first two characters, such as a 0x prefix, and reads
                    // the rest as hexadecimal, so "1,0x1F" stores hallvalue "31". A
                    // NumberFormatException, or a token shorter than two characters, propagates
                    // out of parseData, because only the two exceptions below are caught.
                    putValue("hallvalue",String.valueOf(Integer.parseInt(tokenizer.nextToken().substring(2), 16)));
                } catch (NullPointerException npe) {
                    Log.e("GARLEVEL/HallSensorReader", npe.toString());
                } catch (NoSuchElementException nsee) {
                    LogHelper.logError("incorrect Aperture hall sensor sysfs data : ", filePath, "GARLEVEL/HallSensorReader");
                }
                break;
            case 4:
                /* ISP TYPE (Internal/SOC) info */
                try {
                    StringTokenizer tokenizer = new StringTokenizer(filePath, " ", false);
                    // The first token is skipped; only the second decides the type.
                    tokenizer.nextToken();
                    String is_soc = tokenizer.nextToken();
                    // Overwritten on both paths below and written only after both tokens are read,
                    // so a one-token line stores no isp_type.
                    putValue("isp_type", filePath);
                    // "N" maps to soc and any other second token to internal, e.g. "x N" gives soc
                    // and "x Y" gives internal.
                    if (is_soc != null && "N".equals(is_soc)) {
                        putValue("isp_type", "soc");
                    } else {
                        putValue("isp_type", "internal");
                    }
                } catch (NullPointerException npe) {
                    Log.e("GARLEVEL/IspTypeReader", npe.toString());
                } catch (NoSuchElementException nsee) {
                    LogHelper.logError("incorrect Isp Type sysfs data : ", filePath, "GARLEVEL/IspTypeReader");
                }
                break;
            case 5:
                /* ISP volt info */
                putValue("isp_volt", filePath);
                break;
            case 6:
                /* Module ID */
                putValue("Module ID", filePath);
                break;
            case 7:
                /* OIS Firmware info */
                try {    
                    // Two space-separated tokens: firmware version, then binary version.
                    StringTokenizer tokenizer = new StringTokenizer(filePath, " ", false);
                    putValue("ois_fwver",tokenizer.nextToken());
                    putValue("ois_binver",tokenizer.nextToken());
                } catch (NullPointerException npe) {
                    Log.e("GARLEVEL/OisFirmwareInfoReader", npe.toString());
                } catch (NoSuchElementException nsee) {
                    LogHelper.logError("incorrect Ois firmware sysfs data : ", filePath, "GARLEVEL/OisFirmwareInfoReader");
                }
                break;
            case 8:
                /* OIS Gain info */
                try {
                    // Comma-separated: the validity flag is kept raw, while the x and y gains are
                    // converted through CameraUtils.parseHexFloat.
                    StringTokenizer tokenizer = new StringTokenizer(filePath, ",", false);
                    putValue("ois_gain_valid", tokenizer.nextToken());
                    putValue("ois_gain_xvalue", CameraUtils.parseHexFloat(tokenizer.nextToken()));
                    putValue("ois_gain_yvalue", CameraUtils.parseHexFloat(tokenizer.nextToken()));
                } catch (NullPointerException npe) {
                    Log.e("GARLEVEL/OisGainReader", npe.toString());
                } catch (NoSuchElementException nsee) {
                    LogHelper.logError("incorrect Ois gain sysfs data : ", filePath, "GARLEVEL/OisGainReader");
                }
                break;
            case 9:
                /* OIS Suppression Ratio info */
                try {
                    // Same comma layout as the gain branch, but all three tokens are stored raw.
                    StringTokenizer tokenizer = new StringTokenizer(filePath, ",", false);
                    putValue("ois_suppression_ratio_valid", tokenizer.nextToken());
                    putValue("ois_suppression_ratio_xvalue", tokenizer.nextToken());
                    putValue("ois_suppression_ratio_yvalue", tokenizer.nextToken());
                } catch (NullPointerException npe) {
                    Log.e("GARLEVEL/OisSuppressionRatioReader", npe.toString());
                } catch (NoSuchElementException nsee) {
                    LogHelper.logError("incorrect Ois suppression ratio sysfs data : ", filePath, "GARLEVEL/OisSuppressionRatioReader");
                }
                break;
            case 10:
                /* Tilt Cal info */
                try {
                    StringTokenizer tokenizer = new StringTokenizer(filePath, " ", false);
                    // "1" selects eight formatted fields plus a raw version and an optional
                    // dll_tilt_cal_type. Any other code selects the eight-field 20/60 layout. Each
                    // numeric field goes through CameraUtils.formatHexFloat.
                    String tiltType = tokenizer.nextToken();
                    putValue("tilttype",tiltType);
                    if ("1".equals(tiltType)) {
                        putValue("tiltrx",           CameraUtils.formatHexFloat(tokenizer.nextToken()));
                        putValue("tiltry",           CameraUtils.formatHexFloat(tokenizer.nextToken()));
                        putValue("tiltrz",           CameraUtils.formatHexFloat(tokenizer.nextToken()));
                        putValue("tiltsx",           CameraUtils.formatHexFloat(tokenizer.nextToken()));
                        putValue("tiltsy",           CameraUtils.formatHexFloat(tokenizer.nextToken()));
                        putValue("rangeerror",       CameraUtils.formatHexFloat(tokenizer.nextToken()));
                        putValue("maxerror",         CameraUtils.formatHexFloat(tokenizer.nextToken()));
                        putValue("averageerror",     CameraUtils.formatHexFloat(tokenizer.nextToken()));
                        putValue("version",          tokenizer.nextToken());
                        // A line that ends after version leaves dll_tilt_cal_type absent.
                        // tilt_cal_data then shows NONE for it, and describe shows null.
                        if (tokenizer.hasMoreTokens()) {
                            putValue("dll_tilt_cal_type",tokenizer.nextToken());
                        }
                    } else {
                        putValue("tiltt20",          CameraUtils.formatHexFloat(tokenizer.nextToken()));
                        putValue("tiltr20",          CameraUtils.formatHexFloat(tokenizer.nextToken()));
                        putValue("tiltb20",          CameraUtils.formatHexFloat(tokenizer.nextToken()));
                        putValue("tiltl20",          CameraUtils.formatHexFloat(tokenizer.nextToken()));
                        putValue("tiltt60",          CameraUtils.formatHexFloat(tokenizer.nextToken()));
                        putValue("tiltr60",          CameraUtils.formatHexFloat(tokenizer.nextToken()));
                        putValue("tiltb60",          CameraUtils.formatHexFloat(tokenizer.nextToken()));
                        putValue("tiltl60",          CameraUtils.formatHexFloat(tokenizer.nextToken()));
                    }
                } catch (NullPointerException npe) {
                    Log.e("GARLEVEL/TiltCalInfoReader", npe.toString());
                } catch (NoSuchElementException nsee) {
                    LogHelper.logError("incorrect Tilt CAl sysfs data : ", filePath, "GARLEVEL/TiltCalInfoReader");
                }
                break;
            default:
                // Any type code without its own case stores the whole line under this key.
                putValue("venderid", filePath);
                break;
        }
    }

    @Override
    public String describe() {
        String result = "";

        // Only 0, 7 and 10 have fixed listings; the rest use the base listing of every stored
        // entry.
        switch (type) {
            case 0:
                // Code 20 prints its nine positions and every other code prints the distance
                // listing. Missing keys print N here, whereas the OIS and tilt listings print
                // null.
                if ("20".equals(getValue("af_type"))) {
                    result += "af_near : "     + values.getOrDefault("af_near", "N")    + "\r\n";
                    result += "af_far : "      + values.getOrDefault("af_far", "N")     + "\r\n";
                    result += "af_middle1 : "  + values.getOrDefault("af_middle1", "N") + "\r\n";
                    result += "af_middle2 : "  + values.getOrDefault("af_middle2", "N") + "\r\n";
                    result += "af_middle3 : "  + values.getOrDefault("af_middle3", "N") + "\r\n";
                    result += "af_middle4 : "  + values.getOrDefault("af_middle4", "N") + "\r\n";
                    result += "af_middle5 : "  + values.getOrDefault("af_middle5", "N") + "\r\n";
                    result += "af_middle6 : "  + values.getOrDefault("af_middle6", "N") + "\r\n";
                    result += "af_middle7 : "  + values.getOrDefault("af_middle7", "N") + "\r\n";
                } else {
                    // For code 1 the af_macro value appears on the af_d10 line, af_d20 through
                    // af_d80 print N because that layout stores none of them, and af_pan prints
                    // the stored pan value.
                    if ("1".equals(getValue("af_type"))) {
                        result += "af_d10 : "  + values.getOrDefault("af_macro", "N")   + "\r\n";
                    } else {
                        result += "af_d10 : "  + values.getOrDefault("af_d10", "N")     + "\r\n";
                    }
                    result += "af_d20 : "      + values.getOrDefault("af_d20", "N")     + "\r\n";
                    result += "af_d30 : "      + values.getOrDefault("af_d30", "N")     + "\r\n";
                    result += "af_d40 : "      + values.getOrDefault("af_d40", "N")     + "\r\n";
                    result += "af_d50 : "      + values.getOrDefault("af_d50", "N")     + "\r\n";
                    result += "af_d60 : "      + values.getOrDefault("af_d60", "N")     + "\r\n";
                    result += "af_d70 : "      + values.getOrDefault("af_d70", "N")     + "\r\n";
                    result += "af_d80 : "      + values.getOrDefault("af_d80", "N")     + "\r\n";
                    result += "af_pan : "      + values.getOrDefault("af_pan", "N")     + "\r\n";
                }
                break;
            case 7:
                result += "ois_fwver : "       + getValue("ois_fwver")       + "\r\n";
                result += "ois_binver : "      + getValue("ois_binver")      + "\r\n";
                break;
            case 10:
                if ("1".equals(getValue("tilttype"))) {
                    result += "tiltrx : "           + getValue("tiltrx")           + "\r\n";
                    result += "tiltry : "           + getValue("tiltry")           + "\r\n";
                    result += "tiltrz : "           + getValue("tiltrz")           + "\r\n";
                    result += "tiltsx : "           + getValue("tiltsx")           + "\r\n";
                    result += "tiltsy : "           + getValue("tiltsy")           + "\r\n";
                    result += "rangeerror : "       + getValue("rangeerror")       + "\r\n";
                    result += "maxerror : "         + getValue("maxerror")         + "\r\n";
                    result += "averageerror : "     + getValue("averageerror")     + "\r\n";
                    result += "version : "          + getValue("version")          + "\r\n";
                    result += "dll_tilt_cal_type : "+ getValue("dll_tilt_cal_type")+ "\r\n";
                } else {
                    result += "tiltt20 : "          + getValue("tiltt20")          + "\r\n";
                    result += "tiltr20 : "          + getValue("tiltr20")          + "\r\n";
                    result += "tiltb20 : "          + getValue("tiltb20")          + "\r\n";
                    result += "tiltl20 : "          + getValue("tiltl20")          + "\r\n";
                    result += "tiltt60 : "          + getValue("tiltt60")          + "\r\n";
                    result += "tiltr60 : "          + getValue("tiltr60")          + "\r\n";
                    result += "tiltb60 : "          + getValue("tiltb60")          + "\r\n";
                    result += "tiltl60 : "          + getValue("tiltl60")          + "\r\n";
                }
                break;
            default:
                // For example, type 3 prints valid and hallvalue in HashMap iteration order, one
                // CRLF-terminated line each.
                result = super.describe();
        }
        return result;
    }
}
