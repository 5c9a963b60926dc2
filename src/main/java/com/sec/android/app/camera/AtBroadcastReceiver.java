/*
 * Routes camera test commands that arrive as ACTION_CAMERATEST broadcasts. onReceive classifies
 * the intent twice through TestCodeParser. The direct code selects the script and 990X paths,
 * which go straight to the cameralyzer package, and is also what the factory and AUX handlers
 * receive. The second code chooses between startCameralyzerV4, gated by shouldUseCameralyzer, and
 * FactoryCameraApplication.startCameraTest. Each cameralyzer path either broadcasts to a
 * cameralyzer screen already in front or starts that screen as a new task.
 */
package com.sec.android.app.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import core.TestCodeParser;
import core.TestCodeType;

import app.camera.sysfs.CameraUtils;

import handler.AuxTestHandler;
import handler.FactoryTestHandler;

public class AtBroadcastReceiver extends BroadcastReceiver {

    /**
     * Strips double quotes from arg4 and hands it to the cameralyzer package. When
     * CameralyzerActivity is in front, the code goes as-is in an ACTION_SCRIPT broadcast;
     * otherwise it is percent-encoded into the scr parameter of a loadTestcase call. Returns true
     * on every path.
     */
    public final boolean handleNcamtest990X(Context context, Intent atIntent) {
        String foregroundTaskPackageName = CameraUtils.getForegroundTask(context);

        Log.d("GARLEVEL/CameraReceiver", "handleNcamtest990X " + foregroundTaskPackageName);

        String arg4 = atIntent.getStringExtra("arg4");
        if (arg4 != null) {
            arg4 = arg4.replace("\"", ""); // remove quotes
        }
        Log.d("GARLEVEL/CameraReceiver", "handleNcamtest990X: code ::: " + arg4);

        Intent scriptIntent = new Intent("com.sec.factory.cameralyzer.ACTION_SCRIPT");
        if("com.sec.factory.cameralyzer.CameralyzerActivity".equals(foregroundTaskPackageName)) {
            Log.d("GARLEVEL/CameraReceiver", "handleNcamtest990X: foregroundTaskPackageName - Cameralyzer");
            scriptIntent.putExtra("code", arg4);
            context.sendBroadcast(scriptIntent);
        } else {
            Log.d("GARLEVEL/CameraReceiver", "handleNcamtest990X: foregroundTaskPackageName " + foregroundTaskPackageName);
            scriptIntent.setClassName("com.sec.factory.cameralyzer", "com.sec.factory.cameralyzer.CameralyzerActivity");
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's Context is not an Activity.
            scriptIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            scriptIntent.putExtra("mode", "factory");
            // Example: with arg4 "AB 1" the quotes are dropped and Uri.encode gives AB%201, so the
            // extra reads top.loadTestcase(\"factory/atcmd.html?scr=AB%201\"); with the
            // backslashes kept in the string.
            scriptIntent.putExtra("code", "top.loadTestcase(\\\"factory/atcmd.html?scr=" + Uri.encode(arg4) + "\\\");");
            context.startActivity(scriptIntent);
        }

        return true;
    }

    /**
     * Converts arg4 with CameraUtils.toScriptCode and sends it in utopia mode to the v2
     * CzrV2Activity. It is broadcast when that activity is in front and otherwise started
     * explicitly as a new task. Returns true on every path.
     */
    public final boolean handleScriptTest(Context context, Intent atIntent) {
        String foregroundTaskPackageName = CameraUtils.getForegroundTask(context);
        Log.d("GARLEVEL/CameraReceiver", "handleScriptTest " + foregroundTaskPackageName);
        String code = CameraUtils.toScriptCode(atIntent.getStringExtra("arg4"));
        Intent scriptIntent = new Intent("com.sec.factory.cameralyzer.ACTION_SCRIPT");
        scriptIntent.putExtra("mode", "utopia");

        scriptIntent.putExtra("code", code);

        if("com.sec.factory.cameralyzer.v2.CzrV2Activity".equals(foregroundTaskPackageName)) {
            Log.d("GARLEVEL/CameraReceiver", "handleScriptTest: foregroundTaskPackageName - Cameralyzer");
            context.sendBroadcast(scriptIntent);
        } else {
            Log.d("GARLEVEL/CameraReceiver", "handleScriptTest: foregroundTaskPackageName - " + foregroundTaskPackageName);
            scriptIntent.setClassName("com.sec.factory.cameralyzer", "com.sec.factory.cameralyzer.v2.CzrV2Activity");
            scriptIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(scriptIntent);
        }
        return true;
    }

    /**
     * Decides whether the second-parse code goes to the cameralyzer package. Without the package
     * the answer is false. CZR, 141X, 700X and 702X always go there. 001X goes there when arg4
     * contains RD or FD, or is exactly 0 while CzrV2Activity is in front. Any other type goes
     * there only when CzrV2Activity is in front.
     */
    public final boolean shouldUseCameralyzer(Context context, Intent intent, TestCodeType type) {
        if(!CameraUtils.isPackageInstalled("com.sec.factory.cameralyzer", context)) {
            return false;
        }

        if (type.equals(TestCodeType.CZR) || type.equals(TestCodeType.NCAMTEST_141X) || type.equals(TestCodeType.NCAMTEST_700X) || type.equals(TestCodeType.NCAMTEST_702X)) {
            return true;
        }
        String foregroundTaskPackageName = CameraUtils.getForegroundTask(context);
        if(type.equals(TestCodeType.NCAMTEST_001X)) {
            String code = intent.getStringExtra("arg4");
            return code != null && (code.contains("RD") ||  code.contains("FD") || ("0".equals(code) && "com.sec.factory.cameralyzer.CzrV2Activity".equals(foregroundTaskPackageName)));
        } else {
            return "com.sec.factory.cameralyzer.CzrV2Activity".equals(foregroundTaskPackageName);
        }
    }

    /**
     * Adds the signature hash as hashsign when one is obtained. A missing hash is only logged, and
     * the intent is still sent to CzrV2Activity.
     */
    public final void startCameralyzerV4(Context context, Intent intent) {
        Log.d("GARLEVEL/CameraReceiver", "startCameralyzerV4: E");
        String hashsign = CameraUtils.getSignatureHash(context);

        if (TextUtils.isEmpty(hashsign)) {
            Log.e("GARLEVEL/CameraReceiver", "startCameralyzerV4 failed to get signature");
        } else {
            intent.putExtra("hashsign", hashsign);
        }

        String foregroundTaskPackageName = CameraUtils.getForegroundTask(context);
        Log.d("GARLEVEL/CameraReceiver", "startCameralyzerV4: " + foregroundTaskPackageName);
        if (!"com.sec.factory.cameralyzer.CzrV2Activity".equals(foregroundTaskPackageName)) {
            intent.setClassName("com.sec.factory.cameralyzer", "com.sec.factory.cameralyzer.CzrV2Activity");
            // setFlags replaces any flags on the copied intent instead of adding to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Log.d("GARLEVEL/CameraReceiver", "startCameralyzerV4: broadcast");
            // When the activity is already in front, the intent is re-sent as an ACTION_CZR
            // broadcast without its page extra. Only receivers holding the CAMERASCRIPT permission
            // get it.
            intent.removeExtra("page");
            intent.setAction("com.sec.factory.cameralyzer.ACTION_CZR");
            context.sendBroadcast(intent, "com.sec.factory.cameralyzer.PERMISSION_CAMERASCRIPT");
        }
    }

    @Override
    public void onReceive(Context context, Intent atIntent) {
        Log.d("GARLEVEL/CameraReceiver", "onReceive: START: " + atIntent.getAction());
        if (atIntent.getExtras() == null) {
            Log.d("GARLEVEL/CameraReceiver", "No intent is sent.");
            return;
        }

        if (!"com.sec.samsungtest.ACTION_CAMERATEST".equals(atIntent.getAction())) {
            Log.e("GARLEVEL/CameraReceiver", "Unsupported action");
            return;
        }

        Log.i("GARLEVEL/CameraReceiver", "foreground: " + CameraUtils.getForegroundTask(context));

        TestCodeParser parser = new TestCodeParser();
        TestCodeType type = parser.parseDirectTestCode(atIntent, context);

        // The direct code is checked first; an unsupported one ends handling before any handler
        // sees the intent.
        if (parser.isUnsupported(type)) {
            Log.e("GARLEVEL/CameraReceiver", "onReceive unsupported in direct test code");
            return;
        }

        // Script, ignore and 990X codes are served here only when the cameralyzer package is
        // installed; otherwise they fall through to the general path below. A requestPermission
        // extra is refused at this point.
        if (CameraUtils.isPackageInstalled("com.sec.factory.cameralyzer", context)) {
            if (TestCodeType.SCRIPT.equals(type)
                    || TestCodeType.IGNORE.equals(type)) {
                handleScriptTest(context, atIntent);
                return;
            }

            if (type.equals(TestCodeType.NCAMTEST_990X)) {
                handleNcamtest990X(context, atIntent);
                return;
            }

            if (atIntent.hasExtra("requestPermission")) {
                Log.e("GARLEVEL/CameraReceiver", "unsupported request");
                return;
            }
        }

        // The second parse gives the code for the final choice between cameralyzer and camera,
        // while the factory and AUX handlers below still get the direct type.
        TestCodeType testCodeType = parser.parseTestCode(atIntent, context);
        Intent intent = new Intent();
        // fillIn on the empty intent copies the incoming action, data, categories and extras. The
        // component is not copied because FILL_IN_COMPONENT is not passed, so later explicit
        // targets start from an intent with no component.
        intent.fillIn(atIntent, Intent.FILL_IN_DATA);

        Log.d("GARLEVEL/CameraReceiver", "data: " + intent.getData());

        // handle factory mode
        if (FactoryTestHandler.handle(context, type, intent)) {
            return;
        }

        // handle AUX
        if (AuxTestHandler.handle(context, type, intent)) {
            return;
        }

        // Reached only when neither the factory handler nor the AUX handler, tried in that order
        // with the direct type, returned true. This check uses the second-parse code.
        if (parser.isUnsupported(testCodeType)) {
            Log.e("GARLEVEL/CameraReceiver", "onReceive unsupported test code");
            return;
        }

        if (shouldUseCameralyzer(context, intent, testCodeType)) {
            startCameralyzerV4(context, intent);
        } else {
            FactoryCameraApplication.startCameraTest(context, intent);
        }

    }
}
