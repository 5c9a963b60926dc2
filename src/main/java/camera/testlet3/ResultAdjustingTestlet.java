/*
 * MultiValueTestlet whose adjustResult logs the step result and returns it unchanged, dropping the
 * OK/NG prefix the parent adds; a null or empty result becomes the empty string.
 */
package camera.testlet3;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.listener.TestletListener;
import app.camera.CameraController;

public final class ResultAdjustingTestlet extends MultiValueTestlet {
    @Override
    public final String adjustResult(String str, int i) {
        String str2;
        Log.i(this.tag, "adjustTestletResult: " + i + ", " + str);
        if (TextUtils.isEmpty(str)) {
            str2 = "";
        } else {
            str2 = str;
        }
        return str2;
    }

    /**
     * The tag and parser setup depend on the kind passed to the MultiValueTestlet constructor.
     */
    public ResultAdjustingTestlet(CameraController cameraController, ViewGroup viewGroup, TestletListener testletListener, Intent intent, ArrayList arrayList, int i) {
        super(cameraController, viewGroup, testletListener, intent, arrayList, i);
    }
}
