/*
 * Multi-step testlet that reports one OK or NG entry per parameter value. executeImpl presets a
 * detail string of "NG" entries sized from the "arg4" parameter count, runs the inherited
 * multi-test flow, and returns 3 for a positive result or -3 otherwise, with the detail as the
 * result. adjustResult prefixes each step's result with OK or NG.
 */
package camera.testlet3;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.listener.TestletListener;
import app.camera.CameraController;
import app.log.LogHelper;
import app.util.AtCommandParameterParser;
import camera.testlet.MultiTestGeneratorTestlet;

public class MultiValueTestlet extends MultiTestGeneratorTestlet {
    @Override
    public String adjustResult(String str, int i) {
        String adjustResult = super.adjustResult(str, i);
        // Example: code -1 with adjusted result "12" gives "NG_12"; code 0 with an empty result
        // gives just "OK".
        return LogHelper.concat(new StringBuilder().append(i < 0 ? "NG" : "OK"), TextUtils.isEmpty(adjustResult) ? "" : "_", adjustResult);
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        String stringExtra = this.statusIntent.getStringExtra("arg4");
        int i = 1;
        int i2;
        try {
            String normalize = AtCommandParameterParser.normalize(stringExtra);
            Log.d("GARLEVEL/AtCommandParameterParser", "getParameterValueCount: " + normalize);
            // The count is the number of underscore-separated values in the second comma field of
            // the normalized argument, so "X,1_2_3" gives 3. A missing field or any exception
            // gives 0.
            i2 = normalize.split(",")[1].split("_").length;
        } catch (Exception e) {
            Log.e("GARLEVEL/AtCommandParameterParser", "getParameterValueCount: " + e);
            i2 = 0;
        }
        // one "NG" per parameter value as the default detail
        this.detail = "NG";
        // Starting at 1 keeps at least one "NG" even for a count of 0; a count of 3 gives
        // "NG,NG,NG".
        for (; i < i2; i++) {
            this.detail = LogHelper.concat(new StringBuilder(), this.detail, ",NG");
        }
        int result = super.executeImpl() > 0 ? 3 : -3;
        setResult(this.detail);
        return result;
    }

    public MultiValueTestlet(CameraController cameraController, ViewGroup viewGroup, TestletListener testletListener, Intent intent) {
        super(cameraController, viewGroup, testletListener, intent, false);
        this.tag = "FACAM/Ncamtest501XMultiTestlet";
    }

    public MultiValueTestlet(CameraController cameraController, ViewGroup viewGroup, TestletListener testletListener, Intent intent, ArrayList arrayList, int i) {
        this(cameraController, viewGroup, testletListener, intent);
        String str;
        // Kind 1 selects the CDR tag and leaves clampToLast unset; any other kind uses the AT
        // calibration tag and enables clampToLast. The identity hash in the tag tells separate
        // instances apart in logs.
        if (i == 0) {
            StringBuilder m = new StringBuilder("GARLEVEL/ATCalMultiTestlet:");
            m.append(Integer.toHexString(System.identityHashCode(this)));
            str = m.toString();
        } else if (i != 1) {
            StringBuilder m2 = new StringBuilder("GARLEVEL/ATCalMultiTestlet:");
            m2.append(Integer.toHexString(System.identityHashCode(this)));
            str = m2.toString();
        } else {
            StringBuilder m3 = new StringBuilder("GARLEVEL/CDRMultiTestlet:");
            m3.append(Integer.toHexString(System.identityHashCode(this)));
            str = m3.toString();
        }
        this.tag = str;
        this.openCameras = true;
        // first entry is the command, the rest are parameter names
        this.paramNames = arrayList.subList(1, arrayList.size());
        // arrayList needs at least one element, and paramNames is a subList view, so it follows
        // later changes to arrayList.
        this.parser = new AtCommandParameterParser((String) arrayList.get(0), this.paramNames.size());
        this.cameraList = null;
        if (i != 1) {
            this.parser.clampToLast = true;
        }
    }
}
