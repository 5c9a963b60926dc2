/*
 * Stores the whole firmware-type line under FW_TYPE and its first space-separated token under
 * ISP_VER1.
 */
package com.sec.android.app.camera.firmware.FirmwareReader;

import android.util.Log;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class FirmwareTypeReader extends FirmwareInfoFileReader {

    public static final String FW_TYPE= "fwtype_fwtype";
    public static final String ISP_VER1= "fwtype_ispver1";

    public FirmwareTypeReader(String filepath) {
        super(filepath);
    }

    @Override
    public void parse (String text) {
        set(FW_TYPE,text);
        // FW_TYPE is already set before tokenizing, so it is kept when the line is empty or null;
        // "A1 B2" gives ISP_VER1 "A1".
        try {
            StringTokenizer st = new StringTokenizer(text, " ", false);
            set(ISP_VER1, st.nextToken());
        } catch (NullPointerException e) {
            Log.e(TAG, e.getMessage() );
        } catch (NoSuchElementException e){
            Log.i(TAG, "it have incorrect firmware type sysfs data : " + text);
        }
    }
}
