/*
 * Parses comma-separated hall sensor text into a decimal validity flag and a hall value decoded
 * from hex.
 */
package com.sec.android.app.camera.firmware.FirmwareReader;

import android.util.Log;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class HallSensorReader extends FirmwareInfoFileReader {
    public final static String VALID = "valid";
    public final static String HALL_VALUE = "hallvalue";

    public HallSensorReader(String fullText) {
        super(fullText);
    }

    @Override
    public void parse(String fullText) {
        try {
            // The first token is read as a decimal int. The second has its first two characters
            // dropped and the rest read as base 16, so "1,0x1F" gives valid 1 and hallvalue 31.
            StringTokenizer st = new StringTokenizer(fullText, ",", false);
            set(VALID, String.valueOf(Integer.parseInt(st.nextToken())));
            set(HALL_VALUE, String.valueOf(Integer.parseInt(st.nextToken().substring(2), 16)));
        } catch (NullPointerException e) {
            Log.e(TAG, e.getMessage());
        } catch (NoSuchElementException e) {
            // A single-token input lands here with VALID already set.
            Log.i(TAG, "it have incorrect Aperture hall sensor sysfs data : " + fullText);
        }
    }
}
