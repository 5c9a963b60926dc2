/*
 * Adds two OIS helpers to NorritraDisparityCompensator: a shift chosen by where a point falls
 * against its boundaries, and a pair index derived from the inherited calParams.
 */
package app.norritra;

import android.util.Log;

import com.sec.android.app.camera.processor.norritra.NorritraDisparityCompensator;

public final class OisDisparityCompensator extends NorritraDisparityCompensator {

    public OisDisparityCompensator(int romVersion) {
        super(romVersion);
    }

    /**
     * An x outside its bounds picks type 1 (below) or type 2 (above); otherwise a y outside its
     * bounds picks a type by the sign of oisGap, and a zero gap returns 0. Type 2 scales the
     * non-positive part of safetyLeft and type 1 the non-negative part of safetyRight by
     * rotationUnit and coefficient, truncated toward zero: 2.5 * 10 * 0.5 = 12.5 gives 12.
     */
    public static short computeOisShift(float x, float y, float lowerBoundaryX, float upperBoundaryX, float lowerBoundaryY, float upperBoundaryY, float rotationUnit, float coefficient, float safetyLeft, float safetyRight, float oisGap) {
        int type = 0;
        if (x < lowerBoundaryX) {
            type = 1;
        }
        if (type == 0 && x > upperBoundaryX) {
            type = 2;
        }
        if (type == 0 && y < lowerBoundaryY) {
            if (oisGap > 0.0f) {
                type = 1;
            } else if (oisGap < 0.0f) {
                type = 2;
            }
        }
        if (type == 0 && y > upperBoundaryY) {
            if (oisGap > 0.0f) {
                type = 2;
            } else if (oisGap < 0.0f) {
                type = 1;
            }
        }
        if (type == 0) {
            return 0;
        }
        return (short) (int) ((type == 2 ? (safetyLeft < 0.0f ? safetyLeft : 0.0f) : (safetyRight > 0.0f ? safetyRight : 0.0f)) * rotationUnit * coefficient);
    }

    /**
     * Counts whole 26-value groups after the first entry: 53 params give (53 - 1) / 26 = 2, and
     * romVersion 3 or lower, or null calParams, give 0.
     */
    public final int getOisCenterPairIndex(EepromItem romCodeInfo) {
        float[] fArr;
        int calParamVer = 0;
        if (this.romVersion > 3 && (fArr = this.calParams) != null) {
            calParamVer = (fArr.length - 1) / 26;
        }
        Log.i(this.logTag, "getOisCenterCompensationPairIndex " + calParamVer);
        return calParamVer;
    }
}
