package app.camera.io;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

/**
 * An AT command waiting for its reply: the context to broadcast with and the result intent built
 * from the request. The flicker and camera IO handlers put "OK"/"NG,..." into the intent with
 * putResult and broadcast it.
 */
public final class CommandRequest {
    public final Context context;
    public final Intent intent;

    public CommandRequest(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /**
     * Puts the reply into "result" (an empty reply becomes "NG") and sets the test status action.
     */
    public static void putResult(Intent intent, String result) {
        intent.putExtra("result", TextUtils.isEmpty(result) ? "NG" : result);
        intent.setAction("com.sec.factory.camera.ACTION_TEST_STATUS");
        Log.d("GARLEVEL/CommandRequest", "prepareResponse : " + intent.getStringExtra("result"));
    }
}
