/*
 * Parses comma-separated OIS gain text into a validity token and X and Y gains. Each gain is
 * passed through Utils.convertToFloatString.
 */
package com.sec.android.app.camera.firmware.FirmwareReader;

import android.util.Log;

import com.sec.android.app.camera.util.Utils;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class OisGainReader extends FirmwareInfoFileReader {
    public final static String VALID = "ois_gain_valid";
    public final static String X_VALUE = "ois_gain_xvalue";
    public final static String Y_VALUE = "ois_gain_yvalue";

    public OisGainReader(String fullText) {
        super(fullText);
    }

    @Override
    public void parse(String fullText) {
        try {
            // Expects "valid,x,y", and the validity token is stored as is. If a token is missing,
            // the fields before it stay set and the rest stay absent.
            StringTokenizer st = new StringTokenizer(fullText, ",", false);
            set(VALID, st.nextToken());
            set(X_VALUE, Utils.convertToFloatString(st.nextToken()));
            set(Y_VALUE, Utils.convertToFloatString(st.nextToken()));
        } catch (NullPointerException e) {
            Log.e(TAG, e.getMessage());
        } catch (NoSuchElementException e) {
            Log.i(TAG, "it have incorrect Ois gain sysfs data : " + fullText);
        }
    }
}
