/*
 * Extends CodeListTestlet with two behaviours chosen by optionMode. In token-check mode,
 * isSupported accepts a name list only when every token is flagged true in mgLessFlags, and
 * buildValues is inherited. In OIS autotest mode the constructor points autoTestPath at the OIS
 * sysfs autotest file. buildValues then picks each requested name's values out of autoTestValues
 * using offsets derived from list and that path.
 */
package camera.testlet3;

import android.content.Intent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Locale;

import app.camera.CameraController;
import app.listener.TestletListener;
import app.test.OisAutoTestTestlet;
import text.StringUtils;

/**
 * The Class ParameterTestlet.
 */
public class ParameterTestlet extends CodeListTestlet
{

    /** The Constant OPTION_TOKEN_CHECK. */
    private static final int OPTION_TOKEN_CHECK = 0;

    /** The Constant OPTION_OIS_AUTOTEST. */
    private static final int OPTION_OIS_AUTOTEST = 1;

    /** The option mode. */
    public final int optionMode;

    /**
     * Instantiates a new parameter testlet.
     *
     * @param cameraContext the camera context
     * @param container the container
     * @param listener the listener
     * @param statusIntent the status intent
     * @param optionMode the option mode
     */
    public ParameterTestlet(final CameraController cameraContext, final ViewGroup container, final TestletListener listener,
            final Intent statusIntent, final int optionMode) {

        super(cameraContext, container, listener, statusIntent);
        this.optionMode = optionMode;

        // Only the OIS autotest changes tag and autoTestPath. Token check keeps the inherited
        // values.
        switch (optionMode) {
            case OPTION_OIS_AUTOTEST: // ois auto test
                tag = "FACAM/Ncamtest408XTestlet";
                autoTestPath = "/sys/class/camera/ois/adv_autotest";
                break;
            default:
                break;
        }
    }

    
    /* (non-Javadoc)
     * @see camera.testlet3.CodeListTestlet#buildValues(java.util.ArrayList, java.lang.String)
     */
    @Override
    public String buildValues(final ArrayList list, final String parameterNames) {

        String result;
        switch (optionMode) {
            case OPTION_OIS_AUTOTEST: // ois auto test

                // With no autotest values read, the result is the empty string rather than an
                // error.
                if (autoTestValues == null || autoTestValues.length == 0) {
                    return "";
                }

                result = "";

                // Names absent from list are skipped. For a name with weight w, w values from
                // column offset + 2 are appended, then w from column offset + 1, each prefixed by
                // a comma. Example: width 3, offset 0, weight 2 appends entries 2 and 5, then 1
                // and 4, so the string starts with ",".
                for (final String name : parameterNames.split("_")) {

                    if (list.contains(name)) {

                        final int offset = sumWeightsBefore(list, autoTestPath, name);
                        final int resultWidth = OisAutoTestTestlet.getValuesPerEntry(autoTestPath);
                        int j;

                        for (j = 0; j < getFlagWeight(name); j++) {

                            result = StringUtils.newBuilder(result).append(
                                    (String.format(Locale.US, ",%s", autoTestValues[j * resultWidth + offset + 2]))).toString();
                        }

                        for (j = 0; j < getFlagWeight(name); j++) {

                            result = StringUtils.newBuilder(result).append(
                                    (String.format(Locale.US, ",%s", autoTestValues[j * resultWidth + offset + 1]))).toString();
                        }
                    }
                }
                break;
            default:
                result = super.buildValues(list, parameterNames);
                break;
        }

        return result;
    }

    
    /* (non-Javadoc)
     * @see camera.testlet3.CodeListTestlet#isSupported(java.lang.String)
     */
    @Override
    public boolean isSupported(final String parameterNames) {

        switch (optionMode) {
            case OPTION_TOKEN_CHECK:

                // Any token that is missing from mgLessFlags or maps to false or null rejects the
                // whole list.
                for (final String cmd : parameterNames.split("_")) {
                    if (!Boolean.TRUE.equals(mgLessFlags.get(cmd))) {
                        return false;
                    }
                }
                return true;
            default:
                return super.isSupported(parameterNames);
        }
    }
}
