/*
 * Common base for camera factory tests. The constructor copies the launching intent's extras into
 * statusIntent, which then collects the result through setResultCode, setResult and
 * setResultDetail. The test thread pauses in waitForResume on the shared lock, and other threads
 * wake it with resumeTest. stopTest sets the static interruptRequested flag and wakes the thread,
 * so waitForResume or execute2 throws InterruptedException. UI changes are posted to the
 * Activity's UI thread as runnables, and the static fields are shared by every instance.
 */
package camera.testlet;

import com.sec.android.app.camera.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraDevice;
import android.media.Image;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sec.android.app.camera.feature.Feature;

import app.camera.CameraController;
import app.camera.PreviewManager;
import app.camera.UiActionTask;
import app.camera.sysfs.FactoryUtil;
import app.camera2.CalibrationInfoSource;
import app.camera2.CameraIdManager;
import app.camera2.DeviceTotalInfo;
import dispatch.CallbackDispatcher;
import app.listener.TestletListener;

import kotlinx.coroutines.scheduling.TestResultUtils;

import java.io.File;
import java.util.Locale;

public abstract class BaseTestlet {
    /**
     * Pre-incremented in the constructor, so the first instance gets id 2.
     */
    public static int instanceCount = 1;
    public static CallbackDispatcher sharedState = null;
    /**
     * Static, so a stop request is seen by every instance. waitForResume and execute2 clear it
     * when they throw.
     */
    public static boolean interruptRequested = false;
    /**
     * Set when an error dialog is posted; cleared by each new instance and by the dialog's OK
     * button.
     */
    public static boolean errorDialogShown = false;
    public static DeviceTotalInfo mediaHelper = null;

    public final int instanceId;

    public final CameraIdManager cameraManager;
    public final CameraController cameraContext;
    public final TestletListener listener;

    public final ViewGroup container;
    public TextView errorView;

    public Thread thread;
    public Intent statusIntent;
    public String statusText = "";
    public String detail;
    /**
     * Set under lock by waitForResume and cleared by resumeTest. A wait that times out leaves it
     * true.
     */
    public boolean waiting = false;
    public boolean running = true;
    public boolean finished = false;
    public String errorMessage = null;
    /**
     * Written by showErrorDialog; onDialogDismissed acts only when it is 1.
     */
    public int resultCode = -1;
    public boolean started = false;
    public int retryCount = 0;
    public boolean completed = false;
    public boolean aborted = false;
    public AlertDialog errorDialog = null;

    /**
     * Monitor shared by waitForResume and resumeTest; waiting is read and written only while
     * holding it.
     */
    public final Object lock = new Object();

    public String tag = "GARLEVEL/Testlet";

    /**
     * Main logic entry for test case.
     */
    public abstract int executeImpl() throws InterruptedException;

    /**
     * An interruption ends the sleep early and is only printed. Thread.sleep clears the thread's
     * interrupt status when it throws, so the caller never sees it.
     */
    public static void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends " AP" to any uppercased subtype containing "FRONT"; for example, "FRONT" becomes
     * "FRONT AP".
     */
    public static String formatName(String name) {
        String cameraName = DeviceTotalInfo.getCameraSubType(name).toUpperCase(Locale.US);
        if (cameraName.contains("FRONT")) {
            return cameraName + " AP";
        }
        return cameraName;
    }

    public final CameraDevice getCameraDevice() {
        return cameraContext != null ? cameraContext.cameraDevice : null;
    }

    public BaseTestlet(CameraController cameraContext, ViewGroup parent,
                           TestletListener listener, Intent intent) {
        // Reset so a flag left by an earlier testlet does not carry over.
        errorDialogShown = false;
        instanceId = ++instanceCount;

        this.cameraContext = cameraContext;
        cameraManager = CameraIdManager.INSTANCE;

        this.listener = listener;
        container = parent;

        statusIntent = new Intent("com.sec.factory.camera.ACTION_TEST_STATUS");

        // Each extra is read back with getStringExtra, so values that are not strings are copied
        // as null.
        for (String k : intent.getExtras().keySet()) {
            statusIntent.putExtra(k, intent.getStringExtra(k));
        }

        if (Feature.FEATURE_SUPPORT_INCLUDE_BACKGROUND_RECEIVER_WHEN_RECEIVE_TEST_STATUS) {
            // also deliver to background receivers
            statusIntent.addFlags(16777216);
        }

        interruptRequested = false;

        if (container != null) {
            errorView = (TextView) container.findViewById(R.id.status_text);
        }

        runOnUi(new UiActionTask(this, 6, cameraContext));

        // Created once and then shared through the static field by later instances.
        if (mediaHelper == null) {
            mediaHelper = new DeviceTotalInfo(cameraContext.getContext());
        }
        CalibrationInfoSource source = CalibrationInfoSource.getInstance();
        Context context = cameraContext.getContext();
        if (context == null) {
            Log.e("GARLEVEL/MediaScannerManager", "connect: null context");
        } else if (source.handle == null) {
            // The scanner connection is made once and kept on the CalibrationInfoSource singleton.
            // scanMediaFile falls back to a broadcast while it is not connected.
            MediaScannerConnection connection = new MediaScannerConnection(context.getApplicationContext(), null);
            source.handle = connection;
            connection.connect();
            Log.d("GARLEVEL/MediaScannerManager", "connect");
        }
    }

    /**
     * If a dialog is already showing, the message is replaced, or extended when append is set, and
     * the old dialog is dismissed before a new one is posted. In that case only code 1 overwrites
     * resultCode, and prefix is used only for a fresh dialog.
     */
    public final void showErrorDialog(int titleId, int messageId, int code, boolean append, String prefix) {
        Dialog dialog = errorDialog;
        CameraController controller = cameraContext;
        if (dialog != null && dialog.isShowing()) {
            if (append) {
                errorMessage = errorMessage + "\n\n" + controller.getContext().getString(messageId);
            } else {
                errorMessage = controller.getContext().getString(messageId);
            }
            if (code == 1) {
                resultCode = code;
            }
            errorDialog.dismiss();
        } else {
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(prefix)) {
                builder.append(prefix);
            }
            errorMessage = builder.append(controller.getContext().getString(messageId)).toString();
            resultCode = code;
        }
        Log.i(tag, "showErrorDialog " + controller.getContext().getString(messageId) + " : " + code
                + " pre -> " + errorMessage + " : " + resultCode);
        String testType = statusIntent.getStringExtra("testtype");
        // For test types SCAMPARA and NCAMTEST, the message and code are recorded but no dialog is
        // shown.
        if (!"SCAMPARA".equals(testType) && !"NCAMTEST".equals(testType)) {
            errorDialogShown = true;
            // Action 2 reaches the dialog branch of TestletUiTask, with titleId passed as the
            // title resource.
            runOnUi(new TestletUiTask(this, titleId, 2));
            return;
        }
        Log.i(tag, "do not show Error Dialog");
    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();
        if (Feature.FEATURE_SUPPORT_MEMORY_DEBUG) {
            Log.d(tag, "finalize: " + Integer.toHexString(System.identityHashCode(this)));
        }
    }

    /**
     * A millis of 0 waits with no timeout. The method returns normally on resume or timeout; only
     * the interruptRequested flag, not a thread interrupt, makes it throw.
     */
    public final void waitForResume(int millis) throws InterruptedException {
        synchronized (lock) {
            // If a stop is already pending, the wait is skipped and the exception is thrown at
            // once.
            if (!interruptRequested) {
                try {
                    waiting = true;

                    Log.d(tag, "test paused : " + millis
                            + " " + lock);

                    if (millis == 0) {
                        lock.wait();
                    } else {
                        lock.wait(millis);
                    }
                } catch (InterruptedException e) {
                    // A thread interrupt also ends the wait but is only printed; the flag check
                    // below decides whether to throw.
                    e.printStackTrace();
                }
            }

            if (interruptRequested) {
                // The flag is consumed, so one stop request produces one InterruptedException.
                interruptRequested = false;
                throw new InterruptedException();
            }
        }
    }

    /**
     * Works on a copy, so the added extra does not change statusIntent.
     */
    public final Intent copyIntentWithExtra(String paramName, String result) {
        Log.d(tag, "copyIntent: " + paramName + " to " + result);
        Intent intent = new Intent(statusIntent);
        intent.putExtra(paramName, result);
        return intent;
    }

    /**
     * Prefers a detail string set by a subclass, such as the line read by SysfsReadTestlet.
     */
    public String getStatusMessage() {
        return TextUtils.isEmpty(detail)
                ? TestResultUtils.getResultDetails(statusIntent)
                : detail;
    }

    /**
     * Never goes below 0.
     */
    public int decrementRetry() {
        if (retryCount > 0) {
            retryCount--;
        }
        return retryCount;
    }

    public void release() {
        sharedState = null;

        if (Feature.FEATURE_SUPPORT_MEMORY_DEBUG) {
            Log.d(tag, "release " + Integer.toHexString(System.identityHashCode(this)));
        }
    }

    public final void setStatusText(String str, int rotation) {
        statusText = str;
        runOnUi(new TestletUiTask(this,
                rotation, 0));
    }

    public final void showStatusText(String str, int color) {
        runOnUi(new TestletUiTask(this));

        showStatusError(str, color, 0);
    }

    public final void showStatusError(String str, int color, int rotation) {
        runOnUi(new StatusTextTask(this, str, color, rotation));
    }

    /**
     * Only an error recorded with code 1 ends the test here: the listener gets -1, the camera is
     * closed and the test thread is stopped.
     */
    public void onDialogDismissed() {
        Log.d(tag,"onDialogDismissed");
        if (1 == resultCode) {
            setResultCode(-1);
            notifyListener(-1);
            cameraContext.closeWithoutClosingSession();
            stopTest();
        }
    }

    public void hideView() {
        PreviewManager manager = PreviewManager.instance;
        if (manager != null) {
            manager.runOnAll();
        }

        if (errorView != null) {
            errorView.setVisibility(View.INVISIBLE);
        }
    }

    public boolean handleKey(KeyEvent event) {
        return false;
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    public final void setResultCode(int status) {
        TestResultUtils.putResult(statusIntent, status, "");
    }

    public final void setResult(String res) {
        statusIntent.putExtra("result", res);
    }

    public final void setResultDetail(String detail, int mode) {
        TestResultUtils.putResult(statusIntent, mode, detail);
    }

    /**
     * Posts only when the context is an Activity; otherwise the action is dropped and logged.
     */
    public final void runOnUi(Runnable action) {
        Context context = cameraContext.getContext();
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(action);
        } else {
            Log.e(tag, "NO UiThread!!!");
        }
    }

    /**
     * Notifies the listener of the result unless the test was interrupted.
     */
    public final void notifyListener(final int res) {
        if (listener != null && !interruptRequested) {
            listener.onTestletExecuted(this, res);
        }
    }

    /**
     * Uses the connected scanner if there is one, otherwise requests a scan through the
     * MEDIA_SCANNER_SCAN_FILE broadcast.
     */
    public final void scanMediaFile(String path) {
        CalibrationInfoSource source = CalibrationInfoSource.getInstance();
        Context context = cameraContext.getContext();
        MediaScannerConnection connection = (MediaScannerConnection) source.handle;
        if (connection != null && connection.isConnected()) {
            connection.scanFile(path, null);
        } else {
            Log.d("GARLEVEL/MediaScannerManager", "Media scanner broadcast");
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + path)));
        }
    }

    /**
     * Returns false without closing anything when image is null. Otherwise the image is closed
     * after saving whatever the save returned, so callers must not use it afterwards.
     */
    public final boolean saveImage(Image image, String filePath, String filename, boolean broadcast) {
        if (image == null) {
            Log.e(tag, "saveAndCloseImageAsFile : image is null");
            return false;
        }

        File file = new File(filePath, filename);
        Log.i(tag, "saveAndCloseImageAsFile : " + file.getPath());
        boolean result = FactoryUtil.saveImage(image, file.getPath(), broadcast);
        image.close();
        if (broadcast) {
            scanMediaFile(file.getPath());
        }
        return result;
    }

    /**
     * Does nothing unless started is true. Otherwise it sets the stop flag, wakes a paused test,
     * closes the camera and interrupts the thread if it is still alive.
     */
    public void stopTest() {
        Log.d(tag, "stopTest " + Integer.toHexString(System.identityHashCode(this)) + ", " + started);
        if (started) {
            Log.d(tag, "interrupt");
            interruptRequested = true;
            resumeTest();
            cameraContext.close2();
            if (thread != null && thread.isAlive() && !thread.isInterrupted() && started) {
                thread.interrupt();
            }
        }
    }

    public final void startTest() {
        Log.d(tag, "test " + cameraContext.cameraId);
        thread = new Thread(new UiActionTask(this, 7, this));
        // Thread name drops "GARLEVEL/" and "Testlet" from the tag: "GARLEVEL/AeAfTestlet" becomes
        // "AeAf" plus the hash code.
        thread.setName(tag.replace("GARLEVEL/", "").replace("Testlet", "") + hashCode());
        completed = false;
        thread.start();
        interruptRequested = false;
    }

    /**
     * Notifies only a thread that has already set waiting. A call made before waitForResume sets
     * it is lost, and that wait runs to its timeout.
     */
    public final void resumeTest() {
        synchronized (lock) {
            if (waiting) {
                Log.d(tag, "test resumed " + lock);
                lock.notify();
                waiting = false;
            }
        }
    }

    /**
     * A pending stop request is consumed and thrown before executeImpl runs. The exit log shows
     * the result and result_details extras.
     */
    public final int execute2() throws InterruptedException {
        if (interruptRequested) {
            interruptRequested = false;
            throw new InterruptedException();
        } else {
            Log.d(tag, "execute [E] " + cameraContext.cameraId);
            int result = executeImpl();
            Log.d(tag, "execute [X] " + cameraContext.cameraId + " - (" + statusIntent.getStringExtra("result") + " , " + statusIntent.getStringExtra("result_details") + ")");
            return result;
        }
    }
}
