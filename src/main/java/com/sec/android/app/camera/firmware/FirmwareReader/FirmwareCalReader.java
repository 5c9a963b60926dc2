/*
 * Reads one line of space-separated calibration firmware versions and stores them as the main
 * camera entry, an optional companion entry and the sub camera entry. It uses the base no-argument
 * constructor and reads the file itself, because parse depends on mHasCompanion, which must be
 * assigned before parse runs.
 */
package com.sec.android.app.camera.firmware.FirmwareReader;

import android.text.TextUtils;
import android.util.Log;

import com.sec.android.app.camera.util.Utils;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class FirmwareCalReader extends FirmwareInfoFileReader {
    public static final String CAL_FW_CAL_MAIN_CAMERA= "fw_cal_main_camera";
    public static final String CAL_FW_CAL_COMPANION = "fw_cal_companion";
    public static final String CAL_FW_CAL_SUB_CAMERA = "fw_cal_sub_camera";
    /**
     * Picks the three-token or two-token layout in both parse and getAllKeyValues.
     */
    boolean mHasCompanion;
    public FirmwareCalReader(String filepath, boolean has_companion) {
        if (TextUtils.isEmpty(filepath)){
            Log.e(TAG, "FirmwareCalReader invalid filepath");
            return ;
        }

        try {
            mFullText = Utils.readLine(filepath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Must come before parse; had the base path constructor called parse, this field would
        // still be false then, and a three-token line would be read as two.
        this.mHasCompanion = has_companion;
        parse(mFullText);
    }

    @Override
    public String getAllKeyValues() {
        String ret = "";
        if(mHasCompanion){
            // Plain get is used here with no default, so an absent key prints as "null".
            ret = CAL_FW_CAL_MAIN_CAMERA + " : " +  mMap.get(CAL_FW_CAL_MAIN_CAMERA ) + "\r\n"
                    + CAL_FW_CAL_COMPANION + " : " + mMap.get(CAL_FW_CAL_COMPANION) + "\r\n"
                    + CAL_FW_CAL_SUB_CAMERA + " : " +  mMap.get(CAL_FW_CAL_SUB_CAMERA) + "\r\n";
        }else{
            ret = CAL_FW_CAL_MAIN_CAMERA +  " : " +  mMap.get(CAL_FW_CAL_MAIN_CAMERA) + "\r\n"
                    + CAL_FW_CAL_SUB_CAMERA + " : " +  mMap.get(CAL_FW_CAL_SUB_CAMERA) + "\r\n";

        }
        return ret;
    }

    @Override
    public void parse(String text) {
        try {
            Log.d("FullVersionTest ",text);

            StringTokenizer st = new StringTokenizer(text, " ", false);

            // Without a companion, "M1 S1" stores main M1 and sub S1; with one, the middle token
            // of "M1 C1 S1" becomes the companion entry.
            if (mHasCompanion) {
                set(CAL_FW_CAL_MAIN_CAMERA, st.nextToken());
                set(CAL_FW_CAL_COMPANION, st.nextToken());
                set(CAL_FW_CAL_SUB_CAMERA, st.nextToken());
            }else{
                set(CAL_FW_CAL_MAIN_CAMERA, st.nextToken());
                set(CAL_FW_CAL_SUB_CAMERA, st.nextToken());
            }
        } catch (NullPointerException e) {
            Log.i(TAG, e.getMessage() );
        } catch (NoSuchElementException e){
            Log.i(TAG, "it have incorrect firmware cal sysfs data : " + text);
        }
    }
}
