/*
 * Logs each failed calibration copy path it is given as one error line.
 */
package app.factory.test;

import android.util.Log;

import java.util.function.Consumer;

public final class CopyFailLogger implements Consumer {
    @Override
    public final void accept(Object path) {
        Log.e("FACAM/Ncamtest501XVstMulticalTester", "copyCalResultFiles failed path : " + path);
    }
}
