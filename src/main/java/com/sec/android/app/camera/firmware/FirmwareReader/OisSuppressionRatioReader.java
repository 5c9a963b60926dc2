/*
 * Splits comma-separated OIS suppression ratio text into validity, X and Y values, and stores all
 * three tokens as raw strings.
 */
package com.sec.android.app.camera.firmware.FirmwareReader;

import android.util.Log;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class OisSuppressionRatioReader extends FirmwareInfoFileReader {
    public final static String VALID = "ois_suppression_ratio_valid";
    public final static String X_VALUE = "ois_suppression_ratio_xvalue";
    public final static String Y_VALUE = "ois_suppression_ratio_yvalue";

    public OisSuppressionRatioReader(String fullText) {
        super(fullText);
    }

    @Override
    public void parse(String fullText) {
        try {
            // No conversion is applied, so "1,12,34" stores "1", "12" and "34". A short input
            // leaves the later keys unset and is logged.
            StringTokenizer st = new StringTokenizer(fullText, ",", false);
            set(VALID, st.nextToken());
            set(X_VALUE, st.nextToken());
            set(Y_VALUE, st.nextToken());
        } catch (NullPointerException e) {
            Log.e(TAG, e.getMessage());
        } catch (NoSuchElementException e) {
            Log.i(TAG, "it have incorrect Ois suppression ratio sysfs data : " + fullText);
        }
    }
}
