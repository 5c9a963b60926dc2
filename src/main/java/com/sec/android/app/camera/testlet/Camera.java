/*
 * Wraps one camera2 device for test screens, holding its characteristics, capture session, preview
 * and still request builders, image readers, a RenderScript YUV allocation, a MediaRecorder and a
 * beep sound pool. A caller starts the background thread, opens a camera, hands the opened device
 * to setCameraDevice, supplies surfaces and readers, builds requests with the init*Builder
 * methods, creates a session, stores it with setCaptureSession, and then issues repeat or capture.
 * Camera callbacks and image listeners go to a single background Handler, which is null until
 * startBackgroundThread runs. Each request builder gets an FPS range, the largest listed aperture
 * and, when the device reports them, a crop region and ranging mode. Captured images can be kept
 * on a last-in, first-out stack.
 */
package com.sec.android.app.camera.testlet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.media.AudioManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Type;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;

import com.samsung.android.camera.core2.local.vendorkey.SemCameraCharacteristics;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.sec.android.app.camera.CameraId;
import com.sec.android.app.camera.PreviewView;
import com.sec.factory.camera.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;
import java.util.stream.IntStream;

public class Camera {
    private static final String TAG = "GARLEVEL/Camera";

    /**
     * Maps Surface.ROTATION_* constants to degrees, so configureTransform can do arithmetic on the
     * display rotation.
     */
    protected final static SparseIntArray ORIENTATIONS = new SparseIntArray();
    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 0);
        ORIENTATIONS.append(Surface.ROTATION_90, 90);
        ORIENTATIONS.append(Surface.ROTATION_180, 180);
        ORIENTATIONS.append(Surface.ROTATION_270, 270);
    }

    /**
     * Indexes into mSoundId; initSound loads sounds only for indices 0 to 3.
     */
    public static final int BEEP_RECORDING_START = 0;
    public static final int BEEP_RECORDING_STOP = 1;
    public static final int BEEP_SHUTTER = 2;
    public static final int BEEP_QR_TESTED = 3;
    public static final int BEEP_FOCUSED_LOCKED = 4;

    /**
     * Powers of two, so several stream options can be OR-ed into one int.
     */
    public static final int STREAM_OPTION_NONE = 0;
    public static final int STREAM_OPTION_PREVIEW = 1;
    public static final int STREAM_OPTION_PICTURE = 1 << 1;
    public static final int STREAM_OPTION_THUMBNAIL = 1 << 2;
    public static final int STREAM_OPTION_DEPTH = 1 << 3;
    public static final int STREAM_OPTION_IRIS = 1 << 4;
    public static final int STREAM_OPTION_STITCHING = 1 << 5;

    private Activity mActivity = null;
    private CameraManager mManager = null;
    private ImageReader mImageReader = null;
    private ImageReader mImageReaderSecond = null;
    private CameraDevice mDevice = null;
    private CameraCharacteristics mCharacteristics = null;
    private CameraCaptureSession mSession = null;
    private PreviewView mPreview = null;
    private CaptureRequest.Builder mPreviewRequestBuilder = null;
    private CaptureRequest.Builder mCaptureRequestBuilder = null;

    private MediaRecorder mMediaRecorder = null;
    Surface mMediaRecorderSurface = null;
    private Surface mPreviewSurface = null;
    private Allocation mCaptureAllocation = null;
    private Surface mAllocationSurface = null;
    /**
     * Last-in, first-out store filled by pushImage and drained by popImage.
     */
    Stack<CapturedImage> mCapturedImages = new Stack<>();
    SoundPool mSoundPool = null;
    /**
     * Sound pool ids indexed by the BEEP_* constants; a slot keeps 0 until initSound loads it.
     */
    int[] mSoundId = new int[5];
    String mFilenameToSaveAsJpeg = null;
    boolean mIsRecording = false;
    private String mRecordingPath = "";
    /**
     * Set by repeat and cleared by closeSession, so it tracks whether a repeating request was
     * started on the current session.
     */
    private boolean mIsRepeating = false;
    private int mSessionMode = 0;
    private Size mPreviewSize = null;
    /**
     * A negative value means no ranging mode; initBuilder writes the key only when this is 0 or
     * more.
     */
    private int mRangingSensorMode = -1;

    private HandlerThread mBackgroundThread = null;
    /**
     * Passed to every camera2 call and reader listener; while it is null, camera2 falls back to
     * the calling thread's looper.
     */
    private Handler mBackgroundHandler = null;

    public Camera(Activity activity) {
        mActivity = activity;
        mManager = (CameraManager) mActivity.getSystemService(Context.CAMERA_SERVICE);
        Log.d(TAG, "Camera");
    }

    /**
     * Maps the order code from CameraId to a display name; any code not listed, such as an unknown
     * order, yields an empty string.
     */
    public static String getCameraName(String cameraId) {
        String order = CameraId.getInstance().getOrder(cameraId);
        String cameraName = "";

        switch(order) {
            case "F1" :
                cameraName = "Front1";
                break;
            case "F2" :
                cameraName = "Front2";
                break;
            case "F3" :
                cameraName = "Front3";
                break;
            case "R1" :
                cameraName = "Rear1";
                break;
            case "R2" :
                cameraName = "Rear2";
                break;
            case "R3" :
                cameraName = "Rear3";
                break;
            case "R4" :
                cameraName = "Rear4";
                break;
            case "U1" :
                cameraName = "Upper";
                break;
        }
        return cameraName;
    }

    /**
     * Returns false without a session, as captureBurst below does.
     */
    public boolean capture(CaptureRequest request, final CameraCaptureSession.CaptureCallback callback) {
        try {
            if (mSession != null) {
                Log.d(TAG, "capture: CaptureCallback " + callback);
                mSession.capture(request, callback, mBackgroundHandler);
                return true;
            }else{
                Log.d(TAG, "capture : session is closed");
            }
        }catch (CameraAccessException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Callbacks for the whole burst run on the background handler; a CameraAccessException also
     * ends in false.
     */
    public boolean captureBurst(List<CaptureRequest> request , final CameraCaptureSession.CaptureCallback callback) {
        try {
            if (mSession != null) {
                mSession.captureBurst(request, callback, mBackgroundHandler);
                return true;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    public Size chooseMaxSize(int format) {
        return chooseMaxSize(format, 0);
    }
    /**
     * A maxSize of zero or less means no pixel cap. With a cap of 3,000,000 and sizes 4000x3000,
     * 1920x1080 and 640x480, the scan starts from 0x0, skips 4000x3000 (12,000,000 pixels, over
     * the cap) and takes 1920x1080, so it returns 1920x1080.
     */
    public Size chooseMaxSize(int format, int maxSize) {
        final Size[] sizes = getOutputStreamSizes(format);
        if (sizes == null) {
            Log.e(TAG, "chooseMaxSize: error, this camera doesn't support " + format + " format");
            return null;
        }
        Log.d(TAG, "chooseMaxSize: " + format + " format sizes are " + Arrays.toString(sizes));
        // Without a cap the scan is seeded with the first size, so an empty array makes sizes[0]
        // fail. With a cap it is seeded with 0x0, which is returned unchanged when no size fits
        // under the cap.
        Size maxMatchSize = maxSize > 0 ? new Size(0, 0) : sizes[0];
        for (Size size : sizes) {
            // Because of <=, a later size with the same area replaces an earlier one.
            if (maxMatchSize.getHeight() * maxMatchSize.getWidth() <= size.getHeight() * size.getWidth()
                    && (maxSize <= 0 || size.getHeight() * size.getWidth() <= maxSize)) {
                maxMatchSize = size;
            }
        }
        if (maxSize > 0) {
            Log.d(TAG, "chooseMaxSize: choose size is " + maxMatchSize + " target " + maxSize);
        }
        return  maxMatchSize;
    }

    /**
     * Stops the session before the recorder, device, readers, allocation and preview surface are
     * released.
     */
    public void close() {
        Log.d(TAG, "close");
        closeSession();
        closeMediaRecorder();
        closeCameraDevice();
        closeImageReader();
        closeAllcation();
        releasePreviewSurface();
    }

    /**
     * Drops the session reference without calling close on it and leaves mIsRepeating as it was;
     * the remaining teardown matches close().
     */
    public void close2() {
        Log.d(TAG, "close2");
        mSession = null;
        closeMediaRecorder();
        closeCameraDevice();
        closeImageReader();
        closeAllcation();
        releasePreviewSurface();
    }

    public void closeAllcation() {
        if (mCaptureAllocation != null) {
            mCaptureAllocation.destroy();
            mCaptureAllocation = null;
            // The surface belongs to the allocation, so it is only dropped here and not released
            // separately.
            mAllocationSurface = null;
        }
    }

    public void closeCameraDevice() {
        if (mDevice != null) {
            mDevice.close();
            mDevice = null;
        }
    }

    public void closeImageReader() {
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        if (mImageReaderSecond != null) {
            mImageReaderSecond.close();
            mImageReaderSecond = null;
        }
    }

    public void closeMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            // getSurface was cached in setMediaRecorder, so this releases the surface that the
            // request builders target.
            mMediaRecorderSurface.release();
            mMediaRecorder = null;
        }
    }

    public void closeSession() {
        if (mSession != null) {
            mSession.close();
            // Clears the repeating flag together with the session, because the repeating request
            // does not outlive its session.
            setIsRepeating(false);
            mSession = null;
        }
    }

    /**
     * Builds a preview matrix from the display rotation, sensor orientation and lens facing, then
     * applies it to mPreview. It needs mCharacteristics, mPreviewSize and mPreview to be set
     * first.
     */
    public void configureTransform(int viewWidth, int viewHeight) {
        Log.d(TAG, "CAMTEXUTRE : configureTransform : Width - " + viewWidth + " :  Height -  " + viewHeight);
        int displayRotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
        int sensorRotation = mCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        int lensFacing = mCharacteristics.get(CameraCharacteristics.LENS_FACING);
        Point displaySize = getDisplaySize();
        int rotation = 0;
        // In the display's natural rotation no transform is applied, whatever the sensor
        // orientation.
        if (displayRotation == 0) {
            rotation = 0;
        } else if (lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
            // For a back lens with sensor 90 and display ROTATION_270: (90 - 270 + 360) % 360 =
            // 180, which takes the 180 branch below.
            rotation = (sensorRotation - Camera.ORIENTATIONS.get(displayRotation) + 360) % 360;
        } else {
            // For a front lens with sensor 270 and display ROTATION_90: (270 + 90 + 180) % 360 =
            // 180.
            rotation = (sensorRotation + Camera.ORIENTATIONS.get(displayRotation) + 180) % 360;
        }

        Matrix matrix = new Matrix();
        // Integer division happens before the float conversion, so an odd view width of 1081 gives
        // 540.0.
        float mCompensateGap = viewWidth / 2;
        float mCompensGap = viewHeight / 2;
        // For quarter turns the view rectangle is swapped to height by width. It is mapped onto
        // the preview rectangle centred on the view, then scaled up to cover the view and rotated.
        if (rotation == 90 || rotation == 270) {
            RectF viewRect = new RectF(0, 0, viewHeight, viewWidth);
            RectF previewRect = new RectF(0, 0, mPreviewSize.getWidth(), mPreviewSize.getHeight());
            previewRect.offset(mCompensateGap - previewRect.centerX(), mCompensGap - previewRect.centerY());
            matrix.setRectToRect(viewRect, previewRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max(
                    (float) viewHeight / mPreviewSize.getHeight(),
                    (float) viewWidth / mPreviewSize.getWidth());

            // The pivot is half the view height when the view width equals the display height;
            // otherwise it is half the display width.
            if (viewWidth == displaySize.y) {
                matrix.postScale(scale, scale, mCompensGap, mCompensGap);
                matrix.postRotate(rotation, mCompensGap, mCompensGap);
            } else {
                matrix.postScale(scale, scale, displaySize.x / 2, displaySize.x / 2);
                matrix.postRotate(rotation, displaySize.x / 2, displaySize.x / 2);
            }

        } else if (rotation == 180) {
            matrix.postRotate(180, mCompensateGap, mCompensGap);
        }
        mPreview.setTransform(matrix);
    }

    /**
     * Creates a YUV_420_888 allocation with IO input usage, whose surface a camera request can
     * target. initCaptureBuilder adds that surface when it exists.
     */
    public void createCaptureAllocation(int width, int height) {
        RenderScript rs = RenderScript.create(mActivity);
        Type.Builder builder = new Type.Builder(rs, Element.YUV(rs));
        builder.setX(width);
        builder.setY(height);
        builder.setYuvFormat(ImageFormat.YUV_420_888);

        mCaptureAllocation = Allocation.createTyped(rs, builder.create(), Allocation.USAGE_SCRIPT | Allocation.USAGE_IO_INPUT);
        mAllocationSurface = mCaptureAllocation.getSurface();
    }

    /**
     * From API 28 on, the session uses SessionConfiguration with the preview request as session
     * parameters, so initPreviewBuilder must have run first. Older versions use the
     * output-configuration list directly.
     */
    public void createCaptureSessionByOutputConfigurations(List<OutputConfiguration> outputConfigurations, CameraCaptureSession.StateCallback stateCallback) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                SessionConfiguration configuration = new SessionConfiguration(SessionConfiguration.SESSION_REGULAR, outputConfigurations, runnable -> {
                    // The handler is read when each runnable is dispatched, so callbacks arriving
                    // after stopBackgroundThread are dropped, not posted.
                    Handler handler = mBackgroundHandler;
                    if (handler != null) {
                        handler.post(runnable);
                    }
                }, stateCallback);
                configuration.setSessionParameters(getPreviewRequestBuilder().build());
                mDevice.createCaptureSession(configuration);
            } else {
                mDevice.createCaptureSessionByOutputConfigurations(outputConfigurations, stateCallback, mBackgroundHandler);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the four-argument constructor (int, Surface, int, int) by reflection and passes -1,
     * the surface, ROTATION_0 and the stream value. Any lookup or invocation failure is printed
     * and yields null.
     */
    public OutputConfiguration createOutputConfiguration(Surface surface, int stream) {
        try {
            return OutputConfiguration.class.getConstructor(
                    int.class, Surface.class, int.class, int.class).newInstance(-1, surface, OutputConfiguration.ROTATION_0, stream);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Callbacks run on the background handler; a CameraAccessException is only printed, so the
     * callback is the only sign of success.
     */
    public void createSession (List<Surface> outputs,
                               final CameraCaptureSession.StateCallback callback) {
        try {
            mDevice.createCaptureSession(outputs, callback, mBackgroundHandler);
        }catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Surface getAllocationSurface() {
        return mAllocationSurface;
    }

    public Allocation getCaptureAllocation() {
        return mCaptureAllocation;
    }

    public CaptureRequest.Builder getCaptureRequestBuilder(){
        return mCaptureRequestBuilder;
    }

    public CameraCharacteristics getCharacteristics() {
        return mCharacteristics;
    }

    public CameraDevice getDevice(){
        return mDevice;
    }

    /**
     * Uses the default display's size in pixels as the window manager reports it.
     */
    public Point getDisplaySize() {
        Point size = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public int getOrientation() {
        return -1;
    }

    public String getFilenameToSaveAsJpeg() { return mFilenameToSaveAsJpeg; }

    public void setFilenameToSaveAsJpeg(String filenameToSaveAsJpeg) {
        mFilenameToSaveAsJpeg = filenameToSaveAsJpeg;
    }

    /**
     * acquireNextImage returns null when no image is queued, and the caller must close any image
     * it gets.
     */
    public Image getImage() {
        if (mImageReader != null) {
            return mImageReader.acquireNextImage();
        }
        return null;
    }

    public ImageReader getImageReader() { return mImageReader; }

    public void setImageReader(ImageReader imageReader) { mImageReader = imageReader; }

    public ImageReader getImageReaderSecond() {
        return mImageReaderSecond;
    }

    public void setImageReaderSecond(ImageReader imageReaderSecond) {
        mImageReaderSecond = imageReaderSecond;
    }

    public MediaRecorder getMediaRecorder(){
        return mMediaRecorder;
    }

    /**
     * The recorder must already be prepared, since its surface is fetched here and cached for
     * initVideoBuilder and closeMediaRecorder.
     */
    public void setMediaRecorder(MediaRecorder mediaRecorder){
        mMediaRecorder = mediaRecorder;
        mMediaRecorderSurface = mMediaRecorder.getSurface();
    }

    public PreviewView getPreview() {
        return mPreview;
    }

    public CaptureRequest.Builder getPreviewRequestBuilder() {
        return mPreviewRequestBuilder;
    }

    public Size getPreviewSize() { return mPreviewSize; }

    public void setPreviewSize(Size previewSize) { mPreviewSize = previewSize; }

    public Surface getPreviewSurface() {
        return  mPreviewSurface;
    }

    /**
     * Releases the previous surface first, so this object owns whichever preview surface it holds.
     */
    public void setPreviewSurface(Surface previewSurface) {
        releasePreviewSurface();
        mPreviewSurface = previewSurface;
    }

    public String getRecordingPath() {
        return mRecordingPath;
    }

    public void setRecordingPath(String path) {
        mRecordingPath = path;
    }

    public Image getSecondImage() {
        if (mImageReaderSecond != null) {
            return mImageReaderSecond.acquireNextImage();
        }
        return null;
    }

    public CameraCaptureSession getSession() {
        return mSession;
    }

    public int getSessionMode() { return mSessionMode; }

    public void setSessionMode(int mode) { mSessionMode = mode; }

    public PreviewView getView() {
        return mPreview;
    }

    /**
     * True only when CONTROL_AF_MODE_AUTO is among the listed AF modes; it needs mCharacteristics
     * to be set.
     */
    public boolean hasAf() {
        boolean ret = false;
        final int[] availableAfModeList = mCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        for (int availableAfMode : availableAfModeList) {
            if (availableAfMode == CaptureRequest.CONTROL_AF_MODE_AUTO) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Treats the presence of the auto-flash AE mode as the flash test.
     */
    public boolean hasFlash() {
        final int[] availableAeModeList = mCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
        for(int availableAeMode : availableAeModeList) {
            if (availableAeMode == CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH) {
                Log.d(TAG, "has flash OOO");
                return true;
            }
        }
        Log.d(TAG, "has flash XXX ");
        return false;
    }

    /**
     * Targets only the readers and allocation surface that exist at call time, so set them before
     * calling this. If initBuilder throws, the field keeps the new builder, which then has no
     * targets.
     */
    public void initCaptureBuilder() {
        Log.d(TAG, "initCaptureBuilder: ");
        try {
            mCaptureRequestBuilder = getDevice().createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            initBuilder(mCaptureRequestBuilder);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return;
        }
        if (mImageReader != null) {
            mCaptureRequestBuilder.addTarget(mImageReader.getSurface());
        }
        if (mImageReaderSecond != null) {
            mCaptureRequestBuilder.addTarget(mImageReaderSecond.getSurface());
        }
        if (mAllocationSurface != null) {
            mCaptureRequestBuilder.addTarget(mAllocationSurface);
        }
    }

    /**
     * Requires a preview surface already set with setPreviewSurface, because it is added as the
     * only target.
     */
    public void initPreviewBuilder() {
        Log.d(TAG, "initPreviewBuilder: ");
        try {
            mPreviewRequestBuilder = getDevice().createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            initBuilder(mPreviewRequestBuilder);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return;
        }
        mPreviewRequestBuilder.addTarget(mPreviewSurface);
    }

    /**
     * Runs at most once until releaseSound. The priority values 1 to 4 passed to load are stored
     * with each sound.
     */
    public void initSound() {
        if (mSoundPool == null) {
            mSoundPool = new SoundPool.Builder().setMaxStreams(5).build();
            mSoundPool.semSetStreamType(AudioManager.semGetStreamType(AudioManager.STREAM_NOTIFICATION));
            mSoundId[BEEP_RECORDING_START] = mSoundPool.load(mActivity, R.raw.recording_start_beep, 1);
            mSoundId[BEEP_RECORDING_STOP] = mSoundPool.load(mActivity, R.raw.recording_stop_beep, 2);
            mSoundId[BEEP_SHUTTER] = mSoundPool.load(mActivity, R.raw.shutter, 3);
            mSoundId[BEEP_QR_TESTED] = mSoundPool.load(mActivity, R.raw.qr_tested_beep, 4);
        }
    }

    /**
     * Unlike the other builders, this skips initBuilder, so only the aperture is set, not the FPS
     * range, crop or ranging mode. It targets both the preview and the recorder surface, so
     * setMediaRecorder must come first.
     */
    public void initVideoBuilder() {
        try {
            mPreviewRequestBuilder = getDevice().createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return;
        }

        setApertureAsBiggestFNumber(mPreviewRequestBuilder);
        mPreviewRequestBuilder.addTarget(mPreviewSurface);
        mPreviewRequestBuilder.addTarget(mMediaRecorderSurface);
    }

    /**
     * Same target rules as initCaptureBuilder, but built from the record template.
     */
    public void initVideoCaptureBuilder() {
        Log.d(TAG, "initVideoCaptureBuilder: ");
        try {
            mCaptureRequestBuilder = getDevice().createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            initBuilder(mCaptureRequestBuilder);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return;
        }
        if (mImageReader != null) {
            mCaptureRequestBuilder.addTarget(mImageReader.getSurface());
        }
        if (mImageReaderSecond != null) {
            mCaptureRequestBuilder.addTarget(mImageReaderSecond.getSurface());
        }
        if (mAllocationSurface != null) {
            mCaptureRequestBuilder.addTarget(mAllocationSurface);
        }
    }

    /**
     * Record template with initBuilder settings, targeting only the preview surface.
     */
    public void initVideoPreviewBuilder() {
        Log.d(TAG, "initVideoPreviewBuilder: ");
        try {
            mPreviewRequestBuilder = getDevice().createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            initBuilder(mPreviewRequestBuilder);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return;
        }
        mPreviewRequestBuilder.addTarget(mPreviewSurface);
    }

    public boolean isDngSupported() {
        // feature 15: default sensor crop
        if ((getCharacteristics().get(SemCameraCharacteristics.CONTROL_AVAILABLE_FEATURES) != null)
                && (IntStream.of(getCharacteristics().get(SemCameraCharacteristics.CONTROL_AVAILABLE_FEATURES))
                .anyMatch(x -> x == 15))) {
            Log.d(TAG, "isDngSupported: Default Sensor Crop");
            return false;
        }
        // A null result from getOutputStreamSizes is not checked here.
        if (getOutputStreamSizes(ImageFormat.RAW_SENSOR).length == 0) {
            Log.d(TAG, "isDngSupported: no raw sizes");
            return false;
        }
        final Size dngSize = chooseMaxSize(ImageFormat.RAW_SENSOR);
        int activeArrayWidth = getCharacteristics().get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE).width();
        int activeArrayHeight = getCharacteristics().get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE).height();
        Size activeArraySize = new Size(activeArrayWidth, activeArrayHeight);
        Log.d(TAG, "isDngSupported: " + dngSize.getWidth() + "x" + dngSize.getHeight() + " = " + dngSize.getWidth() * dngSize.getHeight());
        // Needs at least 5,500,000 pixels, a width that is a multiple of 32, and a size equal to
        // the active array. For example, 4032x3024 is 12,192,768 pixels and 4032 / 32 = 126, so it
        // passes when the active array is also 4032x3024.
        return 5500000 <= dngSize.getWidth() * dngSize.getHeight()
                && (dngSize.getWidth() % 32 == 0)
                && activeArraySize.getWidth() == dngSize.getWidth()
                && activeArraySize.getHeight() == dngSize.getHeight();
    }

    public boolean isPreviewSurfaceExists() {
        return mPreviewSurface != null;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public boolean isRepeating() {
        return mIsRepeating;
    }

    public boolean isSoundInitialized() {
        return mSoundPool != null;
    }

    @SuppressLint("MissingPermission")
    public boolean openCamera (String cameraId, CameraDevice.StateCallback stateCallback) {
        try {
            mManager.openCamera(cameraId, stateCallback, mBackgroundHandler);
        } catch (CameraAccessException e) {
            Log.d(TAG, "CameraAccessException");
            return false;
        }
        return true;
    }

    public void playSound(int id) {
        if (!isSoundInitialized()) {
            initSound();
        }
        // Plays at full left and right volume with no loop and normal rate.
        mSoundPool.play(mSoundId[id], 1, 1, 1, 0, 1);
    }

    public CapturedImage popImage() {
        // Throws EmptyStackException when nothing has been pushed.
        return mCapturedImages.pop();
    }

    /**
     * The timestamp is read from the image when it is pushed. The stored CapturedImage then holds
     * the image until its close is called.
     */
    public void pushImage(Image image, int captureHint) {
        long timestamp = image.getTimestamp();
        CapturedImage capturedImage = new CapturedImage(image, captureHint, timestamp);
        mCapturedImages.push(capturedImage);
    }

    public void releasePreviewSurface() {
        if (mPreviewSurface != null) {
            mPreviewSurface.release();
            mPreviewSurface = null;
        }
    }

    public void releaseSound() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    /**
     * The sequence id is only logged. An IllegalStateException from a session that closed
     * underneath is caught, and false is returned as for a missing session.
     */
    public boolean repeat(CaptureRequest request, final CameraCaptureSession.CaptureCallback callback) {
        try {
            if (mSession != null) {
                int seqId = mSession.setRepeatingRequest(request, callback, mBackgroundHandler);
                Log.d(TAG, "repeat : CaptureCallback " + callback + ", seq id = " + seqId);
                setIsRepeating(true);
                return true;
            }else {
                Log.d(TAG, "repeat : session is closed");
            }
        }catch (CameraAccessException e) {
            e.printStackTrace();
        }catch (IllegalStateException e) {
            Log.d(TAG, "session is already closed");
        }
        return false;
    }

    public void runOnViewThread(Runnable runnable) {
        mActivity.runOnUiThread(runnable);
    }

    /**
     * Closes the old session and recorder before switching devices. If reading the characteristics
     * fails, mCharacteristics keeps the previous device's value.
     */
    public void setCameraDevice(CameraDevice device) {
        closeSession();
        closeMediaRecorder();

        mDevice = device;
        try {
            mCharacteristics = mManager.getCameraCharacteristics(mDevice.getId());
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public void setCaptureSession (CameraCaptureSession session) {
        mSession = session;
    }

    public void setImageReader (ImageReader imageReader, ImageReader imageReaderSecond){
        mImageReader = imageReader;
        mImageReaderSecond = imageReaderSecond;
    }

    public void setIsRepeating(boolean repeat) {
        mIsRepeating = repeat;
    }

    public void setOnBufferAvailable (Allocation.OnBufferAvailableListener listener) {
        mCaptureAllocation.setOnBufferAvailableListener(listener);
    }

    public void setOnImageAvailableListener (ImageReader.OnImageAvailableListener listener) {
        if (mImageReader != null) {
            mImageReader.setOnImageAvailableListener(listener, mBackgroundHandler);
        }
        if (mImageReaderSecond != null) {
            mImageReaderSecond.setOnImageAvailableListener(listener, mBackgroundHandler);
        }
    }

    public void setPreviewView(PreviewView previewView) {
        Log.d(TAG, "setPreviewView");
        mPreview = previewView;
    }

    public void setRangingSensorMode(int rangingSensorMode) {
        mRangingSensorMode = rangingSensorMode;
    }

    /**
     * Calling this twice does nothing the second time; the handler is created from the started
     * thread's looper.
     */
    public void startBackgroundThread() {
        if (mBackgroundThread != null) return;
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    /**
     * Blocks the calling thread for 350 ms between the start beep and starting the recorder.
     */
    public void startRecording(MediaRecorder.OnInfoListener listener) {
        playSound(BEEP_RECORDING_START);
        try {
            Thread.sleep(350);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mMediaRecorder.setOnInfoListener(listener);
        // The flag is set before start, so it is already true if start throws.
        mIsRecording = true;
        mMediaRecorder.start();
    }

    public void startRecordingWithoutBeep(MediaRecorder.OnInfoListener listener) {
        mMediaRecorder.setOnInfoListener(listener);
        mIsRecording = true;
        mMediaRecorder.start();
    }

    /**
     * Waits for queued messages to finish before clearing the fields. If the join is interrupted,
     * the thread and handler references are kept.
     */
    public void stopBackgroundThread() {
        if (mBackgroundThread == null) return;
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * reset returns the recorder to its idle state, so it must be configured and prepared again
     * before the next recording.
     */
    public void stopRecording() {
        mMediaRecorder.stop();
        playSound(BEEP_RECORDING_STOP);
        mMediaRecorder.reset();
        mIsRecording = false;
    }

    /**
     * After stopping, moves the file at getRecordingPath() to path/filename.mp4, creating the
     * folder if needed. For example, path "dir" and name "clip" give "dir/clip.mp4". Only a
     * successful move triggers the media-scanner broadcast.
     */
    public void stopRecording(String path, String filename) {

        mMediaRecorder.stop();
        playSound(BEEP_RECORDING_STOP);
        mMediaRecorder.reset();
        mIsRecording = false;

        File checkFile = new File(path);
        if (!checkFile.isDirectory()) {
            checkFile.mkdirs();
        }
        path = path + File.separator + filename + ".mp4" ;
        File outputFile = new File(path);
        File recordingFile = new File(getRecordingPath());
        if (!recordingFile.renameTo(outputFile)) {
            Log.e(TAG, "stopRecording: failed to move " + getRecordingPath() + " to " + path);
            return;
        }
        Uri uri = Uri.parse("file://" + path);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        mActivity.sendBroadcast(intent);
    }

    /**
     * Folds the ranges pairwise with selectSimilarFpsRange, starting from the first range, so the
     * array must not be empty.
     */
    private Range<Integer> chooseOptimalFpsRange(Range<Integer>[] ranges, Range<Integer> source) {
        Range<Integer> ret = ranges[0];
        for (Range<Integer> r: ranges) {
            ret = selectSimilarFpsRange(source, ret, r);
        }
        Log.d(TAG, "chooseOptimalFpsRange: " + ret + " request " + source);
        return ret;
    }

    /**
     * Reads the array in groups of four: special-function id, an unused value, lower and upper
     * FPS. With [0,x,10,24, 0,x,15,30] and source (10,24), the first match gives (10,24), and the
     * second comparison keeps it because its upper bound equals the request. The source itself is
     * returned when no group matches.
     */
    private Range<Integer> chooseOptimalFpsRangeForSpecialFunction(int specialFunction, int[] ranges, Range<Integer> source) {
        Range<Integer> ret = null;
        for (int i = 0 ; i < ranges.length ; i+=4) {
            if (specialFunction == ranges[i]) {
                if (ret == null) {
                    ret =  new Range<>(ranges[i+2], ranges[i+3]);
                } else {
                    ret = selectSimilarFpsRange(source, ret, new Range<>(ranges[i+2], ranges[i+3]));
                }
            }
        }
        Log.d(TAG, "chooseOptimalFpsRangeForSpecialFunction: " + ret + " request " + source);
        return ret != null ? ret : source;
    }

    /**
     * Returns high-resolution sizes first, but only when value 6 is in either the standard
     * capability list or the vendor feature list, then the regular sizes. It returns null only
     * when neither list has sizes; the vendor path can return an empty array.
     */
    private Size[] getOutputStreamSizes(int format) {
        List<Size> sizeList = new ArrayList<>();
        // formats 33 and 32 are taken from the vendor picture stream configurations
        if (format != 33 && format != 32) {
            try {
                if (IntStream.of(mManager.getCameraCharacteristics(getDevice().getId()).get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES))
                        .anyMatch(x -> x == 6)
                        || (mManager.getCameraCharacteristics(getDevice().getId()).get(SemCameraCharacteristics.CONTROL_AVAILABLE_FEATURES) != null
                        && IntStream.of(mManager.getCameraCharacteristics(getDevice().getId()).get(SemCameraCharacteristics.CONTROL_AVAILABLE_FEATURES))
                        .anyMatch(x -> x == 6))) {
                    Size[] sizeArray = mCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getHighResolutionOutputSizes(format);
                    if (sizeArray != null) {
                        sizeList.addAll(Arrays.asList(sizeArray));
                    }
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }

            Size[] sizeArray2 = mCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(format);
            if (sizeArray2 != null) {
                sizeList.addAll(Arrays.asList(sizeArray2));
            } else if (sizeList.isEmpty()) {
                return null;
            }

        } else {
            int[] streamConfigurations = mCharacteristics.get(SemCameraCharacteristics.SCALER_AVAILABLE_PICTURE_STREAM_CONFIGURATIONS);
            // Vendor entries come in groups of four: format, width, height and a fourth value.
            // Only entries whose fourth value is 0 or less are kept.
            for (int i=0; i < streamConfigurations.length; i+=4) {
                if (format == streamConfigurations[i]) {
                    if (streamConfigurations[i+3] <= 0) {
                        sizeList.add(new Size(streamConfigurations[i+1], streamConfigurations[i+2]));
                    }
                }
            }
        }

        return sizeList.toArray(new Size[sizeList.size()]);
    }

    /**
     * Applies crop, FPS range, aperture and ranging mode to a builder. Every init*Builder method
     * except initVideoBuilder shares this setup.
     */
    private void initBuilder(CaptureRequest.Builder builder) throws CameraAccessException {

        // check default sensor crop is enable
        if ((mManager.getCameraCharacteristics(getDevice().getId()).get(SemCameraCharacteristics.CONTROL_AVAILABLE_FEATURES) != null)
                && (IntStream.of(mManager.getCameraCharacteristics(getDevice().getId()).get(SemCameraCharacteristics.CONTROL_AVAILABLE_FEATURES))
                .anyMatch(x -> x == 15))) {
            Rect fullActiveArraySize = mManager.getCameraCharacteristics(getDevice().getId()).get(SemCameraCharacteristics.SENSOR_INFO_FULL_ACTIVE_ARRAY_SIZE);
            Log.d(TAG, "executeImpl: " + fullActiveArraySize.toString());
            // With the full-active-array feature present, the crop region covers the full active
            // array from the origin.
            builder.set(SemCaptureRequest.SENSOR_STREAM_TYPE, 0);
            builder.set(CaptureRequest.SCALER_CROP_REGION, new Rect(0, 0, fullActiveArraySize.width(), fullActiveArraySize.height()));
        }

        Range<Integer> fps = null;
        // Device ids "21" and "23" use shooting mode 21 and the vendor special-function FPS table,
        // asking for 10 to 24. Any exception, including a missing table, falls back to a fixed 10
        // to 24 range.
        if (mDevice.getId().equals("21") || mDevice.getId().equals("23")) {
            builder.set(SemCaptureRequest.CONTROL_SHOOTING_MODE, 21);
            try {
                fps = chooseOptimalFpsRangeForSpecialFunction(0,
                        mCharacteristics.get(SemCameraCharacteristics.CONTROL_SPECIAL_FUNCTIONS_AVAILABLE_FPS_RANGES), new Range<>(10, 24));
            } catch (Exception e) {
                Log.d(TAG, "initPreviewBuilder: not supported SemCameraCharacteristics.CONTROL_SPECIAL_FUNCTIONS_AVAILABLE_FPS_RANGES");
                fps = new Range<>(10, 24);
            }
        } else {
            // All other devices pick from the standard AE target ranges, asking for 7 to 30.
            fps = chooseOptimalFpsRange(mCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES), new Range<>(7, 30));
        }
        builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fps);
        setApertureAsBiggestFNumber(builder);

        try {
            // A ranging mode the device rejects with IllegalArgumentException is logged, and the
            // rest of the builder is kept.
            if (mRangingSensorMode >= 0) {
                builder.set(SemCaptureRequest.CONTROL_RANGING_SENSOR_MODE, mRangingSensorMode);
            }
        } catch (IllegalArgumentException e){
            Log.e(TAG, "initBuilder: unsupported Ranging Sensor mode (" + mRangingSensorMode + ") - " + e.getMessage());
        }
    }

    /**
     * Prefers a range whose upper bound does not exceed the request while the other's does.
     * Otherwise the higher upper bound wins, and on equal uppers the lower bound closer to the
     * request wins, with ties going to a. For a request of (7,30), a (7,60) and b (15,30): the
     * diffs are -30 and 0, so b is returned.
     */
    private Range<Integer> selectSimilarFpsRange(Range<Integer> requested, Range<Integer> a, Range<Integer> b) {
        int[] diff = {requested.getUpper() - a.getUpper(), requested.getLower() - a.getLower(),
                requested.getUpper() - b.getUpper(), requested.getLower() - b.getLower()};

        if (diff[0] >= 0 && diff[2] < 0) return a;
        if (diff[2] >= 0 && diff[0] < 0) return b;
        if (diff[0] > diff[2]) {
            return b;
        } else if (diff[0] < diff[2]) {
            return a;
        } else {
            return Math.abs(diff[1]) > Math.abs(diff[3]) ? b : a;
        }
    }

    /**
     * Inner class, so each instance keeps a reference to its Camera. close releases the image once
     * and is a no-op afterwards.
     */
    public class CapturedImage {
        public int captureHint;
        public long timestamp;
        public Image image;
        public CapturedImage (Image image, int captureHint, long timestamp) {
            this.image = image;
            this.captureHint = captureHint;
            this.timestamp = timestamp;
        }
        public void close () {
            if (image != null) {
                image.close();
                image = null;
            }
        }
    }

    /**
     * Picks the largest value in the aperture list. For example, [1.5, 2.4] sets 2.4, and an empty
     * list sets 0. Nothing is written when the characteristics or the list are missing.
     */
    private void setApertureAsBiggestFNumber(CaptureRequest.Builder builder) {
        if (mCharacteristics != null) {
            final float[] apertureList = mCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);
            if (apertureList != null) {
                float biggestF = 0;
                for (final float aperture : apertureList) {
                    if (biggestF < aperture) {
                        biggestF = aperture;
                    }
                }
                builder.set(CaptureRequest.LENS_APERTURE, biggestF);
            }
        }
    }
}
