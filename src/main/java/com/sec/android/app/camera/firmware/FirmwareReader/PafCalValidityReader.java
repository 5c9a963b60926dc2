/*
 * Stores the given text unchanged under "paf_valid", the same key string GeneralFirmwareInfoReader
 * exposes as PAF_VALID.
 */
package com.sec.android.app.camera.firmware.FirmwareReader;

public class PafCalValidityReader extends FirmwareInfoFileReader {
    public final static String PAF_VALID = "paf_valid";

    public PafCalValidityReader(String fullText) {
        super(fullText);
    }

    @Override
    public void parse(String fullText) {
        set(PAF_VALID, fullText);
    }
}
