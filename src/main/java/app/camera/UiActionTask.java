/*
 * Wraps one UI set-up step in a Runnable: the constructor stores a target, an action id and one
 * argument, and run() switches on the id, casts target and argument to the types that case needs,
 * and works on the target's views. Most cases build their views once, into the target's container,
 * and keep them in the target's fields. Later runs only show, hide, relabel or re-bind those
 * views. Many cases share the static BaseTestlet.sharedState capture-button dispatcher, and they
 * bind a listener to it only when it already exists, so those bindings depend on an earlier step
 * such as case 6 having set it.
 */
package app.camera;

import com.sec.android.app.camera.R;

import camera.testlet.BaseTestlet;
import camera.testlet.CreateSessionTestlet;
import camera.testlet.JpegCaptureAtCommandTestlet;
import camera.testlet.JpegCaptureTestlet;
import camera.testlet.OpenTestlet;
import camera.testlet.PreviewAtCommandTestlet;

import app.calibration.CalibrationStep;
import app.calibration.CaptureTestlet;
import app.calibration.PreviewTestlet;
import app.calibration.TitleStyle;

import android.content.Context;
import android.media.Image;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.camera.sysfs.CameraUtils;
import app.camera.ui.ButtonPanel;
import app.camera.ui.ItemChooserView;
import app.camera.ui.FocusIndicator;
import app.camera.ui.ImagePreviewPanel;
import app.camera.ui.LayoutListener;
import app.camera.ui.OverlayDrawer;
import app.camera.ui.PainterView;
import app.camera.ui.VideoCompletionListener;
import app.camera.ui.VideoPreparedListener;
import app.camera.ui.VideoTouchListener;

import app.camera2.CalibrationInfoSource;
import app.camera2.CameraCodes;
import app.camera2.CameraIdManager;
import app.camera2.DeviceTotalInfo;

import app.camera4.ImageFrame;

import app.camera.testlet.CaptureController;
import app.camera.testlet.NorritraCaptureTestlet;
import app.camera.testlet.PreviewVisibilityTask;
import app.camera.testlet.UiActionRunnable;

import app.fentato.CalEraseMenu;
import app.fentato.ChooseCalTypeMenu;
import app.fentato.DngCaptureMenuSubTestlet;
import app.fentato.DngCaptureMenuTestlet;
import app.fentato.EmptyCalWriteTestlet;
import app.fentato.ExposureCaptureTestlet;
import app.fentato.SensorCaptureTestlet;

import app.constraint.ResourceHolder;

import app.factory.test.ActionRunnable;

import dispatch.CallbackDispatcher;

import app.hwtest.ButtonClickListener;
import app.hwtest.FlashApertureSubTestlet;
import app.hwtest.VisionCameraTest;

import app.log.LogHelper;

import media.MediaHolder;

import app.test.view.PreTestlet;

import com.sec.android.app.camera.feature.Feature;
import com.sec.android.app.camera.testlet.widget.MediaPlayerView;

import java.util.ArrayList;

/**
 * Runs one of several UI set-up actions, selected by {@link #actionId}, on a target with one argument.
 */
public final class UiActionTask implements Runnable {
    /**
     * Case selector read by run(). Ids with no matching case, such as 1 or anything above 24, make
     * run() return without doing anything.
     */
    public final int actionId;
    /**
     * Single argument whose runtime type depends on actionId: FrameLayout params for 0, an Image
     * for 2, a CameraController for 6, a BaseTestlet for 7, a TitleStyle constant name for 22, and
     * a View.OnClickListener for most other cases. Case 17 ignores it, and a wrong type throws
     * ClassCastException when run() casts it.
     */
    public final Object arg;
    /**
     * The object run() acts on. Each case casts it to its own testlet, controller or view type and
     * mostly reads and writes that object's container and view fields.
     */
    public final Object target;

    /**
     * Arguments arrive as target, id, argument, while the fields are declared as id, argument,
     * target. Nothing is checked here, so a mismatched pairing only fails later, when run() casts.
     */
    public UiActionTask(Object target, int i, Object arg2) {
        this.actionId = i;
        this.target = target;
        this.arg = arg2;
    }

    @Override
    public final void run() {
        switch (this.actionId) {
            // Applies the given params to the target view. The cast means any params class other
            // than FrameLayout.LayoutParams throws ClassCastException.
            case 0:
                ((View) this.target).setLayoutParams((FrameLayout.LayoutParams) this.arg);
                return;
            case 2:
                camera.testlet.CaptureTestlet captureTestlet = (camera.testlet.CaptureTestlet) this.target;
                // Wraps the Image in an ImageFrame and hands it to the testlet's post-processor,
                // together with the Android Context taken from the testlet's camera controller.
                ImageFrame imageFrame = new ImageFrame((Image) this.arg);
                captureTestlet.postProcessor.onFrameReceived(captureTestlet.cameraContext.getContext(), imageFrame);
                return;
            case 3:
                // Cases 3, 4, 10 and 19 share a pattern: arg becomes the shared button's click
                // listener only if a shared button already exists. The case's own views are built
                // either way.
                CallbackDispatcher sharedDispatcher = BaseTestlet.sharedState;
                JpegCaptureAtCommandTestlet jpegCaptureAtCommandTestlet = (JpegCaptureAtCommandTestlet) this.target;
                if (sharedDispatcher != null) {
                    // The result of getClass() is unused; it only throws NullPointerException when
                    // the target is null, and only when this branch is taken.
                    jpegCaptureAtCommandTestlet.getClass();
                    sharedDispatcher.setClickListener((View.OnClickListener) this.arg);
                }
                // A new focus indicator is created on every run, replacing any earlier one held by
                // the testlet, and it starts hidden.
                jpegCaptureAtCommandTestlet.focusIndicator = new FocusIndicator(jpegCaptureAtCommandTestlet.container);
                jpegCaptureAtCommandTestlet.focusIndicator.hide();
                return;
            case 4:
                CallbackDispatcher callbackDispatcher = BaseTestlet.sharedState;
                JpegCaptureTestlet jpegCaptureTestlet = (JpegCaptureTestlet) this.target;
                View.OnClickListener onClickListener = (View.OnClickListener) this.arg;
                if (callbackDispatcher != null) {
                    jpegCaptureTestlet.getClass();
                    callbackDispatcher.setClickListener(onClickListener);
                }
                jpegCaptureTestlet.focusIndicator = new FocusIndicator(jpegCaptureTestlet.container);
                // Unlike case 3, this case also builds an image preview panel wired to the same
                // listener. Its button mode comes from the testlet's current state field.
                jpegCaptureTestlet.imageSaver = new ImagePreviewPanel(jpegCaptureTestlet.container, onClickListener);
                jpegCaptureTestlet.imageSaver.setButtonMode(jpegCaptureTestlet.state);
                jpegCaptureTestlet.focusIndicator.hide();
                return;
            case 5:
                CallbackDispatcher callbackDispatcher2 = BaseTestlet.sharedState;
                PreviewAtCommandTestlet previewAtCommandTestlet = (PreviewAtCommandTestlet) this.target;
                if (callbackDispatcher2 != null) {
                    // The listener is installed and the shared button enabled only while the
                    // testlet is not recording. While recording, the button keeps its current
                    // listener and enabled state.
                    if (!previewAtCommandTestlet.isRecording) {
                        callbackDispatcher2.setClickListener((View.OnClickListener) this.arg);
                        BaseTestlet.sharedState.enable();
                        return;
                    }
                    return;
                }
                // With no shared button nothing is bound. The getClass() call only throws if the
                // target is null.
                previewAtCommandTestlet.getClass();
                return;
            case 6:
                CallbackDispatcher callbackDispatcher3 = BaseTestlet.sharedState;
                BaseTestlet baseTestlet = (BaseTestlet) this.target;
                createButton:
                {
                    // The labeled block lets a matching existing button skip creation: break jumps
                    // straight to show(). A null dispatcher or a context mismatch falls through
                    // and builds a new button.
                    if (callbackDispatcher3 != null) {
                        baseTestlet.getClass();
                        Context buttonContext = ((CameraController) this.arg).getContext();
                        View buttonRoot = (View) callbackDispatcher3.secondaryView;
                        // The shared capture button is reused only when it belongs to the same context
                        if (buttonRoot.getContext() == buttonContext) {
                            break createButton;
                        }
                        // A mismatch is only logged. Execution continues into creation, and the
                        // new dispatcher replaces sharedState below.
                        Log.e("GARLEVEL/CaptureButton", "invalid button " + buttonRoot.getContext() + ", " + buttonContext);
                    }
                    // Builds the replacement button. It inflates capture_button_view into the
                    // testlet's container without attaching it, keeps the layout as secondaryView
                    // and its capture_button ImageButton as primaryView, starts it invisible with
                    // no click listener, and then attaches it. Because sharedState is static, the
                    // new button is the one every later case binds its listener to.
                    CallbackDispatcher captureButton = new CallbackDispatcher(8);
                    ViewGroup buttonParent = baseTestlet.container;
                    View buttonLayout = LayoutInflater.from(buttonParent.getContext()).inflate(R.layout.capture_button_view, buttonParent, false);
                    captureButton.secondaryView = buttonLayout;
                    buttonLayout.setVisibility(4);
                    View imageButton = (ImageButton) buttonLayout.findViewById(R.id.capture_button);
                    captureButton.primaryView = imageButton;
                    imageButton.setOnClickListener(null);
                    buttonParent.addView(buttonLayout);
                    BaseTestlet.sharedState = captureButton;
                }
                // Runs for both reused and new buttons: it shows the shared button and resets its
                // image to the capture drawable, replacing for example the recording_start image
                // that case 23 sets.
                BaseTestlet.sharedState.show();
                ((ImageButton) BaseTestlet.sharedState.primaryView).setImageResource(R.drawable.capture);
                TextView textView = baseTestlet.errorView;
                if (textView != null) {
                    // Push the text below the status bar
                    int paddingLeft = textView.getPaddingLeft();
                    Context statusContext = baseTestlet.cameraContext.getContext();
                    // getIdentifier returns 0 when the platform has no status_bar_height dimen, so
                    // the top padding falls back to 0. The right and bottom padding are also set
                    // to 0, so only the left padding survives.
                    int statusBarId = statusContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
                    textView.setPadding(paddingLeft,
                            statusBarId > 0 ? statusContext.getResources().getDimensionPixelSize(statusBarId) : 0, 0, 0);
                    return;
                }
                return;
            case 7:
                // Runs arg's execute2() synchronously on the calling thread and forwards its
                // result to the target's listener. The thread is logged first, with the target's
                // camera id and tag.
                BaseTestlet runnable = (BaseTestlet) this.arg;
                BaseTestlet baseTestlet2 = (BaseTestlet) this.target;
                String testTag = baseTestlet2.tag;
                LogHelper.logThread(new StringBuilder("TestThread "), baseTestlet2.cameraContext.cameraId, testTag);
                // completed and started are both set before execution. started is cleared after a
                // normal result or an InterruptedException, while completed stays true. Any other
                // exception propagates out of run() with started still true.
                baseTestlet2.completed = true;
                baseTestlet2.started = true;
                try {
                    baseTestlet2.notifyListener(runnable.execute2());
                    baseTestlet2.started = false;
                    return;
                } catch (InterruptedException e) {
                    baseTestlet2.started = false;
                    // An interrupt is handled as a stop: it is logged at debug level, and no
                    // result reaches the listener.
                    Log.d(baseTestlet2.tag, "Test is stopped by interrupt");
                    return;
                }
            case 8:
                FlashApertureSubTestlet flashApertureSubTestlet = (FlashApertureSubTestlet) this.target;
                ViewGroup container2 = flashApertureSubTestlet.container;
                View.OnClickListener onClickListener2 = (View.OnClickListener) this.arg;
                // Builds a new button panel with the listener on every run, lays it out with the
                // argument 8 and shows it. If the testlet has an error view, its text is set to
                // white (-1 is 0xFFFFFFFF).
                flashApertureSubTestlet.statusListener = new ButtonPanel(container2, onClickListener2);
                flashApertureSubTestlet.statusListener.layoutButtons(8);
                flashApertureSubTestlet.statusListener.show();
                TextView textView2 = flashApertureSubTestlet.errorView;
                if (textView2 != null) {
                    textView2.setTextColor(-1);
                    return;
                }
                return;
            case 9:
                View.OnClickListener onClickListener3 = (View.OnClickListener) this.arg;
                VisionCameraTest visionCameraTest = (VisionCameraTest) this.target;
                visionCameraTest.getClass();
                // The two try blocks are independent, so a NullPointerException while building the
                // menu or camera buttons is logged and the LED buttons are still attempted. The
                // menu holder is made visible after both blocks either way.
                try {
                    visionCameraTest.setupMenu(onClickListener3);
                    visionCameraTest.addCameraButtons();
                } catch (NullPointerException e2) {
                    Log.e(visionCameraTest.tag, "initViews NPE from addButton : " + e2.getMessage());
                }
                try {
                    // getClass() on the static mediaHelper throws NullPointerException when it is
                    // unset, and the surrounding catch logs that as an LED button failure.
                    BaseTestlet.mediaHelper.getClass();
                    for (String str : (ArrayList<String>) DeviceTotalInfo.rearIds) {
                        // Only rear ids whose characteristics are valid get a button, and id "5"
                        // is always skipped.
                        if (visionCameraTest.cameraManager.isCharacteristicsValid(str) && !"5".equals(str)) {
                            Log.i(visionCameraTest.tag, "initViews add led button for : " + str);
                            // The label is the display name without its last space-separated word,
                            // followed by the localized open string. For id "4" the third word is
                            // replaced by "BOTH". For example, "A B C D" gives "A B C " plus the
                            // open text, or "A B BOTH " for id "4". A one-word name gives only the
                            // open text.
                            String[] split = CameraCodes.toDisplayName(str).split(" ");
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < split.length - 1; i++) {
                                if ("4".equals(str) && i == 2) {
                                    sb.append("BOTH");
                                } else {
                                    sb.append(split[i]);
                                }
                                sb.append(" ");
                            }
                            sb.append(visionCameraTest.cameraContext.getContext().getString(R.string.open));
                            // Add the button to the action section if there is one
                            MultiCameraManager menuView = visionCameraTest.menuViews;
                            // The action section is the layout held in the menu's context field,
                            // with cameraMap as the fallback when that field is null.
                            LinearLayout actionLayout = (LinearLayout) menuView.context;
                            if (actionLayout == null) {
                                actionLayout = (LinearLayout) menuView.cameraMap;
                            }
                            menuView.container = actionLayout;
                            String buttonText = sb.toString();
                            // container points at the chosen layout only for this addButton call
                            // and is set back to cameraMap right after, so each loop iteration
                            // starts from the same state.
                            ButtonClickListener ledListener = new ButtonClickListener(visionCameraTest, str, 0);
                            visionCameraTest.menuViews.addButton(buttonText, ledListener);
                            MultiCameraManager menuView2 = visionCameraTest.menuViews;
                            menuView2.container = (LinearLayout) menuView2.cameraMap;
                        }
                    }
                } catch (NullPointerException e3) {
                    Log.e(visionCameraTest.tag, "initViews NPE from addLEDButton : " + e3.getMessage());
                }
                ((View) visionCameraTest.menuViews.holder).setVisibility(0);
                return;
            case 10:
                CallbackDispatcher callbackDispatcher5 = BaseTestlet.sharedState;
                PreTestlet testlet = (PreTestlet) this.target;
                View.OnClickListener onClickListener4 = (View.OnClickListener) this.arg;
                if (callbackDispatcher5 != null) {
                    testlet.getClass();
                    callbackDispatcher5.setClickListener(onClickListener4);
                }
                // Creates a new focus indicator and preview panel on each run and sets the panel's
                // mode to 2. It then hides the panel's buttons and view, posts ActionRunnable(2)
                // through runOnUi, and hides the indicator last.
                testlet.focusIndicator = new FocusIndicator(testlet.container);
                testlet.imageSaver = new ImagePreviewPanel(testlet.container, onClickListener4);
                testlet.imageSaver.setButtonMode(2);
                testlet.imageSaver.hideButtons();
                testlet.imageSaver.hideView();
                testlet.runOnUi(new ActionRunnable(2));
                testlet.focusIndicator.hide();
                return;
            case 11:
                ChooseCalTypeMenu chooseCalTypeMenu = (ChooseCalTypeMenu) this.target;
                // The chooser is built only once per menu, so cal types added to calTypes after
                // the first run get no button. Later runs only relabel, enable and show it.
                if (chooseCalTypeMenu.panel == null) {
                    ItemChooserView chooseCalTypeView = new ItemChooserView(chooseCalTypeMenu.container, (View.OnClickListener) this.arg, 0);
                    // The radio group is looked up by cal_type_group in the chooser's inflated
                    // view and stored on the chooser before any button is added.
                    chooseCalTypeView.radioGroup = (RadioGroup) ((View) chooseCalTypeView.view).findViewById(R.id.cal_type_group);
                    chooseCalTypeView.logTag = "GARLEVEL/ChooseCalTypeView";
                    chooseCalTypeMenu.panel = chooseCalTypeView;
                    for (String calType : (ArrayList<String>) chooseCalTypeMenu.calTypes) {
                        chooseCalTypeMenu.panel.addButton(calType, new ButtonClickListener(chooseCalTypeMenu, calType, 1));
                    }
                }
                ItemChooserView itemChooserView = chooseCalTypeMenu.panel;
                // The action button text is refreshed from the menu's label on every run,
                // including the first.
                String calTypeLabel = chooseCalTypeMenu.label;
                ((Button) ((View) itemChooserView.view).findViewById(R.id.chooser_action_button)).setText(calTypeLabel);
                chooseCalTypeMenu.panel.enableControls();
                ((View) chooseCalTypeMenu.panel.view).setVisibility(0);
                return;
            case 12:
                DngCaptureMenuSubTestlet dngCaptureMenuSubTestlet = (DngCaptureMenuSubTestlet) this.target;
                CalibrationInfoSource calibrationInfoSource = dngCaptureMenuSubTestlet.chartGuideView;
                ViewGroup container3 = dngCaptureMenuSubTestlet.container;
                // Three parts are created lazily, each behind its own null check: the chart guide
                // painter inside preview_overlay, the options menu, and the guide overlay panel. A
                // run after all three exist only updates the AE button text.
                if (calibrationInfoSource == null) {
                    ViewGroup viewGroup = (ViewGroup) container3.findViewById(R.id.preview_overlay);
                    CalibrationInfoSource calibrationInfoSource2 = new CalibrationInfoSource(17);
                    Context guideContext = viewGroup.getContext();
                    View chartView = new PainterView(guideContext);
                    // The painter is kept in the source's handle and starts invisible inside the
                    // preview_overlay group, not directly in the container.
                    calibrationInfoSource2.handle = chartView;
                    chartView.setVisibility(4);
                    viewGroup.addView(chartView);
                    dngCaptureMenuSubTestlet.chartGuideView = calibrationInfoSource2;
                }
                CallbackDispatcher callbackDispatcher6 = dngCaptureMenuSubTestlet.menuHolder;
                View.OnClickListener onClickListener5 = (View.OnClickListener) this.arg;
                if (callbackDispatcher6 == null) {
                    CallbackDispatcher callbackDispatcher7 = new CallbackDispatcher(9);
                    // All six option buttons share the one listener. The EV spinner is kept as the
                    // dispatcher's secondaryView, and the whole layout is attached invisible.
                    View menuLayout = LayoutInflater.from(container3.getContext()).inflate(R.layout.dng_capture_options, container3, false);
                    callbackDispatcher7.primaryView = menuLayout;
                    callbackDispatcher7.secondaryView = (Spinner) menuLayout.findViewById(R.id.ev_spinner);
                    menuLayout.findViewById(R.id.btnAeLockUnlock).setOnClickListener(onClickListener5);
                    menuLayout.findViewById(R.id.btnCaptureNoAf).setOnClickListener(onClickListener5);
                    menuLayout.findViewById(R.id.btnPanPosition).setOnClickListener(onClickListener5);
                    ((Button) menuLayout.findViewById(R.id.btnChartGuide)).setText(menuLayout.getContext().getString(R.string.chart_guide, "1"));
                    ((Button) menuLayout.findViewById(R.id.btnChartGuideSmall)).setText(menuLayout.getContext().getString(R.string.chart_guide, "2"));
                    menuLayout.findViewById(R.id.btnChartGuide).setOnClickListener(onClickListener5);
                    menuLayout.findViewById(R.id.btnChartGuideSmall).setOnClickListener(onClickListener5);
                    menuLayout.findViewById(R.id.btnIrLedControl).setOnClickListener(onClickListener5);
                    menuLayout.setVisibility(4);
                    container3.addView(menuLayout);
                    dngCaptureMenuSubTestlet.menuHolder = callbackDispatcher7;
                } else {
                    // The AE button text follows aeLocked only on runs after the first. On the
                    // first run it keeps the text from the inflated layout.
                    TextView button = (Button) ((View) callbackDispatcher6.primaryView).findViewById(R.id.btnAeLockUnlock);
                    if (dngCaptureMenuSubTestlet.aeLocked) {
                        button.setText(dngCaptureMenuSubTestlet.cameraContext.getContext().getString(R.string.ca_ae_unlock));
                    } else {
                        button.setText(dngCaptureMenuSubTestlet.cameraContext.getContext().getString(R.string.do_ae_lock));
                    }
                }
                if (dngCaptureMenuSubTestlet.guideOverlay == null) {
                    // The guide overlay panel uses the same listener and is set to button mode 5
                    // once, when it is first created.
                    ImagePreviewPanel imagePreviewPanel = new ImagePreviewPanel(container3, onClickListener5);
                    dngCaptureMenuSubTestlet.guideOverlay = imagePreviewPanel;
                    imagePreviewPanel.setButtonMode(5);
                    return;
                }
                return;
            case 13:
                DngCaptureMenuTestlet dngCaptureMenuTestlet = (DngCaptureMenuTestlet) this.target;
                // The menu listener is bound first. The buttons below are then added through
                // menuViews.addButton in a fixed order: camera buttons, frame test, and then, on
                // factory binaries only, reload, EEPROM dump, erase and init.
                dngCaptureMenuTestlet.setupMenu((View.OnClickListener) this.arg);
                // The VST change runs before addCameraButtons, so the buttons are added after the
                // mode button layout is set up.
                if (Feature.isVstProduct()) {
                    ((View) dngCaptureMenuTestlet.menuViews.holder).findViewById(R.id.binning_check).setVisibility(8);
                    dngCaptureMenuTestlet.menuViews.updateModeButtons(true);
                }
                dngCaptureMenuTestlet.addCameraButtons();
                CameraController cameraController = dngCaptureMenuTestlet.cameraContext;
                String string = cameraController.getContext().getString(R.string.frame_test);
                // Builds the frame test as an ExposureCaptureTestlet with four steps (open, create
                // session, preview and capture), all sharing its camera controller, container and
                // status intent. Only the open step receives a listener.
                ExposureCaptureTestlet exposureCaptureTestlet = new ExposureCaptureTestlet(cameraController, dngCaptureMenuTestlet.container, null, dngCaptureMenuTestlet.statusIntent);
                exposureCaptureTestlet.captureResult = 4;
                exposureCaptureTestlet.firstStep = new OpenTestlet(exposureCaptureTestlet.cameraContext, exposureCaptureTestlet.container, exposureCaptureTestlet.listener, exposureCaptureTestlet.statusIntent);
                exposureCaptureTestlet.secondStep = new CreateSessionTestlet(exposureCaptureTestlet.cameraContext, exposureCaptureTestlet.container, exposureCaptureTestlet.statusIntent);
                exposureCaptureTestlet.fourthStep = new camera.testlet.CaptureTestlet(exposureCaptureTestlet.cameraContext, exposureCaptureTestlet.container, null, exposureCaptureTestlet.statusIntent);
                exposureCaptureTestlet.thirdStep = new camera.testlet.PreviewTestlet(exposureCaptureTestlet.cameraContext, exposureCaptureTestlet.container, null, exposureCaptureTestlet.statusIntent);
                exposureCaptureTestlet.tag = "GARLEVEL/FrameTestTestlet";
                // The frame test testlet is not run here. It is only wrapped in a
                // ButtonClickListener bound to this menu.
                dngCaptureMenuTestlet.menuViews.addButton(string, new ButtonClickListener(dngCaptureMenuTestlet, exposureCaptureTestlet, 2));
                if (CameraUtils.isFactoryBinary()) {
                    camera.testlet3.ButtonClickListener reloadListener = new camera.testlet3.ButtonClickListener(dngCaptureMenuTestlet, 1);
                    // Reload prop "1" selects the first reload label and also shows a long toast
                    // (duration 1 is Toast.LENGTH_LONG).
                    String reloadLabel = cameraController.getContext().getString("1".equals(CameraUtils.getEepromReloadProp()) ? R.string.reload_on : R.string.reload_off);
                    Log.i(dngCaptureMenuTestlet.tag, "addReloadTestButton : " + reloadLabel);
                    if ("1".equals(CameraUtils.getEepromReloadProp())) {
                        Toast.makeText(cameraController.getContext(), cameraController.getContext().getString(R.string.reload_notice), 1).show();
                    }
                    dngCaptureMenuTestlet.menuViews.addButton(reloadLabel, reloadListener);
                    String string2 = cameraController.getContext().getString(R.string.dump_eeprom);
                    // The dump, erase and init testlets each receive this menu as a constructor
                    // argument and are wrapped in ButtonClickListeners with the kinds 4, 3 and 5.
                    SensorCaptureTestlet sensorCaptureTestlet = new SensorCaptureTestlet(cameraController, dngCaptureMenuTestlet.container, dngCaptureMenuTestlet, dngCaptureMenuTestlet.statusIntent, 0);
                    sensorCaptureTestlet.resultCode3 = 4;
                    sensorCaptureTestlet.tag = "GARLEVEL/DumpCameraEEPDataTestlet";
                    dngCaptureMenuTestlet.menuViews.addButton(string2, new ButtonClickListener(dngCaptureMenuTestlet, sensorCaptureTestlet, 4));
                    String eraseLabel = cameraController.getContext().getString(R.string.erase_cal);
                    CalEraseMenu calEraseMenu = new CalEraseMenu(cameraController, dngCaptureMenuTestlet.container, dngCaptureMenuTestlet, dngCaptureMenuTestlet.statusIntent);
                    calEraseMenu.tag = "GARLEVEL/EraseFentaToTestlet";
                    // The erase and init labels are written both on the menu button and into the
                    // testlet's own label field, from the same erase_cal or init_cal string.
                    calEraseMenu.label = calEraseMenu.cameraContext.getContext().getString(R.string.erase_cal);
                    dngCaptureMenuTestlet.menuViews.addButton(eraseLabel, new ButtonClickListener(dngCaptureMenuTestlet, calEraseMenu, 3));
                    String string3 = cameraController.getContext().getString(R.string.init_cal);
                    EmptyCalWriteTestlet emptyCalWriteTestlet = new EmptyCalWriteTestlet(cameraController, dngCaptureMenuTestlet.container, dngCaptureMenuTestlet, dngCaptureMenuTestlet.statusIntent);
                    emptyCalWriteTestlet.tag = "GARLEVEL/InitFentaToTestlet";
                    emptyCalWriteTestlet.label = emptyCalWriteTestlet.cameraContext.getContext().getString(R.string.init_cal);
                    dngCaptureMenuTestlet.menuViews.addButton(string3, new ButtonClickListener(dngCaptureMenuTestlet, emptyCalWriteTestlet, 5));
                }
                ((View) dngCaptureMenuTestlet.menuViews.holder).setVisibility(0);
                return;
            case 14:
                SensorCaptureTestlet sensorCaptureTestlet2 = (SensorCaptureTestlet) this.target;
                // The chooser is built once, so its buttons reflect rearIds as they were on
                // the first run.
                if (((ItemChooserView) sensorCaptureTestlet2.camera) == null) {
                    // On first creation, one button is added per rear id, each bound to that id's
                    // camera type. Later runs skip this block but still re-enable and show the
                    // existing chooser.
                    View.OnClickListener onClickListener6 = (View.OnClickListener) this.arg;
                    sensorCaptureTestlet2.camera = new ItemChooserView(sensorCaptureTestlet2.container, onClickListener6, 1);
                    BaseTestlet.mediaHelper.getClass();
                    for (String str2 : (ArrayList<String>) DeviceTotalInfo.rearIds) {
                        CameraIdManager cameraIdManager = sensorCaptureTestlet2.cameraManager;
                        String cameraType = cameraIdManager.getCameraType(str2);
                        // The label is the camera type, with the type derived from its sensor name
                        // appended when the sensor name is non-empty. For example, type "T" whose
                        // sensor name maps to type "U" gives "T_U", and an empty sensor name gives
                        // just "T".
                        String eepLabel = !TextUtils.isEmpty(cameraIdManager.getSensorName(cameraType))
                                ? cameraType + "_" + cameraIdManager.getCameraType(cameraIdManager.getSensorName(cameraType))
                                : cameraType;
                        ((ItemChooserView) sensorCaptureTestlet2.camera).addButton(eepLabel, new ButtonClickListener(sensorCaptureTestlet2, cameraType, 6));
                    }
                }
                ((ItemChooserView) sensorCaptureTestlet2.camera).enableControls();
                ((View) ((ItemChooserView) sensorCaptureTestlet2.camera).view).setVisibility(0);
                return;
            case 15:
                ExposureCaptureTestlet exposureCaptureTestlet2 = (ExposureCaptureTestlet) this.target;
                // Same lazy chooser as case 14, but stored in uiHelper with its own log tag, and
                // TOF camera types get no button.
                if (exposureCaptureTestlet2.uiHelper == null) {
                    ItemChooserView numberInputView = new ItemChooserView(exposureCaptureTestlet2.container, (View.OnClickListener) this.arg, 1);
                    numberInputView.logTag = "GARLEVEL/FrameTestView";
                    exposureCaptureTestlet2.uiHelper = numberInputView;
                    BaseTestlet.mediaHelper.getClass();
                    for (String str3 : (ArrayList<String>) DeviceTotalInfo.rearIds) {
                        CameraIdManager cameraIdManager2 = exposureCaptureTestlet2.cameraManager;
                        String cameraType2 = cameraIdManager2.getCameraType(str3);
                        if (!cameraIdManager2.isTOFCamera(cameraType2)) {
                            String frameLabel = !TextUtils.isEmpty(cameraIdManager2.getSensorName(cameraType2))
                                    ? cameraType2 + "_" + cameraIdManager2.getCameraType(cameraIdManager2.getSensorName(cameraType2))
                                    : cameraType2;
                            exposureCaptureTestlet2.uiHelper.addButton(frameLabel, new ButtonClickListener(exposureCaptureTestlet2, cameraType2, 7));
                        }
                    }
                }
                exposureCaptureTestlet2.uiHelper.enableControls();
                ((View) exposureCaptureTestlet2.uiHelper.view).setVisibility(0);
                // After the chooser is enabled and shown, the testlet's own view is hidden.
                exposureCaptureTestlet2.hideView();
                return;
            case 16:
                CallbackDispatcher callbackDispatcher8 = BaseTestlet.sharedState;
                app.norritra.testlet.NorritraCaptureTestlet norritraCaptureTestlet = (app.norritra.testlet.NorritraCaptureTestlet) this.target;
                if (callbackDispatcher8 != null) {
                    // Mirrors case 5: the listener is installed and the shared button enabled only
                    // while the testlet's enabled flag is false.
                    if (!norritraCaptureTestlet.enabled) {
                        callbackDispatcher8.setClickListener((View.OnClickListener) this.arg);
                        BaseTestlet.sharedState.enable();
                        return;
                    }
                    return;
                }
                norritraCaptureTestlet.getClass();
                return;
            case 17:
                // arg is not used in this case.
                NorritraCaptureTestlet norritraOverlayTestlet = (NorritraCaptureTestlet) this.target;
                // Builds the info overlay once: a text view and a painter view are added to
                // preview_overlay and kept together in a ResourceHolder, and the painter's
                // OverlayDrawer is given that same holder.
                if (norritraOverlayTestlet.infoBinding == null) {
                    ViewGroup viewGroup2 = (ViewGroup) norritraOverlayTestlet.container.findViewById(R.id.preview_overlay);
                    ResourceHolder resourceHolder = new ResourceHolder();
                    resourceHolder.auxiliary = null;
                    Context context = viewGroup2.getContext();
                    TextView textView3 = new TextView(context);
                    resourceHolder.extra = textView3;
                    // The text is 15sp and bold, coloured green (-16711936 is 0xFF00FF00). Its
                    // params are wrap-content with gravity 53 (TOP|RIGHT). It is rotated 90
                    // degrees, has 30dp of left and top padding, and starts invisible.
                    textView3.setTextSize(2, 15.0f);
                    textView3.setTypeface(null, 1);
                    textView3.setTextColor(-16711936);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
                    layoutParams.gravity = 53;
                    textView3.setLayoutParams(layoutParams);
                    textView3.setRotation(90.0f);
                    int dpToPx = CameraUtils.dpToPx(viewGroup2.getContext(), 30);
                    textView3.setPadding(dpToPx, dpToPx, 0, 0);
                    textView3.setVisibility(4);
                    viewGroup2.addView(textView3);
                    Context context2 = viewGroup2.getContext();
                    PainterView painterView = new PainterView(context2);
                    resourceHolder.primary = painterView;
                    painterView.setOnDraw(new OverlayDrawer(resourceHolder));
                    painterView.setVisibility(4);
                    viewGroup2.addView(painterView);
                    norritraOverlayTestlet.infoBinding = resourceHolder;
                    return;
                }
                return;
            case 18:
                CaptureController captureController = (CaptureController) this.target;
                ImagePreviewPanel imagePreviewPanel2 = captureController.previewLayout;
                ViewGroup viewGroup3 = captureController.container;
                View.OnClickListener onClickListener7 = (View.OnClickListener) this.arg;
                // The preview panel is created with button mode 6 on the first run and only hidden
                // on later runs.
                if (imagePreviewPanel2 == null) {
                    captureController.previewLayout = new ImagePreviewPanel(viewGroup3, onClickListener7);
                    captureController.previewLayout.setButtonMode(6);
                } else {
                    imagePreviewPanel2.hideView();
                }
                CallbackDispatcher callbackDispatcher9 = BaseTestlet.sharedState;
                if (callbackDispatcher9 != null) {
                    callbackDispatcher9.setClickListener(onClickListener7);
                }
                // The fail overlay is inflated with attachToRoot false and is not added to a
                // parent in this method. Its fail button gets the listener and its retry button is
                // set GONE. Later runs post UiActionRunnable with 3 instead.
                if (captureController.fileName == null) {
                    captureController.fileName = LayoutInflater.from(captureController.cameraContext.getContext()).inflate(R.layout.fail_retry_overlay, viewGroup3, false);
                    captureController.fileName.setVisibility(4);
                    captureController.fileName.findViewById(R.id.fail_button).setOnClickListener(onClickListener7);
                    captureController.fileName.findViewById(R.id.retry_button).setVisibility(8);
                } else {
                    captureController.runOnUi(new UiActionRunnable(captureController, 3));
                }
                if (captureController.textHolder == null) {
                    // The QR guide layout is attached to the container invisible, with
                    // qr_guide_text kept as secondaryView. A LayoutListener is registered on the
                    // view tree observer of qr_guide_box.
                    CallbackDispatcher callbackDispatcher10 = new CallbackDispatcher(10);
                    View progressLayout = LayoutInflater.from(viewGroup3.getContext()).inflate(R.layout.qr_guide, viewGroup3, false);
                    callbackDispatcher10.primaryView = progressLayout;
                    callbackDispatcher10.secondaryView = (TextView) progressLayout.findViewById(R.id.qr_guide_text);
                    progressLayout.setVisibility(4);
                    viewGroup3.addView(progressLayout);
                    View findViewById = ((View) callbackDispatcher10.primaryView).findViewById(R.id.qr_guide_box);
                    findViewById.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(0, findViewById));
                    captureController.textHolder = callbackDispatcher10;
                    return;
                }
                return;
            case 19:
                CallbackDispatcher callbackDispatcher11 = BaseTestlet.sharedState;
                SensorCaptureTestlet sensorCaptureTestlet3 = (SensorCaptureTestlet) this.target;
                View.OnClickListener onClickListener8 = (View.OnClickListener) this.arg;
                if (callbackDispatcher11 != null) {
                    sensorCaptureTestlet3.getClass();
                    callbackDispatcher11.setClickListener(onClickListener8);
                }
                // Unlike case 18, both the fail and the retry button get the listener. The overlay
                // is inflated but not attached here, and later runs post PreviewVisibilityTask
                // with 2 instead.
                if (((View) sensorCaptureTestlet3.filePath) == null) {
                    View guideLayout = LayoutInflater.from(sensorCaptureTestlet3.cameraContext.getContext()).inflate(R.layout.fail_retry_overlay, sensorCaptureTestlet3.container, false);
                    sensorCaptureTestlet3.filePath = guideLayout;
                    guideLayout.setVisibility(4);
                    ((View) sensorCaptureTestlet3.filePath).findViewById(R.id.fail_button).setOnClickListener(onClickListener8);
                    ((View) sensorCaptureTestlet3.filePath).findViewById(R.id.retry_button).setOnClickListener(onClickListener8);
                    return;
                }
                sensorCaptureTestlet3.runOnUi(new PreviewVisibilityTask(sensorCaptureTestlet3, 2));
                return;
            case 20:
                CaptureTestlet manualCaptureTestlet = (CaptureTestlet) this.target;
                manualCaptureTestlet.getClass();
                // Every viewfinder of the static PreviewManager instance is passed to a
                // PreviewAlphaConsumer before the panels are built. This step is skipped when no
                // instance exists.
                PreviewManager previewManager = PreviewManager.instance;
                if (previewManager != null) {
                    previewManager.viewfinders.forEach(new PreviewAlphaConsumer());
                }
                manualCaptureTestlet.imagePanel = new FocusIndicator(manualCaptureTestlet.container);
                View.OnClickListener onClickListener9 = (View.OnClickListener) this.arg;
                manualCaptureTestlet.testPanel = new ImagePreviewPanel(manualCaptureTestlet.container, onClickListener9);
                manualCaptureTestlet.imagePanel.hide();
                // After the new listener is set, clear() runs before enable() on the shared
                // button.
                CallbackDispatcher callbackDispatcher12 = BaseTestlet.sharedState;
                if (callbackDispatcher12 != null) {
                    callbackDispatcher12.setClickListener(onClickListener9);
                    BaseTestlet.sharedState.clear();
                    BaseTestlet.sharedState.enable();
                }
                // The result panel is laid out with the argument 3, labelled PASS on the left and
                // FAIL in the center with an empty right label, and starts hidden.
                manualCaptureTestlet.resultPanel = new ButtonPanel(manualCaptureTestlet.container, onClickListener9);
                manualCaptureTestlet.resultPanel.layoutButtons(3);
                ButtonPanel buttonPanel = manualCaptureTestlet.resultPanel;
                ((Button) buttonPanel.leftButton).setText("PASS");
                ((Button) buttonPanel.centerButton).setText("FAIL");
                ((Button) buttonPanel.rightButton).setText("");
                manualCaptureTestlet.resultPanel.hide();
                return;
            case 21:
                PreviewTestlet previewTestlet = (PreviewTestlet) this.target;
                previewTestlet.getClass();
                PreviewManager previewManager2 = PreviewManager.instance;
                if (previewManager2 != null) {
                    previewManager2.viewfinders.forEach(new PreviewAlphaConsumer());
                }
                // Same result panel as case 20, but the left and center buttons get text size 40
                // (scaled pixels, the setTextSize(float) unit), each only when present.
                previewTestlet.resultPanel = new ButtonPanel(previewTestlet.container, (View.OnClickListener) this.arg);
                previewTestlet.resultPanel.layoutButtons(3);
                ButtonPanel buttonPanel2 = previewTestlet.resultPanel;
                TextView textView4 = (Button) buttonPanel2.leftButton;
                if (textView4 != null) {
                    textView4.setTextSize(40.0f);
                }
                TextView textView5 = (Button) buttonPanel2.centerButton;
                if (textView5 != null) {
                    textView5.setTextSize(40.0f);
                }
                ButtonPanel buttonPanel3 = previewTestlet.resultPanel;
                ((Button) buttonPanel3.leftButton).setText("PASS");
                ((Button) buttonPanel3.centerButton).setText("FAIL");
                ((Button) buttonPanel3.rightButton).setText("");
                previewTestlet.resultPanel.hide();
                return;
            case 22:
                PreviewTestlet previewTestlet2 = (PreviewTestlet) this.target;
                previewTestlet2.getClass();
                // The title params are wrap-content both ways with gravity 49
                // (TOP|CENTER_HORIZONTAL), and the middle/end preview area values are the
                // defaults.
                FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-2, -2, 49);
                layoutParams2.topMargin = PreviewTestlet.previewAreaMiddle;
                previewTestlet2.paddingBottom = PreviewTestlet.previewAreaEnd;
                // arg must be the exact name of a TitleStyle constant, since valueOf throws
                // IllegalArgumentException for any other string and NullPointerException for null.
                // Preview 0 switches to the top/bottom pair, and every other preview keeps the
                // middle/end pair set above.
                if (TitleStyle.valueOf((String) this.arg).previewId == 0) {
                    layoutParams2.topMargin = PreviewTestlet.previewAreaTop;
                    previewTestlet2.paddingBottom = PreviewTestlet.previewAreaBottom;
                }
                // When both the chosen top margin and the bottom padding are 0, the title is not
                // applied and only hasPendingRetry is set. Otherwise the error view shows
                // statusText centered (text alignment 4) at size 40, unrotated and brought to the
                // front.
                if (layoutParams2.topMargin != 0 || previewTestlet2.paddingBottom != 0) {
                    String title = previewTestlet2.statusText;
                    TextView textView7 = previewTestlet2.errorView;
                    textView7.setText(title);
                    textView7.setTextAlignment(4);
                    textView7.setTextSize(40.0f);
                    textView7.setLayoutParams(layoutParams2);
                    textView7.setRotation(0.0f);
                    textView7.bringToFront();
                    return;
                }
                Log.i(previewTestlet2.tag, "setTitle skip for late display title");
                previewTestlet2.hasPendingRetry = true;
                return;
            case 23:
                CallbackDispatcher callbackDispatcher13 = BaseTestlet.sharedState;
                PreviewAtCommandTestlet previewAtCommandTestlet2 = (PreviewAtCommandTestlet) this.target;
                View.OnClickListener onClickListener10 = (View.OnClickListener) this.arg;
                // With a shared button, the listener is installed, the button image switches to
                // recording_start and the button is enabled. Case 6 sets the capture image
                // instead.
                if (callbackDispatcher13 != null) {
                    previewAtCommandTestlet2.getClass();
                    callbackDispatcher13.setClickListener(onClickListener10);
                    ((ImageButton) BaseTestlet.sharedState.primaryView).setImageResource(R.drawable.recording_start);
                    BaseTestlet.sharedState.enable();
                }
                // Each run inflates and attaches a new player layout and replaces recordingState
                // with the new holder. The pass and fail buttons share the listener, and the
                // holder starts out of full-screen mode.
                MediaHolder mediaHolder = new MediaHolder();
                ViewGroup container4 = previewAtCommandTestlet2.container;
                View videoLayout = LayoutInflater.from(container4.getContext()).inflate(R.layout.video_player, container4, false);
                mediaHolder.root = videoLayout;
                videoLayout.setVisibility(4);
                MediaPlayerView mediaPlayerView = (MediaPlayerView) videoLayout.findViewById(R.id.video_view);
                mediaHolder.player = mediaPlayerView;
                mediaHolder.parent = container4;
                videoLayout.findViewById(R.id.video_pass_button).setOnClickListener(onClickListener10);
                videoLayout.findViewById(R.id.video_fail_button).setOnClickListener(onClickListener10);
                mediaHolder.setFullScreen(false);
                MediaController mediaController = new MediaController(container4.getContext());
                mediaHolder.controller = mediaController;
                // The controller drives the player through the view's getMediaController(), and
                // the view is its own surface texture listener. A new MediaPlayer gets the
                // completion and prepared listeners, both of which wrap the same holder. The
                // player view and its root both end invisible.
                mediaController.setMediaPlayer(mediaPlayerView.getMediaController());
                container4.addView(videoLayout);
                VideoCompletionListener videoCompletionListener = new VideoCompletionListener(mediaHolder);
                VideoPreparedListener videoPreparedListener = new VideoPreparedListener(mediaHolder);
                mediaPlayerView.setSurfaceTextureListener(mediaPlayerView);
                mediaPlayerView.requestFocus();
                mediaPlayerView.mediaPlayer = new MediaPlayer();
                mediaPlayerView.mediaPlayer.setOnCompletionListener(videoCompletionListener);
                mediaPlayerView.mediaPlayer.setOnPreparedListener(videoPreparedListener);
                mediaPlayerView.setOnTouchListener(new VideoTouchListener(mediaHolder));
                previewAtCommandTestlet2.recordingState = mediaHolder;
                ((MediaPlayerView) mediaHolder.player).setVisibility(4);
                ((View) mediaHolder.root).setVisibility(4);
                return;
            case 24:
                CallbackDispatcher callbackDispatcher14 = BaseTestlet.sharedState;
                CalibrationStep calibrationStep = (CalibrationStep) this.target;
                // Here the shared button is only shown and no listener is bound to it. arg goes to
                // the calibration buttons instead.
                if (callbackDispatcher14 != null) {
                    calibrationStep.getClass();
                    callbackDispatcher14.show();
                }
                FocusIndicator focusIndicator = calibrationStep.controller;
                ViewGroup container5 = calibrationStep.container;
                if (focusIndicator == null) {
                    // The calibration button layout is built once and attached invisible, with
                    // leftBtn and rightBtn sharing the listener. On later runs the existing layout
                    // is just made invisible again.
                    FocusIndicator calibrationIndicator = new FocusIndicator();
                    View calibrationLayout = LayoutInflater.from(container5.getContext()).inflate(R.layout.calibration_buttons, container5, false);
                    calibrationIndicator.indicatorView = calibrationLayout;
                    View nextButton = calibrationLayout.findViewById(R.id.leftBtn);
                    View.OnClickListener onClickListener12 = (View.OnClickListener) this.arg;
                    nextButton.setOnClickListener(onClickListener12);
                    calibrationLayout.findViewById(R.id.rightBtn).setOnClickListener(onClickListener12);
                    calibrationLayout.setVisibility(4);
                    container5.addView(calibrationLayout);
                    calibrationStep.controller = calibrationIndicator;
                } else {
                    focusIndicator.indicatorView.setVisibility(4);
                }
                if (calibrationStep.rootView == null) {
                    // The result view is inflated with attachToRoot false, set invisible and
                    // stored, but it is not added to the container in this method.
                    calibrationStep.rootView = LayoutInflater.from(calibrationStep.cameraContext.getContext()).inflate(R.layout.calibration_result, container5, false);
                    calibrationStep.rootView.setVisibility(4);
                    return;
                }
                return;
        }
    }
}
