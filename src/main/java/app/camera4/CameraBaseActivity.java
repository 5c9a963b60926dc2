/*
 * Runs a camera test screen. onCreate decodes the launching intent into testRequest and sets up a
 * full-screen window. onResume finds the camera fragment, holds the system keys and the screen,
 * starts the requested test and registers testReceiver for internal test broadcasts. onPause
 * releases the screen, keys and receiver and then finishes the activity. Key and back presses
 * reach the fragment's current test case first. The static displaySwitching flag and the
 * pending-switch check let pause and resume return early during a display change instead of
 * finishing.
 */
package app.camera4;

import app.util.IntentDecoder;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.SemBuild;
import android.os.UserHandle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.samsung.android.view.SemWindowManager;
import com.sec.android.app.camera.FactoryCameraFragment;
import com.sec.android.app.camera.R;
import com.sec.android.app.camera.feature.Feature;

import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FoldUtil;

import app.camera.service.TestMenuItem;

import app.receiver.CameraTestReceiver;

import broadcast.BroadcastManager;
import broadcast.ReceiverRecord;

import app.camera2.CalibrationInfoSource;

import keys.SystemKeyRegistry;

import callback.ResultCallback;

import kotlinx.coroutines.scheduling.TestResultUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Camera Activity
 */
public abstract class CameraBaseActivity extends FragmentActivity implements ResultCallback {
	
	/**
	 * Replaced in onCreate with a tag for this instance; logs written before that use this plain
	 * value.
	 */
	public String logTag = "GARLEVEL/CameraBaseActivity";
	public TestMenuItem testRequest;
	public Intent resultIntent;
	/**
	 * Starts at construction time, so a back press within one second of creation already counts as
	 * the second press.
	 */
	public long lastBackPressTime = System.currentTimeMillis();
	public FactoryCameraFragment cameraFragment;
	/**
	 * Static, so all instances share it. onResume clears it once no display switch is pending, and
	 * while it is true onPause returns without finishing.
	 */
	public static boolean displaySwitching = false;
	
	/**
	 * onResume looks up the fragment by R.id.camera_fragment inside whatever layout this returns.
	 */
	public int getLayoutId() {
		return R.layout.activity_camera;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The running test case sees each key first, once cameraFragment has been assigned in
		// onResume.
		if (cameraFragment != null && cameraFragment.currentTestCase != null) {
			if (cameraFragment.currentTestCase.handleKey(event)) {
				return true;
			}
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public final void finalize() throws Throwable {
		super.finalize();
		
		if(Feature.FEATURE_SUPPORT_MEMORY_DEBUG) Log.d(logTag, "finalize");
	}
	
	@Override
	public final void finish() {
		Log.i(logTag, "app finish " +getCallingPackage());
		super.finish();
		CameraUtils.logDeviceState(this);
	}
	
	/**
	 * The default ignores isCoverScreen and returns the orientation already requested, so passing
	 * it to setRequestedOrientation changes nothing. Callers pass true when the main display is
	 * not active.
	 */
	public int getRequiredOrientation(boolean isCoverScreen) {
		Log.d(logTag, "getRequiredOrientation " + getRequestedOrientation());
		return getRequestedOrientation();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Example: RESULT_OK logs "OK", and a cancel (0) logs "0".
		String result = (resultCode == RESULT_OK ? "OK" : resultCode + "");
		Log.i(logTag, "onActivityResult: " + requestCode + " - " + result);
	}
	
	@Override
	public final void onBackPressed() {
		if (cameraFragment != null && cameraFragment.currentTestCase != null) {
			// While the test case has retries left, each back press uses up one retry and the
			// activity stays.
			if (cameraFragment.currentTestCase.retryCount > 0) {
				cameraFragment.currentTestCase.decrementRetry();
				return;
			}
		}
		
		// only go back on a second press within 1 sec
		if (lastBackPressTime + 1000 < System.currentTimeMillis()) {
			lastBackPressTime = System.currentTimeMillis();
			return;
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		Log.i(logTag, "onConfigurationChanged " + newConfig.orientation);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The orientation is set before super.onCreate, so it is in place before the content is
		// created.
		if (Feature.FEATURE_SUPPORT_REVERSE_UI) {
			int orientation = getRequiredOrientation(!FoldUtil.isMainLcd(this));
			setRequestedOrientation(orientation);
		}
		
		super.onCreate(savedInstanceState);
		
		// Adding the identity hash in hex tells instances apart in logs; for example, hash 255
		// gives "...:ff".
		logTag = "GARLEVEL/CameraBaseActivity:" + Integer.toHexString(System.identityHashCode(this));
		
		// The version and uid are only logged. Any failure here is printed, and onCreate
		// continues.
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			Log.i(logTag, "onCreate: version is " + pi.versionName);
			
			// On other products the uid is logged as the hash of its UserHandle instead of the raw
			// value.
			Log.i(logTag, "onCreate: uid is " + (Feature.isVstProduct() ? getApplicationInfo().uid
					: UserHandle.getUserHandleForUid(getApplicationInfo().uid).hashCode()));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		// Decoded before the skip check, so testRequest is set even when setup is skipped.
		testRequest = IntentDecoder.decode(this, getIntent());
		
		if (shouldSkipSetup()) {
			return;
		}

		// requestWindowFeature must come before setContentView, because Android throws if a
		// feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayoutId());

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The cutout mode is set by reflection on the public field. If the lookup fails, the
		// exception is printed and setAttributes is never reached, so the rotation animation is
		// not applied either.
		try {
			Class<?> semClz = lp.getClass();
			Field fld = semClz.getField("layoutInDisplayCutoutMode");
			fld.setAccessible(true);
			fld.setInt(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
			
			fld = semClz.getField("privateFlags");
			fld.setAccessible(true);
			
			if (Feature.FEATURE_SUPPORT_REVERSE_UI) {
				lp.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_JUMPCUT;
			}
			getWindow().setAttributes(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public final void onDestroy() {
		Log.i(logTag, "onDestroy");
		// The media scanner connection is held by the shared CalibrationInfoSource instance.
		// Setting handle to null after the disconnect keeps a later onDestroy from disconnecting
		// it again.
		CalibrationInfoSource scannerManager = CalibrationInfoSource.getInstance();
		Log.d("GARLEVEL/MediaScannerManager", "disconnect E");
		MediaScannerConnection connection = (MediaScannerConnection) scannerManager.handle;
		if (connection != null) {
			connection.disconnect();
			scannerManager.handle = null;
			Log.d("GARLEVEL/MediaScannerManager", "disconnect X");
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		
		if (cameraFragment != null && cameraFragment.currentTestCase != null) {
			// The test case sees the key first; only a key it leaves unhandled reaches the default
			// handling.
			handled = cameraFragment.currentTestCase.handleKeyEvent(keyCode, event);
		}
		
		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
	
	@Override
	public final void onPause() {
		Log.i(logTag, "onPause");
		super.onPause();
		
		// During a pending or flagged display switch, when the activity is not already finishing,
		// the screen flag, keys and receiver stay in place and the activity is kept for the next
		// onResume.
		if (Feature.FEATURE_SUPPORT_NOT_FINISH_WHEN_DISPLAY_CHANGED && !isFinishing() &&
				(FoldUtil.isSwitchPending(this) || displaySwitching)) {
			Log.i(logTag, "onPause - display switching... " + displaySwitching);
			return;
		}
		
		// A skipped activity never registered keys or the receiver in onResume, so there is
		// nothing to release.
		if (shouldSkipSetup()) {
			return;
		}
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		try {
			// Unregisters only on the branch that registered each key through SemWindowManager in
			// onResume.
			if (SemBuild.VERSION.SEM_INT > 3601) {
				int list[] = {KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_POWER, KeyEvent.KEYCODE_APP_SWITCH};
				for (int i = 0; i < list.length; i++) {
					SemWindowManager.getInstance().unregisterSystemKeyEvent(list[i], getComponentName());
				}
			}
		} catch (Throwable e) {
			Log.e(logTag, e.toString());
		}
		
		try {
			// The exception is caught and logged, so the hook and finish below still run.
			android.support.v4.media.session.CameraTestUtils.unregisterLocalReceiver(this, testReceiver);
		} catch (IllegalArgumentException e) {
			Log.e(logTag, e.toString());
		}
		
		onPauseHook();
		
		// Any pause that gets this far ends the activity.
		finish();
	}
	
	@Override
	public void onResume() {
		if (Feature.FEATURE_SUPPORT_REVERSE_UI) {
			int orientation = getRequiredOrientation(!FoldUtil.isMainLcd(this));
			setRequestedOrientation(orientation);
		}
		
		Log.i(logTag, "onResume");
		super.onResume();
		
		if (Feature.FEATURE_SUPPORT_NOT_FINISH_WHEN_DISPLAY_CHANGED) {
			// While the switch is still pending, the rest of the setup waits for a later onResume.
			if (FoldUtil.isSwitchPending(this)) {
				Log.i(logTag, "onResume - display switching... " + displaySwitching);
				return;
			}
			
			displaySwitching = false;
			
			if (cameraFragment != null && cameraFragment.isTestRunning()) {
				Log.i(logTag, "onResume - skip activity switching...");
				return;
			}
			
			// On fold devices, a test that was started but is not running is run again with the
			// same request and the fragment's saved testIntent.
			if (cameraFragment != null && cameraFragment.testStarted && Feature.isDeviceTypeFold()) {
				cameraFragment.runTest(testRequest, cameraFragment.testIntent);
				return;
			}
		}
		
		if (shouldSkipSetup()) {
			return;
		}

		DevicePolicyManager dpm = (DevicePolicyManager) getBaseContext()
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// A camera disabled by device policy ends the activity with a toast, before any keys or
		// the receiver are registered.
		if (dpm.getCameraDisabled(null) == true) {
			Log.w(logTag, "onResume: camera disabled in device policy service");
			Toast.makeText(this, R.string.camera_disabled, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		FragmentManager fm = getSupportFragmentManager();
		// The broadcast handler dereferences cameraFragment, so it depends on onResume reaching
		// this line.
		cameraFragment = (FactoryCameraFragment) fm.findFragmentById(R.id.camera_fragment);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		try {
			int list[] = {KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_POWER, KeyEvent.KEYCODE_APP_SWITCH};

			// The newer branch registers each key through SemWindowManager; otherwise
			// SystemKeyRegistry takes the whole list at once. Failures are only logged.
			if (SemBuild.VERSION.SEM_INT > 3601) {
                for (int i = 0; i < list.length; i++) {
                    SemWindowManager.getInstance().registerSystemKeyEvent(list[i], getComponentName(), 15);
                }
			} else {
				SystemKeyRegistry.getInstance().registerSystemKeys(getComponentName(), list);
			}
		} catch (Throwable e) {
			Log.e(logTag, e.toString());
		}
		
		Intent intent = getIntent();
		// A launch intent without extras leaves no test to run, so the activity finishes.
		if (intent == null || intent.getExtras() == null) {
			Log.e(logTag, "onResume: No intent is sent.");
			finish();
			return;
		}
		
		// handleTestRequest needs the cameraFragment set above.
		if (!handleTestRequest()) {
			Log.e(logTag, "onResume: No Test is defined.");
			finish();
			return;
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sec.samsungtest.ACTION_CAMERATEST_INTERNAL");
		
		// actionList only feeds the log line below.
		ArrayList<String> actionList = new ArrayList<>();
		try {
			for (int i = 0; i < filter.countActions(); i++) {
				actionList.add(filter.getAction(i));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		Log.d("GARLEVEL/CameraLocalBroadcastManager", "register " + testReceiver + ", " + actionList);
		
		BroadcastManager manager = BroadcastManager.getInstance(this);
		// The receiver goes straight into the manager's maps under its lock. receiversByAction
		// maps the receiver to its records, and receiversByFilter maps each action string to
		// records. Each call adds one record to both, so one action gives one new entry in each
		// map.
		synchronized (manager.receiversByAction) {
			ReceiverRecord record = new ReceiverRecord(filter, testReceiver);
			ArrayList records = (ArrayList) manager.receiversByAction.get(testReceiver);
			if (records == null) {
				records = new ArrayList<>(1);
				manager.receiversByAction.put(testReceiver, records);
			}
			records.add(record);
			for (int i = 0; i < filter.countActions(); i++) {
				String action = filter.getAction(i);
				ArrayList entries = (ArrayList) manager.receiversByFilter.get(action);
				if (entries == null) {
					entries = new ArrayList<>(1);
					manager.receiversByFilter.put(action, entries);
				}
				entries.add(record);
			}
		}
		
		// Runs last, only after the test has started and the receiver is registered.
		onResumeHook();
	}
	
	/**
	 * Built with this activity; onPause unregisters it through CameraTestUtils.
	 */
	public final CameraTestReceiver testReceiver = new CameraTestReceiver(1,
			CameraBaseActivity.this);
	
	public void handleBroadcast(Context context, Intent intent) {
		if (intent == null) {
			Log.e(logTag, "null intent");
			return;
		}
		
		String action = intent.getAction();
		Log.i(logTag, "onReceive [" + action + "]");
		
		// Only the internal test action is handled; other actions are logged and ignored.
		if ("com.sec.samsungtest.ACTION_CAMERATEST_INTERNAL".equals(action)) {
			TestResultUtils.printIntent(intent);
			
			// Decodes the request again from the broadcast with the rule table, replacing
			// testRequest, and runs it with the broadcast intent rather than resultIntent.
			testRequest = IntentDecoder.decodeWithTable(intent, IntentDecoder.rules, context);
			cameraFragment.runTest(testRequest, intent);
		}
	}
	
	public abstract boolean hasTestRequest();
	
	/**
	 * Returns true to skip window setup and test handling.
	 */
	public boolean shouldSkipSetup() {
		// Checked in onCreate, onResume and onPause, and each of them returns early when it is
		// true.
		return false;
	}
	
	public boolean handleTestRequest() {
		if (hasTestRequest()) {
			// cameraFragment must already be set; onResume calls this only after the lookup.
			cameraFragment.runTest(testRequest, resultIntent);
			return true;
		}
		
		return false;
	}
	
	public void onPauseHook() {
	}
	
	public void onResumeHook() {
	}
	
	/**
	 * resultIntent is both broadcast and set as the activity result. A null intent is logged at
	 * each step, and the activity finishes either way.
	 */
	public final void sendResultAndFinish(int resultCode) {
		Log.i(logTag, "sendResultAndFinish : " + resultCode + ", null");
		Log.i(logTag, "sendResult : " + resultCode + ", null");
		if (resultIntent == null) {
			Log.e(logTag, "sendResult intent to be returned is null");
		} else {
			sendBroadcast(resultIntent);
		}
		
		if (resultIntent == null) {
			Log.e(logTag, "sendResultAndFinish intent to be set as result is null");
		} else {
			setResult(resultCode, resultIntent);
		}
		finish();
	}
}
