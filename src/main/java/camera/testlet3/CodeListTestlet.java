/*
 * Runs the parent's OIS auto test on autoTestPath, then picks values from autoTestValues for each
 * requested camera id and reports them as one comma-separated result. Camera ids come from the
 * intent extra "arg4", separated by underscores, and only ids that are also in the OIS camera list
 * contribute. A failed run, an empty value string or a false fwOk gives -3.
 */
package camera.testlet3;

import android.content.Intent;
import android.text.TextUtils;

import app.camera.CameraController;
import app.camera2.DeviceTotalInfo;
import app.test.OisAutoTestTestlet;
import app.listener.TestletListener;
import text.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

public class CodeListTestlet extends OisAutoTestTestlet {

    public CodeListTestlet(
            CameraController controller,
            android.view.ViewGroup container,
            TestletListener listener,
            Intent intent) {
        super(controller, container, listener, intent);
        this.tag = "FACAM/Ncamtest401XTestlet";
        this.threshold = "0";
    }

    @Override
    public boolean isSupported(String str) {
        // Returns false as soon as any underscore-separated token maps to TRUE in mgLessFlags; a
        // token missing from the map counts as not flagged, because Boolean.TRUE.equals(null) is
        // false.
        for (String str2 : str.split("_")) {
            if (Boolean.TRUE.equals(this.mgLessFlags.get(str2))) {
                return false;
            }
        }
        return true;
    }

    public String buildValues(ArrayList arrayList, String str) {
        String str2 = "";
        String[] strArr = this.autoTestValues;
        if (strArr == null || strArr.length == 0) {
            return str2;
        }
        for (String str3 : str.split("_")) {
            if (arrayList.contains(str3)) {
                int sumWeightsBefore = sumWeightsBefore(arrayList, this.autoTestPath, str3);
                int valuesPerEntry = OisAutoTestTestlet.getValuesPerEntry(this.autoTestPath);
                // Each listed id adds getFlagWeight(id) values, each prefixed with a comma, which
                // is why executeImpl strips the first character.
                for (int i = 0; i < getFlagWeight(str3); i++) {
                    StringBuilder a = StringUtils.newBuilder(str2);
                    Locale locale = Locale.US;
                    StringBuilder sb = new StringBuilder();
                    sb.append(",");
                    // Entries are read with a stride of valuesPerEntry, starting one past the
                    // offset from sumWeightsBefore; for example, a stride of 3 and an offset of 6
                    // read indices 7, 10 and 13 for i = 0, 1 and 2.
                    sb.append(this.autoTestValues[(i * valuesPerEntry) + sumWeightsBefore + 1]);
                    str2 = a.append(sb.toString()).toString();
                }
            }
        }
        return str2;
    }

    @Override
    public final int executeImpl() {
        if (!runAutoTest(this.autoTestPath)) {
            setResultCode(-3);
            return -3;
        }
        String buildValues = buildValues(DeviceTotalInfo.getOisCameraIds(), this.statusIntent.getStringExtra("arg4"));
        if (TextUtils.isEmpty(buildValues) || !this.fwOk) {
            setResultCode(-3);
            return -3;
        }
        // Drop the leading comma
        String substring = buildValues.substring(1);
        setResult(substring);
        return 3;
    }
}
