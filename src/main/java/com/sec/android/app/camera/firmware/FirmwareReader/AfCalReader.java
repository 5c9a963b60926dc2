/*
 * Parses a space-separated autofocus calibration line whose first token picks the layout, stores
 * each value in the shared map, then builds one comma-joined summary under CAL_DATA. The base
 * constructor reads the file and calls parse, and only afterwards does this constructor run
 * reFormattingCalData, so the summary is built from what parse stored. Layout "20" holds near, far
 * and seven middle positions, "10" holds eight distance steps plus pan, and "1" or any other type
 * holds macro plus pan.
 */
package com.sec.android.app.camera.firmware.FirmwareReader;

import android.util.Log;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class AfCalReader extends FirmwareInfoFileReader {

    private static final String AF_CAL_TYPE_20 = "20";
    private static final String AF_CAL_TYPE_10 = "10";
    private static final String AF_CAL_TYPE_1 = "1";

    /**
     * Key for the derived summary; only reFormattingCalData writes it, parse never does.
     */
    public static final String CAL_DATA = "af_cal_data";
    public static final String CAL_TYPE = "af_type";
    public static final String NEAR = "af_near";
    public static final String FAR = "af_far";
    public static final String MACRO = "af_macro";
    public static final String MIDDLE1 = "af_middle1";
    public static final String MIDDLE2 = "af_middle2";
    public static final String MIDDLE3 = "af_middle3";
    public static final String MIDDLE4 = "af_middle4";
    public static final String MIDDLE5 = "af_middle5";
    public static final String MIDDLE6 = "af_middle6";
    public static final String MIDDLE7 = "af_middle7";
    public static final String D10 = "af_d10";
    public static final String D20 = "af_d20";
    public static final String D30 = "af_d30";
    public static final String D40 = "af_d40";
    public static final String D50 = "af_d50";
    public static final String D60 = "af_d60";
    public static final String D70 = "af_d70";
    public static final String D80 = "af_d80";
    public static final String PAN = "af_pan";

    /**
     * reFormattingCalData must follow super because the map is filled by then; with an empty
     * filepath nothing was parsed, CAL_TYPE is absent, and the summary becomes nine "N" entries.
     */
    public AfCalReader(String filepath) {
        super(filepath);
        reFormattingCalData();
    }

    @Override
    public String getAllKeyValues() {
        String ret;
        if (AF_CAL_TYPE_20.equals(mMap.get(CAL_TYPE))) {
            ret = NEAR + " : " + mMap.getOrDefault(NEAR, "N") + "\r\n"
                    + FAR + " : " + mMap.getOrDefault(FAR, "N") + "\r\n"
                    + MIDDLE1 + " : " + mMap.getOrDefault(MIDDLE1, "N") + "\r\n"
                    + MIDDLE2 + " : " + mMap.getOrDefault(MIDDLE2, "N") + "\r\n"
                    + MIDDLE3 + " : " + mMap.getOrDefault(MIDDLE3, "N") + "\r\n"
                    + MIDDLE4 + " : " + mMap.getOrDefault(MIDDLE4, "N") + "\r\n"
                    + MIDDLE5 + " : " + mMap.getOrDefault(MIDDLE5, "N") + "\r\n"
                    + MIDDLE6 + " : " + mMap.getOrDefault(MIDDLE6, "N") + "\r\n"
                    + MIDDLE7 + " : " + mMap.getOrDefault(MIDDLE7, "N") + "\r\n";
        } else {
            // For type "1" the first line keeps the label af_d10 but shows the MACRO value, so "1
            // 120 300" prints af_d10 : 120, then "N" for d20 to d80, and af_pan : 300.
            ret = AF_CAL_TYPE_1.equals(mMap.get(CAL_TYPE))
                    ? D10 + " : " + mMap.getOrDefault(MACRO, "N") + "\r\n"
                    : D10 + " : " + mMap.getOrDefault(D10, "N") + "\r\n";
            ret = ret
                    + D20 + " : " + mMap.getOrDefault(D20, "N") + "\r\n"
                    + D30 + " : " + mMap.getOrDefault(D30, "N") + "\r\n"
                    + D40 + " : " + mMap.getOrDefault(D40, "N") + "\r\n"
                    + D50 + " : " + mMap.getOrDefault(D50, "N") + "\r\n"
                    + D60 + " : " + mMap.getOrDefault(D60, "N") + "\r\n"
                    + D70 + " : " + mMap.getOrDefault(D70, "N") + "\r\n"
                    + D80 + " : " + mMap.getOrDefault(D80, "N") + "\r\n"
                    + PAN + " : " + mMap.getOrDefault(PAN, "N") + "\r\n";
        }

        return ret;
    }

    @Override
    public void parse(String text) {
        try {
            // Consecutive spaces count as one separator, so no empty tokens appear; a null text
            // throws NullPointerException here, which the first catch logs.
            StringTokenizer st = new StringTokenizer(text, " ", false);

            // The type is stored before any value is read, so a line holding only a type still
            // keeps CAL_TYPE.
            String type = st.nextToken();
            set(CAL_TYPE, type);

            // Each branch consumes tokens in a fixed order and ignores extras; a short line throws
            // NoSuchElementException after the earlier keys are already stored.
            if (AF_CAL_TYPE_20.equals(type)) {
                set(NEAR, st.nextToken());
                set(FAR, st.nextToken());
                set(MIDDLE1, st.nextToken());
                set(MIDDLE2, st.nextToken());
                set(MIDDLE3, st.nextToken());
                set(MIDDLE4, st.nextToken());
                set(MIDDLE5, st.nextToken());
                set(MIDDLE6, st.nextToken());
                set(MIDDLE7, st.nextToken());
            } else if (AF_CAL_TYPE_1.equals(type)) {
                set(MACRO, st.nextToken());
                set(PAN, st.nextToken());
            } else if (AF_CAL_TYPE_10.equals(type)) {
                set(D10, st.nextToken());
                set(D20, st.nextToken());
                set(D30, st.nextToken());
                set(D40, st.nextToken());
                set(D50, st.nextToken());
                set(D60, st.nextToken());
                set(D70, st.nextToken());
                set(D80, st.nextToken());
                set(PAN, st.nextToken());
            } else { //default is like AF_CAL_TYPE_1
                set(MACRO, st.nextToken());
                set(PAN, st.nextToken());
            }
        } catch (NullPointerException e) {
            Log.e(TAG, e.getMessage());
        } catch (NoSuchElementException e) {
            Log.i(TAG, "it have incorrect AF Cal sysfs data : " + text);
        }
    }

    /**
     * Values are joined in the same order getAllKeyValues prints them, with "N" for absent keys;
     * parsing "1 120 -1" gives "120,N,N,N,N,N,N,N,-1" before replacement.
     */
    private void reFormattingCalData() {
        String calData;
        if (AF_CAL_TYPE_20.equals(mMap.get(CAL_TYPE))) {
            calData = mMap.getOrDefault(NEAR, "N") + ","
                    + mMap.getOrDefault(FAR, "N") + ","
                    + mMap.getOrDefault(MIDDLE1, "N") + ","
                    + mMap.getOrDefault(MIDDLE2, "N") + ","
                    + mMap.getOrDefault(MIDDLE3, "N") + ","
                    + mMap.getOrDefault(MIDDLE4, "N") + ","
                    + mMap.getOrDefault(MIDDLE5, "N") + ","
                    + mMap.getOrDefault(MIDDLE6, "N") + ","
                    + mMap.getOrDefault(MIDDLE7, "N");
        } else {
            // Only type "1" leads with MACRO; every other non-20 type leads with D10, even an
            // unknown type whose parse stored MACRO, in which case that slot shows "N".
            calData = AF_CAL_TYPE_1.equals(mMap.get(CAL_TYPE))
                    ? mMap.getOrDefault(MACRO, "N") + ","
                    : mMap.getOrDefault(D10, "N") + ",";

            calData += mMap.getOrDefault(D20, "N") + ","
                    + mMap.getOrDefault(D30, "N") + ","
                    + mMap.getOrDefault(D40, "N") + ","
                    + mMap.getOrDefault(D50, "N") + ","
                    + mMap.getOrDefault(D60, "N") + ","
                    + mMap.getOrDefault(D70, "N") + ","
                    + mMap.getOrDefault(D80, "N") + ","
                    + mMap.getOrDefault(PAN, "N");
        }
        set(CAL_DATA, calData.replace("-1", "NONE"));
    }
}
