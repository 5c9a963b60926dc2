/*
 * Splits the file's space-separated line into three companion firmware versions, stored in order
 * as camera, phone and loaded.
 */
package com.sec.android.app.camera.firmware.FirmwareReader;

import android.util.Log;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class CompanionFirmwareReader extends FirmwareInfoFileReader {
    public static final String CAM_COMPANION_FW_VER = "cc_cam";
    public static final String PHONE_COMPANION_FW_VER = "cc_phone";
    public static final String LOADED_COMPANION_FW_VER = "cc_loaded";

    public CompanionFirmwareReader(String filepath) {
        super(filepath);
    }

    @Override
    public void parse(String text) {
        try {
            // Tokens are taken in that fixed order and extra ones are ignored; a line with fewer
            // than three keeps the ones already stored and logs the whole text.
            StringTokenizer st = new StringTokenizer(text, " ", false);

            set(CAM_COMPANION_FW_VER, st.nextToken());
            set(PHONE_COMPANION_FW_VER, st.nextToken());
            set(LOADED_COMPANION_FW_VER, st.nextToken());
        } catch (NullPointerException e) {
            Log.e(TAG, e.getMessage());
        } catch (NoSuchElementException e) {
            Log.i(TAG, "it have incorrect companion firmware sysfs data : " + text);
        }
    }
}
