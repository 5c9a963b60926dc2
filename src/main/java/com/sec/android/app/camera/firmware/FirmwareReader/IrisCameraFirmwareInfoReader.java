/*
 * Stores the given text unchanged, with no splitting or trimming, as the iris camera firmware
 * version under "iris_fw".
 */
package com.sec.android.app.camera.firmware.FirmwareReader;

public class IrisCameraFirmwareInfoReader extends FirmwareInfoFileReader {
    public final static String FW_VER = "iris_fw";

    public IrisCameraFirmwareInfoReader(String fullText) {
        super(fullText);
    }

    @Override
    public void parse(String fullText) {
        set(FW_VER, fullText);
    }
}
