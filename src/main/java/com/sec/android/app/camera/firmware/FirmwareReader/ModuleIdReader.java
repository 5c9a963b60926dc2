/*
 * Stores the given text unchanged as the module ID under the key "Module ID", with no parsing or
 * checks.
 */
package com.sec.android.app.camera.firmware.FirmwareReader;

public class ModuleIdReader extends FirmwareInfoFileReader {
    public final static String MODULE_ID = "Module ID";

    public ModuleIdReader(String fullText) {
        super(fullText);
    }

    @Override
    public void parse(String fullText) {
        set(MODULE_ID, fullText);
    }
}
