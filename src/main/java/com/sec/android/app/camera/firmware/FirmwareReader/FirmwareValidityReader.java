/*
 * Stores the file's text unchanged under FW_VALID, leaving its interpretation to callers of get.
 */
package com.sec.android.app.camera.firmware.FirmwareReader;

import android.util.Log;

public class FirmwareValidityReader extends FirmwareInfoFileReader {

    public static final String FW_VALID = "fw_valid";

    public FirmwareValidityReader(String filepath) {
        super(filepath);
    }

    @Override
    public void parse(String text) {
        try {
            set(FW_VALID, text);
        } catch (NullPointerException e) {
            Log.e(TAG, e.getMessage() );
        }
    }
}
