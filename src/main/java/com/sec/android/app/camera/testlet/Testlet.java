/*
 * Base class for one camera test step that runs on its own worker thread and reports a result
 * code. The constructor copies the caller's intent extras into a status intent. test() starts a
 * thread that calls execute(), which runs the subclass's executeImpl() and hands its code to the
 * listener through sendTestResult(). The static flagInterrupt is shared by every instance: stop()
 * and stopTest() set it, and execute(), lock() and sendTestResult() check it. putResult() writes
 * "result" and "result_details" into the status intent, and the save helpers write image files and
 * then ask the media scanner to index them.
 */
package com.sec.android.app.camera.testlet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.DngCreator;
import android.media.Image;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sec.android.app.camera.CameraId;
import com.sec.android.app.camera.PreviewView;
import com.sec.android.app.camera.firmware.DeviceTotalInfo;
import com.sec.android.app.camera.testlet.widget.CaptureButton;
import com.sec.factory.camera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class Testlet {
    /**
     * Negative codes are failures: putResult(int) turns any value below 0 into "NG" and 0 or above
     * into "OK".
     */
    public static final        int     FAILED_BROADCAST_FINISH = -3;
    public static final        int     FAILED_BROADCAST        = -2;
    public static final        int     FAILED                  = -1;
    public static final        int     PASSED_FINISH           = 1;
    /**
     * This evaluates to 2, and PASSED_BROADCAST_FINISH to 3.
     */
    public static final        int     PASSED_BROADCAST_NOT_FINISH = PASSED_FINISH + 1;
    public static final        int     PASSED_BROADCAST_FINISH = PASSED_BROADCAST_NOT_FINISH + 1;
    /**
     * Built once when the class loads: the public DCIM directory followed by "/Camera".
     */
    public static final String DIRECTORY_CAMERA_SDCARD = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";

    public static final        int     ERROR_DIALOG_TYPE_FINISH = 1;
    public static final        int     ERROR_DIALOG_TYPE_NOT_FINISH = 2;
    /**
     * External storage root plus the separator plus "fImage", also fixed when the class loads.
     */
    protected static final String   DIRECTORY_CAMERA_SDCARD_ATCMD     = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "fImage";
    protected       String  TAG             = "GARLEVEL/Testlet";
    protected       String  mTitle          = null;
    protected boolean mIsLocked       = false;
    protected boolean mIsSoundEnabled = true;
    protected String mResultDetail    = null;
    protected String  mLastErrorMessage = null;
    protected int mLastErrorDialogType = -1;
    /**
     * Static and shared; each constructor resets it to false.
     */
    public static boolean mIsDeviceFailed = false;
    /**
     * One button shared by all instances. The constructor creates it on the UI thread if it is
     * null, and release() clears it so the next instance builds a new one.
     */
    protected static CaptureButton mCaptureButton = null;
    /**
     * The counter is incremented before each id is assigned, so the first instance gets id 2.
     */
    static int mTestIdCount = 1;
    /**
     * Shared stop request. Any instance's stop() affects whichever test next calls execute() or
     * lock(). Those calls clear it when they throw.
     */
    static boolean flagInterrupt = false;
    static DeviceTotalInfo mDeviceTotalInfo = null;
    protected int               mTestId;
    TestletListener mTestletListener;
    protected Camera   mCamera;
    protected CameraId mCameraIdInfo;
    PreviewView mPreviewView = null;
    ViewGroup mParentViewGroup = null;
    protected Activity mContext;
    /**
     * Monitor that lock() waits on and unlock() notifies.
     */
    final     Object mLockObject = new Object();
    Thread mTestThread;
    /**
     * True while the worker thread started by test(Testlet) is running; stopTest() does nothing
     * when it is false.
     */
    boolean mIsRunning  = false;
    /**
     * Status intent with action ACTION_TEST_STATUS, holding the copied extras and the results
     * written by putResult().
     */
    Intent  mIncommingIntent;
    int     mHistoryDepth = 0;
    AlertDialog      mErrorPopup        = null;
    /**
     * Static and connected only once. The save helpers fall back to a scan broadcast while it
     * reports not connected.
     */
    private static MediaScannerConnection mMediaScanConnection = null;
    private TextView mTitleTextview;

    protected Testlet() {
    }

    /**
     * The intent must carry extras, because its bundle's keys are read without a check.
     */
    protected Testlet(Camera camera, ViewGroup parentViewGroup, TestletListener testletListener,
            Intent intent) {
        mTestIdCount++;
        mTestId = mTestIdCount;
        mCamera = camera;
        mCameraIdInfo = CameraId.getInstance();
        mTestletListener = testletListener;
        mParentViewGroup = parentViewGroup;
        mPreviewView = mParentViewGroup.findViewById(R.id.previewView);
        mContext = mCamera.getActivity();
        mIncommingIntent = new Intent("com.sec.factory.camera.ACTION_TEST_STATUS");
        Bundle bundle = intent.getExtras();
        for (String key : bundle.keySet()) {
            // Each extra is read with getStringExtra, so any value that is not a String is copied
            // as null.
            mIncommingIntent.putExtra(key, intent.getStringExtra(key));
        }
        // Clears shared state left by an earlier instance, so a stop request aimed at it cannot
        // abort this test.
        mIsDeviceFailed = false;
        flagInterrupt = false;
        mTitleTextview = mParentViewGroup.findViewById(R.id.captureText);
        // Sets the top padding to the status bar height so the title sits below the bar; right and
        // bottom padding become 0.
        mTitleTextview.setPadding(mTitleTextview.getPaddingLeft(), getStatusBarHeight(), 0, 0);

        // View changes are posted to the view thread through the camera; the shared button starts
        // hidden and shows the capture image.
        runOnUiThread(() -> {
            if (mCaptureButton == null) {
                mCaptureButton = new CaptureButton(getContext(), mParentViewGroup, null);
            }
            mCaptureButton.hide();
            mCaptureButton.setImageResourceCapture();
        });

        // Created once per process and shared by all instances.
        if (null == mDeviceTotalInfo) {
            mDeviceTotalInfo = new DeviceTotalInfo(mContext);
        }

        if (null == mMediaScanConnection) {
            mMediaScanConnection = new MediaScannerConnection(mContext.getApplicationContext(), null);
            mMediaScanConnection.connect();
        }
    }

    /**
     * Unlike goHistoryBack(), this has no floor, so the depth can go negative.
     */
    public int decreaseHistoryDepth() {
        return --mHistoryDepth;
    }

    /**
     * A stop requested before the run is consumed here: the flag is cleared and the subclass body
     * never runs.
     */
    public int execute() throws InterruptedException {
        if (flagInterrupt) {
            flagInterrupt = false;
            throw new InterruptedException();
        }

        Log.d(TAG, "execute [E]");
        int ret = executeImpl();
        Log.d(TAG, "execute [X] (" + mIncommingIntent.getStringExtra("result") + " , " + mIncommingIntent
                .getStringExtra("result_details") + ")");
        return ret;
    }

    public int getHistoryDepth() {
        return mHistoryDepth;
    }

    public Intent getIntent() {
        return mIncommingIntent;
    }

    /**
     * Stores a clone, so later putResult() calls do not change the caller's intent.
     */
    public void setIntent(Intent intent) {
        mIncommingIntent = (Intent) intent.clone();
    }

    public int getStatusBarHeight() {
        // Looks up the platform dimension by name; getIdentifier returns 0 when it is not found,
        // and the method then returns 0.
        int resumeId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resumeId > 0) {
            return mContext.getResources().getDimensionPixelSize(resumeId);
        } else {
            return 0;
        }
    }

    public int getTestId() {
        return mTestId;
    }

    /**
     * Never goes below 0: at depth 0 it returns 0 unchanged.
     */
    public int goHistoryBack() {
        if (mHistoryDepth > 0) {
            mHistoryDepth--;
        }
        return mHistoryDepth;
    }

    public void hidePreview() {
        mPreviewView.setVisibility(View.INVISIBLE);
        mTitleTextview.setVisibility(View.INVISIBLE);
    }

    public void lock() throws InterruptedException {
        lock(0);
    }

    /**
     * A timeout of 0 waits until unlock() notifies; otherwise it waits at most that many
     * milliseconds. If a stop is already pending, it does not wait at all. A thread interrupt is
     * only logged, and control still reaches the flag check.
     */
    public void lock(final int timeout) throws InterruptedException {
        synchronized (mLockObject) {
            if (!flagInterrupt) {
                try {
                    mIsLocked = true;
                    Log.d(TAG, "test paused : " + timeout);
                    if (timeout == 0) {
                        mLockObject.wait();
                    } else {
                        mLockObject.wait(timeout);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // After waking, a pending stop is cleared and rethrown. This unwinds executeImpl() to
            // the catch in test(Testlet), so no result is sent.
            if (flagInterrupt) {
                flagInterrupt = false;
                throw new InterruptedException();
            }
        }
    }

    public void release() {
        mCaptureButton = null;
    }

    public void runOnUiThread(Runnable runnable) {
        mCamera.runOnViewThread(runnable);
    }

    /**
     * Errors are logged, not thrown. The stream and DngCreator are closed, and a media scan is
     * requested even if writing failed. The image is not closed here, so the caller still owns it.
     */
    public void saveAsDng(Image image, final CaptureResult result, final String rootPath, final String relatedPath) {
        FileOutputStream fastImageYuv = null;
        DngCreator dngCreator = new DngCreator(mCamera.getCharacteristics(), result);
        String outPath = rootPath + File.separator + relatedPath;
        // The directory is everything before the last "/". For example, root "/sdcard/fImage" with
        // relatedPath "raw/a.dng" gives "/sdcard/fImage/raw".
        int lastWrinkleIndex = outPath.lastIndexOf("/");
        String dirName = outPath.substring(0, lastWrinkleIndex);
        Log.i(TAG, "saveAsDng : " + outPath);
        File directoryPath = new File(dirName);
        if (!directoryPath.isDirectory()) {
            directoryPath.mkdirs();
        }
        try {
            File outputFile = new File(outPath);
            outputFile.createNewFile();
            fastImageYuv = new FileOutputStream(outputFile);
            dngCreator.writeImage(fastImageYuv, image);
        } catch (Exception e) {
            Log.e(TAG, "saveAsDng failed : " + outPath, e);
        } finally {
            if (fastImageYuv != null) {
                try {
                    fastImageYuv.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            dngCreator.close();
            if (mMediaScanConnection != null && mMediaScanConnection.isConnected()) {
                mMediaScanConnection.scanFile(outPath, null);
            } else {
                mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + outPath)));
            }
        }
    }

    public void setCenterText(final String text, final int color) {
        runOnUiThread(() -> {
            ((TextView) mParentViewGroup.findViewById(R.id.centerText)).setText(text);
            ((TextView) mParentViewGroup.findViewById(R.id.centerText)).setTextColor(color);
        });
    }

    public void setSoundEnabled(boolean isEnabled) {
        mIsSoundEnabled = isEnabled;
    }

    /**
     * The text is stored first; bringToFront keeps the title drawn above the preview.
     */
    public void setTitle(final String title) {
        mTitle = title;
        runOnUiThread(() -> {
            ((TextView) mParentViewGroup.findViewById(R.id.captureText)).setText(mTitle);
            mTitleTextview.setText(mTitle);
            mTitleTextview.bringToFront();
        });
    }

    public void showPreview() {
        mPreviewView.setVisibility(View.VISIBLE);
        mTitleTextview.setVisibility(View.VISIBLE);
    }

    /**
     * Only sets the flag; unlike stopTest(), it neither wakes a waiting lock() nor closes the
     * camera.
     */
    public void stop() {
        flagInterrupt = true;
    }

    public void stopTest() {
        if (mIsRunning) {
            Log.d(TAG, "interupt");
            flagInterrupt = true;
            // Wakes a worker blocked in lock(), so that lock() sees the flag and throws instead of
            // waiting forever.
            unlock();
            mCamera.close();
        }
    }

    public void test() {
        // The flag is cleared right before the worker thread is started.
        flagInterrupt = false;
        test(this);
    }

    /**
     * Notifies only while a lock() is marked as waiting; notify wakes a single waiter.
     */
    public void unlock() {
        synchronized (mLockObject) {
            if (mIsLocked) {
                Log.d(TAG, "test resumed");
                mLockObject.notify();
                mIsLocked = false;
            }
        }
    }

    protected Context getContext() {
        return mContext;
    }

    protected int increaseHistoryDepth() {
        return ++mHistoryDepth;
    }

    /**
     * Expects a "testtype" extra. The four listed types get false, so no dialog is shown; for
     * example, "CAMEAUTO" maps to 1 and returns false, while any other value maps to -1 and
     * returns true.
     */
    protected boolean isDisplayOfErrorDialogNeed() {
        int type = -1;
        String strType = mIncommingIntent.getStringExtra("testtype");

        switch (strType) {
            case "CAMETEST":
                type = 0;
                break;
            case "CAMEAUTO":
                type = 1;
                break;
            case "SCAMPARA":
                type = 2;
                break;
            case "NCAMTEST":
                type = 3;
                break;
            default:
                type = -1;
                break;
        }

        if ((type == 0) || (type == 1) || (type == 2) || (type == 3)) {
            return false;
        } else {
            return true;
        }
    }

    protected void putResult(String resultMessage, String resultDetail) {
        mIncommingIntent.putExtra("result", resultMessage);
        mIncommingIntent.putExtra("result_details", resultDetail);
    }

    protected void putResult(String resultMessage) {
        mIncommingIntent.putExtra("result", resultMessage);
    }

    protected void putResult(int result) {
        putResult(result, "");
    }

    protected void putResult(int result, String detail) {
        // In the NCAMTEST format the detail is appended to "result": FAILED with "focus" gives
        // "NG,focus", and an empty detail gives "NG". Other types put the detail in
        // "result_details", and only when it is non-empty.
        boolean isOldFormat = mIncommingIntent.getStringExtra("testtype").equals("NCAMTEST");
        if (isOldFormat) {
            if (result < 0) {
                mIncommingIntent.putExtra("result", !"".equals(detail) ? "NG," + detail : "NG");
            } else {
                mIncommingIntent.putExtra("result", !"".equals(detail) ? "OK," + detail : "OK");
            }
        } else {
            if (result < 0) {
                mIncommingIntent.putExtra("result", "NG");
            } else {
                mIncommingIntent.putExtra("result", "OK");
            }
            if (!"".equals(detail)) {
                mIncommingIntent.putExtra("result_details", detail);
            }
        }
    }

    /**
     * Copies only plane 0, starting from its buffer's current position. The image is closed in the
     * finally block, so the caller must not use it afterward.
     */
    protected void saveAndCloseImageAsFile(Image image, final String rootPath, final String relatedPath) {
        FileOutputStream fastImageYuv = null;
        String outPath = rootPath + File.separator + relatedPath;
        Log.i(TAG, "saveAndCloseImageAsFile : " + outPath);
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        Log.i(TAG, "saveAndCloseImageAsFile : size " + buffer.remaining());
        byte[] buf = new byte[buffer.remaining()];
        try {
            // Only rootPath is created; any subdirectory named in relatedPath must already exist.
            File directoryPath = new File(rootPath);
            if (!directoryPath.isDirectory()) {
                directoryPath.mkdirs();
            }
            File file = new File(outPath);
            file.createNewFile();
            buffer.get(buf);
            fastImageYuv = new FileOutputStream(file);
            fastImageYuv.write(buf);
        } catch (Exception e) {
            Log.e(TAG, "saveAndCloseImageAsFile failed : " + outPath, e);
        } finally {
            if (fastImageYuv != null) {
                try {
                    fastImageYuv.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (image != null) {
                image.close();
            }

            // A scan is requested even when the write failed.
            if (mMediaScanConnection != null && mMediaScanConnection.isConnected()) {
                mMediaScanConnection.scanFile(outPath, null);
            } else {
                mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + outPath)));
            }
        }
    }

    protected void sendTestResult(int result) {
        // A stopped test reports nothing, because the shared flag is still set at this point.
        if ((mTestletListener != null) && (flagInterrupt == false)) {
            mTestletListener.onTestletExecuted(this, result);
        }
    }

    protected void showErrorDialog(int errorMessageResId, int dialogType) {
        // While a dialog is showing, the new message is appended after a blank line and the dialog
        // is rebuilt. The type can only be raised to ERROR_DIALOG_TYPE_FINISH (1), never lowered
        // back to 2.
        if (mErrorPopup != null && mErrorPopup.isShowing()) {
            mLastErrorMessage = mLastErrorMessage + "\n\n" + mContext.getString(errorMessageResId);
            if (dialogType == 1) {
                mLastErrorDialogType = dialogType;
            }
            mErrorPopup.dismiss();
        } else {
            mLastErrorMessage = mContext.getString(errorMessageResId);
            mLastErrorDialogType = dialogType;
        }

        Log.i(TAG, "showErrorDialog " + mContext.getString(errorMessageResId) + " : " + dialogType + " pre -> " + mLastErrorMessage + " : " + mLastErrorDialogType);
        boolean isNeed = isDisplayOfErrorDialogNeed();
        // For the factory test types the message and type are still recorded, but no dialog is
        // shown.
        if (isNeed == false) {
            Log.i(TAG, "do not showing Error Dialog during atcmd");
            return;
        }

        runOnUiThread(() -> {
            AlertDialog.Builder errorPopupBuilder = new AlertDialog.Builder(getContext());
            errorPopupBuilder.setTitle(R.string.warning_msg);
            errorPopupBuilder.setMessage(mLastErrorMessage);
            errorPopupBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // A finishing error records FAILED, reports it, closes the camera with
                    // close2(), and then stops the test.
                    if (ERROR_DIALOG_TYPE_FINISH == mLastErrorDialogType) {
                        putResult(FAILED);
                        sendTestResult(FAILED);
                        mCamera.close2();
                        stopTest();
                    }
                    Log.v(TAG, "button clicked error dialog...");
                }
            });
            errorPopupBuilder.setCancelable(false);
            mErrorPopup = errorPopupBuilder.create();
            mErrorPopup.show();
        });
    }

    /**
     * An interrupt is logged and swallowed, so the sleep can end early without notice.
     */
    protected void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts a new thread. An InterruptedException means the test was stopped, and then
     * no result is reported.
     */
    protected void test(final Testlet testlet) {
        Log.d(TAG, "test");
        mTestThread = new Thread(() -> {
            mIsRunning = true;
            try {
                sendTestResult(testlet.execute());
                mIsRunning = false;
            } catch (InterruptedException e) {
                mIsRunning = false;
                Log.d(TAG, "Test is stopped by interrupt");
            }
        });
        mTestThread.start();
    }

    /**
     * Default handler that consumes nothing; subclasses may override it.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    /**
     * Subclass test body. It returns one of the result codes and may throw InterruptedException,
     * from lock() for example.
     */
    protected abstract int executeImpl() throws InterruptedException;

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return false;
    }
}
