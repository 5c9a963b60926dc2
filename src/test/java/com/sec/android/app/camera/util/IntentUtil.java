/*
 * Builds the intents that start factory camera tests and, through startTestTriggerIntent, sends
 * them. getTestTriggerIntent chooses an explicit CameraTestActivity component for a few test types
 * and an action intent for the rest. It then adds the test type and up to four non-empty argument
 * extras. sendIntent either starts an activity for result or sends a broadcast, depending on the
 * type, and printAllExtras logs an intent's extras.
 */
package com.sec.android.app.camera.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

public class IntentUtil {
    private static final String TAG = "GARLEVEL/" + IntentUtil.class.getSimpleName();

    public static final String FACTORY_CAMERA_ACTION = "com.sec.samsungtest.ACTION_CAMERATEST";
    public static final String FACTORY_CAMERA_ACTION_INTERNAL = "com.sec.samsungtest.ACTION_CAMERATEST_INTERNAL";
    public static final String FACTORY_CAMERA_PERMISSION = "com.sec.factory.cameralyzer.PERMISSION_CAMERASCRIPT";
    public static final String FACTORY_CAMERA_EXTRA_TEST_TYPE = "testtype";
    public static final String FACTORY_CAMERA_EXTRA_ARGUMENTS_1 = "arg1";
    public static final String FACTORY_CAMERA_EXTRA_ARGUMENTS_2 = "arg2";
    public static final String FACTORY_CAMERA_EXTRA_ARGUMENTS_3 = "arg3";
    public static final String FACTORY_CAMERA_EXTRA_ARGUMENTS_4 = "arg4";

    public static final String FACTORY_CAMERA_REQUEST_TESTTYPE_AT_FLICKER = "FLICKERS";
    public static final String FACTORY_CAMERA_REQUEST_TESTTYPE_AT_MULFUNCF = "MULFUNCF";
    public static final String FACTORY_CAMERA_REQUEST_TESTTYPE_AT_CAMETEST = "CAMETEST";
    public static final String FACTORY_CAMERA_REQUEST_TESTTYPE_AT_NCAMTEST = "NCAMTEST";

    public static final String FACTORY_CAMERA_REQUEST_TESTTYPE_15 = "15";
    public static final String FACTORY_CAMERA_REQUEST_TESTTYPE_PRETEST = "PRE";

    public static final String FACTORY_CAMERA_REQUEST_TESTTYPE_4562580 = "4562580";
    public static final String FACTORY_CAMERA_REQUEST_ARGUMENT_15_FLICKERS = "flickers";
    public static final String FACTORY_CAMERA_REQUEST_ARGUMENT_OIS_AUTO = "ois_autotest";

    public static final String FACTORY_CAMERA_ACTIVITY = "com.sec.android.app.camera.CameraTestActivity";
    public static final String FACTORY_CAMERA_PACKAGE = "com.sec.factory.camera";

    private static IntentUtil mInstance = null;
    private static Context mContext = null;

    /**
     * args must not be null, since its length is read; only present, non-empty slots become
     * extras. Example: type "FLICKERS" with {"0","0","1",null} gives an action intent carrying
     * testtype, arg1 "0", arg2 "0", arg3 "1" and no arg4.
     */
    public static Intent getTestTriggerIntent(String testType, String[] args) {
        Intent intent = null;
        // These three types target CameraTestActivity directly. The same package and class strings
        // are also kept as FACTORY_CAMERA_PACKAGE and FACTORY_CAMERA_ACTIVITY.
        if ("15".equals(testType) || "PRE".equals(testType) || "4562580".equals(testType)) {
            intent = new Intent();
            intent.setClassName("com.sec.factory.camera", "com.sec.android.app.camera.CameraTestActivity");
            intent.setFlags(335544320);
        } else {
            intent = new Intent(FACTORY_CAMERA_ACTION);
        }

        intent.putExtra(FACTORY_CAMERA_EXTRA_TEST_TYPE, testType);

        if (args.length >= 1 && !TextUtils.isEmpty(args[0])) {
            intent.putExtra(FACTORY_CAMERA_EXTRA_ARGUMENTS_1, args[0]);
        }

        if (args.length >= 2 && !TextUtils.isEmpty(args[1])) {
            intent.putExtra(FACTORY_CAMERA_EXTRA_ARGUMENTS_2, args[1]);
        }

        if (args.length >= 3 && !TextUtils.isEmpty(args[2])) {
            intent.putExtra(FACTORY_CAMERA_EXTRA_ARGUMENTS_3, args[2]);
        }

        if (args.length >= 4 && !TextUtils.isEmpty(args[3])) {
            intent.putExtra(FACTORY_CAMERA_EXTRA_ARGUMENTS_4, args[3]);
        }

        return intent;
    }

    /**
     * Logs values only for Integer, Float and String extras. Extras of any other type produce no
     * line, and null values are logged as the text null.
     */
    public static void printAllExtras(Intent intent) {
        if (intent == null) {
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        Log.d(TAG, "printAllExtras : action is " + intent.getAction());

        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);

            if (value == null) {
                Log.d(TAG, "printAllExtras : k,v(String) - " + key + " , " + "null");
                continue;
            }

            switch (value.getClass().getName()) {
                case "java.lang.Integer":
                    Log.d(TAG, "printAllExtras : k,v(Integer) - " + key + " , " + bundle.getInt(key));
                    break;
                case "java.lang.Float":
                    Log.d(TAG, "printAllExtras : k,v(Float) - " + key + " , " + bundle.getFloat(key));
                    break;
                case "java.lang.String":
                    Log.d(TAG, "printAllExtras : k,v(String) - " + key + " , " + bundle.getString(key));
                default:
                    break;
            }
        }
    }

    /**
     * Returns false for an empty type or a null context; a true result means the intent has
     * already been started or broadcast.
     */
    public static boolean startTestTriggerIntent(String testType, String[] args, Context context) {
        return sendIntent(testType, getTestTriggerIntent(testType, args), context);
    }

    private static boolean sendIntent(String testType, Intent intent, Context context) {
        if (TextUtils.isEmpty(testType)) {
            Log.e(TAG, "sendIntent invalid testType");
            return false;
        }

        if (intent == null || context == null) {
            Log.e(TAG, "sendIntent invalid intent or context : " + intent + ":" + context);
            return false;
        }

        int requestCode = 0;
        boolean isActivityType = false;
        // Only 15 and PRE start an activity, so a 4562580 intent, although built with an explicit
        // component, is sent as a broadcast.
        if ("15".equals(testType) || "PRE".equals(testType)) {
            isActivityType = true;

            if ("PRE".equals(testType)) {
                requestCode = 1300;
            } else {
                requestCode = 0;
            }
        } else {
            // broadcast
            requestCode = 0;
        }

        // context must be a FragmentActivity, otherwise the cast throws ClassCastException. The
        // broadcast passes FACTORY_CAMERA_PACKAGE as the receiver permission argument.
        if (isActivityType) {
            ((FragmentActivity) context).startActivityForResult(intent, requestCode);
        } else {
            ((FragmentActivity) context).sendBroadcast(intent, IntentUtil.FACTORY_CAMERA_PACKAGE);
        }

        return true;
    }
}
