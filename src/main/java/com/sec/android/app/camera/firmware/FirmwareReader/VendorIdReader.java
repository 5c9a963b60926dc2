/*
 * Stores the given text unchanged as the vendor ID under the key spelled "venderid", with no
 * parsing.
 */
package com.sec.android.app.camera.firmware.FirmwareReader;

public class VendorIdReader extends FirmwareInfoFileReader {
    public final static String VENDOR_ID = "venderid";

    public VendorIdReader(String fullText) {
        super(fullText);
    }

    @Override
    public void parse(String fullText) {
        set(VENDOR_ID, fullText);
    }
}
