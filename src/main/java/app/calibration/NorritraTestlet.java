/*
 * Drives a multi-step camera calibration. For each step, executeImpl initializes and starts a
 * NorritraManager calibration, previews and captures every camera group through child testlets,
 * verifies the stored data, and records per-pair capture, calibration and error results in three
 * shared maps. After each step, addResultToTable parses the data testlet's details and posts a
 * ResultRowUpdater, which draws the table and may clear allPassed. Once all steps finish,
 * executeImpl waits while onClick can change status, and a status of -1 or 0 without an interrupt
 * repeats the whole sequence. handleStep turns the final status into the reported result.
 */
package app.calibration;

import com.sec.android.app.camera.R;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.camera.DispatchTask;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import app.camera.ui.FocusIndicator;
import app.factory.test.ActionRunnable;
import app.norritra.testlet.NorritraCaptureMultiTestlet;
import app.norritra.testlet.NorritraMultiPreviewTestlet;
import app.norritra.testlet.NorritraDataTestlet;

import app.listener.TestletListener;
import app.log.LogHelper;
import camera.testlet.BaseTestlet;
import camera.testlet.FactoryCameraTestlet;

import com.sec.android.app.camera.processor.norritra.NorritraManager;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs each NORRITRA step over its camera groups. The whole sequence repeats until it passes, the
 * run is interrupted, or the exit button is pressed.
 */
public final class NorritraTestlet extends app.norritra.testlet.NorritraTestlet implements View.OnClickListener, TestletListener
{
	/**
	 * Holds the current preview child so that stopTest and release can reach it.
	 */
	public NorritraMultiPreviewTestlet previewTestlet;

	/**
	 * Set true only when step 0's data testlet succeeds; ResultRowUpdater clears it for any
	 * missing or out-of-spec tilt value, and executeImpl needs it for a pass.
	 */
	public boolean allPassed;
	/**
	 * Created lazily by ResultRowUpdater on its first run and holds the inflated result table.
	 */
	public FocusIndicator tableHolder;

	/**
	 * Maps each pair name to an error code string such as "0x1f", written after a passing step.
	 */
	public ConcurrentHashMap calibrationResult = new ConcurrentHashMap();
	
	/**
	 * Maps each pair name to the verification testlet's Boolean outcome; isPassed reads only this
	 * map.
	 */
	public ConcurrentHashMap calibrationStatus = new ConcurrentHashMap();
	
	/**
	 * Maps each pair read after a passing step to Boolean.TRUE; pairs from failing steps stay
	 * absent and are shown as failed.
	 */
	public ConcurrentHashMap captureStatus = new ConcurrentHashMap();
	
	public NorritraDataTestlet resultTestlet;
	
	/**
	 * Holds -1 while running or failed, 1 after a full pass and 4 after the exit button; onClick
	 * and onTestletExecuted also write it.
	 */
	public int status;

	public NorritraTestlet(CameraController controller, ViewGroup container, TestletListener listener, Intent intent, boolean isLastRun)
	{
		super(controller, container, listener, intent, isLastRun);
	}

	/**
	 * A negative child result fails this testlet at once, and the listener receives this testlet's
	 * status rather than the child's value.
	 */
	@Override
	public final void onTestletExecuted(BaseTestlet testlet, int result)
	{
		Log.i(this.tag, "onTestletExecuted: " + testlet.tag + ", status: " + result);
		if (result < 0)
		{
			this.status = -1;
			handleStep(-1);
		}
		TestletListener listener = this.listener;
		if (listener != null)
			listener.onTestletExecuted(testlet, this.status);
	}

	@Override
	public final void stopTest()
	{
		if (this.previewTestlet != null)
			this.previewTestlet.stopTest();
		if (this.resultTestlet != null)
			this.resultTestlet.stopTest();
		super.stopTest();
	}

	@Override
	public final void release()
	{
		if (this.previewTestlet != null)
			this.previewTestlet.release();
		if (this.resultTestlet != null)
			this.resultTestlet.release();
		super.release();
	}

	/**
	 * Returns 1 only when every pair captured and calibrated, the tilt values passed and exit was
	 * not pressed; any setup, preview, data-check or start failure returns -1 at once.
	 */
	@Override
	public final int executeImpl() throws InterruptedException
	{
		CameraController controller = this.cameraContext;
		if (CameraUtils.isActivityPaused(controller.getContext()))
		{
			setResultCode(-1);
			return -1;
		}

		int attempt = 0;
		while (true)
		{
			// Each pass of the outer loop is a fresh attempt, so results from a failed attempt are
			// discarded.
			this.calibrationResult.clear();
			this.calibrationStatus.clear();
			this.captureStatus.clear();
			this.status = -1;
			this.allPassed = false;

			for (int step = 0; step < NorritraManager.getCalCameraCount(controller.getContext()); step++)
			{
				FactoryUtil.resetErrorState();
				this.status = -1;
				int stepNumber = step + 1;
				Log.i(this.tag, "###CAL STEP: " + stepNumber);
				// Step 1 uses "NORRITRA", step 2 uses "NORRITRA_2", and so on.
				StringBuilder commandBuilder = new StringBuilder("NORRITRA");
				if (stepNumber > 1)
				{
					commandBuilder.append("_");
					commandBuilder.append(stepNumber);
				}
				this.extraArg = commandBuilder.toString();

				NorritraManager manager = NorritraManager.instance;
				if (manager == null || !manager.initialize(this.extraArg, true, true, null))
				{
					handleStep(-1);
					return -1;
				}
				manager = NorritraManager.instance;
				if (manager == null || !manager.startCalibration(this.extraArg, 0))
				{
					handleStep(-1);
					return -1;
				}

				// A retried run starts its first step without a new preview
				boolean skipPreview = attempt > 0 && step == 0;
				manager = NorritraManager.instance;
				// Each entry is a list of camera ids that is joined for the children's arg4; for
				// example, [0, 2] becomes "0,2".
				List cameraGroups = manager != null ? manager.cameras : null;
				ViewGroup container = this.container;
				int stepResult;
				if (cameraGroups != null)
				{
					Iterator iterator = cameraGroups.iterator();
					boolean captured = false;
					// Once a group captures, later groups in this step skip the preview. A failed
					// capture, an interrupt or the end of the groups ends the step with 4 if
					// captured is still true and -4 otherwise; with no groups at all the step also
					// gets -4.
					while (true)
					{
						if (iterator.hasNext())
						{
							String cameraIds = String.join(",", (List) iterator.next());
							LogHelper.logWithPrefix("###START CAMERA: ", cameraIds, this.tag);
							long startTime;
							if (!skipPreview)
							{
								NorritraMultiPreviewTestlet preview = new NorritraMultiPreviewTestlet(controller, container, this, copyIntentWithExtra("arg4", cameraIds));
								preview.tag = "GARLEVEL/NorritraPreviewMultiTestlet";
								Log.i("GARLEVEL/NorritraPreviewMultiTestlet", Integer.toHexString(System.identityHashCode(preview)));
								this.previewTestlet = preview;
								// A preview failure is handled like a setup failure and aborts the
								// whole run.
								if (preview.execute2() < 0)
								{
									stepResult = -1;
									break;
								}
								// waitedMs receives the milliseconds from here to the capture's
								// creation; for example, a 1.2 s wait gives 1200.
								startTime = new Date().getTime();
								runOnUi(new DispatchTask(15, this));
								waitForResume(0);
							}
							else
							{
								runOnUi(new ActionRunnable(17));
								startTime = new Date().getTime();
							}

							if (!BaseTestlet.interruptRequested)
							{
								NorritraCaptureMultiTestlet capture = new NorritraCaptureMultiTestlet(controller, container, this, copyIntentWithExtra("arg4", cameraIds));
								this.cameraTestlet = capture;
								capture.checkCalibration = skipPreview;
								capture.waitedMs = (int) (new Date().getTime() - startTime);
								// For example, step 2 gets the mode "15_NORRITRA_2".
								this.cameraTestlet.mode = "15_" + this.extraArg;
								captured = this.cameraTestlet.execute2() > 0;
								if (captured)
								{
									skipPreview = true;
									continue;
								}
							}
						}
						stepResult = captured ? 4 : -4;
						break;
					}
				}
				else
				{
					stepResult = -1;
				}

				// Only -1 aborts; -4 still lets the step reach the table update below.
				if (stepResult == -1)
				{
					handleStep(-1);
					return -1;
				}

				boolean stepPassed = stepResult > 0;
				// On the last step the table is drawn once with no tilt details before
				// verification and then again below.
				if (step == NorritraManager.getCalCameraCount(controller.getContext()) - 1)
				{
					addResultToTable(this.extraArg, null);
					runOnUi(new ViewTask(this, 0));
				}
				if (stepPassed)
				{
					// The stored data must pass the check for this step's cal type, or the run
					// aborts.
					if (!NorritraManager.checkCalData(controller.getContext(), NorritraManager.toCalType(this.extraArg)))
					{
						handleStep(-1);
						return -1;
					}
					manager = NorritraManager.instance;
					List pairs = manager != null ? manager.readPairs : null;
					for (String pair : (List<String>) pairs)
					{
						this.captureStatus.put(pair, Boolean.TRUE);
					}
					// The verification testlet's outcome becomes the calibration status of every
					// pair read in this step.
					boolean verified = (this.calibrationTestlet = new FactoryCameraTestlet(controller, container, this, this.statusIntent, 12)).execute2() > 0;
					String errorCode = FactoryUtil.lastErrorCode;
					try
					{
						// The stored error value is parsed as decimal and shown in hex, e.g. "31"
						// becomes "0x1f". If it is missing or not numeric, lastErrorCode is kept.
						String rawError = FactoryUtil.getNorritraError(NorritraManager.isCal2Type(this.extraArg));
						Log.e(this.tag, "Cal error : " + FactoryUtil.lastErrorCode + " " + rawError);
						errorCode = "0x" + Integer.toHexString(Integer.parseInt(rawError));
					}
					catch (NumberFormatException | NullPointerException e)
					{
						e.printStackTrace();
					}
					for (String pair : (List<String>) pairs)
					{
						this.calibrationStatus.put(pair, verified);
						this.calibrationResult.put(pair, errorCode);
					}
				}

				String details;
				// The data testlet runs only while every recorded calibration has passed; its
				// result_details string feeds the table.
				if (isPassed() && (this.resultTestlet = new NorritraDataTestlet(controller, container, this, copyIntentWithExtra("arg4", this.extraArg), 1)).execute2() > 0)
				{
					details = this.resultTestlet.statusIntent.getStringExtra("result_details");
					// Only step 0 can set allPassed; later steps can only clear it through the row
					// updater.
					if (step == 0)
						this.allPassed = true;
				}
				else
				{
					details = null;
				}
				addResultToTable(this.extraArg, details);
			}

			runOnUi(new ViewTask(this, 0));
			// status can be changed by onClick during either wait.
			if (isPassed() && this.allPassed)
			{
				this.status = 1;
				waitForResume(1000);
			}
			else
			{
				waitForResume(0);
			}

			// Not passed and not interrupted: run all steps again
			if (!BaseTestlet.interruptRequested && this.status <= 0)
			{
				runOnUi(new ViewTask(this, 1));
				attempt++;
				continue;
			}

			// This point is reached on an interrupt, a pass or the exit button; exit (status 4),
			// any failed calibration, or an empty or partly failed capture map all end as -1.
			boolean allCaptured = !this.captureStatus.isEmpty() && !this.captureStatus.containsValue(Boolean.FALSE);
			if (!isPassed() || !allCaptured || this.status == 4)
				this.status = -1;
			handleStep(this.status);
			return this.status;
		}
	}
	
	/**
	 * details is comma-separated groups of 9: a pair name then 8 values, e.g.
	 * "A_B,1,2,3,4,5,6,7,8". The token count must be a multiple of 9 or arraycopy throws.
	 */
	public final void addResultToTable(String command, String details)
	{
		Log.i(this.tag, "addResultToTable ".concat(NorritraManager.toCalType(command)));
		NorritraManager manager = NorritraManager.instance;
		Map cal_sspecs = null;
		List pairNames = manager != null ? manager.readPairs : null;
		if (manager != null) {
			cal_sspecs = manager.calSpecs;
		}
		// Maps each pair name to the 8 values after it; only pairs listed in details get an entry.
		ConcurrentHashMap resultDetails = new ConcurrentHashMap<>();
		if (!TextUtils.isEmpty(details)) {
			String[] tokens = details.split(",");
			// For example, 18 tokens give i = 0 and 9, so two pairs, with tokens[i] as the key and
			// tokens[i+1..i+8] as the values.
			for(int i=0;i < tokens.length;i+=9) {
				String[] values = new String[8];
				System.arraycopy(tokens, i+1,values,0,8);
				resultDetails.put(tokens[i], values);
			}
		}
		// The row updater touches views, so it is posted to the UI thread; with empty details
		// every tilt value shows "-".
		runOnUi(new ResultRowUpdater(this, pairNames, resultDetails, cal_sspecs));

	}

	/**
	 * A negative result clears NV item 331 and reports FactoryUtil's last error code with -1; zero
	 * or positive reports 1.
	 */
	public final void handleStep(int result) {
		if (result<0) {
			FactoryUtil.setNV(331,false);
		}

		CameraController cameraController = cameraContext;
		CameraUtils.isActivityPaused(cameraController.getContext());
		if (result < 0) {
			setResultDetail(FactoryUtil.lastErrorCode, -1);
		} else
			setResultCode(1);
	}

	/**
	 * An empty map counts as not passed, so at least one recorded calibration is required.
	 */
	public final boolean isPassed() {
		ConcurrentHashMap cc = calibrationStatus;
		return !cc.isEmpty() && !cc.containsValue(Boolean.valueOf(false));
	}

	/**
	 * The capture button resumes without changing status, norritra_restart_button sets -1 so
	 * executeImpl runs again, and restart sets 4, which ends the run as -1.
	 */
	@Override
	public final void onClick(View view) {
		Log.d(this.tag, "onClick");
		switch (view.getId()) {
			default:
				break;
			case R.id.capture_button:
				Log.d(this.tag, "onClick: captureButton");
				resumeTest();
				break;
			case R.id.norritra_restart_button:
				Log.d(this.tag, "onClick: buttonRestart");
				this.status = -1;
				resumeTest();
				break;
			case R.id.restart:
				Log.d(this.tag, "onClick: buttonExit");
				this.status = 4;
				resumeTest();
		}
	}
}
