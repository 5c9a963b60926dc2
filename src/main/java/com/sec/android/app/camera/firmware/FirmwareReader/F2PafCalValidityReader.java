/*
 * Stores the file's full text unchanged under PAF_VALID; if reading failed, the stored value is
 * null.
 */
package com.sec.android.app.camera.firmware.FirmwareReader;

public class F2PafCalValidityReader extends FirmwareInfoFileReader {

    public static final String PAF_VALID= "paf_valid";

    public F2PafCalValidityReader(String filepath) {
        super(filepath);
    }

    @Override
    public void parse (String text) {
        set(PAF_VALID,text);
    }
}
