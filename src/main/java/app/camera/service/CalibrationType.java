/*
 * Enumerates calibration items, each carrying either a display label or a list of parameter names,
 * and parses names back to constants with a fallback.
 */
package app.camera.service;

import android.text.TextUtils;

/**
 * Calibration items, either with a label or with the names of their parameters.
 */
public enum CalibrationType {
    VST_CDR("camera_type", "cdr_value", "cdr_fine_value", "running_time", "fast_aec"),
    LSI_CDR("camera_type", "mipi_rate"),
    CDR("camera_type", "cdr_value", "running_time", "fast_aec"),
    NORRITRA,
    WRITE_EMPTY_NORRITRA("writeEmptyNorritra"),

    AT_CAL("camera_type", "chart_distance"),
    AT_CAL_READ("camera_type", "chart_distance"),
    WRITE_EMPTY_AT_CAL("writeEmptyAtCal"),

    UDC,
    WRITE_EMPTY_UDC("writeEmptyUdc"),

    PDSAFTY("camera_type", "current_1", "current_2"),

    WFSC, UFSC,

    NONE;

    public String label;
    public final boolean hasParams;
    public String[] paramNames;

    CalibrationType() {
        hasParams = false;
    }

    /**
     * A single string argument resolves to this constructor rather than the varargs one, so
     * WRITE_EMPTY_NORRITRA gets a label and hasParams false.
     */
    CalibrationType(String label) {
        hasParams = false;
        this.label = label;
    }

    CalibrationType(String... paramNames) {
        hasParams = true;
        this.paramNames = paramNames;
    }

    public static CalibrationType parseOrNone(String value) {
        try {
            // valueOf throws for null or unknown names, and any such failure maps to NONE rather
            // than propagating.
            return CalibrationType.valueOf(value);
        }
        catch (Throwable t) {
            return CalibrationType.NONE;
        }
    }

    public String getLabel() {
        // Falls back to the constant name when no label was set: WRITE_EMPTY_UDC gives
        // writeEmptyUdc, while AT_CAL gives AT_CAL.
        return !TextUtils.isEmpty(label) ? label : name();
    }
}
