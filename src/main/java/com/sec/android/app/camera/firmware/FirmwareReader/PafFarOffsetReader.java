/*
 * Stores the given text unchanged under "far_offset", matching the FAR_OFFSET key string in
 * GeneralFirmwareInfoReader.
 */
package com.sec.android.app.camera.firmware.FirmwareReader;

public class PafFarOffsetReader extends FirmwareInfoFileReader {
    public final static String FAR_OFFSET = "far_offset";

    public PafFarOffsetReader(String fullText) {
        super(fullText);
    }

    @Override
    public void parse(String fullText) {
        set(FAR_OFFSET, fullText);
    }
}
