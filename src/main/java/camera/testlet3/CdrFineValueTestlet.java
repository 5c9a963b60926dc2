/*
 * Extends the CDR testlet with a hex fine value read from the "cdr_fine_value" parameter.
 * parseArguments checks the value against a fixed range, and buildCdrSetting appends it to the
 * parent's setting string. The literal "NA" skips the range check and combines only with an "NA"
 * parent setting.
 */
package camera.testlet3;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.listener.TestletListener;
import app.camera.CameraController;
import app.camera.sysfs.FactoryUtil;
import app.log.LogHelper;

public final class CdrFineValueTestlet extends CdrTestlet {
    /**
     * Closed range 64..79, that is hex 40 to 4F; both ends are accepted.
     */
    public static final Range FINE_VALUE_RANGE = new Range<>(64, 79);
    public String fineValue;

    @Override
    public final boolean parseArguments(List list) {
        if (!super.parseArguments(list)) {
            return false;
        }
        try {
            String str = (String) list.get(this.parameterNames.indexOf("cdr_fine_value"));
            if ("NA".equals(str)) {
                this.fineValue = "NA";
            } else {
                // An optional 0x or 0X prefix is stripped before parsing as base 16. So "0x4A"
                // becomes "4A" and parses to 74, which is in range, while "50" parses to 80 and is
                // rejected.
                this.fineValue = str.replaceFirst("(?i)^0x", "");
                String str2 = this.tag;
                Range range = FINE_VALUE_RANGE;
                Log.d(str2, "FineValueRange " + range + ", " + this.fineValue + ", " + Integer.parseInt(this.fineValue, 16));
                if (!range.contains(Integer.valueOf(Integer.parseInt(this.fineValue, 16)))) {
                    return false;
                }
            }
            return true;
        } catch (NumberFormatException unused) {
            return false;
        }
    }

    @Override
    public final String buildCdrSetting() {
        String buildCdrSetting = super.buildCdrSetting();
        if (TextUtils.isEmpty(buildCdrSetting) || TextUtils.isEmpty(this.fineValue)) {
            LogHelper.appendAndLog(new StringBuilder("cdr fine value: "), this.fineValue, this.tag);
            return null;
        } else if ("NA".equals(buildCdrSetting) && "NA".equals(this.fineValue)) {
            return "NA";
        } else {
            if ("NA".equals(buildCdrSetting) || "NA".equals(this.fineValue)) {
                return null;
            }
            Locale locale = Locale.US;
            // the fine value replaces the 0x46 entries of the default setting
            String substring = FactoryUtil.checkFileExists("/sys/class/camera/rear/cam1_cdr_result") ? "0x46" : "0x15C,0x46,0x00,0x35C,0x46,0x00,0x55C,0x46,0x00";
            // With fine value "4A" and the result file present, "0x46" becomes "4A" and the parent
            // setting gets ",4A" appended. Without the file it gets
            // ",15C,4A,00,35C,4A,00,55C,4A,00".
            String str = substring.replace("0x46", this.fineValue);
            String replace = buildCdrSetting + "," + str.replace("0x", "");
            LogHelper.concatAndLog("cdr value: ", replace, this.tag);
            return replace;
        }
    }

    public CdrFineValueTestlet(CameraController cameraController, ViewGroup viewGroup, TestletListener testletListener, Intent intent, ArrayList arrayList) {
        super(cameraController, viewGroup, testletListener, intent, arrayList);
    }
}
