/*
 * Shows a menu of rear cameras with format and binning controls and runs a capture sub-testlet for
 * the button chosen. executeImpl posts a UI task and then blocks in waitForResume. startCameraTest
 * hides the menu, stores the running sub-testlet in cameraTestlet and sets retryCount to 1.
 * decrementRetry and onTestletExecuted clean up whichever child was left or finished. stopTest and
 * release are passed to every non-null child before the base class. The menu views are held in
 * menuViews, which setupMenu fills and which later calls dereference without a null check.
 */
package app.fentato;

import com.sec.android.app.camera.R;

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

public class DngCaptureMenuTestlet
  extends BaseTestlet
  implements View.OnClickListener, TestletListener
{
  public SensorCaptureTestlet captureTestlet;
  public ExposureCaptureTestlet detailTestlet;
  public CalEraseMenu calEraseTestlet;
  public EmptyCalWriteTestlet auxTestlet;
  /**
   * Toggled by the binning checkbox and copied into each sub-testlet when it starts.
   */
  public boolean binning;
  public MultiCameraManager menuViews;
  /**
   * Sub-testlet started by startCameraTest. It receives the forwarded key events and is cleared in
   * decrementRetry.
   */
  public DngCaptureMenuSubTestlet cameraTestlet;
  /**
   * Text of the chosen format. onClick compares it with the radio button text, and startCameraTest
   * copies it as the capture mode name.
   */
  public String selectedFormat;
  /**
   * Passed as finishAfterCapture to every camera sub-testlet created here.
   */
  public final boolean standalone;

  public DngCaptureMenuTestlet(CameraController cameraController, ViewGroup parent, TestletListener listener, Intent intent, boolean standalone)
  {
    super(cameraController, parent, listener, intent);
    this.binning = false;
    this.standalone = standalone;
    this.tag = "GARLEVEL/DngCaptureMenuTestlet";
  }

  /**
   * Adds buttons for every id in DeviceTotalInfo.rearIds, including cameras that fail to
   * open. Whether the camera answered at this moment only changes the value passed with the
   * button.
   */
  public final void addCameraButtons()
  {
    for (String cameraId : (ArrayList<String>)DeviceTotalInfo.rearIds)
    {
      CameraManager manager = this.cameraContext.cameraManager;
      boolean connected = false;
      try
      {
        // On VST products, an id missing from the system camera list counts as not connected
        // without querying its characteristics. Otherwise a non-null characteristics result marks
        // it connected.
        if ((Feature.isVstProduct()) && (!Arrays.asList(manager.getCameraIdList()).contains(cameraId)))
        {
          Log.d("GARLEVEL/CameraCapability", "isCameraConnected: " + cameraId + " not connected");
        }
        else if (manager.getCameraCharacteristics(cameraId) != null)
        {
          Log.d("GARLEVEL/CameraCapability", "isCameraConnected: " + cameraId + " connected");
          connected = true;
        }
        else
        {
          Log.d("GARLEVEL/CameraCapability", "isCameraConnected: " + cameraId + " not connected");
        }
      }
      catch (CameraAccessException | IllegalArgumentException e)
      {
        e.printStackTrace();
        Log.d("GARLEVEL/CameraCapability", "isCameraConnected: " + cameraId + " not connected");
      }
      // 0xFFFFFFFF for a connected camera, 0xFFFF0000 otherwise
      int buttonColor;
      if (connected)
        buttonColor = -1;
      else
        buttonColor = -65536;
      String name;
      // The label is the camera subtype on most products and the display name from CameraCodes on
      // VST products.
      if (!Feature.isVstProduct()) {
        name = DeviceTotalInfo.getCameraSubType(cameraId);
      } else {
        name = CameraCodes.toDisplayName(cameraId);
      }
      float[] apertures;
      try
      {
        // Any failure here, including a null characteristics object whose get throws, leaves
        // apertures null and forces the single-button path.
        apertures = DeviceTotalInfo.getCharacteristics(DeviceTotalInfo.resolver.getCameraId(cameraId)).get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);
      }
      catch (Exception e)
      {
        Log.e("GARLEVEL/DeviceTotalInfo", "getCameraApertures: " + e);
        apertures = null;
      }
      // a camera with several apertures gets one button per aperture
      if (("RW1".equals(this.cameraManager.getCameraType(cameraId))) && (apertures != null) && (apertures.length > 1))
      {
        for (int k = 0; k < apertures.length; k++) {
          float aperture = apertures[k];
          addCameraButton(name + " (F" + aperture + ")", cameraId, aperture, buttonColor);
        }
        continue;
      }
      // Every other camera gets one button that passes -1.0 as its aperture.
      addCameraButton(name, cameraId, -1.0F, buttonColor);
    }
  }

  public void scheduleSetup(View.OnClickListener clickListener)
  {
    runOnUi(new UiActionTask(this, 13, clickListener));
  }

  public void setupMenu(View.OnClickListener clickListener)
  {
    // The camera button list is stored in both cameraMap and container.
    MultiCameraManager views = new MultiCameraManager(2);
    ViewGroup parent = this.container;
    View menuView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dng_capture_menu, parent, false);
    views.holder = menuView;
    LinearLayout buttonList = (LinearLayout)menuView.findViewById(R.id.camera_button_list);
    views.cameraMap = buttonList;
    LinearLayout secondButtonList;
    // The second button list exists only on VST products that are not AR glass. Otherwise its
    // scroll container is set GONE so it takes no space.
    if ((Feature.isVstProduct()) && (!Feature.isArGlassProduct()))
      secondButtonList = (LinearLayout)menuView.findViewById(R.id.action_button_list);
    else
      secondButtonList = null;
    views.context = secondButtonList;
    if (secondButtonList == null)
      menuView.findViewById(R.id.action_scroll).setVisibility(8);
    views.container = buttonList;
    menuView.findViewById(R.id.binning_check).setOnClickListener(clickListener);
    menuView.findViewById(R.id.format_dng).setOnClickListener(clickListener);
    menuView.findViewById(R.id.format_raw).setOnClickListener(clickListener);
    menuView.findViewById(R.id.close_camera_button).setOnClickListener(clickListener);
    // The menu is added INVISIBLE, and decrementRetry sets it VISIBLE again after a sub-test.
    menuView.setVisibility(4);
    parent.addView(menuView);
    ConstraintLayout constraintLayout = (ConstraintLayout)menuView.findViewById(R.id.menu_layout);
    ConstraintSet constraintSet = new ConstraintSet();
    // Cloning the current constraints and reconnecting only the top of menu_content to the bottom
    // of format_group keeps every other constraint from the layout.
    constraintSet.clone(constraintLayout);
    int i = menuView.findViewById(R.id.menu_content).getId();
    int anchorId = menuView.findViewById(R.id.format_group).getId();
    constraintSet.connect(i, ConstraintSet.TOP, anchorId, ConstraintSet.BOTTOM);
    constraintSet.applyTo(constraintLayout);
    ScrollView scrollView = (ScrollView)menuView.findViewById(R.id.camera_scroll);
    views.previewCamera = scrollView;
    ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
    // -1 is MATCH_PARENT, so the camera list spans the full menu width.
    layoutParams.width = -1;
    ((ScrollView)views.previewCamera).setLayoutParams(layoutParams);
    this.menuViews = views;
    ((RadioButton)menuView.findViewById(R.id.format_dng)).setChecked(false);
    ((RadioButton)menuView.findViewById(R.id.format_raw)).setChecked(true);
    if (((RadioButton)((View)this.menuViews.holder).findViewById(R.id.format_raw)).isChecked())
      i = R.string.raw_capture;
    else
      i = R.string.dng_capture;
    this.selectedFormat = this.cameraContext.getContext().getString(i);
  }

  public final void addCameraButton(String label, String cameraId, float aperture, int buttonColor)
  {
    boolean vstOrArGlass;
    // An empty label is only logged, and the button is still created.
    if (TextUtils.isEmpty(label))
      LogHelper.errorConcat("addCameraTestButton unsupported camera type ", cameraId, this.tag);
    DngCaptureMenuSubTestlet subTestlet = createCameraTestlet();
    subTestlet.captureController.setCameraId(cameraId);
    subTestlet.cameraId = cameraId;
    // The aperture, which is -1.0 for a single-button camera, is stored as the sub-testlet's
    // zoomFactor.
    subTestlet.zoomFactor = aperture;
    MenuItemClickListener clickListener = new MenuItemClickListener(this, subTestlet, label, cameraId, aperture, buttonColor);
    MultiCameraManager views = this.menuViews;
    if (Feature.isVstProduct())
      vstOrArGlass = true;
    else
      vstOrArGlass = Feature.isArGlassProduct();
    // The last argument is true only when neither the VST flag nor the AR glass flag is set.
    views.addButtonView(label, clickListener, buttonColor, vstOrArGlass ^ true);
  }

  public DngCaptureMenuSubTestlet createCameraTestlet()
  {
    ViewGroup parent = this.container;
    Intent intent = this.statusIntent;
    CameraController cameraController = this.cameraContext;
    // This menu is passed as the sub-testlet's listener, so its completion arrives in
    // onTestletExecuted here.
    DngCaptureMenuSubTestlet subTestlet = new DngCaptureMenuSubTestlet(cameraController, parent, this, intent);
    subTestlet.finishAfterCapture = this.standalone;
    return subTestlet;
  }

  @Override
  public final int decrementRetry()
  {
    Log.d(this.tag, "Go back");
    // Acts only while retryCount is above zero. Each non-null child is stopped, given its UI
    // cleanup task and nulled, and then the menu is shown again. The count after the decrement is
    // returned, so 1 becomes 0 and 0 stays 0.
    if (this.retryCount > 0)
    {
      this.retryCount -= 1;
      DngCaptureMenuSubTestlet subTestlet = this.cameraTestlet;
      if (subTestlet != null)
      {
        subTestlet.stopTest();
        this.cameraTestlet.clearCaptureState();
        this.cameraTestlet = null;
      }
      ExposureCaptureTestlet exposureTestlet = this.detailTestlet;
      if (exposureTestlet != null)
      {
        exposureTestlet.stopTest();
        this.detailTestlet.runOnUi(new DispatchTask(12, this.detailTestlet));
        this.detailTestlet = null;
      }
      SensorCaptureTestlet sensorTestlet = this.captureTestlet;
      if (sensorTestlet != null)
      {
        sensorTestlet.stopTest();
        this.captureTestlet.runOnUi(new CaptureTask(this.captureTestlet, 0));
        this.captureTestlet = null;
      }
      CalEraseMenu calEraseMenu = this.calEraseTestlet;
      if (calEraseMenu != null)
      {
        calEraseMenu.stopTest();
        this.calEraseTestlet.runOnUi(new MenuActionTask(this.calEraseTestlet, 0));
        this.calEraseTestlet = null;
      }
      EmptyCalWriteTestlet calWriteTestlet = this.auxTestlet;
      if (calWriteTestlet != null)
      {
        calWriteTestlet.stopTest();
        this.auxTestlet.runOnUi(new MenuActionTask(this.auxTestlet, 0));
        this.auxTestlet = null;
      }
      ((View)this.menuViews.holder).setVisibility(0);
    }
    return this.retryCount;
  }

  @Override
  public final int executeImpl()
    throws InterruptedException
  {
    // Blocks in waitForResume and then always reports 4, whatever the sub-tests returned.
    scheduleSetup(this);
    waitForResume(0);
    setResultCode(4);
    return 4;
  }

  @Override
  public void onClick(View view)
  {
    int viewId = view.getId();
    // format_dng and format_raw both fall through to the radio handling below. The binning box
    // returns early, and any other view is ignored.
    if (viewId != R.id.format_dng)
    {
      if (viewId == R.id.binning_check)
      {
        this.binning = ((CheckBox)view).isChecked();
        Log.d(this.tag, "Binning " + this.binning);
        return;
      }
      if (viewId != R.id.format_raw)
        return;
    }
    RadioButton formatButton = (RadioButton)view;
    // A toast appears only when the tapped button is checked and its text differs from the current
    // format. Re-tapping the selected format therefore only logs.
    if ((formatButton.isChecked()) && (!this.selectedFormat.equals(formatButton.getText().toString())))
    {
      this.selectedFormat = formatButton.getText().toString();
      Toast.makeText(this.cameraContext.getContext(), this.selectedFormat, 1).show();
    }
    LogHelper.debugAppend(new StringBuilder("Format "), this.selectedFormat, this.tag);
  }

  @Override
  public final void onTestletExecuted(BaseTestlet testlet, int result)
  {
    LogHelper.verboseAppend(new StringBuilder("onTestletExecuted: "), testlet != null ? testlet.tag : null, this.tag);
    // Children are matched by reference. Each known child gets its own cleanup, and then
    // DispatchTask 11 is posted for this menu.
    if (testlet == this.cameraTestlet)
    {
      this.cameraTestlet.clearCaptureState();
    }
    else
    {
      SensorCaptureTestlet sensorTestlet = this.captureTestlet;
      if (testlet == sensorTestlet)
      {
        sensorTestlet.runOnUi(new CaptureTask(sensorTestlet, 0));
      }
      else
      {
        CalEraseMenu calEraseMenu = this.calEraseTestlet;
        if (testlet == calEraseMenu)
        {
          calEraseMenu.runOnUi(new MenuActionTask(calEraseMenu, 0));
        }
        else
        {
          EmptyCalWriteTestlet calWriteTestlet = this.auxTestlet;
          if (testlet == calWriteTestlet)
          {
            calWriteTestlet.runOnUi(new MenuActionTask(calWriteTestlet, 0));
          }
          else
          {
            // Any other testlet is passed up to the outer listener, and DispatchTask 11 is not
            // posted for it.
            TestletListener outerListener = this.listener;
            if (outerListener != null)
              outerListener.onTestletExecuted(testlet, result);
            return;
          }
        }
      }
    }
    runOnUi(new DispatchTask(11, this));
  }

  @Override
  public final boolean handleKeyEvent(int keyCode, KeyEvent event)
  {
    // volume down, power and headset hook keys
    if ((keyCode == 25) || (keyCode == 26) || (keyCode == 79))
    {
      Log.i(this.tag, "onKeyDown ".concat(String.valueOf(keyCode)));
      // Keys are forwarded only while a sub-testlet is set. Otherwise false is returned and the
      // key is not handled here.
      DngCaptureMenuSubTestlet subTestlet = this.cameraTestlet;
      if (subTestlet != null)
        return subTestlet.handleKeyEvent(keyCode, event);
    }
    return false;
  }

  public void startCameraTest(DngCaptureMenuSubTestlet subTestlet, String label, String cameraId, float aperture, int buttonColor)
  {
    // upper cameras cannot be opened while the main display is in use
    if ((Feature.FEATURE_SUPPORT_CANNOT_OPEN_UPPER_CAMERA_ON_MAIN_LCD) && (this.cameraManager.getCameraType(cameraId) != null) && (this.cameraManager.getCameraType(cameraId).startsWith("U")))
    {
      // The warning is only a toast on the main display, and the test below still starts.
      Context context = this.cameraContext.getContext();
      if (FoldUtil.isMainLcd(this.cameraContext.getContext()))
        Toast.makeText(context, R.string.upper_camera_on_main_lcd, 1).show();
    }
    ((View)this.menuViews.holder).setVisibility(4);
    this.cameraTestlet = subTestlet;
    // Format and binning are copied at start, so later menu changes do not reach a running
    // sub-test.
    subTestlet.captureModeName = this.selectedFormat;
    subTestlet.useBinning = this.binning;
    subTestlet.startTest();
    // Lets decrementRetry go back to the menu once.
    this.retryCount = 1;
  }

  @Override
  public void stopTest()
  {
    // Each non-null child is stopped before the base class.
    Object child = this.cameraTestlet;
    if (child != null)
      ((DngCaptureMenuSubTestlet)child).stopTest();
    child = this.detailTestlet;
    if (child != null)
      ((ExposureCaptureTestlet)child).stopTest();
    child = this.captureTestlet;
    if (child != null)
      ((BaseTestlet)child).stopTest();
    child = this.calEraseTestlet;
    if (child != null)
      ((BaseTestlet)child).stopTest();
    child = this.auxTestlet;
    if (child != null)
      ((BaseTestlet)child).stopTest();
    super.stopTest();
  }

  @Override
  public final void release()
  {
    // Each non-null child is released before the base class. The fields keep their references
    // afterwards.
    Object child = this.cameraTestlet;
    if (child != null)
      ((DngCaptureMenuSubTestlet)child).release();
    child = this.detailTestlet;
    if (child != null)
      ((ExposureCaptureTestlet)child).release();
    child = this.captureTestlet;
    if (child != null)
      ((BaseTestlet)child).release();
    child = this.calEraseTestlet;
    if (child != null)
      ((BaseTestlet)child).release();
    child = this.auxTestlet;
    if (child != null)
      ((BaseTestlet)child).release();
    super.release();
  }
}
