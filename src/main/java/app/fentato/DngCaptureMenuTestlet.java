package app.fentato;

import app.camera.CameraController;
import app.camera.DispatchTask;
import app.camera.MultiCameraManager;
import app.camera.UiActionTask;

import app.camera2.DeviceTotalInfo;
import app.camera2.CameraCodes;

import app.camera.sysfs.FoldUtil;
import app.log.LogHelper;

import app.listener.TestletListener;

import camera.testlet.BaseTestlet;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.sec.android.app.camera.feature.Feature;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Top-level menu for choosing a camera and a capture format. Each camera button starts its own
 * DngCaptureMenuSubTestlet, and the menu stays hidden while that test runs. The menu also holds up
 * to four other child testlets, and go-back, stop and release handle each one.
 */
public class DngCaptureMenuTestlet
  extends BaseTestlet
  implements View.OnClickListener, TestletListener
{
  public SensorCaptureTestlet captureTestlet;
  public ExposureCaptureTestlet detailTestlet;
  public CalEraseMenu calEraseTestlet;
  public EmptyCalWriteTestlet auxTestlet;
  public boolean binning;
  public MultiCameraManager menuViews;
  public DngCaptureMenuSubTestlet cameraTestlet;
  public String selectedFormat;
  /**
   * When true, every sub-testlet this menu creates has finishAfterCapture set.
   */
  public final boolean standalone;

  public DngCaptureMenuTestlet(CameraController paramCameraController, ViewGroup paramViewGroup, TestletListener paramTestletListener, Intent paramIntent, boolean paramBoolean)
  {
    super(paramCameraController, paramViewGroup, paramTestletListener, paramIntent);
    this.binning = false;
    this.standalone = paramBoolean;
    this.tag = "GARLEVEL/DngCaptureMenuTestlet";
  }

  /**
   * Adds buttons for every id in DeviceTotalInfo.rearIds, including cameras that fail to
   * open. Whether the camera answered at this moment only changes the value passed with the
   * button.
   */
  public final void addCameraButtons()
  {
    for (String str : (ArrayList<String>)DeviceTotalInfo.rearIds)
    {
      CameraManager localCameraManager = this.cameraContext.cameraManager;
      boolean bool = false;
      try
      {
        // On VST products, a camera missing from the live id list counts as not connected, and its
        // characteristics are never queried.
        if ((Feature.isVstProduct()) && (!Arrays.asList(localCameraManager.getCameraIdList()).contains(str)))
        {
          Log.d("GARLEVEL/CameraCapability", "isCameraConnected: " + str + " not connected");
        }
        else if (localCameraManager.getCameraCharacteristics(str) != null)
        {
          Log.d("GARLEVEL/CameraCapability", "isCameraConnected: " + str + " connected");
          bool = true;
        }
        else
        {
          Log.d("GARLEVEL/CameraCapability", "isCameraConnected: " + str + " not connected");
        }
      }
      catch (CameraAccessException | IllegalArgumentException localException)
      {
        localException.printStackTrace();
        Log.d("GARLEVEL/CameraCapability", "isCameraConnected: " + str + " not connected");
      }
      // 0xFFFFFFFF for a connected camera, 0xFFFF0000 otherwise
      int j;
      if (bool)
        j = -1;
      else
        j = -65536;
      String name;
      if (!Feature.isVstProduct()) {
        name = DeviceTotalInfo.getCameraSubType(str);
      } else {
        name = CameraCodes.toDisplayName(str);
      }
      float[] arrayOfFloat;
      // Apertures come from the cached characteristics, not the live CameraManager. Any failure
      // yields null, which gives the single-button path with aperture -1.
      try
      {
        arrayOfFloat = DeviceTotalInfo.getCharacteristics(DeviceTotalInfo.resolver.getCameraId(str)).get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);
      }
      catch (Exception localException)
      {
        Log.e("GARLEVEL/DeviceTotalInfo", "getCameraApertures: " + localException);
        arrayOfFloat = null;
      }
      // a camera with several apertures gets one button per aperture
      if (("RW1".equals(this.cameraManager.getCameraType(str))) && (arrayOfFloat != null) && (arrayOfFloat.length > 1))
      {
        // An RW1 camera with apertures {1.5, 2.4} gets two buttons, "name (F1.5)" and "name
        // (F2.4)", each passing its own aperture to the sub-testlet.
        for (int k = 0; k < arrayOfFloat.length; k++) {
          float f = arrayOfFloat[k];
          addCameraButton(name + " (F" + f + ")", str, f, j);
        }
        // Skips the single-button fallback below so the camera is not listed a second time.
        continue;
      }
      // An aperture of -1 means no particular aperture was selected.
      addCameraButton(name, str, -1.0F, j);
    }
  }

  /**
   * Posted to the UI thread instead of run inline. executeImpl calls this and then blocks at once
   * in waitForResume.
   */
  public void scheduleSetup(View.OnClickListener paramOnClickListener)
  {
    runOnUi(new UiActionTask(this, 13, paramOnClickListener));
  }

  /**
   * Inflates the menu, wires the four controls to the given listener and keeps the views in a new
   * MultiCameraManager. addCameraButton, startCameraTest and decrementRetry all reach the views
   * through menuViews, so this must run before any of them.
   */
  public void setupMenu(View.OnClickListener paramOnClickListener)
  {
    MultiCameraManager localMultiCameraManager = new MultiCameraManager(2);
    ViewGroup localViewGroup = this.container;
    View localView = LayoutInflater.from(localViewGroup.getContext()).inflate(2131427389, localViewGroup, false);
    localMultiCameraManager.holder = localView;
    LinearLayout localLinearLayout1 = (LinearLayout)localView.findViewById(2131230940);
    localMultiCameraManager.cameraMap = localLinearLayout1;
    LinearLayout localLinearLayout2;
    // The second button list exists only on VST products that are not AR glass. Elsewhere it stays
    // null and its companion view is set to GONE (8).
    if ((Feature.isVstProduct()) && (!Feature.isArGlassProduct()))
      localLinearLayout2 = (LinearLayout)localView.findViewById(2131231026);
    else
      localLinearLayout2 = null;
    localMultiCameraManager.context = localLinearLayout2;
    if (localLinearLayout2 == null)
      localView.findViewById(2131231027).setVisibility(8);
    localMultiCameraManager.container = localLinearLayout1;
    localView.findViewById(2131231019).setOnClickListener(paramOnClickListener);
    localView.findViewById(2131230924).setOnClickListener(paramOnClickListener);
    localView.findViewById(2131231093).setOnClickListener(paramOnClickListener);
    localView.findViewById(2131230874).setOnClickListener(paramOnClickListener);
    // The menu is added INVISIBLE (4). decrementRetry later sets it back to VISIBLE (0).
    localView.setVisibility(4);
    localViewGroup.addView(localView);
    ConstraintLayout localConstraintLayout = (ConstraintLayout)localView.findViewById(2131230880);
    ConstraintSet localConstraintSet = new ConstraintSet();
    localConstraintSet.clone(localConstraintLayout);
    int i = localView.findViewById(2131231036).getId();
    int j = localView.findViewById(2131230962).getId();
    localConstraintSet.connect(i, ConstraintSet.TOP, j, ConstraintSet.BOTTOM);
    localConstraintSet.applyTo(localConstraintLayout);
    ScrollView localScrollView = (ScrollView)localView.findViewById(2131230845);
    localMultiCameraManager.previewCamera = localScrollView;
    ViewGroup.LayoutParams localLayoutParams = localScrollView.getLayoutParams();
    // -1 is MATCH_PARENT, so the scroll area spans the full width.
    localLayoutParams.width = -1;
    ((ScrollView)localMultiCameraManager.previewCamera).setLayoutParams(localLayoutParams);
    // Must be assigned before the radio check below, which looks the button up through menuViews.
    this.menuViews = localMultiCameraManager;
    ((RadioButton)localView.findViewById(2131230924)).setChecked(false);
    ((RadioButton)localView.findViewById(2131231093)).setChecked(true);
    if (((RadioButton)((View)this.menuViews.holder).findViewById(2131231093)).isChecked())
      i = 2131624073;
    else
      i = 2131623983;
    this.selectedFormat = this.cameraContext.getContext().getString(i);
  }

  /**
   * The sub-testlet is created now, one per button. The click listener carries the label, id,
   * aperture and marker value so the test can start later. An empty label is only logged, and the
   * button is still added.
   */
  public final void addCameraButton(String paramString1, String paramString2, float paramFloat, int paramInt)
  {
    boolean bool;
    if (TextUtils.isEmpty(paramString1))
      LogHelper.errorConcat("addCameraTestButton unsupported camera type ", paramString2, this.tag);
    DngCaptureMenuSubTestlet localDngCaptureMenuSubTestlet = createCameraTestlet();
    localDngCaptureMenuSubTestlet.captureController.setCameraId(paramString2);
    localDngCaptureMenuSubTestlet.cameraId = paramString2;
    localDngCaptureMenuSubTestlet.zoomFactor = paramFloat;
    MenuItemClickListener localMenuItemClickListener = new MenuItemClickListener(this, localDngCaptureMenuSubTestlet, paramString1, paramString2, paramFloat, paramInt);
    MultiCameraManager localMultiCameraManager = this.menuViews;
    // The last argument to addButtonView is false on VST and AR glass products and true everywhere
    // else.
    if (Feature.isVstProduct())
      bool = true;
    else
      bool = Feature.isArGlassProduct();
    localMultiCameraManager.addButtonView(paramString1, localMenuItemClickListener, paramInt, bool ^ true);
  }

  /**
   * The new sub-testlet reports back to this menu as its listener.
   */
  public DngCaptureMenuSubTestlet createCameraTestlet()
  {
    ViewGroup localViewGroup = this.container;
    Intent localIntent = this.statusIntent;
    CameraController localCameraController = this.cameraContext;
    DngCaptureMenuSubTestlet localDngCaptureMenuSubTestlet = new DngCaptureMenuSubTestlet(localCameraController, localViewGroup, this, localIntent);
    localDngCaptureMenuSubTestlet.finishAfterCapture = this.standalone;
    return localDngCaptureMenuSubTestlet;
  }

  /**
   * Back handling only acts while retryCount is above 0, and startCameraTest sets it to 1. It
   * stops every live child, posts its UI reset, drops the reference and shows the menu again. At 0
   * it does nothing and returns 0.
   */
  @Override
  public final int decrementRetry()
  {
    Log.d(this.tag, "Go back");
    if (this.retryCount > 0)
    {
      this.retryCount -= 1;
      DngCaptureMenuSubTestlet localDngCaptureMenuSubTestlet = this.cameraTestlet;
      if (localDngCaptureMenuSubTestlet != null)
      {
        localDngCaptureMenuSubTestlet.stopTest();
        this.cameraTestlet.clearCaptureState();
        // Cleared so that onKeyDown and onTestletExecuted stop routing to the stopped test.
        this.cameraTestlet = null;
      }
      ExposureCaptureTestlet localExposureCaptureTestlet = this.detailTestlet;
      if (localExposureCaptureTestlet != null)
      {
        localExposureCaptureTestlet.stopTest();
        this.detailTestlet.runOnUi(new DispatchTask(12, this.detailTestlet));
        this.detailTestlet = null;
      }
      SensorCaptureTestlet localSensorCaptureTestlet = this.captureTestlet;
      if (localSensorCaptureTestlet != null)
      {
        localSensorCaptureTestlet.stopTest();
        this.captureTestlet.runOnUi(new CaptureTask(this.captureTestlet, 0));
        this.captureTestlet = null;
      }
      CalEraseMenu localCalEraseMenu = this.calEraseTestlet;
      if (localCalEraseMenu != null)
      {
        localCalEraseMenu.stopTest();
        this.calEraseTestlet.runOnUi(new MenuActionTask(this.calEraseTestlet, 0));
        this.calEraseTestlet = null;
      }
      EmptyCalWriteTestlet localEmptyCalWriteTestlet = this.auxTestlet;
      if (localEmptyCalWriteTestlet != null)
      {
        localEmptyCalWriteTestlet.stopTest();
        this.auxTestlet.runOnUi(new MenuActionTask(this.auxTestlet, 0));
        this.auxTestlet = null;
      }
      ((View)this.menuViews.holder).setVisibility(0);
    }
    return this.retryCount;
  }

  /**
   * Builds the menu, then blocks until resumed. Always reports 4, whatever the sub-tests returned.
   */
  @Override
  public final int executeImpl()
    throws InterruptedException
  {
    scheduleSetup(this);
    waitForResume(0);
    setResultCode(4);
    return 4;
  }

  /**
   * Handles the binning checkbox and both format radio buttons. The format is taken from the
   * button text, and the toast appears only when the format actually changes.
   */
  @Override
  public void onClick(View paramView)
  {
    int i = paramView.getId();
    if (i != 2131230924)
    {
      if (i == 2131231019)
      {
        this.binning = ((CheckBox)paramView).isChecked();
        Log.d(this.tag, "Binning " + this.binning);
        return;
      }
      if (i != 2131231093)
        return;
    }
    RadioButton localRadioButton = (RadioButton)paramView;
    if ((localRadioButton.isChecked()) && (!this.selectedFormat.equals(localRadioButton.getText().toString())))
    {
      this.selectedFormat = localRadioButton.getText().toString();
      Toast.makeText(this.cameraContext.getContext(), this.selectedFormat, 1).show();
    }
    LogHelper.debugAppend(new StringBuilder("Format "), this.selectedFormat, this.tag);
  }

  /**
   * Results from this menu's own children are absorbed and followed by a UI refresh of the menu.
   * Any other testlet is forwarded to the outer listener, with no refresh.
   */
  @Override
  public final void onTestletExecuted(BaseTestlet paramBaseTestlet, int paramInt)
  {
    LogHelper.verboseAppend(new StringBuilder("onTestletExecuted: "), paramBaseTestlet != null ? paramBaseTestlet.tag : null, this.tag);
    // The sub-testlet stays assigned after it reports. Only its capture state is reset.
    if (paramBaseTestlet == this.cameraTestlet)
    {
      this.cameraTestlet.clearCaptureState();
    }
    else
    {
      SensorCaptureTestlet localSensorCaptureTestlet = this.captureTestlet;
      if (paramBaseTestlet == localSensorCaptureTestlet)
      {
        localSensorCaptureTestlet.runOnUi(new CaptureTask(localSensorCaptureTestlet, 0));
      }
      else
      {
        CalEraseMenu localCalEraseMenu = this.calEraseTestlet;
        if (paramBaseTestlet == localCalEraseMenu)
        {
          localCalEraseMenu.runOnUi(new MenuActionTask(localCalEraseMenu, 0));
        }
        else
        {
          EmptyCalWriteTestlet localEmptyCalWriteTestlet = this.auxTestlet;
          if (paramBaseTestlet == localEmptyCalWriteTestlet)
          {
            localEmptyCalWriteTestlet.runOnUi(new MenuActionTask(localEmptyCalWriteTestlet, 0));
          }
          else
          {
            TestletListener localTestletListener = this.listener;
            if (localTestletListener != null)
              localTestletListener.onTestletExecuted(paramBaseTestlet, paramInt);
            return;
          }
        }
      }
    }
    runOnUi(new DispatchTask(11, this));
  }

  @Override
  public final boolean handleKeyEvent(int paramInt, KeyEvent paramKeyEvent)
  {
    // volume down, power and headset hook keys
    if ((paramInt == 25) || (paramInt == 26) || (paramInt == 79))
    {
      Log.i(this.tag, "onKeyDown ".concat(String.valueOf(paramInt)));
      DngCaptureMenuSubTestlet localDngCaptureMenuSubTestlet = this.cameraTestlet;
      if (localDngCaptureMenuSubTestlet != null)
        return localDngCaptureMenuSubTestlet.handleKeyEvent(paramInt, paramKeyEvent);
    }
    return false;
  }

  /**
   * The upper-camera toast is only a warning. The test still starts, even on the main display.
   */
  public void startCameraTest(DngCaptureMenuSubTestlet paramDngCaptureMenuSubTestlet, String paramString1, String paramString2, float paramFloat, int paramInt)
  {
    // upper cameras cannot be opened while the main display is in use
    if ((Feature.FEATURE_SUPPORT_CANNOT_OPEN_UPPER_CAMERA_ON_MAIN_LCD) && (this.cameraManager.getCameraType(paramString2) != null) && (this.cameraManager.getCameraType(paramString2).startsWith("U")))
    {
      Context localContext = this.cameraContext.getContext();
      if (FoldUtil.isMainLcd(this.cameraContext.getContext()))
        Toast.makeText(localContext, 2131623975, 1).show();
    }
    ((View)this.menuViews.holder).setVisibility(4);
    // From here on, hardware keys and back presses are routed to this sub-testlet.
    this.cameraTestlet = paramDngCaptureMenuSubTestlet;
    paramDngCaptureMenuSubTestlet.captureModeName = this.selectedFormat;
    paramDngCaptureMenuSubTestlet.useBinning = this.binning;
    paramDngCaptureMenuSubTestlet.startTest();
    // Arms exactly one back step, so decrementRetry can tear this test down.
    this.retryCount = 1;
  }

  /**
   * Stops every child that exists, then the base testlet. Unlike decrementRetry, the child
   * references are kept.
   */
  @Override
  public void stopTest()
  {
    Object localObject = this.cameraTestlet;
    if (localObject != null)
      ((DngCaptureMenuSubTestlet)localObject).stopTest();
    localObject = this.detailTestlet;
    if (localObject != null)
      ((ExposureCaptureTestlet)localObject).stopTest();
    localObject = this.captureTestlet;
    if (localObject != null)
      ((BaseTestlet)localObject).stopTest();
    localObject = this.calEraseTestlet;
    if (localObject != null)
      ((BaseTestlet)localObject).stopTest();
    localObject = this.auxTestlet;
    if (localObject != null)
      ((BaseTestlet)localObject).stopTest();
    super.stopTest();
  }

  /**
   * Releases every child that exists before the base release. The references are not cleared.
   */
  @Override
  public final void release()
  {
    Object localObject = this.cameraTestlet;
    if (localObject != null)
      ((DngCaptureMenuSubTestlet)localObject).release();
    localObject = this.detailTestlet;
    if (localObject != null)
      ((ExposureCaptureTestlet)localObject).release();
    localObject = this.captureTestlet;
    if (localObject != null)
      ((BaseTestlet)localObject).release();
    localObject = this.calEraseTestlet;
    if (localObject != null)
      ((BaseTestlet)localObject).release();
    localObject = this.auxTestlet;
    if (localObject != null)
      ((BaseTestlet)localObject).release();
    super.release();
  }
}
