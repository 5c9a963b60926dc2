/*
 * Runs a factory check of a camera's optical image stabilisation and returns pass or fail to the
 * activity that started it. The camera named by the "camera_id" extra opens on a worker thread in
 * onCreate, which joins it before returning. onResume or surfaceChanged, whichever has both a
 * camera and a surface, sets "ois" to "sine_x" and starts the preview; PASS switches to "sine_y",
 * and a second PASS finishes with RESULT_OK. The stage lives in mCheckingState, and FAIL reports
 * it. Camera errors go through one shared popup, and onPause releases the camera, wake lock, DVFS
 * helper and receiver.
 */
package com.sec.android.app.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.DVFSHelper;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.camera.framework.CameraSettings;
import com.sec.factory.camera.R;

import keys.SystemKeyRegistry;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public class OISTest extends Activity implements SurfaceHolder.Callback {
    // instance variables
    public static String TAG = "OISTest";

    /**
     * Extra key in the result intent. On FAIL it holds mCheckingState; when startPreview throws it
     * holds STATE_PREVIEW_ERROR, so the caller can tell which stage failed.
     */
    public static final String OIS_FAIL = "OIS FAIL";
    public static final String KEY_VOLUME_UP = "Volume Up";
    public static final String KEY_POWER = "Hold";

    // handler messages
    private static final int KEY_TIMER_EXPIRED = 1;
    private static final int TIMER_CAMCORDER_STOP = 31;
    /**
     * Posted by ErrorCallback on a dataline success code; MainHandler has no case for it, so it
     * falls into the default branch and nothing happens.
     */
    private static final int MSG_DATALINE_SUCCESS = 6;
    /**
     * Posted from the camera-opening thread and from failed setParameters calls; MainHandler turns
     * it into the camera_fail dialog on the main thread.
     */
    private static final int MSG_OPEN_CAMERA_FAIL = 9;

    /**
     * Written by the opening thread in onCreate and read on the main thread; the join at the end
     * of onCreate orders that write before later main-thread reads. Set back to null by onPause,
     * closeCamera and a failed setPreviewDisplay.
     */
    private android.hardware.Camera mCameraDevice;
    private android.hardware.Camera.Parameters mParameters;

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder = null;

    /**
     * Taken from the "camera_id" extra, -1 when absent, and passed as is to Camera.open.
     */
    private int cameraType = -1;
    private String cameraPicSize = "3264x1836";

    /**
     * Rows of {width, height}. Only row mCurResolution is read, and it stays 0, so onCreate and
     * surfaceChanged request the same preview size.
     */
    private int[][] camcorderpreview;
    private int mCurResolution = 0;

    private MainHandler mMainHandler = new MainHandler();

    private AlertDialog mErrorPopup = null;

    /**
     * True while a first back press waits for a second one; cleared by that second press or by
     * KEY_TIMER_EXPIRED 2000 ms later.
     */
    private boolean mIsPressedBackkey = false;
    private long mCurrentTime = 0;

    /**
     * Set only when Camera.open fails on the worker thread, which then calls finish(). The next
     * dialogErrorPopup, dialogPreviewErrorPopup or dialogNGPopup skips its dialog and clears the
     * flag, so the failure message posted alongside shows nothing.
     */
    private boolean mchkopencamera = false;

    private Button mPassButton, mFailButton;
    private TextView mHelpText;

    /**
     * INIT means no preview has started yet, X means the sine_x preview is being judged and Y the
     * sine_y one. PREVIEW_ERROR is never stored in mCheckingState; it is only sent as the OIS_FAIL
     * extra.
     */
    private static final int STATE_CHECK_INIT = -1;
    private static final int STATE_CHECK_X = 0;
    private static final int STATE_CHECK_Y = 1;
    private static final int STATE_PREVIEW_ERROR = 2;

    private int mCheckingState = STATE_CHECK_INIT;

    // variables for handling activity life cycle
    private boolean mPausing = false;
    /**
     * Set by the stop broadcast just before finish(); onPause only resets it.
     */
    private boolean mStopCamera = false;

    /**
     * True after a successful startPreview. stopPreview touches the device only while it is set,
     * and onResume skips a second startPreview while it is still true.
     */
    private boolean mPreviewing = false;

    /**
     * Cleared before each startPreview and set by the first preview frame; onKeyUp only logs it.
     */
    private boolean isPreviewStarted = false;

    /**
     * Single instances, so each reopen of the camera registers the same callback objects again.
     */
    private PreviewCallback mPreviewCallback = new PreviewCallback();
    private ErrorCallback mErrorCallback = new ErrorCallback();

    /**
     * Created lazily by acquireDVFS and released in onPause.
     */
    private DVFSHelper mDVFSHelper = null;

    /**
     * Holds the power-key toast for the current press. onKeyUp clears it, so key repeats during
     * one hold show one toast and the next press can show another.
     */
    private Toast mKeyFailToast = null;

    // Camera firmware info file
    protected static final String CAMERA_FIRMWARE_INFO_FILE_REAR = "/sys/class/camera/rear/rear_camfw";

    // Camera settings
    private CameraSettings mCameraSettings = new CameraSettings(this);

    /**
     * Only entry 0 of each table is used, as an extra option for the DVFS helper.
     */
    private int[] supportedCPUFreqTable;
    private int[] supportedCPUCoreTable;

    public CameraSettings getCameraSettings() {
        return mCameraSettings;
    }

    /**
     * Acquired anew in each onResume, then released and nulled in onPause.
     */
    protected PowerManager.WakeLock mWakeLock;

    // belows are broadcast receivers to process actions
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive : " + action);
            // Registered in onResume and unregistered in onPause, so this stop request is heard
            // only while resumed; finish() then leads to the normal onPause teardown.
            if (action.equals("com.android.samsungtest.CameraStop")) {
                Log.i(TAG, "onReceive - get Stop Camera");
                mStopCamera = true;
                finish();
            } else {
                Log.e(TAG, "onReceive - this action[" + action + "] is not defined");
            }
        }
    };

    /**
     * Created during construction on the main thread, so KEY_TIMER_EXPIRED runs there and can
     * clear the back-key flag without locking.
     */
    protected Handler mTimerHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Log.e(TAG, "handleMessage: mTimerHandler -msg:" + msg.what);
            switch (msg.what) {
                case KEY_TIMER_EXPIRED:
                    Log.e(TAG,
                            "handleMessage: KEY_TIMER_EXPIRED -mIsCaptureEnble:" + mIsPressedBackkey);
                    // Closes the 2000 ms double-press window opened by startTimer; a back press
                    // after this counts as a first press again.
                    mIsPressedBackkey = false;
                    break;
                case TIMER_CAMCORDER_STOP:
                    Log.i(TAG, "mTimerHandler TIMER_CAMCORDER_STOP");
                    break;
            }
        }
    };

    /**
     * Goes through dialogErrorPopup, so pressing OK ends the activity with RESULT_CANCELED.
     */
    public void onError(MediaRecorder mr, int what, int extra) {
        Log.e(TAG, "MediaRecorder onError = " + what);
        dialogErrorPopup(R.string.recording_fail);
    }

    /**
     * Picks a preview fps range in fps × 1000 units. A fixed range at requestedMaxFps is
     * preferred; otherwise the list is scanned from the end, trying for the requested max and then
     * a min at or below the requested one. A null list gives null.
     */
    protected int[] findBestFpsRange(android.hardware.Camera.Parameters parameters,
            int requestedMinFps, int requestedMaxFps) {
        int[] bestFpsRange = null;

        Log.i(TAG, "Requsted fps range : " + requestedMinFps + ", "
                + requestedMaxFps);

        int[] fpsRange = new int[2];
        boolean Check30fs = false;

        // Get supported Preview FPS Ranges
        // CAUTION : this returns fps multiplied by 1000
        List<int[]> fpsRangeList = parameters.getSupportedPreviewFpsRange();
        // A null result makes onCreate leave the preview fps range as the driver set it.
        if (fpsRangeList == null) {
            Log.v(TAG, "supported preview fps range is null");
            fpsRange = null;
        } else {
            Log.i(TAG, "+ Supported Preview FPS Range List Size: " + fpsRangeList.size());
            // Search range from last to first
            for (int i = fpsRangeList.size() - 1; i >= 0; i--) {
                fpsRange[0] = fpsRangeList.get(i)[Parameters.PREVIEW_FPS_MIN_INDEX];
                fpsRange[1] = fpsRangeList.get(i)[Parameters.PREVIEW_FPS_MAX_INDEX];
                Log.i(TAG, "" + i + " : Supported Preview FPS Range : " +
                        (fpsRange[0]) + ", " + (fpsRange[1]));

                if ((fpsRange[0] == requestedMaxFps) && (fpsRange[1] == requestedMaxFps)) {
                    // A clone is needed because fpsRange is overwritten on each iteration; a plain
                    // reference would end up holding entry 0.
                    bestFpsRange = fpsRange.clone();
                    Check30fs = true;
                }
            }

            // Second pass, only when no fixed range was found. Each branch below leaves fpsRange
            // holding one supported entry, and that array is what is returned.
            if (!Check30fs) {
                // Search range from last to first
                for (int i = fpsRangeList.size() - 1; i >= 0; i--) {
                    fpsRange[0] = fpsRangeList.get(i)[Parameters.PREVIEW_FPS_MIN_INDEX];
                    fpsRange[1] = fpsRangeList.get(i)[Parameters.PREVIEW_FPS_MAX_INDEX];

                    // i) Comparing the max value
                    if (requestedMaxFps == fpsRange[1]) {
                        // Matched to max fps, now compare min fps it should not be exceeded from the last
                        if (requestedMinFps == fpsRange[0]) {
                            // Matched exactly to range
                            bestFpsRange = fpsRange;
                            break;
                        } else {
                            // Compare with min fps
                            if (i == 0) {
                                // At index 0 there is no earlier entry to try, so the range with
                                // the matching max is taken even though its min differs.
                                bestFpsRange = fpsRange;
                                break;
                            } else {
                                // Both slots of fpsRange are taken from entry j, so the pair is
                                // always one supported range.
                                for (int j = i; j >= 0; j--) {
                                    // Scans down from i for an entry whose min equals or lies
                                    // below requestedMinFps. For [[10000,30000],[15000,30000]] and
                                    // a request of 12000,30000: j=1 has 15000, which is not below
                                    // 12000; j=0 has 10000, which is, so {10000,30000} is chosen.
                                    fpsRange[0] = fpsRangeList.get(j)[Parameters.PREVIEW_FPS_MIN_INDEX];
                                    fpsRange[1] = fpsRangeList.get(j)[Parameters.PREVIEW_FPS_MAX_INDEX];
                                    if (requestedMinFps == fpsRange[0]) {
                                        bestFpsRange = fpsRange;
                                        break;
                                    } else {
                                        // check if minFps is in between the range (mean it is previous to)
                                        if (requestedMinFps > fpsRange[0]) {
                                            bestFpsRange = fpsRange;
                                            break;
                                        }
                                    }
                                }

                                // Whether the inner loop broke or ran out, fpsRange already holds
                                // entry j's pair, or entry 0's pair after a full scan.
                                bestFpsRange = fpsRange;
                                break;
                            }
                        }
                    } else {
                        // An entry whose max is below the requested max is taken at once. Scanning
                        // [[7000,30000],[15000,24000]] for 7000,30000 meets index 1 first; 30000 >
                        // 24000, so {15000,24000} is returned without reaching index 0.
                        if (requestedMaxFps > fpsRange[1]) {
                            bestFpsRange = fpsRange;
                            break;
                        }
                        continue;
                    }
                }
                // fpsRange holds the entry the loop stopped on, or entry 0 after a full scan; an
                // empty list leaves it as {0, 0}.
                bestFpsRange = fpsRange;
                Log.i(TAG, "find best fps range : " + bestFpsRange[0] + ", " + bestFpsRange[1]);
                return fpsRange;
            } else {
                Log.i(TAG, "Find optimum FPS range : " + bestFpsRange[0] + ", " + bestFpsRange[1]);
                fpsRange = bestFpsRange;
            }
        }
        return fpsRange;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate");

        // Requests delivery of the home, power and recent-apps keys to this activity, which lets
        // onKeyDown see power presses.
        setSystemKeyBlock(getComponentName(), KeyEvent.KEYCODE_HOME);
        setSystemKeyBlock(getComponentName(), KeyEvent.KEYCODE_POWER);
        setSystemKeyBlock(getComponentName(), KeyEvent.KEYCODE_APP_SWITCH);

        android.content.Intent intent = getIntent();
        cameraType = intent.getIntExtra("camera_id", -1);

        // The first row of this table is the preview size set below and again in surfaceChanged.
        camcorderpreview = CameraSettings.DEFAULT_CAMCORDER_PREVIEW_TEST_RESOLUTION;
        mCurResolution = 0;

        // Key input DVFS lock
        acquireDVFS(2000);

        Log.i(TAG, "onCreate");

        // The camera opens on this thread while the layout is inflated below. The join at the end
        // of onCreate makes sure mCameraDevice is set, or the failure is posted, before onResume
        // runs.
        Thread openCameraThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.v(TAG, "open camera(cameraType(" + cameraType + ")) @onCreate");
                    mCameraDevice = android.hardware.Camera.open(cameraType);
                } catch (Exception e) {
                    // The flag is set before posting, so the popup this message triggers is
                    // skipped while the activity finishes.
                    mchkopencamera = true;
                    mMainHandler.sendEmptyMessage(MSG_OPEN_CAMERA_FAIL);
                    finish();
                    return;
                }
                // Rotates the preview 90 degrees clockwise.
                mCameraDevice.setDisplayOrientation(90);
                // set parameters
                mParameters = mCameraDevice.getParameters();

                // Phase AF is switched on only when the supported-values string is exactly
                // "off,on".
                String value = mParameters.get("phase-af-values");
                if (value != null && value.equals("off,on")) {
                    Log.i(TAG, "Set phase-af on");
                    mParameters.set("phase-af", "on");
                } else {
                    Log.i(TAG, "Phase AF is not supported in this device");
                }

                // Auto antibanding is applied only when the device reports an antibanding value
                // and lists "auto" among the supported ones.
                if (mParameters.getAntibanding() != null) {
                    List<String> listAntibanding = mParameters.getSupportedAntibanding();

                    for (String mParaAntibanding : listAntibanding) {
                        if (mParaAntibanding.equals(Parameters.ANTIBANDING_AUTO)) {
                            Log.d(TAG, "Set Parameters.setAntibanding(auto)");
                            mParameters.setAntibanding(Parameters.ANTIBANDING_AUTO);
                        }
                    }
                } else {
                    Log.d(TAG, "Antibanding is not supported in this device");
                }

                mParameters.setPreviewSize(camcorderpreview[0][0], camcorderpreview[0][1]);
                // Units are fps × 1000, so this asks for 7 to 30 fps.
                int[] fpsRange = findBestFpsRange(mParameters, 7000, 30000);

                if (fpsRange != null) {
                    Log.i(TAG,
                            "* setPreviewFpsRange: " + fpsRange[Parameters.PREVIEW_FPS_MIN_INDEX]
                                    + ", " + fpsRange[Parameters.PREVIEW_FPS_MAX_INDEX]);
                    mParameters.setPreviewFpsRange(
                            fpsRange[Parameters.PREVIEW_FPS_MIN_INDEX],
                            fpsRange[Parameters.PREVIEW_FPS_MAX_INDEX]);
                }

                // An IllegalArgumentException is swallowed and the error callback is still
                // registered; any other RuntimeException posts the fail message and returns before
                // registering it.
                try {
                    Log.v(TAG, "setParameters@onCreate");
                    mCameraDevice.setParameters(mParameters);
                } catch (IllegalArgumentException ex) {
                    // ignore
                } catch (RuntimeException e) {
                    Log.i(TAG, "setParameter fail");
                    mMainHandler.sendEmptyMessage(MSG_OPEN_CAMERA_FAIL);
                    return;
                }

                mCameraDevice.setErrorCallback(mErrorCallback);

            }
        });

        openCameraThread.start();

        // Keeps the screen on and shows the activity over the keyguard, so the test can run on a
        // locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.oistest);

        mHelpText = (TextView) findViewById(R.id.helptext);
        // Tracks the stage: "x test" now, and "y test" after the first PASS.
        mHelpText.setText("x test");

        // This is just to display preview image
        mSurfaceView = (SurfaceView) findViewById(R.id.camera_preview);
        SurfaceHolder holder = mSurfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mPassButton = (Button) this.findViewById(R.id.OIS_PASS);
        mPassButton.setText("PASS");
        // PASS moves from X to Y and, on the second press, finishes with success. Presses while
        // still in INIT do nothing.
        mPassButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.v(TAG, "onClick() - " + ((Button) arg0).getText());

                // This calls the device's stopPreview directly rather than the class's, so
                // mPreviewing stays true and the preview callback is not re-armed; the buttons
                // stay visible for the Y stage.
                if (mCheckingState == STATE_CHECK_X) {
                    if (mCameraDevice != null) {
                        mCameraDevice.stopPreview();
                        // Set parameters
                        mParameters = mCameraDevice.getParameters();
                        mParameters.set("focus-mode", "continuous-picture");
                        mParameters.set("ois", "sine_y");

                        mHelpText.setText("y test");

                        try {
                            Log.v(TAG,
                                    "setParameters: focus-mode continuous-picture OIS sine_y");
                            mCameraDevice.setParameters(mParameters);
                        } catch (IllegalArgumentException ex) {
                            // ignore
                        } catch (RuntimeException e) {
                            Log.i(TAG, "setParameter fail");
                            mMainHandler.sendEmptyMessage(MSG_OPEN_CAMERA_FAIL);
                            return;
                        }

                        // The state changes before startPreview, so the next PASS lands in the Y
                        // branch.
                        mCheckingState = STATE_CHECK_Y;

                        mCameraDevice.startPreview();
                    }
                } else if (mCheckingState == STATE_CHECK_Y) {
                    // Y test passed, finish
                    finishOISTest(RESULT_OK);
                }

            }
        });

        mFailButton = (Button) this.findViewById(R.id.OIS_FAIL);
        mFailButton.setText("FAIL");
        // FAIL at any stage reports mCheckingState through the OIS_FAIL extra.
        mFailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.v(TAG, "onClick() - " + ((Button) arg0).getText());
                finishOISTest(RESULT_CANCELED);
            }
        });

        // in the beginning, both 'pass' and' fail' buttons are hidden
        // and shown when preview callback is called.
        mPassButton.setVisibility(View.INVISIBLE);
        // Both buttons stay hidden until PreviewCallback sees the first frame, so no verdict can
        // be given before the preview runs.
        mFailButton.setVisibility(View.INVISIBLE);

        try {
            // An interrupt is ignored, so onCreate can return before the opening thread ends.
            openCameraThread.join();
        } catch (InterruptedException e) {
        }

    }

    /**
     * Sets up each resume: wake lock, stop receiver, reopening the camera if onPause released it,
     * attaching an existing surface, applying the sine_x parameters and starting the preview. When
     * the surface does not exist yet, surfaceChanged starts the preview later.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.w(TAG, "[WRG] onResume()");
        mStopCamera = false;
        // Reset so a FAIL before the preview restarts reports -1.
        mCheckingState = STATE_CHECK_INIT;

        // acquire Wake Lock
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        mWakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), TAG);
        mWakeLock.acquire();

        mPausing = false;

        // Register receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.samsungtest.CameraStop");

        registerReceiver(mReceiver, intentFilter);

        if (camcorderpreview == null) {
            camcorderpreview = CameraSettings.DEFAULT_CAMCORDER_PREVIEW_TEST_RESOLUTION;
        }

        // The camera is null here after onPause released it or the first open failed. The reopen
        // sets only orientation and the error callback, not the phase AF, antibanding, preview
        // size or fps settings from onCreate.
        if (mCameraDevice == null) {
            try {
                Log.v(TAG, "open camera(cameraType(" + cameraType + ")) @onResume");
                mCameraDevice = android.hardware.Camera.open(cameraType);
            } catch (Exception e) {
                Log.e(TAG, "service cannot connect. critical exception occured.");
                dialogErrorPopup(R.string.camera_fail);
                return;
            }

            mCameraDevice.setDisplayOrientation(90);
            // set parameters
            mParameters = mCameraDevice.getParameters();

            try {
                Log.v(TAG, "setParameters@onResume");
                mCameraDevice.setParameters(mParameters);
            } catch (IllegalArgumentException ex) {
                // ignore
            } catch (RuntimeException e) {
                Log.i(TAG, "setParameter fail");
                mMainHandler.sendEmptyMessage(MSG_OPEN_CAMERA_FAIL);
                return;
            }

            mCameraDevice.setErrorCallback(mErrorCallback);
        }

        // Covers a resume where the surface survived the pause; on a first start mSurfaceHolder is
        // still null and surfaceChanged attaches it instead.
        if (mSurfaceHolder != null) {
            try {
                if (mCameraDevice != null) {
                    mCameraDevice.setPreviewDisplay(mSurfaceHolder);
                }
            } catch (IOException ex) {
                if (mCameraDevice != null) {
                    mCameraDevice.release();
                    mCameraDevice = null;
                }
                return;
            }
        }

        // Set parameters
        mParameters = mCameraDevice.getParameters();
        mParameters.set("focus-mode", "continuous-picture");
        mParameters.set("ois", "sine_x");
        try {
            Log.v(TAG,
                    "setParameters: focus-mode continuous-picture OIS sine_x");
            mCameraDevice.setParameters(mParameters);
        } catch (IllegalArgumentException ex) {
            // ignore
        } catch (RuntimeException e) {
            Log.i(TAG, "setParameter fail");
            mMainHandler.sendEmptyMessage(MSG_OPEN_CAMERA_FAIL);
            return;
        }

        // Re-armed each resume because the callback unregisters itself after the first frame.
        mCameraDevice.setPreviewCallback(mPreviewCallback);

        // Needs a surface, and skips a preview that is already running.
        if (mSurfaceHolder != null && !mPreviewing) {
            try {
                isPreviewStarted = false;
                mCameraDevice.startPreview();
                mCheckingState = STATE_CHECK_X;
            } catch (Throwable ex) {
                Log.e(TAG, "exception while startPreview", ex);
                dialogPreviewErrorPopup(R.string.camera_fail);
                return;
            }
            mPreviewing = true;
        }

    }

    /**
     * A null list counts as unsupported; matching uses equals through indexOf.
     */
    public static boolean isSupported(String value, List<String> supported) {
        return supported == null ? false : supported.indexOf(value) >= 0;
    }

    public boolean isSupportedFocusModes(String checkfocusmode, List<String> focusmodes) {
        return isSupported(checkfocusmode, focusmodes);
    }

    /**
     * Releases everything onResume acquired. mPausing is set before the camera is released, so
     * surface callbacks arriving during teardown return early.
     */
    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");

        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                Log.i(TAG, "releaseWakelock");
                mWakeLock.release();
            }
            mWakeLock = null;
        }

        mPausing = true;

        if (mCameraDevice != null) {
            // The preview is stopped and its callback cleared before release.
            stopPreview();
            mCameraDevice.release();
            mCameraDevice = null;
        }

        if (mDVFSHelper != null)
            mDVFSHelper.release();

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // that is swallowed here.
        try {
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
        }

        if (mStopCamera) {
            mStopCamera = false;
        }

        super.onPause();
    }

    /**
     * Releases without stopping the preview; finishOISTest calls stopPreview first.
     */
    private void closeCamera() {
        Log.i(TAG, "closeCamera");
        if (mCameraDevice != null) {
            mCameraDevice.release();
            mCameraDevice = null;
        }
    }

    /**
     * Replaces any popup on screen with a non-cancelable dialog whose OK sets RESULT_CANCELED on
     * the launching intent and finishes.
     */
    private void dialogErrorPopup(int message_id) {
        Log.v(TAG, "dialogErrorPopup");
        if (mErrorPopup != null && mErrorPopup.isShowing()) {
            mErrorPopup.dismiss();
        }
        if (!mchkopencamera) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);

            dialog.setTitle(R.string.warning_msg);
            dialog.setMessage(message_id);
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    Intent intent = getIntent();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            });
            dialog.setCancelable(false);
            mErrorPopup = dialog.create();
            mErrorPopup.show();
        }
        // Cleared whether or not a dialog was shown, so one open failure suppresses only one
        // popup.
        mchkopencamera = false;
    }

    /**
     * Same as dialogErrorPopup, but OK also puts OIS_FAIL = STATE_PREVIEW_ERROR (2) into the
     * result.
     */
    private void dialogPreviewErrorPopup(int message_id) {
        Log.v(TAG, "dialogPreviewErrorPopup");
        if (mErrorPopup != null && mErrorPopup.isShowing()) {
            mErrorPopup.dismiss();
        }
        if (!mchkopencamera) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);

            dialog.setTitle(R.string.warning_msg);
            dialog.setMessage(message_id);
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    Intent intent = getIntent();
                    intent.putExtra(OIS_FAIL, STATE_PREVIEW_ERROR);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            });
            dialog.setCancelable(false);
            mErrorPopup = dialog.create();
            mErrorPopup.show();
        }
        mchkopencamera = false;
    }

    /**
     * Reuses the launching intent as the result. On cancel OIS_FAIL carries the stage (0 for X, 1
     * for Y, -1 before preview); on success it carries the extras set below. It then cancels
     * autofocus, stops the preview, releases the camera and finishes.
     */
    private void finishOISTest(int resultCode) {
        Log.v(TAG, "finishOISTest()");
        Intent intent = getIntent();

        if (resultCode == RESULT_CANCELED) {
            intent.putExtra(OIS_FAIL, mCheckingState);
        } else {
            intent.putExtra("camera_id", CameraInfo.CAMERA_FACING_BACK);
            intent.putExtra("ommision_test", true);
            intent.putExtra("torch_on", 0);
            intent.putExtra("ois_test", true);
        }

        setResult(resultCode, intent);

        Log.v(TAG, "cancelAutoFocus()");
        if (mCameraDevice != null)
            mCameraDevice.cancelAutoFocus();
        stopPreview();
        closeCamera();
        finish();
    }

    /**
     * Back needs two presses within 2000 ms to record a cancel. Volume keys are swallowed, and
     * power shows a one-time toast before default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyDown keyCode = " + keyCode);

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mIsPressedBackkey == false) {
                    Calendar rightNow = Calendar.getInstance();
                    mCurrentTime = rightNow.getTimeInMillis();
                    mIsPressedBackkey = true;
                    startTimer();
                    return true;
                } else {
                    mIsPressedBackkey = false;

                    Calendar rightNow = Calendar.getInstance();

                    // The flag can still be set after 2000 ms if KEY_TIMER_EXPIRED has not run
                    // yet. In that case the late press records nothing and goes to default
                    // handling.
                    if (rightNow.getTimeInMillis() > (mCurrentTime + 2000)) {
                        // second press came too late, do not mark the result as canceled
                        break;
                    }
                    // Second press within the window, for example at 0 and 1500 ms: the result
                    // becomes RESULT_CANCELED with the extra set, then default back handling
                    // follows.
                    Intent intents = getIntent();
                    intents.putExtra("ois_test_backkey_canceled", true);
                    setResult(RESULT_CANCELED, intents);
                }
                break;
            // Both volume keys are consumed on key down.
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            default:
                Log.i(TAG, "OISTest.onKeyDown() default return true");
                // Power arrives here because onCreate asked for it through setSystemKeyBlock.
                if (KeyEvent.KEYCODE_POWER == keyCode) {
                    String mKeyString = KEY_POWER;
                    if (mKeyFailToast == null) {
                        mKeyFailToast = Toast.makeText(OISTest.this,
                                getString(R.string.msg_key_input_fail, mKeyString), Toast.LENGTH_SHORT);
                        mKeyFailToast.show();
                    }
                }
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * mPreviewing is cleared even when the camera is null, so onResume or surfaceChanged can start
     * a fresh preview later.
     */
    private void stopPreview() {
        if (mCameraDevice != null && mPreviewing) {
            mCameraDevice.stopPreview();
            mCameraDevice.setPreviewCallback(null);
        }
        mPreviewing = false;
        Log.i(TAG, "stopPreview : mPreviewing set false");

    }

    /**
     * Opens the 2000 ms back-key window; KEY_TIMER_EXPIRED closes it.
     */
    protected void startTimer() {
        mTimerHandler.sendEmptyMessageDelayed(KEY_TIMER_EXPIRED, 2000);
    }

    /**
     * Clears the toast reference first so the next power press can show its toast. Volume up,
     * volume down and app switch are consumed; other keys go to default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyUp keyCode = " + keyCode);
        mKeyFailToast = null;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_APP_SWITCH:
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Log.i(TAG, "KEYCODE_VOLUME_DOWN isPreviewStarted : " + isPreviewStarted);
                // Both branches end in break, so volume down is always consumed; isPreviewStarted
                // is only logged.
                if (isPreviewStarted) {
                } else {
                    // when preview is not successful, do nothing.
                    break;
                }
                break;
            default:
                return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    // camera callback
    public final class PreviewCallback implements android.hardware.Camera.PreviewCallback {
        /**
         * Reacts to the first frame only: it marks the preview as started, shows PASS and FAIL,
         * then removes itself as the preview callback.
         */
        @Override
        public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
            Log.e(TAG, "onPreviewFrame - get the preview image");

            isPreviewStarted = true;
            mPassButton.setVisibility(View.VISIBLE);
            mFailButton.setVisibility(View.VISIBLE);

            // Stop look-for previewcallback to avoid processing one by one
            camera.setPreviewCallback(null);
        }
    }

    /**
     * Maps camera error codes to popups; codes it does not list fall to camera_fail.
     */
    public final class ErrorCallback implements android.hardware.Camera.ErrorCallback {

        /**
         * Code 0 is ignored, firmware and dataline failures get their own messages, and dataline
         * success posts a message MainHandler ignores.
         */
        private static final int CAMERA_ERROR_MSG_NO_ERROR = 0; // no error
        private static final int CAMERA_ERROR_WRONG_FW = 1000;
        private static final int CAMERA_ERROR_DATALINE_FAIL = 2000;
        private static final int CAMERA_ERROR_DATALINE_SUCCESS = 2001;

        @Override
        public void onError(int error, android.hardware.Camera camera) {
            Log.w(TAG, "onError - " + error);

            switch (error) {
                case CAMERA_ERROR_MSG_NO_ERROR:
                    // No Error
                    break;
                case CAMERA_ERROR_WRONG_FW:
                    Log.e(TAG, "ErrorCallback - CAMERA_ERROR_WRONG_FW");
                    dialogErrorPopup(R.string.update_firmware);
                    break;
                case CAMERA_ERROR_DATALINE_FAIL:
                    Log.e(TAG, "ErrorCallback - CAMERA_ERROR_DATALINE_FAIL");
                    // The front-camera dataline message is chosen from cameraType, the id the
                    // camera was opened with.
                    if (cameraType == CameraInfo.CAMERA_FACING_FRONT) {
                        dialogErrorPopup(R.string.front_dataline_fail);
                    } else {
                        dialogErrorPopup(R.string.dataline_fail);
                    }
                    break;
                case CAMERA_ERROR_DATALINE_SUCCESS:
                    Log.e(TAG, "ErrorCallback - CAMERA_ERROR_DATALINE_SUCCESS");
                    mMainHandler.sendEmptyMessage(MSG_DATALINE_SUCCESS);
                    break;

                default:
                    Log.e(TAG, "ErrorCallback - CAMERA BAD[" + error + "]");
                    dialogErrorPopup(R.string.camera_fail);
                    break;
            }
        }
    }

    /**
     * Only stores the holder; the preview starts in surfaceChanged, or in onResume when the holder
     * already exists there.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated");
        mSurfaceHolder = holder;
    }

    /**
     * The preview stops before the surface goes away, and mPreviewing is cleared so the next
     * surface or resume starts it again.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "surfaceDestroyed");
        stopPreview();
        mSurfaceHolder = null;
    }

    /**
     * Applies the preview size, attaches the surface and starts the preview at the X stage. It
     * ends early while paused and shows camera_fail when there is no camera.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.i(TAG, "surfaceChanged");
        mSurfaceView.setVisibility(View.VISIBLE);

        // mPausing is set in onPause and cleared in onResume.
        if (mPausing) {
            Log.i(TAG, "surfaceChanged - mPausing == true, return");
            return;
        }

        if (mCameraDevice != null) {

            mParameters = mCameraDevice.getParameters();

            mParameters.setPreviewSize(camcorderpreview[mCurResolution][0],
                    camcorderpreview[mCurResolution][1]);

            try {
                Log.v(TAG, "setParameters@surfaceChange()");
                mCameraDevice.setParameters(mParameters);
            } catch (IllegalArgumentException ex) {
                // ignore
            } catch (RuntimeException e) {
                Log.i(TAG, "setParameter fail");
                mMainHandler.sendEmptyMessage(MSG_OPEN_CAMERA_FAIL);
                return;
            }

            try {
                Log.i(TAG, "[WRG] surfaceChanged - mSurfaceHolder = "
                        + mSurfaceHolder);
                // On failure the camera is released and nulled, so later paths see no device.
                mCameraDevice.setPreviewDisplay(mSurfaceHolder);
            } catch (IOException ex) {
                Log.i(TAG, "mCameraDevice.setPreviewDisplay exception!!!");
                if (mCameraDevice != null) {
                    mCameraDevice.release();
                    mCameraDevice = null;
                }
                return;
            }

            // start preview
            try {
                Log.e(TAG, "[WRG] surfaceChanged startPreview");
                isPreviewStarted = false;
                mCameraDevice.startPreview();
                // Set only after startPreview returns without throwing.
                mCheckingState = STATE_CHECK_X;
            } catch (Throwable ex) {
                Log.e(TAG, "exception while startPreview", ex);
                dialogPreviewErrorPopup(R.string.camera_fail);
                return;
            }

            mPreviewing = true;

        } else {
            Log.i(TAG, "surfaceChanged - mCameraDevice NULL! ");
            // Reached when the worker-thread open failed or onPause released the camera; a flag
            // left by an open failure suppresses this popup.
            dialogErrorPopup(R.string.camera_fail);
            return;
        }
    }

    // Requests the given system key to be delivered to this component instead of the system.
    public static void setSystemKeyBlock(ComponentName componentName, int keycode) {
        // Each call registers a one-element key array; onCreate calls it once for each of three
        // keys.
        try {
            // requestSystemKeyEvent is vendor-only: the older system-key request stands in.
            SystemKeyRegistry.getInstance().registerSystemKeys(componentName, new int[] {keycode});
        } catch (RemoteException e) {
            Log.e(TAG, "setSystemKeyBlock exception!!!");
        }
    }

    /**
     * Builds the helper once, adding entry 0 of the supported CPU frequency and core-count tables
     * as extra options, then acquires it for the given milliseconds. onCreate passes 2000.
     */
    public void acquireDVFS(int milisecond) {
        if (mDVFSHelper == null) {
            // init DVFS table
            mDVFSHelper = new DVFSHelper(this, 12);
            supportedCPUFreqTable = mDVFSHelper.getSupportedCPUFrequency();
            supportedCPUCoreTable = mDVFSHelper.getSupportedCPUCoreNum();

            if (supportedCPUFreqTable != null) {
                mDVFSHelper.addExtraOption("CPU",
                        supportedCPUFreqTable[0]);
                Log.i(TAG, "supportedCPUFreqTable is : " + supportedCPUFreqTable[0]);
            } else {
                Log.i(TAG, "supportedCPUFreqTable is null");
            }
            if (supportedCPUCoreTable != null) {
                mDVFSHelper.addExtraOption("CORE_NUM",
                        supportedCPUCoreTable[0]);
                Log.i(TAG, "supportedCPUCoreTable is : " + supportedCPUCoreTable[0]);
            } else {
                Log.e(TAG, "supportedCPUFreqTable is null");
            }
        }
        if (mDVFSHelper != null) {
            // Runs on each call, including the first after construction.
            mDVFSHelper.acquire(milisecond);
            Log.i(TAG, "mDVFSHelper.acquire : " + milisecond);
        }
    }

    /**
     * Picks the size whose height is closest to the display's longer side among sizes within 0.001
     * of targetRatio, falling back to all sizes. Null or empty input gives null, and ties keep the
     * earlier size.
     */
    public Size findOptimalPreviewSize(List<Size> sizes, double targetRatio) {
        // Use a very small tolerance because we want an exact match.
        final double ASPECT_TOLERANCE = 0.001;
        if (sizes == null)
            return null;

        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        Display mDisplay = ((WindowManager) getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The longer side is the target height; a 1080x1920 display gives 1920.
        int targetHeight = Math.max(mDisplay.getHeight(), mDisplay.getWidth());
        Log.v(TAG, "display.getHeight() = " + mDisplay.getHeight() + " display.getWidth() = "
                + mDisplay.getWidth());
        if (targetHeight <= 0) {
            targetHeight = mDisplay.getHeight();
        }

        // Try to find an size match aspect ratio and size
        for (Size size : sizes) {
            // For a target of 16/9 and a 1920 target height, 1920x1080 (ratio 1.7778, difference
            // 840) beats 1280x720 (difference 1200).
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio. This should not happen.
        // Ignore the requirement.
        if (optimalSize == null) {
            Log.w(TAG, "No preview size match the aspect ratio");
            // Fallback: height distance alone decides, ignoring aspect ratio.
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Writes the raw "video-size" key as "WIDTHxHEIGHT"; 1920 and 1080 give "1920x1080".
     */
    public void setVideoSize(Parameters parameters, int width, int height) {
        final String KEY_VIDEO_SIZE = "video-size";
        String videoSize = Integer.toString(width) + "x" + Integer.toString(height);
        parameters.set(KEY_VIDEO_SIZE, videoSize);
    }

    // For Camcorder Firmware checker
    public boolean isCamcorderFirmwareGood() {
        // Reads the first line of the rear camera firmware file and shows a warning popup when it
        // contains "NG_". It returns true in every case, including when the file cannot be read.
        Log.i(TAG, "isCamcorderFirmwareGood...");

        String mFWInfo = null;
        FileReader fr = null;
        BufferedReader br = null;

        try {
            String fw_path = CAMERA_FIRMWARE_INFO_FILE_REAR;
            fr = new FileReader(fw_path);
            br = new BufferedReader(fr);
            Log.e(TAG, "OISTest.isCamcorderFirmwareGood() fr : "+fr);
            if (fr != null && br != null) {
                Log.e(TAG, "OISTest.isCamcorderFirmwareGood() br : "+br);
                mFWInfo = br.readLine();
                Log.e(TAG, "OISTest.isCamcorderFirmwareGood - FW info[" + mFWInfo
                        + "]");
            }
        } catch (Exception e) {
            Log.e(TAG, "OISTest.isCamcorderFirmwareGood Read FW info fail");
        } finally {
            // Closing the BufferedReader also closes the FileReader it wraps.
            try {
                if (fr != null)
                    fr.close();
                if (br != null)
                    br.close();
            } catch (IOException e) {
                Log.e(TAG, "OISTest.isCamcorderFirmwareGood() exception!!");
            }
        }
        Log.i(TAG, "OISTest.isCamcorderFirmwareGood() mFWInfo : "+mFWInfo);

        // compare with FW info and determine whether it's bad or good
        // if FW info cannot be obtained, it doesn't show any warning
        if (mFWInfo != null) {

            // "NG_" anywhere in the line triggers the warning; any other content is accepted.
            if (mFWInfo.contains("NG_")){
                dialogNGPopup(R.string.start_camera_firmware_check_error);
            } else {
                Log.i(TAG, "OISTest.isCamcorderFirmwareGood() Ok.");
            }
        }
        return true;
    }

    /**
     * Unlike the other popups, OK only logs; the dialog closes and the test continues.
     */
    private void dialogNGPopup(int message_id) {
        Log.v(TAG, "OISTest.dialogNGPopup");
        if (mErrorPopup != null && mErrorPopup.isShowing()) {
           mErrorPopup.dismiss();
        }
        Log.v(TAG, "OISTest.dialogNGPopup mchkopencamera : "+mchkopencamera);
        if(!mchkopencamera)
        {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(R.string.warning_msg);
        dialog.setMessage(message_id);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        @Override
           public void onClick(DialogInterface dialog, int arg1) {
                Log.v(TAG, "OISTest.dialogNGPopup OK Button...");
           }
        });
        dialog.setCancelable(false);
        mErrorPopup = dialog.create();
        mErrorPopup.show();
        }
        mchkopencamera = false;
   }

    /**
     * Created as a field on the main thread, so messages posted from the camera-opening thread are
     * handled on the main thread, where dialogs can be shown.
     */
    private class MainHandler extends Handler {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_OPEN_CAMERA_FAIL:
                    dialogErrorPopup(R.string.camera_fail);
                    break;

                default:
                    break;
            }
        }
    }

}
