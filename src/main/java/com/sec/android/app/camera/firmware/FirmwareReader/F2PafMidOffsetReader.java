/*
 * Stores the file's full text unchanged under MID_OFFSET; if reading failed, the stored value is
 * null.
 */
package com.sec.android.app.camera.firmware.FirmwareReader;

public class F2PafMidOffsetReader extends FirmwareInfoFileReader {

    public static final String MID_OFFSET= "mid_offset";

    public F2PafMidOffsetReader(String filepath) {
        super(filepath);
    }

    @Override
    public void parse (String text) {
        set(MID_OFFSET,text);
    }
}
