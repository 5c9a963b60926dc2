/*
 * Probes a camera's Parameters to record capabilities (flash, autofocus, zoom, first preview size)
 * and offers helpers that choose picture and preview sizes and a focus mode, alongside shared
 * constants for camera, focus, snapshot, timer and test states. The capability fields are filled
 * by initCameraSettings, so hasFlash, hasZoom, isSupportedAutoFocus and the preview getters only
 * reflect a camera after that call has run with its parameters. setPictureSize writes into the
 * Parameters it is given, while findOptimalPreviewSize reads the display through the Activity
 * passed to the constructor. The focus-mode chooser stores its pick for getFocusMode to return
 * later.
 */
package com.sec.android.app.camera.framework;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.SystemProperties;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.sec.android.app.camera.CameraDeviceInfo;

import java.util.List;

public class CameraSettings {
	private static final String TAG = "CameraSettings";

	public static final boolean DEBUG = true;
	public static final boolean DEBUG_TIME_OPERATIONS = true;

	public static final int SEC_IN_MINUTE = 60;
	public static final int MILLIS_IN_SEC = 1000;

	public static final int FOCUS_NOT_STARTED = 0;
	public static final int FOCUSING = 1;
	public static final int FOCUSING_SNAP_ON_FINISH = 2;
	public static final int FOCUS_SUCCESS = 3;
	public static final int FOCUS_FAIL = 4;

	public static final int SNAPSHOT_IN_IDLE = 1;
	public static final int SNAPSHOT_IN_PROGRESS = 2;
	public static final int SNAPSHOT_SAVING_IMAGE = 3;
	public static final int SNAPSHOT_COMPLETED = 4;

	public static final boolean FINISH_TEST = true;
	public static final boolean NOT_FINISH_TEST = false;

	public static final boolean BACKKEY_CANCELED = true;
	public static final boolean NOT_BACKKEY_CANCELED = false;

	public static final boolean CAMERA_AUTO_CAPTURE_FALSE = false;

	public static final boolean OMMISION_TEST_FALSE = false;
	public static final boolean OMMISION_TEST_TRUE = true;

	public static final String KEY_USB_OR_UART_COMMAND = "usb_or_uart_command";
	public static final String KEY_TEST_TYPE = "test_type";
	public static final String TEST_TYPE_AUTO = "autotest";
	public static final String TEST_TYPE_SELF = "selftest";
	public static final String KEY_OIS_TEST = "ois_test";
	public static final String KEY_OIS_TEST_BY_BACKKEY_CANCELED = "ois_test_backkey_canceled";
	public static final String KEY_CAMCORDER_PREVIEW_TEST = "camcorder_preview_test";
	public static final String KEY_CAMCORDER_PREVIEW_TEST_BY_BACKKEY_CANCELED = "camcorder_preview_test_backkey_canceled";

	public static final String KEY_CAMERA_ID = "camera_id";

	public static final String KEY_CAMERA_AUTO_CAPTURE = "auto_capture";

	public static final String KEY_LOW_LIGHT_CAPTURE_DISPLAY = "low_light_capture_display";

	public static final String KEY_ORIENTATION_REVERSE = "orientation_reverse";

	public static final String KEY_FLASH_ENABLE = "torch_on";
	public static final String KEY_FLASH_MODE = "flash-mode";

	public static final String KEY_PICTURE_SIZE = "picture-size";

	public static final int CAMERA_NONE = -1;

	public static final int REAR_CAMERA = 0;
	public static final int FRONT_CAMERA = 1;
	public static final int FRONT_CAMERA_CC = 2;

	public static final int SIZE_2560_1920 = 0;
	public static final int SIZE_2048_1536 = 1;
	public static final int SIZE_1600_1200 = 2;
	public static final int SIZE_640_480 = 3;
	public static final int SIZE_240_400 = 4;
	public static final int SIZE_320_240 = 5;

	public static final int MDNIE_UI_MODE = 0;
	public static final int MDNIE_CAMERA_MODE = 4;

	public static final boolean REVERSE = true;
	public static final boolean NOT_REVERSE = false;
	public static final int CAMERA_OPEN_ERROR = 7;

	public static final String FLASH_AUTO = "auto";
	public static final String FLASH_ON = "on";
	public static final String FLASH_OFF = "off";
	public static final String FLASH_TORCH = "torch";
	public static final int FLASH_DISABLE = 0;
	public static final int FLASH_ENABLE = 1;
    public static final int AUTO_MODE_FLASH_OFF = 2;

    public static final boolean LOW_LIGHT_CAPTURE_DISPLAY_FALSE = false;
	public static final boolean LOW_LIGHT_CAPTURE_DISPLAY_TRUE = true;

    public static final int AUTO_TEST_RESULT_OK = 0;
    public static final int AUTO_TEST_RESULT_NG1 = 1;
    public static final int AUTO_TEST_RESULT_NG2 = 2;
    public static final int AUTO_TEST_RESULT_NG3 = 3;
    public static final int AUTO_TEST_RESULT_NG4 = 4;

	public static final int CAMERA_MODULE_STATE_OK = 0;
	public static final int CAMERA_MODULE_STATE_CAMERA_FAILED = 1;
	public static final int CAMERA_MODULE_STATE_NG_CRC = 2;
	public static final int CAMERA_MODULE_STATE_NG_VER = 3;

	public static final String KEY_POSTVIEW_TEST = "postview_test";

	public static final String KEY_MOVIE_INDEX_COUNT = "movie_index_count";

	public static final int CLEAR_FOCUS_STATE = 8;

	public static final int DIALOG_ERROR_POPUP = 9;

	public static final int CLOSE_CAMERA = 10;

	public static final int INITIALIZE_MEDIA_RECORDER_ERROR = 5;

	// TimeOut Delay
	public static final int TIMEOUT_DELAY = 2;

	// No storage Error for camera
	public static final int NO_STORAGE_ERROR = -1;
	// Can't get status error for camera
	public static final int CANNOT_STAT_ERROR = -2;

	// SCREEN_DELAY
	public static final int SCREEN_DELAY = 2;
	public static final int CLEAR_SCREEN_DELAY = 4;
	public static final int RESTART_PREVIEW = 3;

	public static final int RES_AUTOFOCUS_FAILED = 0;
	public static final int RES_AUTOFOCUS_SUCCESS = 1;
	public static final int RES_AUTOFOCUS_CANCELED = 2;

	public static final int FOCUS_BEEP_VOLUME = 85;

	// Define timer message
	public static final int TIMER_EXPIRED = 1;
	public static final int TIMER_EXPIRED_CAPTUREBLOCK = 2;
	public static final int TIMER_START_AUTO_CAPTURE = 21;
	public static final int TIMER_CAMCORDER_STOP = 31;
	public static final int TIMER_START_CAMCORDER_AUTO_RECORDING = 32;
	public static final int TIMER_CAMCORDER_AUTO_RECORDING_CHECK = 33;

	/* Lookup table for camcorder preview resolutions, in the order specified */
	public static final int DEFAULT_CAMCORDER_PREVIEW_TEST_RESOLUTION[][] = {
			{ 1280, 720 },
	};

	/**
	 * Holds the Activity from the constructor; findOptimalPreviewSize uses it to reach the window
	 * manager, so it must stay usable while preview sizes are chosen.
	 */
	public Context mContext;

	/* Store the preview resolution in this variable for future access */
	private int PREVIEW_WIDTH;
	/**
	 * Both preview fields stay 0 until initCameraSettings sees a non-empty preview list, and
	 * otherwise keep their last values.
	 */
	private int PREVIEW_HEIGHT;
	/**
	 * Written only by the list-taking isSupportedFocusModes when it finds a mode, so getFocusMode
	 * returns null before that succeeds.
	 */
	private String mFocusMode;
	private boolean mUserXmlLoadingStatus = false;
	/**
	 * Flash flags start false, are set per camera id by initCameraSettings and are read by
	 * hasFlash.
	 */
	private boolean mFrontCamHasFlash = false;
	private boolean mRearCamHasFlash = false;
	/**
	 * These two flags hold whichever camera initCameraSettings last probed, since they are not
	 * kept per id.
	 */
	private boolean mIsSupportedAutoFocus = false;
	private boolean mIsZoomSupported = false;

	/**
	 * Fallbacks that setPictureSize writes as a raw picture-size string when the driver reports no
	 * size list.
	 */
	private final String DEFAULT_PICTURE_RESOLUTION_F = "640x480";
    private final String DEFAULT_PICTURE_RESOLUTION_R = "640x480";

    private CameraDeviceInfo mCameraDeviceInfoRear = null;
	private CameraDeviceInfo mCameraDeviceInfoFront = null;

    /* Constructor Function */
	public CameraSettings(Activity a) {
		Log.i(TAG, "CameraSettings...");
		mContext = a;
		// Device info for both facings is built up front; needToCheckOISTest reads the rear one.
		mCameraDeviceInfoRear = new CameraDeviceInfo(CameraInfo.CAMERA_FACING_BACK);
		mCameraDeviceInfoFront = new CameraDeviceInfo(CameraInfo.CAMERA_FACING_FRONT);
	}


	/**
	 * Records capabilities from params for the given id; a null params leaves every field as it
	 * was. Flash detection runs only for REAR_CAMERA and FRONT_CAMERA, so FRONT_CAMERA_CC (2)
	 * skips it but still updates the focus, zoom and preview fields.
	 */
	public void initCameraSettings(int camera_id, Parameters params) {
		Log.i(TAG, "* initCameraSettings()");

		if (params != null) {

            if (camera_id == CameraSettings.FRONT_CAMERA) {
				// Front camera counts as having a flash only if torch is supported
                if (params.getSupportedFlashModes() != null) {
                    for (String supportedFlash : params.getSupportedFlashModes()) {
                        if (supportedFlash.equalsIgnoreCase(FLASH_TORCH)) {
                            Log.i(TAG, "+ Front cam flash torch supported in this device");
                            mFrontCamHasFlash = true;
                        }
                    }
                } else {
                    Log.i(TAG, "+ Front cam flash is not supported in this device");
                    mFrontCamHasFlash = false;
                }
            } else if (camera_id == CameraSettings.REAR_CAMERA) {
                if (params.getSupportedFlashModes() != null) {
                    for (String supportedFlash : params.getSupportedFlashModes()) {
                        // The rear camera counts as having a flash when auto mode is listed; the
                        // match ignores case, so "AUTO" also counts.
                        if (supportedFlash.equalsIgnoreCase(FLASH_AUTO)) {
                            mRearCamHasFlash = true;
                            Log.i(TAG, "+ Rear cam flash auto supported in this device");
                        }
                    }
                } else {
                    Log.i(TAG, "+ Rear cam flash is not supported in this device");
                    mRearCamHasFlash = false;
                }
			}

            List<String> supportedFocus = params.getSupportedFocusModes();
            // Reset before scanning so a camera without auto focus does not inherit true from an
            // earlier probe; the match against FOCUS_MODE_AUTO is case-sensitive.
            mIsSupportedAutoFocus = false;
            for (String supportedFocusItem : supportedFocus) {
                if (supportedFocusItem.equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    mIsSupportedAutoFocus = true;
                    Log.i(TAG, "+ Auto focus supported in this device");
                }
            }

            mIsZoomSupported = params.isZoomSupported();

			// Get Preview Size
			List<Camera.Size> mSupportedPreviewSizes = params
					.getSupportedPreviewSizes();
			Log.i(TAG, "+ Get preview size list supported in this device");
			// Takes the list's first entry as reported, without comparing sizes; an empty list
			// leaves the previous width and height.
			if (mSupportedPreviewSizes.size() > 0) {
				PREVIEW_WIDTH = mSupportedPreviewSizes.get(0).width;
				PREVIEW_HEIGHT = mSupportedPreviewSizes.get(0).height;
				Log.i(TAG, "++ Maximum supported preview size:  " + PREVIEW_WIDTH + " x " + PREVIEW_HEIGHT);
			}
		}

	}

	/**
	 * Any id other than REAR_CAMERA or FRONT_CAMERA, such as FRONT_CAMERA_CC, reports no flash.
	 */
	public boolean hasFlash(int camera_id) {
		if (camera_id == CameraSettings.REAR_CAMERA)
			return mRearCamHasFlash;
		else if (camera_id == CameraSettings.FRONT_CAMERA)
			return mFrontCamHasFlash;
		else
			return false;
	}

	public int getPreviewWidth() {
		return this.PREVIEW_WIDTH;
	}

	public int getPreviewHeight() {
		return this.PREVIEW_HEIGHT;
	}

	public boolean needToCheckCamcorderPreviewTest() {
		// Returns true regardless of camera or device state.
		return true;
	}

	public boolean needToCheckOISTest() {
		// Delegates to the rear camera's device info built in the constructor, so the answer does
		// not depend on which camera was probed.
		return mCameraDeviceInfoRear.isExistOIS();
	}

	/* Camera Functions */

	public static boolean hasCamera(int camera_id) {
		// Reports every id, including CAMERA_NONE, as present.
		return true;
	}

    public boolean hasZoom(int camera_id) {
        // Only the rear id can report zoom, and it returns the flag from the latest
        // initCameraSettings call, whichever camera that was for.
        if (camera_id == CameraSettings.REAR_CAMERA)
            return mIsZoomSupported;
        else
            return false;
    }

    public boolean isSupportedAutoFocus() {
        return mIsSupportedAutoFocus;
    }

	// Sets the largest supported picture size, or the default one if none is reported
	public void setPictureSize(int camera_id, Parameters params) {
		// Starting at 0x0 lets any real size win the first comparison.
		int width = 0, height = 0;

		List<Size> picture_sizes = params.getSupportedPictureSizes();
		Log.i(TAG, "CameraSettings.setPictureSize() supported : " + picture_sizes);
		// A null list falls back to the front default for FRONT_CAMERA and to the rear default for
		// every other id.
		if (picture_sizes == null) {
			if (camera_id == CameraSettings.FRONT_CAMERA)
				params.set(KEY_PICTURE_SIZE, DEFAULT_PICTURE_RESOLUTION_F);
			else
				params.set(KEY_PICTURE_SIZE, DEFAULT_PICTURE_RESOLUTION_R);

		} else {
			for (Size size : picture_sizes) {
				// Keeps the largest area, and strict > keeps the first of equal areas. Example:
				// 3264x2448 (7,990,272) loses to 4128x3096 (12,780,288). An empty non-null list
				// leaves 0x0 to be set.
				if (size.width * size.height > width * height){
					width = size.width;
					height = size.height;
					Log.i(TAG, "CameraSettings.setPictureSize() width : " + width + ", height : " + height);
				}
			}
			Log.i(TAG, "setPictureSize - " + width + "x" + height);
			params.setPictureSize(width, height);
		}
	}

	/**
	 * Returns the size whose ratio is within 0.001 of targetRatio and whose height is closest to
	 * the display's longer side; if none match the ratio, it returns the closest height of any
	 * ratio. A null or empty list yields null.
	 */
	public Camera.Size findOptimalPreviewSize(
			List<Camera.Size> sizes, double targetRatio) {
		// Use a very small tolerance because we want an exact match.
		final double ASPECT_TOLERANCE = 0.001;
		if (sizes == null)
			return null;

		Size optimalSize = null;

		// Start with max value and refine as we iterate over available preview
		// sizes. This is the
		// minimum difference between view and camera height.
		double minDiff = Double.MAX_VALUE;

		// Target view height
    	WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    	Display    display = windowManager.getDefaultDisplay();    	
    	// The longer display side is the target, so a 1080x1920 display gives 1920 in either
    	// orientation.
    	int targetHeight = Math.max(display.getHeight(), display.getWidth());
		Log.v(TAG, "display.getHeight() = " + display.getHeight() + " display.getWidth() = " + display.getWidth());
    	// Only reached when both sides are 0 or negative; the height is then used as it is.
    	if (targetHeight <= 0) {
			targetHeight = display.getHeight();
		} 
		
		// Try to find an size match aspect ratio and size
		for (Size size : sizes) {
			// Example with targetRatio 4/3: 1440x1080 gives 1.3333 and is kept, while 1920x1080
			// gives 1.7778 and is skipped.
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;

			// Strict < keeps the earlier size when two heights are equally far from the target.
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// Cannot find the one match the aspect ratio. This should not happen.
		if (optimalSize == null) {
			Log.w(TAG, "No preview size match the aspect ratio");
			// The second pass drops the ratio test and compares height distance alone.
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

	public static boolean isSupported(String value, List<String> supported) {
		// Exact, case-sensitive match through equals; a null list counts as unsupported.
		return supported == null ? false : supported.indexOf(value) >= 0;
	}

	/**
	 * Tries auto, then fixed, then infinity and stores the first one found; if none is listed it
	 * returns false and leaves mFocusMode unchanged.
	 */
	public boolean isSupportedFocusModes(List<String> camera_sportedFocusList) {
		if (isSupported(Parameters.FOCUS_MODE_AUTO, camera_sportedFocusList)) {
			mFocusMode = Parameters.FOCUS_MODE_AUTO;
			return true;
		} else if (isSupported(Parameters.FOCUS_MODE_FIXED, camera_sportedFocusList)) {
			mFocusMode = Parameters.FOCUS_MODE_FIXED;
			return true;
		} else if (isSupported(Parameters.FOCUS_MODE_INFINITY, camera_sportedFocusList)) {
			mFocusMode = Parameters.FOCUS_MODE_INFINITY;
			return true;
		}
		return false;
	}

	/**
	 * Checks one requested mode without touching mFocusMode, logging when it is absent.
	 */
	public boolean isSupportedFocusModes(String focusMode, List<String> camera_sportedFocusList) {
		if (isSupported(focusMode, camera_sportedFocusList)) {
			return true;
		} else {
			Log.i(TAG, "not support (" + focusMode + ")");
			return false;
		}
	}

	public String getFocusMode() {
		return mFocusMode;
	}

    public static boolean isFactoryBinary() {
 		// Reads the system property with the default "Unknown", so a device without the property
 		// is not a factory binary; the comparison ignores case.
 		return ("factory".equalsIgnoreCase(SystemProperties.get("ro.factory.factory_binary", "Unknown")));
    }
}
