/*
 * Stores the given text unchanged under "mid_offset", matching the MID_OFFSET key string in
 * GeneralFirmwareInfoReader.
 */
package com.sec.android.app.camera.firmware.FirmwareReader;

public class PafMidOffsetReader extends FirmwareInfoFileReader {
    public final static String MID_OFFSET = "mid_offset";

    public PafMidOffsetReader(String fullText) {
        super(fullText);
    }

    @Override
    public void parse(String fullText) {
        set(MID_OFFSET, fullText);
    }
}
