/*
 * Splits space-separated OIS firmware text into a firmware version and a binary version. It
 * reports both as CRLF-terminated "key : value" lines.
 */
package com.sec.android.app.camera.firmware.FirmwareReader;

import android.util.Log;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class OisFirmwareInfoReader extends FirmwareInfoFileReader {
    public final static String FW_VER = "ois_fwver";
    public final static String BIN_VER = "ois_binver";
    public final static String CAL_VER = "ois_calver";

    public OisFirmwareInfoReader(String fullText) {
        super(fullText);
    }

    @Override
    public String getAllKeyValues() {
        // Lists only the firmware and binary versions; a key absent from the map prints as "null".
        return FW_VER + " : " + mMap.get(FW_VER) + "\r\n" +
               BIN_VER + " : " + mMap.get(BIN_VER) + "\r\n";
    }

    @Override
    public void parse(String fullText) {
        try {
            // Tokens after the second are ignored. With a single token, only FW_VER is set before
            // the exception is logged.
            StringTokenizer st = new StringTokenizer(fullText, " ", false);
            set(FW_VER, st.nextToken());
            set(BIN_VER, st.nextToken());
        } catch (NullPointerException e) {
            Log.e(TAG, e.getMessage());
        } catch (NoSuchElementException e) {
            Log.i(TAG, "it have incorrect Ois firmware sysfs data : " + fullText);
        }
    }
}
