/*
 * Works out stream sizes for a camera test, builds the image readers, media recorder and preview
 * output those sizes need, and opens a capture session from them. executeImpl is the entry point:
 * it runs computeSize, returns early when the controller's sessionChecker already equals this
 * capture mode and a session exists on the same device, copies mode and sensor values onto the
 * shared CameraController, posts a TestletRunnable to the main thread and then waits in
 * waitForResume. configureSession runs computeSize, setupImageReader, setupMediaRecorder and
 * setupPreview in that order, because each step reads sizes, readers or surfaces that earlier
 * steps left on this object or on the controller. createCaptureSession then gathers those surfaces
 * into output configurations. Failing steps set status to -1, and the session paths also call
 * resumeTest.
 */
package camera.testlet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Type;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.ViewGroup;

import com.sec.android.app.camera.feature.Feature;
import com.sec.android.app.camera.widget.ImageReaderView;
import com.sec.android.app.camera.widget.PreviewView;

import app.camera.CameraController;
import app.camera.MainThreadExecutor;
import app.camera.PreviewManager;
import app.camera.Viewfinder;
import app.camera.constants.SamsungCameraKeys;
import app.camera.params.CameraParams;
import app.camera.service.CaptureMode;
import app.camera.service.ImageFormats;
import app.camera.sysfs.FactoryUtil;
import app.camera2.CalibrationInfoSource;
import app.camera2.CameraIdManager;
import app.log.LogHelper;
import android.support.v4.media.session.CameraTestUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A BaseTestlet configured through its public fields before it runs. The captureMode's ordinal
 * selects most branches, so reordering the CaptureMode constants changes which sizes and readers
 * each mode gets. status starts at 1 and is the value executeImpl returns.
 */
public final class CreateSessionTestlet extends BaseTestlet {

    /**
     * Target width and height handed to choosePreviewSize in several branches of computeSize, both
     * for video and for preview sizes.
     */
    public static final Size FALLBACK_SIZE = LogHelper.sizeForQuality(4);

    /**
     * Set by computeSize unless stillFixed is true. setupImageReader may overwrite it for some
     * modes before it sizes the still readers.
     */
    public Size stillSize = null;

    /**
     * Second still size that setupImageReader compares against the existing reader of the
     * captureMode.flags format. When it is null, stillSize is compared instead.
     */
    public Size rawStillSize = null;

    /**
     * Chosen by computeSize and capped at a height of 1080. setupPreview copies it to the
     * controller, and configureTransform reads it as the buffer size.
     */
    public Size previewSize = null;

    /**
     * Set only by ordinal 12 in computeSize. It sizes the second preview reader, which uses the
     * captureMode.sizeCode format.
     */
    public Size rawPreviewSize = null;

    /**
     * Mirrored into cameraContext.videoRecorder.videoSize. It is also the reference size for some
     * preview choices and for the ratio check in setupMediaRecorder.
     */
    public Size videoSize = null;

    /**
     * 1 until a step fails. Then it is -1, and executeImpl passes that value to setResultCode.
     */
    public int status = 1;

    /**
     * Decides every size, reader and request template chosen below. executeImpl also stores it as
     * the controller's sessionChecker.
     */
    public CaptureMode captureMode = CaptureMode.STILL;

    /**
     * If true, preview size is set by {@code previewSize}
     * else preview size is determined by {@code captureMode}.
     */
    public boolean previewFixed = false;

    /**
     * If true, still image size is set by {@code stillSize}
     * else still image size is determined by {@code captureMode}.
     */
    public boolean stillFixed = false;

    /**
     * These three values default to -1. executeImpl copies them unchanged onto the controller
     * fields rangingSensorMode, sensorMode and cameraOperationMode.
     */
    public int sensitivity = -1;
    public int shutterSpeed = -1;
    public int focusDistance = -1;

    /**
     * Passes null as the third base-class argument and sets the log tag used by every message in
     * this class.
     */
    public CreateSessionTestlet(CameraController cameraContext, ViewGroup parent, Intent intent) {
        super(cameraContext, parent, null, intent);
        this.tag = "GARLEVEL/CreateSessionTestlet";
    }

    /**
     * Fills in videoSize, then stillSize, then previewSize. Later choices depend on earlier ones,
     * for example the preview for ordinal 2 is the video size. Missing characteristics, a missing
     * video size for ordinal 2 and an unsupported still size for ordinal 8 set status to -1
     * without throwing. A configured mode that ends with no preview size throws
     * NullPointerException.
     */
    public final void computeSize() {
        CameraCharacteristics characteristics = this.cameraContext.characteristics;
        if (characteristics == null) {
            Log.e(tag, "computeSize: camera not opened");
            this.status = -1;
            return;
        }

        Log.i(tag, "computeSize E - " + this.previewSize + " " + this.stillSize);

        // Tries the three quality sizes from largest code to smallest and keeps the first one
        // supported for captureMode.format. If none is supported, videoSize keeps whatever it held
        // before.
        if (this.captureMode == CaptureMode.RECORD_HIGH) {
            Size[] videoSizes = {
                    LogHelper.sizeForQuality(5),
                    LogHelper.sizeForQuality(4),
                    LogHelper.sizeForQuality(3),
            };

            for (Size videoSize : videoSizes) {
                if (CameraTestUtils.isSizeSupported(
                        characteristics, captureMode.format, videoSize)) {
                    this.videoSize = videoSize;
                    break;
                }
            }
        } else {
            // Reads the high-quality profile of camera 0, whichever camera is actually open.
            CamcorderProfile camcorderProfile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_HIGH);
            this.videoSize = new Size(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
        }
        // The recorder's size is stored here and again after the TEMPLATE_VIDEO fallback below, so
        // the recorder always sees the final value.
        this.cameraContext.videoRecorder.videoSize = this.videoSize;

        // The camera id is parsed as an integer for CamcorderProfile, so a non-numeric id throws
        // NumberFormatException here.
        if (this.captureMode == CaptureMode.TEMPLATE_VIDEO
                && !CamcorderProfile.hasProfile(
                        Integer.parseInt(this.getCameraDevice().getId()), CamcorderProfile.QUALITY_HIGH)) {
            Log.d(tag, "CamcorderProfile doesn't exist for "
                    + Integer.parseInt(this.getCameraDevice().getId()));
            StreamConfigurationMap streamConfMap = this.cameraContext.characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            this.videoSize = CameraTestUtils.choosePreviewSize(
                    this.cameraContext.getContext(),
                    streamConfMap.getOutputSizes(pickOutputFormat(streamConfMap)),
                    FALLBACK_SIZE.getWidth(), FALLBACK_SIZE.getHeight(), this.videoSize);
            this.cameraContext.videoRecorder.videoSize = this.videoSize;
        }

        // With stillFixed set, both stillSize and rawStillSize stay exactly as the caller left
        // them.
        if (this.stillFixed) {
            Log.d(tag, "computeStillSize: fixed still size: " + this.stillSize);
        } else {
            // A mode that carries its own previewSize and videoSize takes those directly as the
            // still and second still sizes and skips every device query below.
            if (this.captureMode.previewSize != null) {
                this.stillSize = this.captureMode.previewSize;
                this.rawStillSize = this.captureMode.videoSize;
                Log.d(tag, "computeStillSize: fixed still size: " + this.stillSize + ", " + this.rawStillSize);
            } else {
                CameraCharacteristics characteristics2 = this.cameraContext.characteristics;
                StreamConfigurationMap streamConfMap = characteristics2.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                // Base still size: the full active array when the calibration source calls for it,
                // otherwise the largest JPEG size, falling back to the largest RAW_SENSOR size
                // when the device lists no JPEG size.
                if (CalibrationInfoSource.usesFullActiveArray(characteristics2)) {
                    Rect fullActiveArraySize = characteristics2.get(SamsungCameraKeys.fullActiveArraySize);
                    this.stillSize = new Size(fullActiveArraySize.width(), fullActiveArraySize.height());
                } else {
                    this.stillSize = CameraTestUtils.chooseMaxJpegSize(characteristics2);
                    if (this.stillSize == null) {
                        this.stillSize = CameraTestUtils.chooseMaxSize(characteristics2, ImageFormat.RAW_SENSOR, 0);
                    }
                }

                Log.d(tag, "computeStillSize: still " + this.stillSize);

                // Only the ordinals listed here replace the base still size. Every other ordinal
                // keeps the size chosen above.
                switch (this.captureMode.ordinal()) {
                    case 6:
                    case 9:
                    case 10:
                        String cameraId = this.getCameraDevice().getId();
                        // Auxiliary camera ids take the largest size of format 33, passing
                        // 12192768 where the other calls pass 0. All other ids take the largest
                        // JPEG size.
                        if (CameraIdManager.isAuxiliaryCameraId(cameraId)) {
                            this.stillSize = CameraTestUtils.chooseMaxSize(characteristics2, 33, 12192768);
                        } else {
                            this.stillSize = CameraTestUtils.chooseMaxJpegSize(characteristics2);
                        }
                        // Only DNG_BINNING and RAW_BINNING recover from a null size, by taking the
                        // largest size of the captureMode.flags format.
                        if (this.stillSize == null
                                && (this.captureMode == CaptureMode.DNG_BINNING
                                        || this.captureMode == CaptureMode.RAW_BINNING)) {
                            this.stillSize = CameraTestUtils.chooseMaxSize(characteristics2, this.captureMode.flags, 0);
                        }
                        break;
                    // Ordinal 7 uses the high-quality camcorder frame of this camera. Without that
                    // profile, it chooses among the outputs of the captureMode.bitDepth format.
                    case 7:
                        if (CamcorderProfile.hasProfile(
                                Integer.parseInt(this.getCameraDevice().getId()),
                                CamcorderProfile.QUALITY_HIGH)) {
                            CamcorderProfile camcorderProfile = CamcorderProfile.get(
                                    Integer.parseInt(this.getCameraDevice().getId()), CamcorderProfile.QUALITY_HIGH);
                            this.stillSize = new Size(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
                        } else {
                            Log.d(tag, "CamcorderProfile doesn't exist for "
                                    + Integer.parseInt(this.getCameraDevice().getId()));
                            this.stillSize = CameraTestUtils.choosePreviewSize(
                                    this.cameraContext.getContext(),
                                    streamConfMap.getOutputSizes(this.captureMode.bitDepth),
                                    FALLBACK_SIZE.getWidth(), FALLBACK_SIZE.getHeight(), this.videoSize);
                            Log.d(tag, "computeStillSize: still = " + this.stillSize + ", video = " + this.videoSize + ", preview = " + this.videoSize);
                        }
                        break;
                    case 11:
                    case 14:
                        // Ordinals 11 and 14 take the largest size of the captureMode.bitDepth
                        // format, and ordinal 13 below takes the largest size of format 33.
                        this.stillSize = CameraTestUtils.chooseMaxSize(characteristics2, this.captureMode.bitDepth, 0);
                        break;
                    case 13:
                        this.stillSize = CameraTestUtils.chooseMaxSize(characteristics2, 33, 0);
                        break;
                    default:
                        break;
                }

                Log.d(tag, "computeStillSize X " + this.stillSize);
            }
        }

        // The labeled block lets failure cases jump past both the switch and the height cap with
        // break computePreviewSize, leaving previewSize unchanged.
        computePreviewSize:
        {
            if (this.previewFixed) {
                Log.d(tag, "computePreviewSize: fixed preview size: " + previewSize);
            } else {
                Size[] previewSizes;
                CameraCharacteristics cc = this.cameraContext.characteristics;
                StreamConfigurationMap streamConfMap = cc.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // Most branches choose from the output sizes of pickOutputFormat, which is
                // captureMode.format when supported and RAW_SENSOR otherwise. They differ in the
                // target size and the reference size passed in.
                switch (this.captureMode.ordinal()) {
                    case 2:
                        if (this.videoSize == null) {
                            this.status = -1;
                            break computePreviewSize;
                        }
                        // it should be the same with videoSize
                        this.previewSize = this.videoSize;
                        break;
                    // Ordinal 12 takes both preview sizes from getDepthSize, one for
                    // captureMode.format and one for captureMode.sizeCode.
                    case 12:
                        this.previewSize = CameraTestUtils.getDepthSize(cc, this.captureMode.format);
                        this.rawPreviewSize = CameraTestUtils.getDepthSize(cc, this.captureMode.sizeCode);
                        break;
                    case 0:
                    case 7:
                        this.previewSize = CameraTestUtils.choosePreviewSize(this.cameraContext.getContext(),
                                streamConfMap.getOutputSizes(pickOutputFormat(streamConfMap)),
                                FALLBACK_SIZE.getWidth(), FALLBACK_SIZE.getHeight(), this.videoSize);
                        break;
                    case 6:
                    case 9:
                    case 10:
                        // Ordinals 6, 9 and 10 use a 2000x1100 target with stillSize as the
                        // reference, instead of FALLBACK_SIZE.
                        previewSizes = streamConfMap.getOutputSizes(pickOutputFormat(streamConfMap));
                        this.previewSize = CameraTestUtils.choosePreviewSize(this.cameraContext.getContext(), previewSizes,
                                2000, 1100, this.stillSize);
                        break;
                    // Ordinal 8 first requires stillSize to be supported in the
                    // captureMode.bitDepth format. Only then does it fall through to the default
                    // choice.
                    case 8:
                        if (!CameraTestUtils.isSizeSupported(cc, this.captureMode.bitDepth, this.stillSize)) {
                            Log.e(tag, "computePreviewSize: failed to set " + this.stillSize);
                            this.status = -1;
                            break computePreviewSize;
                        }
                        // fall through
                    default:
                        this.previewSize =
                                CameraTestUtils.choosePreviewSize(
                                        this.cameraContext.getContext(),
                                        streamConfMap.getOutputSizes(pickOutputFormat(streamConfMap)),
                                        FALLBACK_SIZE.getWidth(), FALLBACK_SIZE.getHeight(),
                                        this.stillSize);
                        break;
                }
            }

            // Unconfigured modes may end with no preview size. Every other mode must have one, and
            // the cap below needs it non-null.
            if (!this.captureMode.isUnconfigured()) {
                if (this.previewSize == null) {
                    throw new NullPointerException("Preview size null");
                }
                // Scales the size to a height of 1080, keeping the ratio with integer division.
                // For example, 1920x1440 becomes 1920*1080/1440 = 1440, giving 1440x1080. This
                // also applies to a fixed preview size.
                if (this.previewSize.getHeight() > 1080) {
                    Log.d(tag, "computePreviewSize: preview " + this.previewSize);
                    previewSize = new Size(previewSize.getWidth() * 1080 / previewSize.getHeight(), 1080);
                }
            }
        }

        Log.i(tag, "computeSize X - " + this.previewSize + " " + this.stillSize);
    }

    /**
     * Does nothing without an open camera. Otherwise it prepares every output in dependency order,
     * for example setupMediaRecorder compares the sizes computed first and setupPreview sizes its
     * outputs from previewSize, and only then creates the session.
     */
    public final void configureSession() {
        if (this.getCameraDevice() == null) {
            Log.d(tag, "configureSession: camera not opened");
            return;
        }

        try {
            computeSize();
            setupImageReader();

            setupMediaRecorder();
            setupPreview();

            Log.d(tag, "createCaptureSession");

            // The session is created at once when there is no preview view or its surface is
            // already available. Otherwise a PreviewSurfaceListener is registered on the view.
            if (this.cameraContext.getPreviewView() == null
                    || this.cameraContext.getPreviewView().isAvailable()) {
                createCaptureSession();
            } else {
                this.cameraContext.getPreviewView().setSurfaceTextureListener(new PreviewSurfaceListener(this, 0));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            this.status = -1;
            this.resumeTest();
        }
    }

    /**
     * Builds the rotation, scale and mirror Matrix for the PreviewView of this camera. The
     * previewSize argument gives the view-space width and height, while bufferSize comes from the
     * previewSize field. It returns early when the preview manager, preview view, camera or root
     * view is missing.
     */
    public final void configureTransform(final Size previewSize) {
        if (PreviewManager.instance == null) {
            Log.e(tag, "configureTransform: preview manager is released");
            return;
        }

        // Without concurrent preview support, having no preview view means there is nothing to
        // transform.
        if ((!Feature.FEATURE_SUPPORT_CONCURRENT_PREVIEW
                && this.cameraContext.getPreviewView() == null)
                || this.getCameraDevice() == null) {
            // return if preview is not attached
            return;
        }

        final int facing = CalibrationInfoSource.lensFacing(this.cameraContext.characteristics);
        final String cameraId = this.getCameraDevice().getId();
        final Size bufferSize = this.previewSize;
        final int sensorOrientation = CalibrationInfoSource.getSensorOrientation(this.cameraContext.characteristics, facing);
        final Viewfinder vf = PreviewManager.instance.getViewfinder(cameraId);
        final PreviewManager manager = vf.manager;
        if (manager.rootView == null) {
            return;
        }

        final String vfTag = vf.tag;
        if (bufferSize == null) {
            Log.e(vfTag, "configureTransform: invalid preview size");
        }
        final Context context = manager.rootView.getContext();
        final int displayRotation = FactoryUtil.getDeviceOrientation(context);
        Log.d(vfTag, "configureTransform: " + previewSize + " " + bufferSize);
        Log.d(vfTag, "configureTransform: requestedOrientation "
                + (context instanceof Activity ? ((Activity) context).getRequestedOrientation() : ""));
        Log.d(vfTag, "configureTransform: sensorOrientation " + sensorOrientation);

        // Views in the manager's lists are looked up at the viewfinder index plus one.
        final PreviewView previewView = (PreviewView) manager.previewViews.get(vf.index + 1);
        if (previewView != null) {
            Log.d(vfTag, "configureTransform: PreviewView=" + previewView.getWidth() + "x" + previewView.getHeight());
        }
        final ImageReaderView imageReaderView = (ImageReaderView) manager.imageReaderViews.get(vf.index + 1);
        if (imageReaderView != null) {
            // Facing 0 is the front lens in camera2. The image reader view flips only when front
            // flip is supported.
            imageReaderView.setFlip(Feature.FEATURE_SUPPORT_FRONT_FLIP && facing == 0);
        }

        // Without preview-matrix support, only the flip flag is applied. Here it is set when front
        // flip is not supported, the reverse of the image reader view's flag.
        if (!Feature.FEATURE_SUPPORT_PREVIEW_MATRIX) {
            if (previewView != null) {
                previewView.setFlip(!Feature.FEATURE_SUPPORT_FRONT_FLIP && facing == 0);
            }
            return;
        }

        // displayRotation counts quarter turns, and % binds tighter than -, so
        // displayRotation*90%360 is computed first. Back lens (facing 1), sensor 90,
        // displayRotation 1: (90 - 90 + 360) % 360 = 0. Front lens, sensor 270, displayRotation 1:
        // (90 + 270 + 180) % 360 = 180. A displayRotation of 0 always gives 0.
        int rotation;
        if (displayRotation == 0) {
            rotation = 0;
        } else if (facing == 1) {
            rotation = (sensorOrientation - displayRotation * 90 % 360 + 360) % 360;
        } else {
            rotation = (displayRotation * 90 % 360 + sensorOrientation + 180) % 360;
        }
        Log.d(vfTag, "configureTransform: rotation " + rotation);

        if (previewView == null) {
            return;
        }

        Matrix matrix = new Matrix();
        int width = previewSize.getWidth();
        int height = previewSize.getHeight();
        Point displaySize = FactoryUtil.getDisplaySize(manager.rootView.getContext());
        // For example, a 1080x2400 display gives aspect 2160/2400 = 0.9.
        float aspect = (float) (displaySize.x * 2) / displaySize.y;
        float centerX = width / 2;
        // On VST products with aspect of at least 1, the centre moves down by half the gap between
        // the display height and twice its width. width/2 and height/2 are integer divisions
        // before conversion to float.
        float centerY = height / 2
                + (Feature.isVstProduct() && aspect >= 1.0F ? Math.abs(displaySize.y - displaySize.x * 2) / 2 : 0);
        // preview buffer is rotated by a quarter turn relative to the view
        boolean swapped = (rotation == 90 || rotation == 270) && bufferSize != null;
        // For a quarter turn, the view rectangle is laid out with width and height exchanged,
        // filled onto the centred buffer, and then scaled by the larger ratio so the buffer covers
        // the view. For example, a 1440x1080 size over a 1440x1080 buffer gives max(1080/1080,
        // 1440/1440) = 1.
        if (swapped) {
            RectF viewRect = new RectF(0.0F, 0.0F, height, width);
            RectF bufferRect = new RectF(0.0F, 0.0F, bufferSize.getWidth(), bufferSize.getHeight());
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max((float) height / bufferSize.getHeight(), (float) width / bufferSize.getWidth());
            // The scale and rotation pivot is centreY when the width matches the display height,
            // otherwise half the display width.
            if (width == displaySize.y) {
                matrix.postScale(scale, scale, centerY, centerY);
                matrix.postRotate(rotation, centerY, centerY);
            } else {
                float pivot = displaySize.x / 2;
                matrix.postScale(scale, scale, pivot, pivot);
                matrix.postRotate(rotation, pivot, pivot);
            }
        } else if (rotation == 180) {
            matrix.postRotate(rotation, centerX, centerY);
        } else {
            Log.i(vfTag, "No matrix");
        }

        // mirror the preview of a front camera when the view does not flip it
        PreviewView mirroredView = (PreviewView) manager.previewViews.get(vf.index + 1);
        // The front-lens mirror is applied after the rotation. Rotated previews flip vertically
        // and move down by bufferWidth*extent/bufferHeight in integer arithmetic, for example
        // 1440*2400/1080 = 3200. Other previews flip horizontally and move right by the display
        // height.
        if (mirroredView != null && !Feature.FEATURE_SUPPORT_FRONT_FLIP && facing == 0) {
            if (swapped) {
                matrix.postScale(1.0F, -1.0F);
                int extent = aspect >= 1.0F ? mirroredView.getHeight() : displaySize.x;
                matrix.postTranslate(0.0F, bufferSize.getWidth() * extent / bufferSize.getHeight());
            } else {
                matrix.postScale(-1.0F, 1.0F);
                matrix.postTranslate(displaySize.y, 0.0F);
            }
        }
        previewView.setTransform(matrix);
    }

    /**
     * Prepares request builders that match the capture mode, collects every prepared surface as an
     * OutputConfiguration, and asks the device for a regular session. The state callback runs
     * through a MainThreadExecutor.
     */
    public final void createCaptureSession() {
        SessionStateCallback callback = new SessionStateCallback(this);

        Log.d(tag, "Preview surface: " + this.cameraContext.previewSurface);
        // configureSession may skip straight here through the surface listener path, so a missing
        // preview surface is rebuilt first.
        if (this.cameraContext.previewSurface == null) {
            setupPreview();
        }
        // Recording modes use a TEMPLATE_RECORD preview builder that also targets the recorder
        // surface, with the maximum aperture applied.
        if (this.captureMode.isRecording()) {
            this.cameraContext.initPreviewBuilder(CameraDevice.TEMPLATE_RECORD, false);
            this.cameraContext.previewRequestBuilder.addTarget(this.cameraContext.videoRecorder.surface);
            Log.d("GARLEVEL/Camera", "initVideoBuilder: add record surface");
            this.cameraContext.applyMaxAperture(this.cameraContext.previewRequestBuilder);
        } else if (this.captureMode == CaptureMode.TEMPLATE_VIDEO) {
            this.cameraContext.initPreviewBuilder(CameraDevice.TEMPLATE_RECORD, true);
        } else if (!this.captureMode.isUnconfigured()) {
            this.cameraContext.initPreviewBuilder(CameraDevice.TEMPLATE_PREVIEW, true);
            // In modes that support preview, frames go through image readers, so the still-capture
            // builder targets each non-null preview reader.
            if (this.captureMode.supportsPreview()) {
                Log.d("GARLEVEL/Camera", "initPreviewCaptureBuilder");
                this.cameraContext.initCaptureBuilder(CameraDevice.TEMPLATE_STILL_CAPTURE);
                int count = 0;
                for (String id : this.cameraContext.previewImageReaders.keySet()) {
                    ImageReader imageReader = this.cameraContext.previewImageReaders.get(id);
                    if (imageReader != null) {
                        this.cameraContext.captureRequestBuilder.addTarget(imageReader.getSurface());
                        count++;
                    }
                }
                Log.d("GARLEVEL/Camera", "initPreviewCaptureBuilder: " + count + " " + cameraContext.captureRequestBuilder);
            }
        }

        List<OutputConfiguration> outputConfigs = new ArrayList<>();

        // The view's surface is added only when it exists, the device has YUV sizes, and the mode
        // neither sends preview through readers nor is unconfigured.
        if (this.cameraContext.previewSurface != null && this.cameraContext.hasYuvSizes() && !this.captureMode.supportsPreview() && !this.captureMode.isUnconfigured()) {
            outputConfigs.add(CameraController.createOutputConfiguration(this.cameraContext.previewSurface, 1));
        }

        for (String id : this.cameraContext.previewImageReaders.keySet()) {
            ImageReader imageReader = this.cameraContext.previewImageReaders.get(id);
            if (imageReader != null) {
                // Preview readers get 1 as the second argument in modes without preview support,
                // and 2 otherwise.
                int groupId = !this.captureMode.supportsPreview() ? 1 : 2;
                outputConfigs.add(CameraController.createOutputConfiguration(imageReader.getSurface(), groupId));
            }
        }

        // Capture readers become outputs only in modes without preview support.
        if (!this.captureMode.supportsPreview()) {
            for (String id : this.cameraContext.captureImageReaders.keySet()) {
                ImageReader imageReader = this.cameraContext.captureImageReaders.get(id);
                if (imageReader != null)
                    outputConfigs.add(CameraController.createOutputConfiguration(imageReader.getSurface(), 2));
            }
        }

        // The recorder's persistent input surface is added whenever a MediaRecorder exists, and so
        // is the RenderScript input surface below when one was created.
        if (this.cameraContext.videoRecorder.recorder != null) {
            Log.d(tag, "add media recorder surface");
            outputConfigs.add(CameraController.createOutputConfiguration(this.cameraContext.videoRecorder.surface, 1));
        }
        if (this.cameraContext.captureSurface != null) {
            Log.d(tag, "add allocation surface");
            outputConfigs.add(CameraController.createOutputConfiguration(this.cameraContext.captureSurface, 1));
        }

        Log.d(tag, "createCaptureSessionByOutputConfigurations: "
                + outputConfigs.size());

        try {
            SessionConfiguration config =
                    new SessionConfiguration(
                            SessionConfiguration.SESSION_REGULAR,
                            outputConfigs, new MainThreadExecutor(this.cameraContext), callback);
            // Session parameters come from the capture builder for unconfigured modes and from the
            // preview builder otherwise. sessionChecker was set to captureMode in executeImpl.
            CaptureRequest.Builder builder =
                    this.cameraContext.sessionChecker.isUnconfigured()
                            ? this.cameraContext.captureRequestBuilder
                            : this.cameraContext.previewRequestBuilder;
            config.setSessionParameters(builder.build());
            this.cameraContext.cameraDevice.createCaptureSession(config);
        } catch (CameraAccessException e) {
            // A CameraAccessException ends the attempt the same way as configureSession's catch:
            // status -1 and resumeTest.
            e.printStackTrace();
            this.status = -1;
            this.resumeTest();
        }
    }

    /**
     * Returns captureMode.format when the map lists any output size for it. A null or empty list
     * falls back to RAW_SENSOR. setupPreview calls this only when the format is not -1.
     */
    public final int pickOutputFormat(StreamConfigurationMap streamConfigurationMap) {
        Size[] formatSizes = streamConfigurationMap.getOutputSizes(this.captureMode.format);
        return (null != formatSizes && 0 != formatSizes.length) ? this.captureMode.format : ImageFormat.RAW_SENSOR;
    }

    /**
     * Builds a reader of the given format at stillSize. Callers pass captureMode.quality as the
     * buffer count.
     */
    public final void setStillImageReader(int imageFormat, int bufferCount) {
        setImageReader(this.stillSize, imageFormat, bufferCount);
    }

    public final void setImageReader(Size size, int imageFormat, int bufferCount) {
        // A null size or format -1 creates no reader at all. That is how modes without a second
        // format skip it.
        if (size == null || imageFormat == -1) {
            Log.e(tag, "setImageReader: size " + size + ", format " + imageFormat);
            return;
        }

        ImageReader imageReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), imageFormat, bufferCount);
        this.cameraContext.putImageReader(imageReader);
    }

    /**
     * Adds a 30-buffer preview reader unless a reader with the same format and size is already
     * registered. Format -1 is ignored.
     */
    public final void setPreviewImageReader(Size size, int format) {
        if (format == -1)
            return;

        for (ImageReader imageReader : this.cameraContext.previewImageReaders.values()) {
            if (imageReader != null) {
                if (imageReader.getImageFormat() == format) {
                    if (new Size(imageReader.getWidth(), imageReader.getHeight()).equals(size)) {
                        Log.e(tag, "setPreviewImageReader: same configuration");
                        return;
                    }
                }
            }
        }

        ImageReader imageReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), format, 30);
        Log.d("GARLEVEL/Camera", "putPreviewImageReader " + ImageFormats.nameFor(imageReader.getImageFormat()) + " "
                + imageReader.getWidth() + "x" + imageReader.getHeight());
        CameraController.addImageReader(this.cameraContext.previewImageReaders, imageReader);
        // Modes that support preview also register the reader through putImageReader.
        if (this.captureMode.supportsPreview()) {
            this.cameraContext.putImageReader(imageReader);
        }
    }

    /**
     * Recording modes close every reader and build none. Other modes keep the current readers when
     * they already match the new sizes; otherwise all readers are closed and rebuilt for the mode.
     * In both cases the still-capture builder is re-initialised.
     */
    public final void setupImageReader() {
        if (this.captureMode.isRecording()) {
            CameraController.closeReaders(this.cameraContext.previewImageReaders);
            CameraController.closeReaders(this.cameraContext.captureImageReaders);
            return;
        }

        if (this.getCameraDevice() == null) {
            Log.e(tag, "Camera is closed");
            return;
        }

        ImageReader previewImageReader;

        // Here captureMode.bitDepth and captureMode.flags serve as the image formats of the two
        // readers looked up and later created.
        previewImageReader = this.cameraContext.getImageReader(this.captureMode.bitDepth);
        ImageReader rawImageReader = this.cameraContext.getImageReader(this.captureMode.flags);
        boolean status1 = false;
        boolean status2 = false;

        Size previewReaderSize = (previewImageReader != null) ? new Size(previewImageReader.getWidth(), previewImageReader.getHeight()) : null;
        Size rawReaderSize = (rawImageReader != null) ? new Size(rawImageReader.getWidth(), rawImageReader.getHeight()) : null;

        Size stillSize = this.stillSize;
        Size rawStillSize = this.rawStillSize;

        if (previewImageReader != null && previewReaderSize.equals(stillSize)) {
            status1 = true;
        }
        if (rawImageReader != null && rawReaderSize.equals(rawStillSize != null ? rawStillSize : stillSize)) {
            status2 = true;
        }
        Log.i(tag, "needToSetupImageReader: " + previewReaderSize + " " + status1
                + ", " + rawReaderSize + " " + status2);

        // Readers are reused when both match, or when one is absent and the other matches. For
        // example, a bitDepth reader already at stillSize with no flags reader skips the rebuild.
        // If both readers are absent, they are always rebuilt.
        if ((status1 && status2)
                || (previewImageReader == null && status2)
                || (rawImageReader == null && status1)) {
            Log.e(tag, "setupImageReader: same configuration");
            return;
        }

        // Every old reader is closed before any new one is made, so no reader from an earlier size
        // stays registered.
        CameraController.closeReaders(this.cameraContext.previewImageReaders);
        CameraController.closeReaders(this.cameraContext.captureImageReaders);

        Log.i(tag, "setupImageReader: " + this.captureMode + ", still : " + this.stillSize);

        switch (this.captureMode.ordinal()) {
            // Ordinal 3 uses a RenderScript YUV_420_888 allocation at stillSize instead of
            // readers, destroying the previous allocation first. Its input surface becomes
            // captureSurface.
            case 3:
                int width = this.stillSize.getWidth();
                int height = this.stillSize.getHeight();
                final RenderScript rs = RenderScript.create(this.cameraContext.getContext());
                final Type.Builder yuvType = new Type.Builder(rs,
                        Element.YUV(rs));
                yuvType.setX(width).setY(height);
                yuvType.setYuvFormat(ImageFormat.YUV_420_888);
                if (this.cameraContext.renderAllocation != null) {
                    this.cameraContext.renderAllocation.destroy();
                }
                this.cameraContext.renderAllocation = Allocation.createTyped(
                        rs,
                        yuvType.create(),
                        Allocation.USAGE_IO_INPUT | Allocation.USAGE_SCRIPT);
                this.cameraContext.captureSurface = this.cameraContext.renderAllocation.getSurface();
                break;
            // Ordinals 4 and 5 resize the still to the largest size of the flags format. The
            // bitDepth reader is built only when the device lists a JPEG size; the flags reader is
            // always built.
            case 4:
            case 5:
                this.stillSize = CameraTestUtils.chooseMaxSize(this.cameraContext.characteristics, this.captureMode.flags, 0);
                Log.i(tag, "setupImageReader: still " + this.stillSize);

                if (CameraTestUtils.chooseMaxJpegSize(this.cameraContext.characteristics) != null) {
                    setStillImageReader(this.captureMode.bitDepth, this.captureMode.quality);
                }

                setStillImageReader(this.captureMode.flags, this.captureMode.quality);
                break;
            case 6:
            case 7:
            case 8:
            case 11:
            case 13:
            case 14:
                setStillImageReader(this.captureMode.bitDepth, this.captureMode.quality);
                break;
            case 9:
            case 10:
                if (CameraTestUtils.chooseMaxJpegSize(this.cameraContext.characteristics) != null) {
                    setStillImageReader(this.captureMode.bitDepth, this.captureMode.quality);
                }

                setStillImageReader(this.captureMode.flags, this.captureMode.quality);
                break;
            // Modes with their own previewSize get a bitDepth reader at stillSize, which
            // computeSize took from that previewSize. A mode videoSize adds a flags reader at that
            // size. Otherwise, a mode with a bitDepth format takes the largest RAW_SENSOR size, or
            // the largest JPEG size if none exists, for a JPEG reader.
            default:
                if (this.captureMode.previewSize != null) {
                    setStillImageReader(this.captureMode.bitDepth, this.captureMode.quality);
                }

                if (this.captureMode.videoSize != null) {
                    setImageReader(this.captureMode.videoSize, this.captureMode.flags, this.captureMode.quality);
                } else if (this.captureMode.bitDepth != -1 && this.captureMode.previewSize == null && this.captureMode.videoSize == null) {
                    this.stillSize = CameraTestUtils.chooseMaxSize(this.cameraContext.characteristics, ImageFormat.RAW_SENSOR, 0);
                    if (this.stillSize == null) {
                        Log.e(tag, "setupImageReader: error, unsupported raw format");
                        this.stillSize = CameraTestUtils.chooseMaxJpegSize(this.cameraContext.characteristics);
                    }
                    Log.i(tag, "setupImageReader: still " + this.stillSize);
                    setStillImageReader(ImageFormat.JPEG, this.captureMode.quality);
                }
                break;
        }

        if (this.captureMode == CaptureMode.TEMPLATE_VIDEO) {
            this.cameraContext.initCaptureBuilder(CameraDevice.TEMPLATE_RECORD);
        } else {
            this.cameraContext.initCaptureBuilder(CameraDevice.TEMPLATE_STILL_CAPTURE);
        }
    }

    public final void setupMediaRecorder() {
        Log.i(tag, "setupMediaRecorder");

        // Outside recording modes, nothing happens without an existing recorder. A recorder whose
        // video ratio differs from the still ratio is closed. A matching one is rebuilt below, as
        // in recording modes.
        if (!this.captureMode.isRecording()) {
            if (this.cameraContext.videoRecorder.recorder == null)
                return;

            if (!CameraTestUtils.isSameRatio(this.videoSize, this.stillSize)) {
                this.cameraContext.closeMediaRecorder();
                return;
            }
        }

        // Vendor parameters are pushed to the device before the recorder is replaced. shootingMode
        // 3 is sent as given.
        CameraParams parameters = CameraParams.createDefaults();
        parameters.put2(CameraParams.factoryTest, true);
        parameters.put2(CameraParams.samsungCamera, true);
        parameters.put2(CameraParams.shootingMode, 3);

        // A failure to apply the parameters is only logged; recorder setup continues.
        CameraParams.setSamsungParameter(this.getCameraDevice(), parameters.toParameterString());

        // The old recorder is closed before a new MediaRecorder and persistent input surface are
        // created. prepareRecording then uses them.
        this.cameraContext.closeMediaRecorder();
        this.cameraContext.videoRecorder.recorder = new MediaRecorder();
        this.cameraContext.videoRecorder.surface = MediaCodec.createPersistentInputSurface();
        this.cameraContext.prepareRecording();
    }

    /**
     * Releases the old preview surface and clears the controller's previewSize first, so an early
     * return or an exception leaves no stale surface. A NullPointerException anywhere is printed,
     * and the rest of the setup is skipped.
     */
    public final void setupPreview() {
        try {
            Log.d(tag, "setupPreview: " + this.cameraContext.getPreviewView() + " " + previewSize);

            if (this.cameraContext.previewSurface != null) {
                this.cameraContext.previewSurface.release();
                this.cameraContext.previewSurface = null;
            }
            this.cameraContext.previewSize = null;

            if (this.captureMode.isUnconfigured()) {
                Log.i(tag, "Preview unsupported!");
                return;
            }

            if (PreviewManager.instance != null && this.getCameraDevice() != null) {
                String cameraId = this.getCameraDevice().getId();
                // Uses pickOutputFormat only when the mode has a format and characteristics exist.
                // Otherwise the raw mode format passes through, and -1 is later ignored by
                // setPreviewImageReader.
                int previewFormat = this.captureMode.format != -1
                        && this.cameraContext.characteristics != null
                        ? pickOutputFormat(this.cameraContext.characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP))
                        : this.captureMode.format;
                Viewfinder viewfinder = PreviewManager.instance.getViewfinder(cameraId);
                Log.d(viewfinder.tag, "setPreviewFormat " + previewFormat);
                viewfinder.imageFormat = previewFormat;
                // The viewfinder's aspect ratio is updated from previewSize and the sensor
                // orientation only when a preview view exists or concurrent preview is supported.
                if (Feature.FEATURE_SUPPORT_CONCURRENT_PREVIEW
                        || this.cameraContext.getPreviewView() != null) {
                    PreviewManager.instance.setAspectRatio(
                            this.getCameraDevice().getId(),
                            this.previewSize,
                            CalibrationInfoSource.getSensorOrientation(this.cameraContext.characteristics,
                                    CalibrationInfoSource.lensFacing(this.cameraContext.characteristics)));
                }
            }

            // A view surface is used when there is a view, the device has YUV sizes and the mode
            // does not route preview through readers. Otherwise one reader is built for each of
            // the two preview sizes.
            if (this.cameraContext.getPreviewView() != null
                    && this.cameraContext.hasYuvSizes()
                    && !this.captureMode.supportsPreview()) {
                SurfaceTexture surfaceTexture = this.cameraContext.getPreviewView().getSurfaceTexture();
                // The buffer size must be set before the Surface is created, so the camera fills
                // previewSize frames. The 50 ms pause comes before wrapping the texture.
                surfaceTexture.setDefaultBufferSize(this.previewSize.getWidth(), this.previewSize.getHeight());
                BaseTestlet.sleepMillis(50);
                Surface newSurface = new Surface(surfaceTexture);
                if (this.cameraContext.previewSurface != null) {
                    this.cameraContext.previewSurface.release();
                    this.cameraContext.previewSurface = null;
                }
                this.cameraContext.previewSurface = newSurface;
            } else {
                setPreviewImageReader(this.previewSize, this.captureMode.format != -1
                        && this.cameraContext.characteristics != null
                        ? pickOutputFormat(this.cameraContext.characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP))
                        : this.captureMode.format);
                setPreviewImageReader(this.rawPreviewSize, this.captureMode.sizeCode);
            }

            // The controller sees the new preview size only after the surfaces are built, and then
            // the view transform is recomputed.
            this.cameraContext.previewSize = this.previewSize;
            configureTransform(this.previewSize);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 at once without a camera or characteristics, and returns 1 without a new session
     * when this mode's session already runs on the same camera. Otherwise it hands the work to the
     * main thread, waits for it to finish and returns the resulting status.
     */
    @Override
    public final int executeImpl() throws InterruptedException {
        if (this.getCameraDevice() == null || this.cameraContext.characteristics == null) {
            this.setResultCode(-1);
            return -1;
        }

        computeSize();

        // computeSize has already run at this point, so a skipped session still leaves refreshed
        // sizes and recorder video size behind.
        if (this.captureMode == this.cameraContext.sessionChecker) {
            if (this.cameraContext.captureSession != null) {
                if (this.cameraContext.captureSession.getDevice().getId().equals(this.getCameraDevice().getId())) {
                    Log.d(tag, "new session is unnecessary");
                    this.setResultCode(1);
                    return 1;
                }
            }
        }

        if (this.status == -1) {
            this.setResultCode(-1);
            return -1;
        }
        Log.d(tag, "process " + this.captureMode);

        // Records this mode as the active session mode. A later run with the same mode on the same
        // camera takes the early return above.
        this.cameraContext.sessionChecker = this.captureMode;
        this.cameraContext.rangingSensorMode = this.sensitivity;
        this.cameraContext.sensorMode = this.shutterSpeed;
        this.cameraContext.cameraOperationMode = this.focusDistance;

        // Activity contexts run the work through runOnUi with code 0. Other contexts use the
        // context's main executor with code 1.
        if (this.cameraContext.getContext() instanceof Activity) {
            this.runOnUi(new TestletRunnable(this, 0));
        } else {
            this.cameraContext.getContext().getMainExecutor().execute(new TestletRunnable(this, 1));
        }

        this.waitForResume(0);

        this.setResultCode(this.status);
        return this.status;
    }
}
