/*
 * Holds camera controllers for several camera types at once, or, when kind is 1, the data of a
 * font request. In the camera role, holder is a list of type names and cameraMap maps those names
 * to CameraController objects. The two are always changed together. updateMultiCameras checks a
 * comma-separated list of types, calls releaseAllCameras and then createCamera for each missing
 * type. The preview controller is never thrown away: releaseCamera closes it and keeps it under
 * "default", and createCamera later renames it for the next type. The button helpers read the same
 * fields as views.
 */
package app.camera;

import com.sec.android.app.camera.R;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import app.camera.sysfs.CameraUtils;
import app.camera2.CameraIdManager;
import app.constraint.ResourceHolder;
import app.log.LogHelper;
import app.camera.service.CaptureMode;
import app.thread.BackgroundThread;
import app.util.AtCommandParameterParser;
import com.sec.android.app.camera.feature.Feature;
import com.sec.android.app.camera.widget.PreviewView;
import garlevel.hardware.SoundManager;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MultiCameraManager{
  private static final String TAG = "GARLEVEL/MultiCameraManager";

  // 0: camera manager (finalize logging), 1: font request (toString)
  public final int kind;
  /**
   * Used as a CopyOnWriteArrayList of type names by the registry methods, as a View by the button
   * methods, and as the provider authority String when kind is 1.
   */
  public Object holder;
  /**
   * A ConcurrentHashMap from camera type to CameraController, or the provider package String when
   * kind is 1.
   */
  public Object cameraMap;
  /**
   * A WeakReference to the Context in the camera role, or the query String when kind is 1.
   */
  public Object context;
  /**
   * The LinearLayout or ViewGroup that receives buttons and preview views, or the combined request
   * id when kind is 1.
   */
  public Object container;
  /**
   * The CameraController whose preview is shown, or the certificate lists when kind is 1.
   */
  public Object previewCamera;
  public static MultiCameraManager instance;

  /**
   * Sets only kind. Every other field stays null until the caller assigns it, and the casting
   * methods below need them set.
   */
  public MultiCameraManager(int kind) {
    this.kind = kind;
  }

  /**
   * Authority, package and certificates must be non-null, but query may be null. The id joins the
   * three strings with dashes, so ("a", "p", null) gives "a-p-null".
   */
  public MultiCameraManager(String providerAuthority, String providerPackage, String query, List<List<byte[]>> certificates) {
    this.kind = 1;
    this.holder = Objects.requireNonNull(providerAuthority);
    this.cameraMap = Objects.requireNonNull(providerPackage);
    this.context = query;
    this.previewCamera = Objects.requireNonNull(certificates);
    this.container = providerAuthority + "-" + providerPackage + "-" + query;
  }

  /**
   * An entry passes if it starts with R, F or U. An entry containing "_" is also split, and each
   * part must pass on its own. {"R_F", "U2"} returns true. {"R_X"} fails in the recursive call on
   * "X", so the error is logged twice and false is returned. An empty array returns true.
   */
  public static boolean isValidCameraTypes(String[] cameraTypes) {
    boolean bool = false;
    int i = 0;
    while (true) {
      if (i < cameraTypes.length) {
        String str = cameraTypes[i];
        if (str.contains("_") && !isValidCameraTypes(str.split("_"))) {
          Log.e(TAG, "Not camera type param");
          break;
        }
        if (!str.startsWith("R") && !str.startsWith("F") && !str.startsWith("U")) {
          Log.e(TAG, "Not camera type param");
          break;
        }
        i++;
      } else {
        bool = true;
        break;
      }
    }
    return bool;
  }

  /**
   * holder supplies the Context and container receives the button. The button has 30 dp of
   * vertical padding and a 5 dp bottom margin.
   */
  public void addButtonView(String text, View.OnClickListener listener, int backgroundColor, boolean allCaps) {

    View view = (View)this.holder;
    Button button = new Button(view.getContext());
    button.setBackgroundColor(backgroundColor);
    button.setPadding(0, CameraUtils.dpToPx(view.getContext(), 30), 0, CameraUtils.dpToPx(view.getContext(), 30));
    button.setTextSize(24.0F);
    button.setText(text);
    button.setAllCaps(allCaps);
    button.setOnClickListener(listener);
    ((LinearLayout)this.container).addView(button);
    // A new Button has no layout params until addView creates LinearLayout params for it, so this
    // cast and setMargins must come after addView.
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)button.getLayoutParams();
    layoutParams.setMargins(0, 0, 0, CameraUtils.dpToPx(view.getContext(), 5));
    button.setLayoutParams(layoutParams);
  }

  public void addButton(String text, View.OnClickListener listener) {
    // A colour of -1 is opaque white, and the label is shown in capitals.
    addButtonView(text, listener, -1, true);
  }

  /**
   * Reuses the controller kept under "default" when one exists. Otherwise it builds a new
   * controller with its own sound manager, background thread, lens callback and empty reader and
   * view maps. The new controller is registered under cameraType. Registering a type that already
   * exists replaces its map entry and adds the name to the list a second time, which is why
   * updateMultiCameras checks getCamera first.
   */
  public CameraController createCamera(String cameraType)
  {
    Log.i(TAG, "createCamera: cameraType = " + cameraType + ", current preview camera = " + ((this.previewCamera == null) ? "empty" : this.previewCamera));
    // A released preview camera is kept under "default" and reused for the next camera type
    if ((this.previewCamera != null) && ("default".equals(((CameraController)this.previewCamera).cameraId)) && (!"default".equals(cameraType)))
    {
      ((CameraController)this.previewCamera).cameraId = cameraType;
      ((CopyOnWriteArrayList)this.holder).remove("default");
      ((CopyOnWriteArrayList)this.holder).add(cameraType);
      ((ConcurrentHashMap)this.cameraMap).put(cameraType, (CameraController)this.previewCamera);
      ((ConcurrentHashMap)this.cameraMap).remove("default");
      // The reused controller keeps its existing thread, sound manager and callbacks, and no new
      // ones are created on this path.
      return (CameraController)this.previewCamera;
    }

    // If the referent has been cleared, appContext is null and the getSystemService call below
    // throws.
    Context appContext = (Context)((WeakReference)this.context).get();
    SoundManager soundManager = new SoundManager();
    soundManager.soundPool = null;
    soundManager.soundIds = new int[5];
    soundManager.init(appContext);

    CameraController camera = new CameraController();
    camera.previewImageReaders = new ConcurrentHashMap();
    camera.captureImageReaders = new ConcurrentHashMap();
    camera.rangingSensorMode = -1;
    camera.sensorMode = -1;
    camera.cameraOperationMode = -1;
    BackgroundThread backgroundThread = new BackgroundThread();
    backgroundThread.priority = -1;
    backgroundThread.daemon = true;
    camera.handlerHolder = backgroundThread;
    camera.sessionChecker = CaptureMode.STILL;
    camera.capturedImages = new Stack();
    camera.frameValues = new ConcurrentHashMap();
    camera.cameraId = null;
    camera.previewViews = new ConcurrentHashMap();
    camera.repeating = false;
    ResourceHolder resourceHolder = new ResourceHolder();
    resourceHolder.primary = null;
    resourceHolder.extra = null;
    camera.callback = resourceHolder;
    camera.previewId = -1;
    LensCaptureCallback lensCaptureCallback = new LensCaptureCallback();
    lensCaptureCallback.lensResolution = -1;
    lensCaptureCallback.count = 0;
    camera.captureCallbacks = lensCaptureCallback;
    // With the memory feature on, the controller holds only a weak reference to the Context
    // instead of a strong one.
    if (Feature.FEATURE_SUPPORT_ENHANCE_MEMORY_USAGE) {
      camera.contextRef = new WeakReference(appContext);
    } else {
      camera.context = appContext;
    }
    camera.cameraManager = ((CameraManager)appContext.getSystemService("camera"));
    camera.soundPlayer = soundManager;
    VideoRecorder videoRecorder = new VideoRecorder();
    videoRecorder.recording = false;
    videoRecorder.outputPath = "";
    videoRecorder.maxDurationSeconds = 0;
    // The same SoundManager is shared by the controller and its VideoRecorder.
    videoRecorder.listener = soundManager;
    camera.videoRecorder = videoRecorder;
    if (Feature.FEATURE_SUPPORT_MEMORY_DEBUG) {
      Log.d("GARLEVEL/Camera", "create: " + Integer.toHexString(System.identityHashCode(camera)));
    }
    // The thread starts before the controller gets its id and enters the registry.
    backgroundThread.startThread("CameraThread");
    camera.cameraId = cameraType;
    ((CopyOnWriteArrayList)this.holder).add(cameraType);
    ((ConcurrentHashMap)this.cameraMap).put(cameraType, camera);
    Log.i(TAG, "createCamera: count = " + ((ConcurrentHashMap)this.cameraMap).size());
    return (CameraController)camera;
  }

  /**
   * The main preview goes in slot previewId + 1, which is slot 0 for a new controller because
   * previewId starts at -1. With split preview, slots 1 and 2 take the two split views. Without a
   * container, all three slots are set to null.
   */
  public void bindPreviewViews(CameraController previewCamera)
  {
    ViewGroup containerView = (ViewGroup)this.container;
    if (containerView != null) {
      PreviewView mainPreviewView = (PreviewView)containerView.findViewById(R.id.preview_view);
      previewCamera.setPreview(previewCamera.previewId + 1, mainPreviewView);
      if (Feature.FEATURE_SUPPORT_SPLIT_PREVIEW) {
        PreviewView firstSplitView = (PreviewView)containerView.findViewById(R.id.preview_primary);
        PreviewView secondSplitView = (PreviewView)containerView.findViewById(R.id.preview_secondary);
        previewCamera.setPreview(1, firstSplitView);
        previewCamera.setPreview(2, secondSplitView);
      }
    } else {
      previewCamera.setPreview(previewCamera.previewId + 1, null);
      previewCamera.setPreview(1, null);
      previewCamera.setPreview(2, null);
    }
  }

  /**
   * Converts the id to a camera type, then asks the registered controller for that type. If none
   * is registered, it falls back to previewCamera, which covers a preview kept under "default".
   */
  public boolean isCameraActive(String cameraId) {
    String camType = CameraIdManager.INSTANCE.getCameraType(cameraId);

    if (((ConcurrentHashMap)cameraMap).containsKey(camType)) {
      return ((CameraController)((ConcurrentHashMap)cameraMap).get(camType)).isSameCamera(camType);
    }
    return (previewCamera != null) && (((CameraController)previewCamera).isSameCamera(camType));

  }

  /**
   * Validation comes before releaseAllCameras, so bad input leaves the current cameras untouched.
   * The paused-activity check comes after the release, so it returns false with the cameras
   * already released. For "R,F", the kept preview controller is renamed to "R" and a new
   * controller is built for "F".
   */
  public boolean updateMultiCameras(Intent intent) {

    String[] cameraTypes;
    String str = AtCommandParameterParser.stripQuotes(intent.getStringExtra("arg4"));
    if (TextUtils.isEmpty(str)) {
      Log.e(TAG, "Not camera type param");
      return false;
    }

    // Comma-separated camera types; the first one becomes the preview camera
    cameraTypes = str.split(",");
    if (!isValidCameraTypes(cameraTypes)) {
      return false;
    }

    releaseAllCameras();
    if (previewCamera == null) {
      Log.e(TAG, "Preview camera already released");
      return false;
    }
    if (CameraUtils.isActivityPaused((Context)((WeakReference)context).get()))
      return false;

    LogHelper.appendAndLog(new StringBuilder("Preview camera = ").append(cameraTypes[0]).append(", previous preview camera = "),
            ((CameraController)previewCamera).cameraId, TAG);
    for (int i = 0; i < cameraTypes.length; i++) {
      // A repeated type such as the second "R" in "R,R" is already registered and is skipped.
      if (getCamera(cameraTypes[i]) != null) {
        continue;
      }
      CameraController camera = createCamera(cameraTypes[i]);
      if (Feature.FEATURE_SUPPORT_CONCURRENT_PREVIEW) {
        bindPreviewViews(camera);
      }
    }
    ((CameraController)this.previewCamera).cameraId = cameraTypes[0];
    // The preview controller's id ends up as the first requested type, whichever controller the
    // loop reused.
    return true;
  }

  /**
   * 8 is View.GONE. false hides the whole format group. true hides only the DNG option and selects
   * RAW.
   */
  public void updateModeButtons(boolean singleCamUpdated){
    View view = (View)this.holder;
    if (!singleCamUpdated) {
      view.findViewById(R.id.format_group).setVisibility(8);
    } else {
      view.findViewById(R.id.format_dng).setVisibility(8);
      ((RadioButton)view.findViewById(R.id.format_raw)).setChecked(true);
    }
  }

  /**
   * Both kinds call super.finalize(). Only kind 0 logs its identity hash, and only when memory
   * debugging is enabled.
   */
  @Override
  public void finalize() throws Throwable
  {
    switch (kind) {
      case 0:
        super.finalize();
        if (Feature.FEATURE_SUPPORT_MEMORY_DEBUG) {
          Log.d(TAG, "finalize: " + Integer.toHexString(System.identityHashCode(this)));
        }
        return;
      default:
        super.finalize();
        return;
    }
  }

  /**
   * A ConcurrentHashMap iterator is weakly consistent, so releaseCamera can remove and add keys
   * during this loop without an exception.
   */
  public void releaseAllCameras()
  {
    Iterator iterator = ((ConcurrentHashMap)this.cameraMap).keySet().iterator();
    while (iterator.hasNext()){
      String str = (String)iterator.next();
      releaseCamera(str);
    }
  }

  @Override
  public String toString()
  {
    // Only kind 1 has a custom string. Each certificate list is shown in brackets, with each
    // certificate Base64-encoded inside quotes.
    switch (kind) {
      case 1: {
        StringBuilder builder = new StringBuilder();
        builder.append("FontRequest {mProviderAuthority: " + (String)this.holder + ", mProviderPackage: " + (String)this.cameraMap + ", mQuery: " + (String)this.context + ", mCertificates:");

        for (int i = 0; i < ((List)this.previewCamera).size(); i++)
        {
          builder.append(" [");
          List certificateSet = (List)((List)this.previewCamera).get(i);
          for (int j = 0; j < certificateSet.size(); j++)
          {
            builder.append(" \"");
            // Flag 0 is Base64.DEFAULT, which wraps lines, so an encoded certificate can contain
            // line breaks inside the quotes.
            builder.append(Base64.encodeToString((byte[])certificateSet.get(j), 0));
            builder.append("\"");
          }
          builder.append(" ]");
        }

        builder.append("}");
        builder.append("mCertificatesArray: " + 0);

        return builder.toString();
      }
      default:
        return super.toString();
    }
  }

  /**
   * Returns null for a type that is not registered, including one that was already released.
   */
  public CameraController getCamera(String cameraId){
    if (!((ConcurrentHashMap)this.cameraMap).containsKey(cameraId)) {
      return null;
    }
    return (CameraController)((ConcurrentHashMap)this.cameraMap).get(cameraId);
  }

  /**
   * An unknown type is only logged. Any other registered controller is removed and released for
   * good. The preview controller is closed with close2 and registered again under "default", so
   * releasing "R" while it is the preview leaves the registry holding just "default".
   */
  public void releaseCamera(String camType) {
    if (!((ConcurrentHashMap)this.cameraMap).containsKey(camType)) {
      LogHelper.concatAndLog("There's no camera ", camType, TAG);
      return;
    }

    CameraController cameraToRel = (CameraController)((ConcurrentHashMap)this.cameraMap).get(camType);
    if (this.previewCamera != cameraToRel) {
      Log.i(TAG, "releaseCamera: " + camType);
      ((CopyOnWriteArrayList)this.holder).remove(camType);
      ((ConcurrentHashMap)this.cameraMap).remove(camType);
      cameraToRel.release();
    } else {
      // The preview camera is closed but kept under "default" for reuse
      Log.i(TAG, "releaseCamera: preview camera(" + camType + ")");
      ((CopyOnWriteArrayList)this.holder).remove(camType);
      ((ConcurrentHashMap)this.cameraMap).remove(camType);
      cameraToRel.close2();
      cameraToRel.cameraId = "default";
      ((CopyOnWriteArrayList)this.holder).add("default");
      ((ConcurrentHashMap)this.cameraMap).put("default", cameraToRel);
    }
  }

}
