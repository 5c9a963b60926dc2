package kotlinx.coroutines.scheduling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import android.support.v4.media.session.CameraTestUtils;

import app.camera.service.TestMenuItem;
import app.camera.sysfs.FactoryUtil;
import app.camera4.CameraBaseActivity;

import camera.testlet.BaseTestlet;

/**
 * Result and extras helpers of the camera test: the status word and details of a status intent
 * ("result", "result_details"), named results kept in the preferences, and the end of a test in
 * the activity. One instance is held by FactoryCameraFragment and gets the result of the top
 * testlet.
 */
public final class TestResultUtils {
    private static final String TAG = "GARLEVEL/Utils";

    /**
     * Set to -1 by FactoryCameraFragment; nothing else in the tree reads or writes it.
     */
    public int a;

    /**
     * Leaves the activity when the test cannot go on, e.g. the upper camera on the main LCD.
     */
    public static void finish(Context context) {
        Log.e(TAG, "finish: " + context);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Finishes the activity with code as its result code, e.g. the measured value of a service
     * centre test or its error code; 0 is RESULT_CANCELED.
     */
    public static void finishWithResult(Context context, int code) {
        Log.i(TAG, "finish with result " + code);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.setResult(code);
            activity.finish();
        }
    }

    /**
     * Keeps a named result in the test preferences as "OK" or "NG", followed by ",detail" when
     * there is a detail. Example: true, "CameraInfo", "0/R1/WIDE," gives "OK,0/R1/WIDE,".
     */
    public static void saveResult(Context context, boolean pass, String key, String detail) {
        String value = (pass ? "OK" : "NG") + (TextUtils.isEmpty(detail) ? "" : "," + detail);
        Log.i(TAG, "saveResult: " + key + " = " + value);
        CameraTestUtils.putPreference(context, key, value);
    }

    /**
     * The detail of a status intent: "result_details" when set, otherwise what follows the OK or
     * NG word of "result" ("NG,focus" gives "focus", a bare "OK" gives ""), otherwise the raw
     * "result" value, e.g. a code set with setResult. Never null.
     */
    public static String getResultDetails(Intent intent) {
        String details = intent.getStringExtra("result_details");
        if (!TextUtils.isEmpty(details)) {
            return details;
        }
        String result = intent.getStringExtra("result");
        if (result == null) {
            return "";
        }
        if ("OK".equals(result) || "NG".equals(result)) {
            return "";
        }
        if (result.startsWith("OK,") || result.startsWith("NG,")) {
            return result.substring(3);
        }
        return result;
    }

    /**
     * Logs the action and every extra of the intent.
     */
    public static void printIntent(Intent intent) {
        if (intent == null) {
            Log.i(TAG, "printIntent: null");
            return;
        }
        Log.i(TAG, "printIntent: " + intent.getAction());
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        for (String key : extras.keySet()) {
            Log.i(TAG, "printIntent: " + key + " = " + extras.get(key));
        }
    }

    /**
     * A negative status is "NG", any other "OK". NCAMTEST requests carry the detail in "result"
     * ("NG,detail"); other requests get it in "result_details", which an empty detail leaves
     * unchanged.
     */
    public static void putResult(Intent intent, int status, String detail) {
        String word = status < 0 ? "NG" : "OK";
        if ("NCAMTEST".equals(intent.getStringExtra("testtype"))) {
            intent.putExtra("result", TextUtils.isEmpty(detail) ? word : word + "," + detail);
        } else {
            intent.putExtra("result", word);
            if (!TextUtils.isEmpty(detail)) {
                intent.putExtra("result_details", detail);
            }
        }
    }

    /**
     * Ends the test with the result of the current testlet: records it in the test history, copies
     * its "result" and "result_details" into the activity's result intent, then sends that intent
     * and finishes with RESULT_OK for a status of 0 or more and RESULT_CANCELED otherwise. Results
     * of other testlets are only logged. While an error dialog is shown nothing is sent; its
     * dismissal reports again.
     */
    public final void handleTestletResult(Context context, BaseTestlet currentTest, BaseTestlet testlet, int result, TestMenuItem testCode, Intent testIntent) {
        Log.i("GARLEVEL/FactoryCameraFragment", "onTestletExecuted: " + testlet.tag + ", status: " + result);
        if (currentTest != testlet) {
            Log.e("GARLEVEL/FactoryCameraFragment", "onTestletExecuted: test result of " + testlet.tag);
            return;
        }
        if (BaseTestlet.errorDialogShown) {
            Log.i("GARLEVEL/FactoryCameraFragment", "onTestletExecuted: error dialog is shown");
            return;
        }
        FactoryUtil.saveCameraTestHistory(testCode, testIntent.getStringExtra("arg4"), result);
        // An AT step (NCAMTEST, SCAMPARA) reports 2, or -2 when it failed, and leaves its camera to
        // the factory line's next code: its status intent is broadcast and the activity stays to
        // take that code (ACTION_CAMERATEST_INTERNAL) on the same camera, until a code ends it.
        if (result == 2 || result == -2) {
            context.sendBroadcast(testlet.statusIntent);
            return;
        }
        if (context instanceof CameraBaseActivity) {
            CameraBaseActivity activity = (CameraBaseActivity) context;
            Intent resultIntent = activity.resultIntent;
            if (resultIntent != null) {
                resultIntent.putExtra("result", testlet.statusIntent.getStringExtra("result"));
                String details = testlet.statusIntent.getStringExtra("result_details");
                if (details != null) {
                    resultIntent.putExtra("result_details", details);
                }
            }
            activity.sendResultAndFinish(result >= 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        }
    }
}
