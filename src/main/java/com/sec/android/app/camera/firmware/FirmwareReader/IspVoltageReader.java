/*
 * Stores the given text unchanged as the ISP voltage under "isp_volt", with no parsing or
 * validation.
 */
package com.sec.android.app.camera.firmware.FirmwareReader;

public class IspVoltageReader extends FirmwareInfoFileReader {
    public final static String ISP_VOLTAGE = "isp_volt";

    public IspVoltageReader(String fullText) {
        super(fullText);
    }

    @Override
    public void parse(String fullText) {
        set(ISP_VOLTAGE, fullText);
    }
}
