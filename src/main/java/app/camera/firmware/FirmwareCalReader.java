/*
 * Splits a space-separated firmware calibration line into main camera, optional companion and sub
 * camera entries, and describe prints them back as CRLF-terminated lines. hasCompanion picks the
 * two- or three-field layout for both steps, so it has to be set before the line is parsed.
 */
package app.camera.firmware;

import app.log.LogHelper;

import android.util.Log;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public final class FirmwareCalReader extends InfoFileReader {
    /**
     * Defaults to false, which gives the two-field layout "main sub".
     */
    public boolean hasCompanion;
    
    @Override
    public final void parseData(String data) {
        try {
            Log.d("GARLEVEL/FirmwareCalReader", data);
            StringTokenizer tokenizer = new StringTokenizer(data, " ", false);
            // Tokens are consumed in order, so with hasCompanion true a line "A B" stores main A
            // and companion B; the third nextToken then throws, and sub stays unset.
            if (hasCompanion) {
                putValue("fw_cal_main_camera", tokenizer.nextToken());
                putValue("fw_cal_companion",   tokenizer.nextToken());
                putValue("fw_cal_sub_camera",  tokenizer.nextToken());
            } else {
                putValue("fw_cal_main_camera", tokenizer.nextToken());
                putValue("fw_cal_sub_camera",  tokenizer.nextToken());
            }
        } catch (NullPointerException npe) {
            Log.i("GARLEVEL/FirmwareCalReader", npe.toString());
        } catch (NoSuchElementException nsee) {
            LogHelper.logError("incorrect firmware cal sysfs data : ", data, "GARLEVEL/FirmwareCalReader");
        }
    }

    @Override
    public final String describe() {
        String result = "";

        // Absent keys come back null and print as the text "null".
        if (hasCompanion) {
            result += "fw_cal_main_camera : " + getValue("fw_cal_main_camera") + "\r\n";
            result += "fw_cal_companion : "   + getValue("fw_cal_companion") + "\r\n";
            result += "fw_cal_sub_camera : "  + getValue("fw_cal_sub_camera") + "\r\n";
        } else {
            result += "fw_cal_main_camera : " + getValue("fw_cal_main_camera") + "\r\n";
            result += "fw_cal_sub_camera : "  + getValue("fw_cal_sub_camera") + "\r\n";
        }
        return result;
    }
}
