/*
 * Reads one line of text from a file path and stores it whole under a single caller-chosen key. It
 * falls back to the RESULT key when the given key is empty.
 */
package com.sec.android.app.camera.firmware.FirmwareReader;

import com.sec.android.app.camera.util.Utils;

import java.io.IOException;

public class GeneralFirmwareInfoReader extends FirmwareInfoFileReader {
    public final static String RESULT = "result";
    public final static String PAF_VALID = "paf_valid";
    public final static String MID_OFFSET = "mid_offset";
    public final static String FAR_OFFSET = "far_offset";

    private String mKey = "";

    public GeneralFirmwareInfoReader(String path, String key) {

        // With a null or empty path nothing is read or parsed, and mKey keeps its empty default.
        if (path != null && !path.isEmpty()) {
            try {
                mFullText = Utils.readLine(path);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Only an empty string is swapped for RESULT; a null key is kept as null.
            mKey = "".equals(key) ? RESULT : key;
            parse(mFullText);
        }
    }

    @Override
    public void parse(String fullText) {
        set(mKey, fullText);
    }
}
