/*
 * Parses space-separated tilt calibration text whose first token selects one of two field layouts,
 * and stores each field under its own key. Numeric fields pass through
 * Utils.convertUintToFloatString. The constructor then joins the stored fields into one
 * comma-separated TILT_CAL_DATA summary, and getAllKeyValues prints per-field lines for the same
 * layout. Both decide the layout by comparing the stored TILT_TYPE with "1", so the rotation and
 * shift layout is chosen only when TILT_TYPE is already in the map as "1".
 */
package com.sec.android.app.camera.firmware.FirmwareReader;

import android.util.Log;

import com.sec.android.app.camera.util.Utils;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class TiltCalInfoReader extends FirmwareInfoFileReader {
    /**
     * Holds the first input token; "1" selects the rotation and shift layout, and any other value
     * selects the eight-distance layout.
     */
    public final static String TILT_TYPE = "tilttype";
    /**
     * The eight distance keys are filled only for types other than "1", read in the order top,
     * right, bottom, left at 20 and then at 60.
     */
    public final static String TOP_20CM = "tiltt20";
    public final static String RIGHT_20CM = "tiltr20";
    public final static String BOTTOM_20CM = "tiltb20";
    public final static String LEFT_20CM = "tiltl20";
    public final static String TOP_60CM = "tiltt60";
    public final static String RIGHT_60CM = "tiltr60";
    public final static String BOTTOM_60CM = "tiltb60";
    public final static String LEFT_60CM = "tiltl60";
    /**
     * The rotation, shift and error keys are filled only for type "1".
     */
    public final static String ROTATE_X = "tiltrx";
    public final static String ROTATE_Y = "tiltry";
    public final static String ROTATE_Z = "tiltrz";
    public final static String SHIFT_X = "tiltsx";
    public final static String SHIFT_Y = "tiltsy";
    public final static String RANGE_ERROR_FIXEL = "rangeerror";
    public final static String MAX_ERROR_FIXEL = "maxerror";
    public final static String AVERAGE_ERROR_FIXEL = "averageerror";
    /**
     * Stored as the raw token without conversion, so any "-1" inside it reaches the summary
     * replacement.
     */
    public final static String VERSION = "version";
    /**
     * Optional last value of a type "1" input, set only when an extra token follows VERSION.
     */
    public final static String DLL_TILT_CAL_TYPE = "dll_tilt_cal_type";

    /**
     * Key of the comma-joined summary, which the constructor builds and parse never writes.
     */
    public final static String TILT_CAL_DATA = "tilt_cal_data";
    private static final String TILT_CAL_TYPE_1 = "1";
    /**
     * Type "2" takes the same else branches as any value other than "1".
     */
    private static final String TILT_CAL_TYPE_2 = "2";

    public TiltCalInfoReader(String fullText) {
        super(fullText);

        // This runs after super(fullText) and reads whatever the map then holds. Only type "1"
        // uses the rotation and shift layout; any other type, including "2" or a missing one, uses
        // the eight distance fields. Absent fields become "N", an absent DLL type becomes "NONE",
        // and a null type prints as "null". The "-1" replacement applies only to VERSION (type 1),
        // where it matches substrings, or to a LEFT_60CM of exactly "-1". "NaN" becomes "NONE"
        // anywhere in the string. For example, type 1 without a DLL type ends in ",NONE".
        if (TILT_CAL_TYPE_1.equals(mMap.get(TILT_TYPE))) {
            set(TILT_CAL_DATA, (mMap.get(TILT_TYPE) + "," +
                    mMap.getOrDefault(ROTATE_X, "N") + "," +
                    mMap.getOrDefault(ROTATE_Y, "N") + "," +
                    mMap.getOrDefault(ROTATE_Z, "N") + "," +
                    mMap.getOrDefault(SHIFT_X, "N") + "," +
                    mMap.getOrDefault(SHIFT_Y, "N") + "," +
                    mMap.getOrDefault(RANGE_ERROR_FIXEL, "N") + "," +
                    mMap.getOrDefault(MAX_ERROR_FIXEL, "N") + "," +
                    mMap.getOrDefault(AVERAGE_ERROR_FIXEL, "N") + "," +
                    mMap.getOrDefault(VERSION, "N").replace("-1", "NONE") + "," +
                    mMap.getOrDefault(DLL_TILT_CAL_TYPE, "NONE")).replace("NaN", "NONE"));
        } else {
            set(TILT_CAL_DATA, (mMap.get(TILT_TYPE) + "," +
                    mMap.getOrDefault(TOP_20CM, "N") + "," +
                    mMap.getOrDefault(RIGHT_20CM, "N") + "," +
                    mMap.getOrDefault(BOTTOM_20CM, "N") + "," +
                    mMap.getOrDefault(LEFT_20CM, "N") + "," +
                    mMap.getOrDefault(TOP_60CM, "N") + "," +
                    mMap.getOrDefault(RIGHT_60CM, "N") + "," +
                    mMap.getOrDefault(BOTTOM_60CM, "N") + "," +
                    mMap.getOrDefault(LEFT_60CM, "N").replaceAll("^-1$", "NONE")).replace("NaN", "NONE"));
        }
    }

    @Override
    public String getAllKeyValues() {
        // A missing TILT_TYPE also falls to the distance branch, so all eight lines then print
        // "null".
        if (TILT_CAL_TYPE_1.equals(mMap.get(TILT_TYPE))) {
            // Ten lines in the summary's order without the leading type. Absent keys print as
            // "null", not the "N" the summary uses.
            return ROTATE_X + " : " + mMap.get(ROTATE_X) + "\r\n" +
                    ROTATE_Y + " : " + mMap.get(ROTATE_Y) + "\r\n" +
                    ROTATE_Z + " : " + mMap.get(ROTATE_Z) + "\r\n" +
                    SHIFT_X + " : " + mMap.get(SHIFT_X) + "\r\n" +
                    SHIFT_Y + " : " + mMap.get(SHIFT_Y) + "\r\n" +
                    RANGE_ERROR_FIXEL + " : " + mMap.get(RANGE_ERROR_FIXEL) + "\r\n" +
                    MAX_ERROR_FIXEL + " : " + mMap.get(MAX_ERROR_FIXEL) + "\r\n" +
                    AVERAGE_ERROR_FIXEL + " : " + mMap.get(AVERAGE_ERROR_FIXEL) + "\r\n" +
                    VERSION + " : " + mMap.get(VERSION) + "\r\n" +
                    DLL_TILT_CAL_TYPE + " : " + mMap.get(DLL_TILT_CAL_TYPE) + "\r\n";
        } else {
            // Values are printed raw, without the summary's "NaN" or "-1" replacements.
            return TOP_20CM + " : " + mMap.get(TOP_20CM) + "\r\n" +
                    RIGHT_20CM + " : " + mMap.get(RIGHT_20CM) + "\r\n" +
                    BOTTOM_20CM + " : " + mMap.get(BOTTOM_20CM) + "\r\n" +
                    LEFT_20CM + " : " + mMap.get(LEFT_20CM) + "\r\n" +
                    TOP_60CM + " : " + mMap.get(TOP_60CM) + "\r\n" +
                    RIGHT_60CM + " : " + mMap.get(RIGHT_60CM) + "\r\n" +
                    BOTTOM_60CM + " : " + mMap.get(BOTTOM_60CM) + "\r\n" +
                    LEFT_60CM + " : " + mMap.get(LEFT_60CM) + "\r\n";
        }
    }

    @Override
    public void parse(String fullText) {
        try {
            // Only the space character separates tokens. Runs of spaces are skipped, but a
            // trailing newline stays attached to the last token.
            StringTokenizer st = new StringTokenizer(fullText, " ", false);
            // TILT_TYPE is stored before any field, so it survives even when every later token is
            // missing.
            String firstValue = st.nextToken();
            set(TILT_TYPE, firstValue);
            // For "1 5" the type and ROTATE_X are set, and the exception at ROTATE_Y leaves the
            // other type "1" keys absent. The summary then shows them as "N".
            if (TILT_CAL_TYPE_1.equals(firstValue)) {
                set(ROTATE_X, Utils.convertUintToFloatString(st.nextToken()));
                set(ROTATE_Y, Utils.convertUintToFloatString(st.nextToken()));
                set(ROTATE_Z, Utils.convertUintToFloatString(st.nextToken()));
                set(SHIFT_X, Utils.convertUintToFloatString(st.nextToken()));
                set(SHIFT_Y, Utils.convertUintToFloatString(st.nextToken()));
                set(RANGE_ERROR_FIXEL, Utils.convertUintToFloatString(st.nextToken()));
                set(MAX_ERROR_FIXEL, Utils.convertUintToFloatString(st.nextToken()));
                set(AVERAGE_ERROR_FIXEL, Utils.convertUintToFloatString(st.nextToken()));
                set(VERSION, st.nextToken());
                // Type "1" input holds 10 or 11 tokens: the type, eight converted values, VERSION
                // and an optional DLL type.
                if (st.hasMoreTokens()) {
                    set(DLL_TILT_CAL_TYPE, st.nextToken());
                }
            } else {
                set(TOP_20CM, Utils.convertUintToFloatString(st.nextToken()));
                set(RIGHT_20CM, Utils.convertUintToFloatString(st.nextToken()));
                set(BOTTOM_20CM, Utils.convertUintToFloatString(st.nextToken()));
                set(LEFT_20CM, Utils.convertUintToFloatString(st.nextToken()));
                set(TOP_60CM, Utils.convertUintToFloatString(st.nextToken()));
                set(RIGHT_60CM, Utils.convertUintToFloatString(st.nextToken()));
                set(BOTTOM_60CM, Utils.convertUintToFloatString(st.nextToken()));
                set(LEFT_60CM, Utils.convertUintToFloatString(st.nextToken()));
            }
        } catch (NullPointerException e) {
            // A null fullText makes the StringTokenizer constructor throw NullPointerException,
            // which is caught here.
            Log.e(TAG, e.getMessage());
        } catch (NoSuchElementException e) {
            // A short input lands here, and the fields read before the gap stay stored.
            Log.i(TAG, "it have incorrect Tilt CAl sysfs data : " + fullText);
        }
    }
}
