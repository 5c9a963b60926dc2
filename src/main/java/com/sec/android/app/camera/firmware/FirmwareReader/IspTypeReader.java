/*
 * Classifies the ISP type from space-separated text by its second token. "N" maps to "soc" and
 * anything else maps to "internal".
 */
package com.sec.android.app.camera.firmware.FirmwareReader;

import android.util.Log;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class IspTypeReader extends FirmwareInfoFileReader {
    public final static String ISP_TYPE = "isp_type";
    public final static String ISP_TYPE_SOC = "soc";
    public final static String ISP_TYPE_INTERNAL = "internal";

    public IspTypeReader(String fullText) {
        super(fullText);
    }

    @Override
    public void parse(String fullText) {
        try {
            StringTokenizer st = new StringTokenizer(fullText, " ", false);
            String value = st.nextToken();
            // The first token is discarded and the second decides the type, so "x N" yields soc
            // and "x Y" yields internal.
            value = st.nextToken();
            set(ISP_TYPE, fullText);
            // The raw text set just before is overwritten by one of the two labels. Input with
            // fewer than two tokens throws before any set.
            if (value != null && value.equals("N")) {
                set(ISP_TYPE, ISP_TYPE_SOC);
            } else {
                set(ISP_TYPE, ISP_TYPE_INTERNAL);
            }
        } catch (NullPointerException e) {
            Log.e(TAG, e.getMessage());
        } catch (NoSuchElementException e) {
            Log.i(TAG, "it have incorrect Isp Type sysfs data : " + fullText);
        }
    }
}
