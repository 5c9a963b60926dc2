/*
 * Runs an interactive raw or DNG capture test with an on-screen menu. executeImpl resets the
 * per-run flags and starts a preview, through LensCodeTestlet for TOF cameras or through
 * captureController with a chosen CaptureMode. It then loops: it waits until a button, key or menu
 * choice calls resumeTest, optionally runs autofocus, runs dngCapture and saves every popped
 * frame. The UI callbacks and the worker loop share the fields captureResult, noAutoFocus,
 * aeLocked, exposureValue and chartGuideShown. stopTest and release pass teardown on to the three
 * child testlets before the base class.
 */
package app.fentato;

import com.sec.android.app.camera.R;
import app.camera.CameraController;
import app.camera.UiActionTask;
import app.camera.constants.SamsungCaptureResultKeys;
import app.capture.CaptureFrame;
import app.camera.service.CaptureMode;
import app.camera.service.ImageFormats;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import app.camera.ui.CrosshairDrawable;
import app.camera.ui.ImagePreviewPanel;
import app.camera.ui.PainterView;
import app.camera2.CalibrationInfoSource;
import app.camera2.CameraIdManager;
import app.camera2.DeviceTotalInfo;
import garlevel.listener.FoldStateCallback;
import app.listener.TestletListener;
import dispatch.CallbackDispatcher;
import app.log.LogHelper;
import text.StringUtils;

import camera.testlet.AeAfTestlet;
import camera.testlet.BaseTestlet;
import camera.testlet.CaptureTestlet;
import camera.testlet.PreviewAtCommandTestlet;
import camera.testlet.PreviewTestlet;

import camera.testlet3.LensChartTestlet;
import camera.testlet3.LensCodeTestlet;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.DngCreator;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.os.Environment;
import android.support.v4.media.session.CameraTestUtils;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.sec.android.app.camera.feature.Feature;

import garlevel.hardware.DeviceStateManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public class DngCaptureMenuSubTestlet extends BaseTestlet
	implements View.OnClickListener, AdapterView.OnItemSelectedListener, FoldStateCallback {

	/**
	 * Resolved once when the class loads; it holds every saved frame and is the directory of the
	 * JPEG existence check after each capture.
	 */
	public static final String dcimDir =
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

	public String cameraId;
	/**
	 * Read by the worker loop after each waitForResume. A negative value ends the run with -1, and
	 * a positive value after a finish-after-capture round becomes the return value. The OK button
	 * sets it to 4.
	 */
	public int captureResult = 4;
	public final PreviewAtCommandTestlet captureController;
	public final CaptureTestlet dngCapture;
	public final AeAfTestlet burstCapture;

	/**
	 * When true, a successful capture shows the saved photo and waits for a decision. When false,
	 * the preview restarts and the loop waits for the next capture.
	 */
	public boolean finishAfterCapture = true;
	/**
	 * Pause in milliseconds between posting option task 2 and starting autofocus or capture.
	 */
	public final int captureDelayMs = 2000;
	public String captureModeName = "";
	public boolean useBinning = false;

	/**
	 * Must be set before disableCaptureButtons runs, which dereferences it without a null check.
	 * Its primaryView is the root of the menu buttons and its secondaryView is cast to a Spinner.
	 */
	public CallbackDispatcher menuHolder;
	/**
	 * Multiplied by 10 and truncated to give the AE compensation step, so 0.5 becomes step 5.
	 */
	public float exposureValue = 0;
	public boolean aeLocked = false;
	public boolean noAutoFocus = false;
	public CalibrationInfoSource chartGuideView = null;
	public ImagePreviewPanel guideOverlay;
	/**
	 * The first onItemSelected call only sets this flag, so the initial spinner callback does not
	 * rerun the preview.
	 */
	public boolean selectionSeen = false;
	public boolean chartGuideShown = false;
	/**
	 * Passed to setAperture before the preview starts. Only a positive value adds a "_<zoom>"
	 * suffix to saved file names, so the default -1 adds none.
	 */
	public float zoomFactor = -1;

	// Constructor
	public DngCaptureMenuSubTestlet(CameraController cameraContext, ViewGroup container, TestletListener listener, Intent statusIntent) {
		super(cameraContext, container, listener, statusIntent);

		// Only captureController receives the listener; dngCapture and burstCapture are built with
		// a null listener.
		this.captureController = new PreviewAtCommandTestlet(this.cameraContext, this.container, this.listener, this.statusIntent, 0);
		this.dngCapture = new CaptureTestlet(this.cameraContext, this.container, null, this.statusIntent);
		this.burstCapture = new AeAfTestlet(this.cameraContext, this.container, null, this.statusIntent);

		tag = "GARLEVEL/DngCaptureMenuSubTestlet";
	}

	@Override
	public final void stopTest() {
		if (captureController != null) {
			captureController.stopTest();
		}

		if (dngCapture != null) {
			dngCapture.stopTest();
		}

		if (burstCapture != null) {
			burstCapture.stopTest();
		}

		CameraTestUtils.setFlash(cameraId, false);

		super.stopTest();
	}

	/**
	 * Called before resumeTest on every capture trigger so that no menu control can be used while
	 * the worker loop captures. The shared dispatcher may be absent, but menuHolder may not.
	 */
	public final void disableCaptureButtons() {
		CallbackDispatcher dispatcher = BaseTestlet.sharedState;
		if (dispatcher != null) {
			((ImageButton) dispatcher.primaryView).setEnabled(false);
		}
		CallbackDispatcher holder = menuHolder;
		View root = (View) holder.primaryView;
		root.findViewById(R.id.btnAeLockUnlock).setEnabled(false);
		root.findViewById(R.id.btnCaptureNoAf).setEnabled(false);
		root.findViewById(R.id.btnPanPosition).setEnabled(false);
		root.findViewById(R.id.btnChartGuide).setEnabled(false);
		root.findViewById(R.id.btnChartGuideSmall).setEnabled(false);
		root.findViewById(R.id.btnIrLedControl).setEnabled(false);
		((Spinner) holder.secondaryView).setEnabled(false);
	}

	/**
	 * Posts option task 4 on the UI thread; it runs before the saved-photo task and on the OK
	 * button.
	 */
	public void clearCaptureState() {
		runOnUi(new DngCaptureOptionTask(this, 4));
	}

	/**
	 * executeImpl passes this, so onClick receives the menu's button clicks through UiActionTask
	 * code 12.
	 */
	public void setCaptureListener(final View.OnClickListener clicks) {
		runOnUi(new UiActionTask(this, 12, clicks));
	}
	/**
	 * Callers flip chartGuideShown before calling, so this only shows or hides the guide. When
	 * showing, it builds a CrosshairDrawable from the preview's top and measured size, and offset
	 * selects the variant used by btnChartGuideSmall. It does nothing when the preview view or
	 * chartGuideView is missing.
	 */
	public final void showCaptureGuideLine(boolean offset) {
		Log.i(tag, "showCaptureGuideLine: " + chartGuideShown);
		if (chartGuideShown) {
			CameraController ctx = cameraContext;
			if (ctx.getPreviewView() == null) {
				Log.e(tag, "Preview surface is not available");
				return;
			}
			if (chartGuideView != null) {
				int width = ctx.getPreviewView().getMeasuredWidth();
				int height = ctx.getPreviewView().getMeasuredHeight();
				Log.i(tag, "showCaptureGuideLine: viewWidth: " + width + ", viewHeight: " + height);
				int top = ctx.getPreviewView().getTop();
				Log.i(tag, "showCaptureGuideLine: previewLeft: " + 0 + ", previewTop: " + top);
				PainterView view = (PainterView) chartGuideView.handle;
				view.requestLayout();
				CrosshairDrawable spec = new CrosshairDrawable(top, width, height, offset);
				view.parentGroup = null;
				view.painter = spec;
				view.invalidate();
				// This local shadows the field and refers to the same PainterView as view above.
				PainterView chartGuideView = (PainterView) (this.chartGuideView).handle;
				chartGuideView.setVisibility(View.VISIBLE);
				chartGuideView.invalidate();
			}
		} else {
			CalibrationInfoSource guide = chartGuideView;
			if (guide != null) {
				((PainterView) guide.handle).setVisibility(View.INVISIBLE);
			}
		}
	}

	public void refreshPreview()
	{
		// Option task 5 runs after a preview has started, on either path.
		runOnUi(new DngCaptureOptionTask(this, 5));
	}

	@Override
	public int executeImpl() throws InterruptedException {
		CameraController ctx = cameraContext;
		if (CameraUtils.isActivityPaused(ctx.getContext())) {
			setResultCode(-1);
			return -1;
		}

		// Registering on foldables makes onFoldStateChanged fire during the run and reset the
		// chart guide.
		if (Feature.isDeviceTypeFold()) {
			DeviceStateManager.getInstance().register(ctx.getContext());
			DeviceStateManager.getInstance().addCallback(this);
		}

		// Resets the per-run state so a repeated run does not inherit an AE lock, EV offset, guide
		// or result from the previous one.
		int status = 4;
		boolean previewStarted = false;
		captureResult = 4;
		exposureValue = 0;
		selectionSeen = false;
		aeLocked = false;
		noAutoFocus = false;
		chartGuideShown = false;
		setCaptureListener(this);

		// TOF cameras skip the raw capture setup and only start a lens-code preview, using the
		// camera type or cameraId when the type is empty.
		if (cameraManager.isTOFCamera(cameraId)) {
			CameraIdManager mgr = cameraManager;
			String cameraType = mgr.getCameraType(cameraId);
			if (TextUtils.isEmpty(cameraType)) {
				cameraType = cameraId;
			}
			Intent lensIntent = copyIntentWithExtra("arg4", cameraType);
			LensCodeTestlet lens = new LensCodeTestlet(ctx, container, listener, lensIntent,
				Feature.FEATURE_SUPPORT_SPLIT_PREVIEW);
			lens.isRecording = true;
			if (lens.execute2() >= 0) {
				previewStarted = true;
				refreshPreview();
				status = 4;
				setResultCode(4);
			} else {
				status = -1;
				setResultCode(-1);
			}
		} else {
			CaptureMode mode;
			PreviewAtCommandTestlet captureTest = captureController;
			// binningAvailable becomes true only when useBinning is set and the size check passes;
			// any exception during the check falls back to non-binning modes.
			boolean binningAvailable = false;
			if (useBinning) {
				try {
					Size size = CameraTestUtils.chooseMaxSize(DeviceTotalInfo.getCharacteristics(DeviceTotalInfo.resolver.getCameraId(cameraId)), 256, 0);
					binningAvailable = CameraTestUtils.isSizeSupported(DeviceTotalInfo.getCharacteristics(DeviceTotalInfo.resolver.getCameraId(cameraId)), 32, size);
					Log.i("GARLEVEL/DeviceTotalInfo", "isBinningAvailable " + binningAvailable);
				} catch (Exception e) {
					e.printStackTrace();
					binningAvailable = false;
				}
			}
			// The mode comes from two inputs. A name equal to the dng_capture string gives a DNG
			// mode and any other name gives a RAW mode, each in its binning form when binning is
			// available.
			if (binningAvailable) {
				if (captureModeName.equals(ctx.getContext().getString(R.string.dng_capture))) {
					mode = CaptureMode.DNG_BINNING;
				} else {
					mode = CaptureMode.RAW_BINNING;
				}
			} else if (captureModeName.equals(ctx.getContext().getString(R.string.dng_capture))) {
				mode = CaptureMode.DNG;
			} else {
				mode = CaptureMode.RAW;
			}
			captureTest.captureMode = mode;
			captureTest.extraArg = "raw_capture_mode";

			PreviewTestlet tc = captureController.previewTestlet;
			tc.setAperture(zoomFactor);

			// The EV is reset to 0 and AE is unlocked so that the request matches the cleared
			// exposureValue and aeLocked fields.
			ConcurrentHashMap map = captureController.previewTestlet.requestParams;
			map.put(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 0);

			PreviewTestlet previewTestlet = captureController.previewTestlet;
			previewTestlet.putParam(CaptureRequest.CONTROL_AE_LOCK, false);
			CameraIdManager mgr = cameraManager;
			// With valid characteristics the preview is started in torch flash mode and marked
			// with irLedOn; stopTest later turns the flash off.
			if (mgr.isCharacteristicsValid(cameraId)) {
				PreviewTestlet previewTestlet1 = captureController.previewTestlet;
				previewTestlet1.putIntParam(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
				captureController.previewTestlet.irLedOn = true;
			}
			if (Feature.isVstProduct()) {
				captureController.subTestlet.focusDistance = 0;
			}
			// cameraId must parse as an integer here, or parseInt throws. Its parity picks the
			// preview slot, so "3" gives 1 and "2" gives 0.
			if (Feature.FEATURE_SUPPORT_SPLIT_PREVIEW) {
				int cameraIdInt = Integer.parseInt(cameraId) % 2;
				ctx.updatePreview(cameraId, cameraIdInt);
			}

			int previewResult = captureController.execute2();
			if (previewResult < 0) {
				previewStarted = false;
				setResultCode(-1);
			} else {
				// A preview counts as started only when a camera device exists afterwards; its
				// camera type is then posted with PhotoSaveTask code 2.
				if (getCameraDevice() != null) {
					String cameraType = cameraManager.getCameraType(getCameraDevice().getId());
					runOnUi(new PhotoSaveTask(this, cameraType, 2));
					previewStarted = true;

					refreshPreview();

					status = 4;
					setResultCode(4);
				} else {
					previewStarted = false;
					setResultCode(-1);
				}
			}
		}

		if (!previewStarted) {
			status = -1;
			return status;
		}

		// Each pass waits for one trigger. An interrupt, a negative captureResult, a failed
		// capture or a final decision ends the loop with a return.
		while (true) {
			runOnUi(new DngCaptureOptionTask(this, 1));
			Log.d(tag, "Wait to press the capture button");

			// Blocks until resumeTest is called from onClick, handleKeyEvent or the AE lock path,
			// which set noAutoFocus and captureResult first.
			waitForResume(0);
			if (interruptRequested) {
				Log.i(tag, "Interrupted");
				status = 4;
				setResultCode(4);
				return status;
			}

			Log.d(tag, "Result " + captureResult);
			if (captureResult < 0) {
				status = -1;
				setResultCode(-1);
				return status;
			}

			runOnUi(new DngCaptureOptionTask(this, 2));
			Thread.sleep((long) captureDelayMs);

			// Autofocus runs only for a normal capture on a camera whose characteristics support
			// it. A failure posts option task 3 and returns to the wait without capturing.
			if (!noAutoFocus) {
				int afResult;
				if (CalibrationInfoSource.supportsAutoFocus(ctx.characteristics)) {
					AeAfTestlet aeAf = burstCapture;
					aeAf.afMode = 1;
					afResult = aeAf.execute2();
				} else {
					afResult = 4;
				}

				if (afResult < 0) {
					runOnUi(new DngCaptureOptionTask(this, 3));
					continue;
				}
			}
			int dngResult = dngCapture.execute2();
			String imagePath;
			if (dngResult >= 0) {
				CameraIdManager mgr = cameraManager;
				String cameraType = mgr.getCameraType(getCameraDevice().getId());
				// Builds the name tag. Camera type "rear" with zoomFactor 2.0 gives "rear_2.0". If
				// a sensor name exists for that tag, the sensor's own camera type is appended, as
				// in "rear_2.0_<sensorType>".
				if (zoomFactor > 0) {
					cameraType = cameraType + "_" + zoomFactor;
				}

				CameraIdManager mgr2 = cameraManager;
				String sensorName = mgr2.getSensorName(cameraType);
				if (!TextUtils.isEmpty(sensorName)) {
					CameraIdManager mgr1 = cameraManager;
					String sensorId = mgr1.getSensorName(cameraType);
					CameraIdManager mgr0 = cameraManager;
					String sensorType = mgr0.getCameraType(sensorId);
					cameraType = String.format("%s_%s", new Object[]{cameraType, sensorType});
				}

				String saveName = "captured_image_#c_%T".replace("#c", cameraType);
				Date date = Calendar.getInstance().getTime();
				String timeStr;
				// Falls back to a fixed 14-digit string so that the name keeps the length of the
				// yyyyMMdd_HHmmss form.
				if (date == null) {
					Log.e("GARLEVEL/Utils", "getTimeString2 failed to get current Date");
					timeStr = "00000000000000";
				} else {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
					timeStr = formatter.format(date);
				}
				saveName = saveName.replace("%T", timeStr);
				int imgIdx = 0;

				CaptureTestlet dcTest = dngCapture;
				// Pops exactly getTotalImageCount frames from the controller. All frames share
				// saveName and get their extension from their format.
				while (imgIdx < dcTest.getTotalImageCount()) {
					CameraController cc = cameraContext;
					CaptureFrame capturedFrame = cc.popImage();
					String fileName = StringUtils.builderOf(saveName).append(ImageFormats.extensionFor(capturedFrame.format)).toString();
					// Frames of format 4112 are written with DngCreator, using the metadata of
					// dngCapture's lastResult. All other formats go to saveImage.
					if (capturedFrame.format == 4112) {
						Image image = capturedFrame.image;
						TotalCaptureResult result = dcTest.lastResult;
						if (image == null) {
							Log.e(tag, "saveAsDng : image is null");
						} else {
							File output = new File(dcimDir, fileName);
							Log.i(tag, "saveAsDng : " + output.getPath());
							CameraCharacteristics chars = cc.characteristics;
							String outputPath = output.getPath();

							boolean success = false;
							DngCreator creator = new DngCreator(chars, result);
							String dstPath = CameraUtils.buildStoragePath(outputPath);
							Log.i("GARLEVEL/ImageUtil", LogHelper.newBuilder("saveAsDng: ", dstPath, " ").append(image.getWidth()).append("x").append(image.getHeight()).append(" ").append(chars != null).append(" ").append(result != null).toString());
							File file = new File(dstPath);
							String parentDir = file.getParent();
							// Creates the parent directories of the storage path before the file
							// is created.
							FactoryUtil.makeDirectory(parentDir, true, true, true);
							// The inner handler closes the stream when writeImage fails and keeps
							// any close error as suppressed. The outer catch only logs, and the
							// finally closes the DngCreator on success and on failure.
							try {
								try {
									file.createNewFile();
									FileOutputStream out = new FileOutputStream(file);
									try {
										creator.writeImage(out, image);
										success = true;
									} catch (Throwable e) {
										try {
											out.close();
										} catch (Throwable suppressed) {
											e.addSuppressed(suppressed);
										}

										throw e;
									}

									out.close();
									success = true;
								} catch (Exception e) {
									Log.e(tag, "saveAsDng : write failed", e);
								}
							} finally {
								creator.close();
							}

							Log.i("GARLEVEL/ImageUtil", "saveAsDng: " + success);
							// The media scan runs only when the write succeeded.
							if (success) {
								scanMediaFile(output.getPath());
							}
						}
						// Only the DNG branch releases the frame here; the other branch hands the
						// image to saveImage.
						capturedFrame.release();
					} else {
						saveImage(capturedFrame.image, dcimDir, fileName, true);
					}

					imgIdx++;
				}

				// PhotoSaveTask code 0 is posted only when no "<saveName>.jpg" exists in dcimDir.
				String fullName = StringUtils.builderOf(dcimDir).append(File.separator).append(saveName).append(".").append("jpg").toString();
				if (!FactoryUtil.checkFileExists(fullName)) {
					runOnUi(new PhotoSaveTask(this, saveName, 0));
				}

				imagePath = saveName;
			} else {
				imagePath = null;
			}

			// imagePath is null only when dngCapture failed, and that ends the run with -1.
			if (TextUtils.isEmpty(imagePath)) {
				setResultCode(-1);
				return -1;
			}

			// After the saved-photo task the loop waits for a decision. A positive captureResult
			// is returned, and zero or less goes back to the wait at the top of the loop.
			if (finishAfterCapture) {
				clearCaptureState();
				runOnUi(new PhotoSaveTask(this, imagePath, 1));

				waitForResume(0);

				status = captureResult;
				if (status > 0) {
					setResultCode(status);
					return captureResult;
				}
			} else {
				// Reruns the preview request so the next capture starts from a live preview; a
				// failure ends the run.
				int restartResult = captureController.previewTestlet.execute2();
				if (restartResult < 0) {
					status = -1;
					setResultCode(-1);
					return status;
				}
			}
		}
	}

	@Override
	public final void onClick(View arg)
	{
		CameraController ctx = cameraContext;
		switch (arg.getId()) {
			// Sets captureResult to 4 before resuming, so a finish-after-capture round returns 4.
			case R.id.leftBtn:
				Log.d(tag, "onClick: OK");
				clearCaptureState();
				captureResult = 4;
				resumeTest();
				break;
			// Requests the opposite lock state and reruns the preview. aeLocked and the button
			// label flip only when the request succeeds, so a failure leaves both unchanged.
			case R.id.btnAeLockUnlock:
				Log.d(tag, "onClick: aeLockUnlock");
				try {
					boolean lock = !aeLocked;
					PreviewTestlet previewTestlet = captureController.previewTestlet;
					previewTestlet.putParam(CaptureRequest.CONTROL_AE_LOCK, lock);
					int aeResult = captureController.previewTestlet.execute2();

					if (aeResult < 0) {
						String failMsg = ctx.getContext().getString(R.string.ca_ae_lock, ((Button) arg).getText());
						Log.e(tag, failMsg);
						Toast.makeText(ctx.getContext(), failMsg, Toast.LENGTH_LONG).show();
					} else {
						aeLocked = !aeLocked;
						Log.i(tag, "Lock AE : " + aeLocked);

						String btnText = ctx.getContext().getString(aeLocked ? R.string.ca_ae_unlock : R.string.do_ae_lock);
						((Button) arg).setText(btnText);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			// The two capture buttons differ only in noAutoFocus, which the worker loop reads
			// after it resumes.
			case R.id.capture_button:
				Log.d(tag, "onClick: Capture");
				disableCaptureButtons();

				noAutoFocus = false;
				resumeTest();
				break;
			case R.id.btnCaptureNoAf:
				Log.d(tag, "onClick: None AF Capture");
				disableCaptureButtons();

				noAutoFocus = true;
				resumeTest();
				break;
			// Runs the preview with AF mode 4 and reads element 1 of the lens info key as the
			// focus position for LensChartTestlet. A positive result passes. A missing result or
			// any exception fails, which shows a toast and turns the label red.
			case R.id.btnPanPosition: {
				int panResult;

				Log.d(tag, "onClick: panPosition");
				try {
					PreviewTestlet tc = captureController.previewTestlet;
					tc.setAfMode(4);
					captureController.previewTestlet.execute2();

					CaptureResult capResult = captureController.previewTestlet.lastResult;
					if (capResult == null) {
						Log.e(tag, "no capture result");
						panResult = 0;
					} else {
						int[] lensInfo = (int[]) capResult.get(SamsungCaptureResultKeys.currentLensInfoKey);
						int focusPos = lensInfo[1];
						Log.d(tag, "Pan position: " + focusPos);

						Intent lensIntent = copyIntentWithExtra("arg4", String.valueOf(focusPos));
						LensChartTestlet cameraTest = new LensChartTestlet(ctx, container, null, lensIntent, 0);
						cameraTest.defaultMode = false;
						int result = cameraTest.execute2();
						panResult = result > 0 ? 1 : 0;
					}
				} catch (Throwable e) {
					e.printStackTrace();
					panResult = 0;
				}

				boolean passed = panResult != 0;
				if (!passed) {
					Toast.makeText(ctx.getContext(), ctx.getContext().getString(R.string.cat_inspection_result_fail), Toast.LENGTH_LONG).show();
				}

				int panColor = passed ? Color.BLACK : Color.RED;
				((Button) arg).setTextColor(panColor);
				CallbackDispatcher dispatcher = BaseTestlet.sharedState;
				if (dispatcher != null) {
					dispatcher.refresh();
				}
				break;
			}
			// Both guide buttons toggle the same flag, so pressing one after the other hides the
			// guide instead of switching variants.
			case R.id.btnChartGuide:
				Log.d(tag, "onClick: chartGuide - " + chartGuideShown);
				chartGuideShown = !chartGuideShown;
				showCaptureGuideLine(false);
				break;
			case R.id.btnChartGuideSmall:
				Log.d(tag, "onClick: chartGuideSmall - " + chartGuideShown);
				chartGuideShown = !chartGuideShown;
				showCaptureGuideLine(true);
				break;
			// A label equal to ir_led_off gives ledOn true and requests the flash off, and on
			// success the label becomes ir_led_on. The label changes only when setFlash reports
			// success.
			case R.id.btnIrLedControl: {
				Log.d(tag, "onClick: irLedControl");
				boolean ledOn = ((Button) arg).getText().equals(ctx.getContext().getString(R.string.ir_led_off));
				int ledResId;
				boolean ledState = !ledOn;
				boolean ok = CameraTestUtils.setFlash(cameraId, ledState);
				if (ok) {
					if (ledOn) {
						ledResId = R.string.ir_led_on;
					} else {
						ledResId = R.string.ir_led_off;
					}
					((Button) arg).setText(ctx.getContext().getString(ledResId));
				}
				break;
			}
		}
	}

	@Override
	public final void onFoldStateChanged(boolean arg) {
		Log.i(tag, "onFoldStateChanged " + arg);

		chartGuideShown = false;
		runOnUi(new DngCaptureOptionTask(this, 0));
	}

	@Override
	public final void onItemSelected(AdapterView<?> adapter, View arg1, int arg2, long arg3) {
		CameraController ctx = cameraContext;
		Log.v(tag, "onItemSelected: position = " + arg2);
		if (arg2 < 0) {
			return;
		}
		Object selectedItem = adapter.getItemAtPosition(arg2);
		String evStr = (String) selectedItem;
		try {
			exposureValue = Float.parseFloat(evStr);
		} catch (NumberFormatException e) {
			Log.e(tag, e.toString());
			exposureValue = 0;
		}

		if (selectionSeen) {
			PreviewAtCommandTestlet previewCtrl = captureController;
			try {
				float ev = exposureValue;
				float adjusted = ev * 10.0f;
				int step = (int) adjusted;

				ConcurrentHashMap map = previewCtrl.previewTestlet.requestParams;
				if (step > -1000) {
					map.put(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, step);
				} else {
					map.remove(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION);
				}

				int evResult = captureController.previewTestlet.execute2();
				if (evResult < 0) {
					String failMsg = ctx.getContext().getString(R.string.ca_ae_lock, arg1.getTag());
					Log.e(tag, failMsg);
					Toast.makeText(ctx.getContext(), failMsg, Toast.LENGTH_LONG).show();
				}

				float after = exposureValue;
				float afterMul = after * 10.0f;
				Log.i(tag, "Set EV : " + afterMul);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			selectionSeen = true;
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public boolean handleKeyEvent(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
			keyCode == KeyEvent.KEYCODE_POWER ||
			keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
			Log.i(tag, "onKeyDown " + keyCode);

			disableCaptureButtons();
			noAutoFocus = false;
			CalibrationInfoSource guide = chartGuideView;
			if (guide != null) {
				PainterView painter = (PainterView) guide.handle;
				painter.setVisibility(View.INVISIBLE);
			}
			chartGuideShown = false;
			resumeTest();
			return true;
		}

		return false;
	}

	@Override
	public final void release() {
		if (Feature.isDeviceTypeFold()) {
			try {
				DeviceStateManager manager = DeviceStateManager.getInstance();
				if (manager != null) {
					DeviceStateManager.getInstance().release();
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		if (captureController != null) {
			captureController.release();
		}
		if (dngCapture != null) {
			dngCapture.release();
		}
		if (burstCapture != null) {
			burstCapture.release();
		}
		super.release();
	}
}
