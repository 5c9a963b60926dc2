package app.camera;

import camera.testlet.DeviceStateCallback;
import camera.testlet.FailureCallback;

import app.log.LogHelper;
import app.constraint.ResourceHolder;
import garlevel.hardware.SoundManager;
import app.thread.BackgroundThread;
import app.capture.CaptureFrame;
import text.StringUtils;
import app.camera.service.CaptureMode;
import app.camera.service.ImageFormats;
import app.camera2.CalibrationInfoSource;
import app.camera2.CameraIdManager;
import app.camera.constants.SamsungCameraKeys;
import app.camera.constants.SemCaptureKeys;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import app.camera3.SamsungCameraBridge;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.media.ImageReader;
import android.media.SoundPool;
import android.renderscript.Allocation;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import com.sec.android.app.camera.feature.Feature;
import com.sec.android.app.camera.widget.PreviewView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The central class with the responsibility of manipulating the hardware device.
 *
 * <p>The controller manages:
 * <ul>
 *   <li>camera id and image reader selection
 *   <li>camera open, session creation, image capture, video recording
 *   <li>preview and recorder settings
 *   <li>lifecycle via backing threads
 * </ul>
 */
public final class CameraController {
    private static final String TAG = "GARLEVEL/Camera";
    /**
     * Number of ints in each entry of the special-function fps range array read by
     * chooseSpecialFpsRange.
     */
    private static final int STEP = 4;

    public CaptureMode sessionChecker;
    /**
     * The weak context reference
     */
    public WeakReference contextRef;
    /**
     * The fallback context
     */
    public Context context;
    public int cameraOperationMode;
    public int sensorMode;
    public int rangingSensorMode;
    /**
     * True if the repeating capture is running
     */
    public boolean repeating;
    public Allocation renderAllocation;
    /**
     * The camera manager instance
     */
    public CameraManager cameraManager;
    /**
     * The camera characteristics instance
     */
    public CameraCharacteristics characteristics;
    /**
     * The current camera device
     */
    public CameraDevice cameraDevice;
    public ResourceHolder callback;
    /**
     * The preview view map
     */
    public ConcurrentHashMap previewViews;
    /**
     * The current preview view ID
     */
    public int previewId;
    /**
     * The preview surface holder
     */
    public Surface previewSurface;
    /**
     * The preview image readers
     */
    public ConcurrentHashMap<String, ImageReader> previewImageReaders;
    /**
     * The preview size
     */
    public Size previewSize;
    /**
     * The preview request builder
     */
    public CaptureRequest.Builder previewRequestBuilder;
    /**
     * The surface holder for delivery captured data
     */
    public Surface captureSurface;
    /**
     * The capture image readers
     */
    public ConcurrentHashMap<String, ImageReader> captureImageReaders;
    /**
     * The capture frame stack for multiple image data
     */
    public Stack capturedImages;
    /**
     * The capture request builder with image reader targets
     */
    public CaptureRequest.Builder captureRequestBuilder;
    /**
     * The capture session for preview and capture
     */
    public CameraCaptureSession captureSession;
    /**
     * The capture callback holder
     */
    public LensCaptureCallback captureCallbacks;
    /**
     * The frame number and value map
     */
    public ConcurrentHashMap frameValues;
    /**
     * The sound player
     */
    public SoundManager soundPlayer;
    /**
     * The camera id
     */
    public String cameraId;
    /**
     * The handler thread for camera operations and image readers
     */
    public BackgroundThread handlerHolder;

    /**
     * The video recorder
     */
    public VideoRecorder videoRecorder;

    /**
     * Find the special value in request ranges
     * @param fpsRanges preview target fps ranges
     * @param requestedFpsRange requested fps range
     * @return best fps range
     */
    public static Range chooseSpecialFpsRange(int[] fpsRanges, Range requestedFpsRange) {
        // Entries are groups of STEP ints. Only groups whose first int is 0 count, and their range
        // comes from the third and fourth ints. The length must be a multiple of STEP, and a null
        // array throws. Example: {0, x, 10, 24, 1, x, 15, 30} gives [10, 24] as the only
        // candidate.
        Range chosenRange = null;
        for (int i = 0; i < fpsRanges.length; i = i + STEP) {
            if (fpsRanges[i] == 0) {
                if (chosenRange == null) {
                    chosenRange = new Range(fpsRanges[i + 2], fpsRanges[i + 3]);
                } else {
                    Range newRange = new Range(fpsRanges[i + 2], fpsRanges[i + 3]);
                    chosenRange = CameraUtils.pickClosestRange(requestedFpsRange, chosenRange, newRange);
                }
            }
        }

        Log.d(TAG, "chooseOptimalFpsRangeForSpecialFunction: "
                + chosenRange + " request " + requestedFpsRange);
        // If no group qualifies, the requested range is returned unchanged.
        if (chosenRange != null) {
            return chosenRange;
        } else {
            return requestedFpsRange;
        }
    }

    /**
     * Close the readers in the map
     * @param readers the map for image readers
     */
    public static void closeReaders(ConcurrentHashMap readers) {
        // A reader removed concurrently reads back as null and is skipped. The map is emptied
        // afterwards either way.
        Iterator keys = readers.keySet().iterator();
        while (keys.hasNext()) {
            String keyName = (String) keys.next();
            ImageReader reader = (ImageReader) readers.get(keyName);
            if (reader != null) {
                reader.close();
            }
        }
        readers.clear();
    }

    /**
     * Returns null if the four-argument constructor exists but fails. If that constructor is
     * absent, the custom factory is tried, and the last fallback drops the dynamic range profile.
     * -1 means no surface group.
     */
    public static OutputConfiguration createOutputConfiguration(final Surface surface, int dynamicRangeProfile) {
        final int SURFACE_GROUP_ID_NONE = -1;
        OutputConfiguration output;
        try {
            // Looked up reflectively, so a missing constructor ends up in the
            // NoSuchMethodException branch rather than failing here.
            Class[] paramTypes = {int.class, Surface.class, int.class, int.class};
            Constructor constructor = OutputConfiguration.class.getConstructor(paramTypes);
            Object[] params = {SURFACE_GROUP_ID_NONE, surface, 0, dynamicRangeProfile};
            output = (OutputConfiguration) constructor.newInstance(params);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException exception) {
            Log.e(TAG, exception.toString());
            output = null;
        } catch (NoSuchMethodException e) {
            Log.e(TAG, e.toString());
            // Fall back to the custom factory method, or to a plain configuration without it
            Method factoryMethod = SamsungCameraBridge.createOutputConfigurationMethod;
            if (factoryMethod == null) {
                Log.e("GARLEVEL/PdkUtil", "Fail to create custom output configuration. (No implementation)");
                output = new OutputConfiguration(SURFACE_GROUP_ID_NONE, surface);
            } else {
                try {
                    output = (OutputConfiguration) factoryMethod.invoke(
                            null,
                            SURFACE_GROUP_ID_NONE,
                            surface,
                            0,
                            dynamicRangeProfile);
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException exception) {
                    Log.e("GARLEVEL/PdkUtil", "Fail to create custom output configuration.", exception);
                    output = new OutputConfiguration(SURFACE_GROUP_ID_NONE, surface);
                }
            }
        }
        return output;
    }

    /**
     * Replace the reader in the map
     * @param readers the map for image readers
     * @param newReader the reader to replace
     */
    public static void addImageReader(ConcurrentHashMap readers, ImageReader newReader) {
        // At most two readers are kept per format. A same-size reader closes and replaces the one
        // under the format name. A different size goes under the name plus "2", closing any reader
        // already there. Example: 4000x3000 then 1920x1080 of one format gives two keys, and a
        // third size replaces the second.
        String keyName = ImageFormats.nameFor(newReader.getImageFormat());
        if (readers.containsKey(keyName) && readers.get(keyName) != null) {
            ImageReader oldReader = (ImageReader) readers.get(keyName);
            if (oldReader.getWidth() == newReader.getWidth()
                    && oldReader.getHeight() == newReader.getHeight()) {
                ((ImageReader) readers.get(keyName)).close();
            } else {
                String newKeyName = StringUtils.concat(keyName, "2");
                Log.i(TAG, "putImageReader already has " + keyName + ", so change name " + newKeyName);
                if (readers.containsKey(newKeyName) && readers.get(newKeyName) != null) {
                    ((ImageReader) readers.get(newKeyName)).close();
                }
                readers.put(newKeyName, newReader);
                return;
            }
        }
        readers.put(keyName, newReader);
    }

    /**
     * Update aperture value as the maximum aperture
     */
    public final void applyMaxAperture(CaptureRequest.Builder builder) {
        if (characteristics != null) {
            float[] availableAperture = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);
            if (availableAperture != null) {
                // Starting at 0 means an empty aperture list still sets the key, to 0.
                float maxAperture = 0.0F;
                for (float aperture : availableAperture) {
                    if (maxAperture < aperture) {
                        maxAperture = aperture;
                    }
                }
                SemCaptureKeys.setKeyValue(builder, null, CaptureRequest.LENS_APERTURE, maxAperture);
            }
        }
    }

    /**
     * Put the {@link PreviewView} to the view map, or remove the entry when the view is null.
     *
     * @param viewId the view id
     * @param view the preview view
     */
    public final void setPreview(int viewId, PreviewView view) {
        Log.d(TAG, "setPreview " + viewId + ", " + view);
        // ConcurrentHashMap rejects null values, so a null view removes the entry instead.
        // getPreviewView reads these ids as previewId + 1.
        if (view != null) {
            previewViews.put(viewId, view);
        } else {
            previewViews.remove(viewId);
        }
    }

    /**
     * Setup listeners for all preview image readers
     *
     * @param listener the image available listener
     */
    public final void setImageListeners(ImageAvailableListener listener) {
        ConcurrentHashMap imageReaders = previewImageReaders;
        Iterator keys = imageReaders.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            if (imageReaders.get(key) != null) {
                ImageReader reader = (ImageReader) imageReaders.get(key);
                // Listeners run on the controller's handler thread. Readers added later get no
                // listener until this runs again.
                reader.setOnImageAvailableListener(listener, handlerHolder.handler);
            }
        }
    }

    /**
     * Set the current preview id and pass the current preview view to the preview manager.
     */
    public final void updatePreview(String hapticPanMode, int floatingType) {
        // previewId changes even when there is no preview manager or view to bind.
        previewId = floatingType;
        if (
                PreviewManager.instance != null
                        && getPreviewView() != null
        ) {
            PreviewManager manager = PreviewManager.instance;
            String id = CameraIdManager.INSTANCE.getCameraId(hapticPanMode);
            PreviewView view = getPreviewView();
            int index = previewId;
            Viewfinder holder = manager.getViewfinder(id);
            holder.setPreview(holder.manager.rootView, view, index);
        }
    }

    /**
     * Get the current active preview view.
     */
    public final PreviewView getPreviewView() {
        ConcurrentHashMap viewMap = previewViews;
        // View ids are one above previewId, so previewId 0 reads view id 1. Keys are boxed
        // Integers and must be put as int ids.
        return (PreviewView) viewMap.get(previewId + 1);
    }

    public final boolean capture(CaptureRequest request, FailureCallback callback) {
        try {
            if (captureSession != null) {
                Log.d(TAG, "capture: CaptureCallback " + callback);
                // A true result means only that the request was queued. Results and failures
                // arrive on callback on the handler thread.
                final int sequenceId = captureSession.capture(request, callback, handlerHolder.handler);
                Log.d(TAG, "capture: sequence id " + sequenceId + ", request = " + request);
                return true;
            } else {
                Log.d(TAG, "capture: session is closed");
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Initialize the optional values to a builder
     */
    public final void initBuilder(CaptureRequest.Builder builder) throws CameraAccessException {
        // Needs an open cameraDevice and loaded characteristics. With default sensor crop, the
        // crop region covers the whole full active array from 0,0.
        if (CalibrationInfoSource.usesDefaultSensorCrop(cameraManager.getCameraCharacteristics(cameraDevice.getId()))) {
            Rect activeArraySize = (Rect) cameraManager.getCameraCharacteristics(cameraDevice.getId())
                    .get(SamsungCameraKeys.fullActiveArraySize);

            Log.d(TAG, "initBuilder: " + activeArraySize);
            SemCaptureKeys.setKeyValue(builder, null, SemCaptureKeys.streamType, 0);
            Rect cropRegion = new Rect(0, 0, activeArraySize.width(), activeArraySize.height());
            SemCaptureKeys.setKeyValue(builder, null, CaptureRequest.SCALER_CROP_REGION, cropRegion);
        }

        Range<Integer> chosenRange;
        // These two camera ids get a fixed shooting mode and an fps range chosen near [10, 24]
        // from the special-function list.
        if (cameraDevice != null
                && (
                "21".equals(cameraDevice.getId())
                        || "23".equals(cameraDevice.getId())
        )
        ) {
            SemCaptureKeys.setKeyValue(builder, null, SemCaptureKeys.shootingMode, 21);

            Range<Integer> requestedFpsRange = new Range<>(10, 24);
            try {
                int[] supportedFpsRanges = (int[]) characteristics.get(SamsungCameraKeys.specialFunctionsAvailableFpsRanges);
                chosenRange = chooseSpecialFpsRange(supportedFpsRanges, requestedFpsRange);
            } catch (Exception e) {
                chosenRange = new Range<>(10, 24);
                Log.d(TAG, "setPreviewFpsRange: not supported SemCameraCharacteristics.CONTROL_SPECIAL_FUNCTIONS_AVAILABLE_FPS_RANGES");
            }
        } else {
            Range[] fpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            Range<Integer> requestedFpsRange = new Range<>(7, 30);
            // Starts from the first listed range, so the list must not be empty. Every range is
            // then weighed against [7, 30].
            chosenRange = fpsRanges[0];
            for (Range fpsRange : fpsRanges) {
                chosenRange = CameraUtils.pickClosestRange(requestedFpsRange, chosenRange, fpsRange);
            }
            Log.d(TAG, "chooseOptimalFpsRange: " + chosenRange + " request " + requestedFpsRange);
        }
        SemCaptureKeys.setKeyValue(builder, null, CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, chosenRange);
        applyMaxAperture(builder);

        // Each mode is optional, and a negative value leaves it unset. Separate try blocks keep
        // one unsupported key from stopping the others.
        try {
            if (rangingSensorMode >= 0) {
                Log.e(TAG, "initBuilder set rangingSensorMode : " + rangingSensorMode);
                SemCaptureKeys.setKeyValue(builder, null, SemCaptureKeys.rangeSensorMode, rangingSensorMode);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "initBuilder: unsupported rangingSensorMode (" + rangingSensorMode + ") - " + e);
        }

        try {
            if (sensorMode >= 0) {
                Log.i(TAG, "initBuilder set sensorMode : " + sensorMode);
                SemCaptureKeys.setKeyValue(builder, null, SemCaptureKeys.sensorMode, sensorMode);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "initBuilder: unsupported sensorMode (" + sensorMode + ") - " + e);
        }

        try {
            if (cameraOperationMode >= 0) {
                Log.i(TAG, "initBuilder set cameraOperationMode : " + cameraOperationMode);
                SemCaptureKeys.setKeyValue(builder, null, SemCaptureKeys.operationMode, cameraOperationMode);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "initBuilder: unsupported cameraOperationMode (" + cameraOperationMode + ") - " + e);
        }
    }

    /**
     * Setup the capture request builder with the capture image reader targets.
     *
     * @param templateType The camera template
     */
    public final void initCaptureBuilder(int templateType) {
        Log.d(TAG, "initCaptureBuilder " + templateType);
        try {
            // If request creation fails, the field is cleared and no targets are added.
            captureRequestBuilder = cameraDevice.createCaptureRequest(templateType);
            initBuilder(captureRequestBuilder);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            captureRequestBuilder = null;
            return;
        }

        // Targets every capture reader plus captureSurface when set. The count is only logged.
        int surfaces = 0;
        ConcurrentHashMap readers = captureImageReaders;
        Iterator keys = readers.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            if (readers.get(key) != null) {
                ImageReader reader = (ImageReader) readers.get(key);
                captureRequestBuilder.addTarget(reader.getSurface());
                surfaces++;
            }
        }

        if (captureSurface != null) {
            captureRequestBuilder.addTarget(captureSurface);
            surfaces++;
        }

        Log.d(TAG, "initCaptureBuilder: " + surfaces + " " + captureRequestBuilder);
    }

    /**
     * Prepare the preview request builder.
     *
     * @param templateType the preview template type
     * @param updateFps whether to apply the builder settings of {@link #initBuilder}
     */
    public final void initPreviewBuilder(int templateType, boolean updateFps) {
        Log.d(TAG, "initPreviewBuilder " + templateType);
        try {
            previewRequestBuilder = cameraDevice.createCaptureRequest(templateType);
            // Without updateFps the request keeps template defaults, with no fps range, aperture
            // or mode keys.
            if (updateFps) {
                initBuilder(previewRequestBuilder);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
            previewRequestBuilder = null;
            return;
        }

        int surfaces = 0;
        // The preview surface is targeted only when hasYuvSizes() reports YUV_420_888 sizes.
        if (previewSurface != null && hasYuvSizes()) {
            previewRequestBuilder.addTarget(previewSurface);
            Log.d(TAG, "initPreviewBuilder: add preview surface");
            surfaces++;
        }

        ConcurrentHashMap readers = previewImageReaders;
        Iterator keys = readers.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            if (readers.get(key) != null) {
                ImageReader reader = (ImageReader) readers.get(key);
                previewRequestBuilder.addTarget(reader.getSurface());
                surfaces++;
            }
        }
        Log.d(TAG, "initPreviewBuilder: " + surfaces + " " + previewRequestBuilder);
    }

    /**
     * Register the image reader for capture.
     *
     * @param reader the image reader
     */
    public final void putImageReader(ImageReader reader) {
        Log.d(TAG, "putImageReader " + ImageFormats.nameFor(reader.getImageFormat()) + " " + reader.getWidth() + "x" + reader.getHeight());
        addImageReader(captureImageReaders, reader);
    }

    /**
     * Prepare the configure operations in the media recorder.
     */
    public final void prepareRecording() {
        Log.i(TAG, "prepareRecording " + cameraDevice);
        // Does nothing without an open device. Orientation is computed at the time of this call.
        if (cameraDevice != null) {
            videoRecorder.prepareRecording(
                    cameraDevice.getId(),
                    sessionChecker,
                    getOrientation()
            );
        }
    }

    /**
     * Set a repeating request on the current capture session.
     *
     * @param request the repeating request
     * @param callback the capture callback
     */
    public final boolean startRepeating(
            CaptureRequest request,
            CameraCaptureSession.CaptureCallback callback
    ) {
        try {
            if (captureSession != null
            ) {
                // Requires captureCallbacks to be non-null. With a failure callback configured,
                // the session receives lensCallback and callback is stored in it. Otherwise
                // callback goes straight to the session. A null callback also resets its failure count.
                LensCaptureCallback lensCallback = captureCallbacks;
                if (lensCallback.failureCallback != null) {
                    lensCallback.callback = callback;
                    if (callback == null) {
                        lensCallback.count = 0;
                    }
                }

                int captureId = captureSession.setRepeatingRequest(
                        request,
                        lensCallback.failureCallback == null ? callback : lensCallback,
                        handlerHolder.handler
                );

                Log.d(
                        TAG,
                        "repeat: CaptureCallback "
                                + callback
                                + ", sequence id = " + captureId
                                + ", request = " + request
                );
                // Set only after the session accepts the request. closeSession clears it.
                repeating = true;
                return true;
            } else {
                Log.d(TAG, "repeat: session is closed");
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            // Thrown when the session was closed between the null check and the call.
            Log.d(TAG, "session is already closed");
        }
        return false;
    }

    /**
     * Close current capture session if it exists.
     */
    public final void closeSession() {
        if (captureSession != null) {
            // An unconfigured session is not closed, but the reference and the repeating flag are
            // dropped either way.
            if (!sessionChecker.isUnconfigured()) {
                captureSession.close();
            } else {
                Log.i(TAG, "unnecessary close session");
            }
            repeating = false;
            captureSession = null;
        }
    }

    /**
     * Close the recorder currently instantiated, if any, and delete its temp file.
     */
    public final void closeMediaRecorder() {
        VideoRecorder recorder = videoRecorder;
        // Releases the recorder before its input surface, then deletes the temp file. A failed
        // delete only skips the log line.
        if (recorder.recorder != null) {
            Log.d("GARLEVEL/VideoRecorder", "closeMediaRecorder E " + recorder.recorder);
            recorder.recorder.release();
            recorder.surface.release();
            recorder.recorder = null;
            recorder.surface = null;
            File file = new File(recorder.outputPath);
            Log.i("GARLEVEL/VideoRecorder", "Delete temp file " + recorder.outputPath);
            if (file.exists() && file.delete()) {
                Log.i("GARLEVEL/VideoRecorder", "Delete temp file done");
            }
            Log.d("GARLEVEL/VideoRecorder", "closeMediaRecorder X");
        }
    }

    /**
     * Close the capture session and the camera.
     */
    public final void close2() {
        Log.d(TAG, "close E");
        // The session goes first because closeWithoutClosingSession drops the reference without
        // closing it.
        closeSession();
        closeWithoutClosingSession();
        Log.d(TAG, "close X");
    }

    /**
     * Pop the image in the image stack.
     *
     * @return captured image result frame
     */
    public final CaptureFrame popImage() {
        // Last in, first out, so the most recently pushed frame comes first. Returns null when
        // empty.
        if (capturedImages.isEmpty()) {
            Log.e(TAG, "popImage no captured images");
            return null;
        }

        return (CaptureFrame) capturedImages.pop();
    }

    /**
     * Get the image reader in the list.
     *
     * @param format the image format
     * @return the image reader instance
     */
    public final ImageReader getImageReader(int format) {
        // Returns only the reader under the plain format name. A second-size reader stored under
        // the name plus "2" cannot be reached here.
        return (ImageReader) captureImageReaders.get(ImageFormats.nameFor(format));
    }

    /**
     * Get the value stored for the frame, or the default value when there is none.
     *
     * @param currentTag the current frame
     * @param defaultValue the value returned when the frame has no entry
     */
    public final int getFrameValue(long currentTag, int defaultValue) {
        // Keys are boxed Longs and values must be Integers. A value stored under an Integer key is
        // never found.
        return (Integer) frameValues.getOrDefault(currentTag, defaultValue);
    }

    final public Context getContext() {
        // Once contextRef is set it takes priority. If its referent is cleared, null is returned
        // rather than context.
        if (contextRef != null) {
            return (Context) contextRef.get();
        }
        return context;
    }

    public final boolean isDngSupported() {
        try {
            // Any exception, including missing characteristics or a missing active array size,
            // yields false.
            if (CalibrationInfoSource.usesDefaultSensorCrop(characteristics)) {
                Log.d(TAG, "isDngSupported: Default Sensor Crop");
                return false;
            }

            Size rawSize = android.support.v4.media.session.CameraTestUtils.chooseMaxSize(
                    characteristics,
                    32,
                    0
            );

            Rect sensorSize = characteristics != null
                    ? characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)
                    : null;
            Size activeArraySize = new Size(sensorSize.width(), sensorSize.height());

            Log.d(TAG, "isDngSupported: " + rawSize + " = " + (rawSize != null ? (rawSize.getWidth() * rawSize.getHeight()) : 0));
            // Requires the size to equal the active array, cover at least 5,500,000 pixels and
            // have a width divisible by 32. Example: 4032x3024 gives 12,192,768 pixels, and 4032 /
            // 32 = 126. A null size fails the equals check first.
            return activeArraySize.equals(rawSize)
                    && 5500000 <= (rawSize.getWidth() * rawSize.getHeight())
                    && rawSize.getWidth() % 32 == 0;
        } catch (Exception e) {
            e.printStackTrace();

            /* default value */
            return false;
        }
    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();
        // Only logs the identity hash when memory debugging is enabled. It has no other effect.
        if (Feature.FEATURE_SUPPORT_MEMORY_DEBUG) {
            Log.d(TAG, "finalize: " + Integer.toHexString(System.identityHashCode(this)));
        }
    }

    public final int getOrientation() {
        // Reads the current characteristics, so it reflects the camera those were loaded for.
        int lensFacing = CalibrationInfoSource.getLensFacing(characteristics);
        int wastedTag = CalibrationInfoSource.getSensorOrientation(characteristics, lensFacing);
        return FactoryUtil.computeRotation(
                lensFacing,
                wastedTag,
                FactoryUtil.orientationToDegrees(0)
        );
    }

    public final boolean isSameCamera(String hapticPanMode) {
        CameraIdManager runtimeCheck = CameraIdManager.INSTANCE;
        // Compares camera types, not ids. Returns false while no device is open.
        return cameraDevice != null
                && runtimeCheck.getCameraType(hapticPanMode).equals(runtimeCheck.getCameraType(cameraDevice.getId()));
    }

    public final boolean hasYuvSizes() {
        Size[] sizes = android.support.v4.media.session.CameraTestUtils.getOutputSizes(characteristics, ImageFormat.YUV_420_888);
        return sizes != null && sizes.length > 0;
    }

    public final boolean openCamera(String str, DeviceStateCallback deviceStateCallback) {
        try {
            if (cameraManager != null) {
                // Opening completes asynchronously. A true result means only that the request was
                // sent; the outcome arrives on deviceStateCallback on the handler thread.
                cameraManager.openCamera(str, deviceStateCallback, handlerHolder.handler);
                return true;
            }
            Log.e(TAG, "openCamera CameraManager is not allocated");
            return false;
        } catch (CameraAccessException e) {
            Log.d(TAG, e.toString());
            return false;
        }
    }

    /**
     * Close the current camera device if it exists.
     */
    public final void closeWithoutClosingSession() {
        Log.d(TAG, "closeWithoutClosingSession");
        // Dropped without close(). Closing the device below ends the session, and close2() closes
        // it explicitly first.
        captureSession = null; // INTENTIONAL
        // The recorder goes before the device. Readers and surfaces are closed after the device.
        closeMediaRecorder();
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        closeReaders(previewImageReaders);
        closeReaders(captureImageReaders);
        // captureSurface is cleared only together with the allocation. Without an allocation it
        // keeps its value.
        if (renderAllocation != null) {
            renderAllocation.destroy();
            renderAllocation = null;
            captureSurface = null;
        }
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
        // Per-frame values are dropped along with the device, so a new session starts empty.
        frameValues.clear();
    }

    /**
     * Release the sound pool, close the camera and stop the handler thread.
     */
    public final void release() {
        // The sound pool goes first, then the session and device, and the handler thread last.
        LogHelper.appendAndLog(new StringBuilder("release E "), cameraId, TAG);
        SoundManager soundManager = soundPlayer;
        if (soundManager.soundPool != null) {
            SoundPool pool = soundManager.soundPool;
            pool.release();
            soundManager.soundPool = null;
        }
        close2();
        handlerHolder.quit();
        Log.i(TAG, "release X");
    }
}
