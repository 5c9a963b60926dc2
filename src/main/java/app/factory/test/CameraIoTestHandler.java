/*
 * One Handler class serves four unrelated jobs, picked by the mode fixed at construction and read
 * through the untyped owner field. Mode 0 runs a rear camera IO factory check: it reads a sysfs
 * result line and broadcasts OK or NG through the CommandRequest's intent. Mode 1 drains a
 * BroadcastManager's pending queue and delivers each queued intent to its live receivers. Mode 2
 * forwards dialog button clicks and dismiss requests, and any other mode handles iris manager
 * events, mostly by logging them. The owner's type must match the mode, because each branch casts
 * it without checking.
 */
package app.factory.test;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import app.camera.io.CommandRequest;
import app.camera.sysfs.FactoryUtil;
import dispatch.CallbackDispatcher;
import app.iris.IrisManager;
import broadcast.BroadcastManager;
import broadcast.ReceiverRecord;

public final class CameraIoTestHandler extends Handler {

    /**
     * Fixed per instance: the no-argument constructor gives 2 and the iris constructor gives 3, so
     * 0 and 1 come only from the three-argument constructor; handleMessage sends 3 and any other
     * unlisted value to the iris branch.
     */
    public final int mode;
    /**
     * Cast per mode: a camera tester in mode 0 (only null-checked), a BroadcastManager in mode 1,
     * a WeakReference to the dialog in mode 2, and an IrisManager otherwise.
     */
    public Object owner;


    /**
     * Dialog mode on the calling thread's looper with no owner; the click branch reads the dialog
     * through owner, so owner must be set before click messages arrive.
     */
    public CameraIoTestHandler() {
        super();
        mode = 2;
    }

    public CameraIoTestHandler(Object owner, Looper looper, int mode) {
        super(looper);
        this.mode = mode;
        this.owner = owner;
    }

    /**
     * Iris mode on the context's main looper, so iris events are handled on the main thread.
     */
    public CameraIoTestHandler(IrisManager irisManager, Context context) {
        super(context.getMainLooper());
        mode = 3;
        owner = irisManager;
    }

    /**
     * Broadcasts a failure: the result is "NG", or "NG,<detail>" when detail is non-empty, put
     * into the listener's own intent and sent with its context; message only goes to the log.
     * Example: detail "12" gives "NG,12".
     */
    public static void sendFailResult(String message, String detail, CommandRequest listener) {
        Log.d("GARLEVEL/AtCameraIOTestResultListenerImpl", "onTestFail " + message);
        StringBuffer result = new StringBuffer("NG");

        if (!TextUtils.isEmpty(detail)) {
            Log.d("GARLEVEL/AtCameraIOTestResultListenerImpl", "onTestFail : " + detail);
            result.append(",");
            result.append(detail);
        }

        String resultString = result.toString();
        Intent intent = listener.intent;
        CommandRequest.putResult(intent, resultString);
        listener.context.sendBroadcast(intent);
    }

    @Override
    public final void handleMessage(Message msg) {
        // mode selects what the owner is: 0 camera IO tester, 1 broadcast manager, 2 dialog reference, otherwise iris manager
        switch (mode) {
            case 0: {
                Log.d("GARLEVEL/CameraIOTester", "handleMessage : " + msg.what);

                // Only what 1 starts a test; arg1 picks the sysfs node and obj carries the
                // CommandRequest that receives the result.
                if (msg.what == 1) {
                    int option = msg.arg1;
                    CommandRequest listener = (CommandRequest) msg.obj;
                    Log.d("GARLEVEL/CameraIOTester", "MSG_TRIGGER_TEST : " + option);

                    if (listener == null) {
                        Log.e("GARLEVEL/CameraIOTester", "null listener is passed");
                    } else {
                        // Option 1 reads the check with the retention setting and option 2 the one
                        // without; any other value answers NG straight away.
                        if (option != 1 && option != 2) {
                            sendFailResult("unsupported test option", null, listener);
                        } else {
                            String dataPath;

                            if (option == 1) {
                                dataPath = "/sys/class/camera/rear/rear_rev_check_with_retention_setting";
                            } else {
                                dataPath = "/sys/class/camera/rear/rear_rev_check_without_retention_setting";
                            }

                            Log.d("GARLEVEL/CameraIOTester", "read data path : " + dataPath);
                            owner.getClass();

                                String resultData = FactoryUtil.readLine(dataPath);

                                // An empty or unreadable node is reported as NG without detail.
                                if (TextUtils.isEmpty(resultData)) {
                                    sendFailResult("no data from sysfs", null, listener);
                                } else {
                                    // The node's text is split on underscores: exactly "OK"
                                    // passes, "NG_<code>" fails with that code as detail (for
                                    // example "NG_3" broadcasts "NG,3"), and any other shape, such
                                    // as "OK_1" or "NG_1_2", is NG without detail.
                                    String[] results = resultData.split("_");
                                    if (results.length == 1 && "OK".equals(results[0])) {
                                        Log.d("GARLEVEL/AtCameraIOTestResultListenerImpl", "onTestSuccess");
                                        Intent intent = listener.intent;
                                        CommandRequest.putResult(intent, "OK");
                                        listener.context.sendBroadcast(intent);
                                    } else if (results.length == 2 && "NG".equals(results[0])) {
                                        sendFailResult("get result fail", results[1], listener);
                                    } else {
                                        Log.e("GARLEVEL/CameraIOTester", "unsupported results : " + resultData);
                                        sendFailResult("unsupported results", null, listener);
                                    }
                                }
                            }
                        }
                } else {
                    Log.e("GARLEVEL/CameraIOTester", "unsupported msg");
                }

                break;
            }
            case 1: {
                if (msg.what != 1) {
                    super.handleMessage(msg);
                } else {
                    // Drains the queue in passes until it is empty; the return inside the loop
                    // ends handleMessage, so the break below is reached only after
                    // super.handleMessage.
                    BroadcastManager broadcastManager = (BroadcastManager) owner;
                    while (true) {
                                {
                                    int count;
                                    CallbackDispatcher[] broadcasts;
                                    int index;

                                    // The queue is copied and cleared under the receiversByAction
                                    // lock, then delivered after the lock is released, so
                                    // receivers run without holding it and anything queued during
                                    // delivery is picked up by the next pass.
                                    synchronized (broadcastManager.receiversByAction) {
                                        count = broadcastManager.pendingBroadcasts.size();
                                        if (count <= 0) {
                                            return;
                                        }

                                        broadcasts = new CallbackDispatcher[count];
                                        broadcastManager.pendingBroadcasts.toArray(broadcasts);
                                        broadcastManager.pendingBroadcasts.clear();
                                        index = 0;
                                    }

                                    for (; index < count; index = index + 1) {
                                        CallbackDispatcher broadcast = broadcasts[index];
                                        int receiverCount = ((ArrayList) broadcast.receivers).size();

                                        for (int receiverIndex = 0; receiverIndex < receiverCount; receiverIndex = receiverIndex + 1) {
                                            ReceiverRecord record = (ReceiverRecord) ((ArrayList) broadcast.receivers).get(receiverIndex);
                                            // Records flagged dead are skipped but stay in the
                                            // list; each live receiver gets the manager's context
                                            // and the queued intent.
                                            if (!record.dead) {
                                                record.receiver.onReceive(broadcastManager.context, (Intent) broadcast.intent);
                                            }
                                        }
                                    }
                                }
                            }
                }
                break;
            }
            case 2:
                switch (msg.what) {
                    // Codes -3, -2 and -1 are the DialogInterface neutral, negative and positive
                    // buttons; the listener in obj is called with the dialog held by the weak
                    // reference, which can be null once the dialog is collected.
                    case -3:
                    case -2:
                    case -1:
                        ((DialogInterface.OnClickListener) msg.obj).onClick((DialogInterface) ((WeakReference) owner).get(), msg.what);
                        break;
                    // what 1 dismisses the dialog passed in obj; other codes are ignored.
                    case 1:
                        ((DialogInterface) msg.obj).dismiss();
                        break;
                }
                break;
            default:
                int what = msg.what;
                IrisManager manager = (IrisManager) owner;

                switch (what) {
                    // Acquisition hint: obj holds a Long and arg1 the acquired-info code, which is
                    // mapped to a string resource of the iris service package.
                    case 101:
                        long requestId = ((Long) msg.obj).longValue();
                        int acquiredInfo = msg.arg1;

                        PackageManager packageManager = manager.context.getPackageManager();
                        Resources res = null;
                        // Any lookup failure, including a missing package, is logged and leaves
                        // res null, which ends handling of this message.
                        try {
                            res = packageManager.getResourcesForApplication("com.samsung.android.server.iris");
                        } catch (Exception e) {
                            Log.e("SIrisManager", "getAcquiredString, Exception = " + e);
                        }
                        if (res == null) {
                            Log.e("SIrisManager", "mRes is null");
                            break;
                        }
                        // Only codes 3, 4, 9, 11 and 12 have a matching resource name; other codes
                        // do nothing, and a missing string is only logged.
                        switch (acquiredInfo) {
                            case 3:
                                try {
                                    res.getString(res.getIdentifier("iris_acquired_move_closer", "string", "com.samsung.android.server.iris"));
                                } catch (Resources.NotFoundException e) {
                                    Log.d("SIrisManager", "getAcquiredString, NotFoundException = " + e);
                                }
                                break;
                            case 4:
                                try {
                                    res.getString(res.getIdentifier("iris_acquired_move_farther", "string", "com.samsung.android.server.iris"));
                                } catch (Resources.NotFoundException e) {
                                    Log.d("SIrisManager", "getAcquiredString, NotFoundException = " + e);
                                }
                                break;
                            case 9:
                                try {
                                    res.getString(res.getIdentifier("iris_acquired_open_wider", "string", "com.samsung.android.server.iris"));
                                } catch (Resources.NotFoundException e) {
                                    Log.d("SIrisManager", "getAcquiredString, NotFoundException = " + e);
                                }
                                break;
                            case 11:
                                try {
                                    res.getString(res.getIdentifier("iris_acquired_move_somewhere_darker", "string", "com.samsung.android.server.iris"));
                                } catch (Resources.NotFoundException e) {
                                    Log.d("SIrisManager", "getAcquiredString, NotFoundException = " + e);
                                }
                                break;
                            case 12:
                                try {
                                    res.getString(res.getIdentifier("iris_acquired_change_your_position", "string", "com.samsung.android.server.iris"));
                                } catch (Resources.NotFoundException e) {
                                    Log.d("SIrisManager", "getAcquiredString, NotFoundException = " + e);
                                }
                                break;
                        }
                        break;
                    // Codes 102 to 107 mainly log their payloads: 104 reads a Long from obj and
                    // the error id from arg1, 106 logs width from arg1 and height from arg2, and
                    // 107 logs the byte array contents; unlisted codes are ignored.
                    case 102:
                        Log.w("SIrisManager", "sendAuthenticatedSucceeded, ir : " + msg.obj);
                        manager.getClass();
                        break;
                    case 103:
                        manager.getClass();
                        break;
                    case 104:
                        long timestamp = ((Long) msg.obj).longValue();
                        int errorMsgId = msg.arg1;

                        Log.w("SIrisManager", "sendErrorResult, errMsgId : " + errorMsgId);
                        if (errorMsgId != 4) {
                            manager.getClass();
                        }
                        break;
                    case 106:
                        byte[] img = (byte[]) msg.obj;
                        Log.w("SIrisManager", "sendIRImage, width : " + msg.arg1 + " height : " + msg.arg2);
                        manager.getClass();
                        break;
                    case 107:
                        byte[] fidoResultData = (byte[]) msg.obj;
                        Log.w("SIrisManager", "sendAuthenticatedSucceededFidoResultData, fidoResultData : " + Arrays.toString(fidoResultData));
                        manager.getClass();
                        break;
                }

                break;
        }
    }
}
