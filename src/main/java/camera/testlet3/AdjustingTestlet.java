/*
 * Formats a multi-value testlet's result string from its result code, and otherwise uses the
 * parent's constructor unchanged.
 */
package camera.testlet3;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.listener.TestletListener;
import app.log.LogHelper;

import java.util.ArrayList;

public final class AdjustingTestlet extends MultiValueTestlet {

    @Override
    public final String adjustResult(String result, int resultCode) {
        Log.i(this.tag, "adjustTestletResult: " + resultCode + ", " + result);
        if (TextUtils.isEmpty(result)) {
            result = "";
        }
        // A negative code adds the "NG" prefix, and a code of zero or below with non-empty text
        // adds "_": code -1 with "x" passes "NG", "_", "x", while code 2 passes "", "", "x".
        return LogHelper.formatResult(new StringBuilder().append(resultCode < 0 ? "NG" : ""), (resultCode <= 0 && !TextUtils.isEmpty(result)) ? "_" : "", result);
    }

    public AdjustingTestlet(CameraController cameraContext, ViewGroup container, TestletListener listener, Intent statusIntent, ArrayList parameterNames, int testletCode) {
        super(cameraContext, container, listener, statusIntent, parameterNames, testletCode);
    }
}
