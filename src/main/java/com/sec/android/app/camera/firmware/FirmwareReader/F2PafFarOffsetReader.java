/*
 * Stores the file's full text unchanged under FAR_OFFSET; if reading failed, the stored value is
 * null.
 */
package com.sec.android.app.camera.firmware.FirmwareReader;

public class F2PafFarOffsetReader extends FirmwareInfoFileReader {

    public static final String FAR_OFFSET= "far_offset";

    public F2PafFarOffsetReader(String filepath) {
        super(filepath);
    }

    @Override
    public void parse (String text) {
        set(FAR_OFFSET,text);
    }
}
