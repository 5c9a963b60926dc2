/*
 * Opens a camera capture session suited to one test mode. executeImpl first calls needNewSession,
 * which runs computeSize and compares the requested mode and device with the camera's current
 * session. If a new session is needed, it stores the mode on the camera. On the view thread it
 * then runs computeSize, setUpImageReader, setUpMediaRecorder, setUpPreview and
 * createCaptureSession, in that order, so each step uses the sizes and surfaces the earlier ones
 * left on the camera. Callers may pin preview or still sizes beforehand through the setters, and
 * failures are reported by setting mResult to -1.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import com.samsung.android.camera.core2.local.parameter.SemCameraParameter;
import com.samsung.android.camera.core2.local.vendorkey.SemCameraCharacteristics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.IntStream;

public class CreateSessionTestlet extends Testlet {
    /**
     * Sizes picked by computeSize and used by the reader, recorder and preview setup;
     * setUpImageReader can replace mStillSize again for some modes.
     */
    Size mStillSize = null;
    Size mPreviewSize = null;
    Size mVideoSize = null;
    /**
     * Recording limit in seconds; setUpMediaRecorder multiplies it by 1000, and values of 0 or
     * below leave the recorder without a limit.
     */
    int mMaxDuration = 0;
    /**
     * When true, executeImpl calls lock() after queuing setup, and the session state callbacks
     * call unlock().
     */
    boolean mNeedLock = true;

    /**
     * Mode values are stored in mMode and on the camera as its session mode, which needNewSession
     * compares against.
     */
    public static final int MODE_RECORD = 0;
    public static final int MODE_STILL = 1;
    public static final int MODE_QR = 2;
    public static final int MODE_RECORD_HIGH = 3;
    public static final int MODE_VT_CAM = 4;
    public static final int MODE_VISION_INSPECTION = 5;
    public static final int MODE_DNG = 6;
    public static final int MODE_RAW = 7;
    public static final int MODE_BINNING = 8;
    public static final int MODE_TEMPLATE_VIDEO = 9;

    /**
     * 1 means success; computeSize and onConfigureFailed set it to -1, and executeImpl returns it.
     */
    int mResult = 1;

    private int mMode = MODE_STILL;

    /**
     * Set by setPreviewSize and setStillSize; they stop computeSize from making its own default
     * choice for that size.
     */
    private boolean mIsFixedPreviewSize = false;
    private boolean mIsFixedStillSize = false;
    /**
     * Handed to the camera in executeImpl before the session is built.
     */
    private int mRangingSensorMode = -1;

    CreateSessionTestlet(Camera camera, ViewGroup parentViewGroup, TestletListener testletListener, Intent incommingIntent) {
        super(camera, parentViewGroup, testletListener, incommingIntent);
        TAG = "GARLEVEL/CreateSessionTestlet";
    }

    /**
     * Orders sizes by pixel count, e.g. 1280x720 (921,600) against 1920x1080 (2,073,600) gives -1.
     */
    static class CompareSizesByArea implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                    (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    /**
     * Keeps only choices whose ratio matches requstedRatio within 0.01 and where the width or the
     * height fits the bounds. It splits them by whether they cover the display in both dimensions.
     * The smallest covering size wins, otherwise the largest non-covering one. Example: ratio
     * 16:9, bounds 1920x1080, display 1280x720, choices 3840x2160, 1920x1080, 1280x720: 3840x2160
     * fails both bounds, the other two cover the display, so 1280x720 is returned. choices must be
     * non-empty because the fallback reads choices[0].
     */
    public Size chooseOptimalSize(Size[] choices, int previewWidthMax, int previewHeightMax, Size requstedRatio) {
        //collect only qualified size.
        List<Size> bigEnough = new ArrayList<>();
        List<Size> smallEnough = new ArrayList<>();
        // Compared directly against each size's width and height, with no orientation swap.
        Point displaySize = mCamera.getDisplaySize();

        for (Size option : choices) {
            if ((option.getWidth() <= previewWidthMax || option.getHeight() <= previewHeightMax)
                    && isSameRatio(option, requstedRatio)) {
                if (option.getWidth() >= displaySize.x && option.getHeight() >= displaySize.y) {
                    bigEnough.add(option);
                } else {
                    smallEnough.add(option);
                }
            }
        }

        if (bigEnough.size() > 0) {
            // Smallest size that still covers the display, which keeps buffers as small as
            // possible without upscaling.
            return Collections.min(bigEnough, new CompareSizesByArea());
        } else if (smallEnough.size() > 0) {
            // No size covers the display, so the largest available one is taken.
            return Collections.max(smallEnough, new CompareSizesByArea());
        } else {
            Log.e(TAG, "Couldn't find any suitable preview size");
            return choices[0];
        }
    }

    /**
     * Fills mVideoSize, mStillSize and mPreviewSize from the stream configuration map and the
     * mode, and sets mResult to -1 when characteristics are absent.
     */
    public void computeSize() {
        if (mCamera == null || (mCamera != null && mCamera.getCharacteristics() == null)) {
            Log.e(TAG, "computeSize mCamera is not initiated or getCharacteristics is null");
            mResult = -1;
            return;
        }
        StreamConfigurationMap map = mCamera.getCharacteristics().get(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        CamcorderProfile videoProfile = null;

        if (mMode == MODE_RECORD_HIGH) {
            // The video profile is read with camera id 0; its frame size becomes mVideoSize, and
            // the record modes match the preview ratio to it.
            videoProfile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_1080P);
        } else {
            videoProfile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_HIGH);
        }//End Record

        mVideoSize = new Size(videoProfile.videoFrameWidth, videoProfile.videoFrameHeight);

        // Uses the full active array when the feature list contains 15, and otherwise the largest
        // JPEG size; mode branches below may still overwrite mStillSize.
        if (!mIsFixedStillSize) { // Unless it's already decided
            // Choose max, if default
            if (mCamera.getCharacteristics().get(SemCameraCharacteristics.CONTROL_AVAILABLE_FEATURES) != null
                    && IntStream.of(
                            mCamera.getCharacteristics().get(SemCameraCharacteristics.CONTROL_AVAILABLE_FEATURES))
                            .anyMatch(x -> x == 15)) {
                Rect activeArraySize = mCamera.getCharacteristics()
                        .get(SemCameraCharacteristics.SENSOR_INFO_FULL_ACTIVE_ARRAY_SIZE);
                mStillSize = new Size(activeArraySize.width(), activeArraySize.height());
            } else {
                mStillSize = mCamera.chooseMaxSize(ImageFormat.JPEG);
                Log.d(TAG, "mStillSize setting : " + mStillSize.toString());
            }
        }//End default

        if (mMode == MODE_QR) {
            // QR preview is limited to 16:9 sizes within 1920x1080, and the still size is forced
            // to 1920x1080 whatever was chosen above.
            mPreviewSize = chooseOptimalSize(map.getOutputSizes(ImageFormat.YUV_420_888), 1920, 1080,
                    new Size(1920, 1080));//Full HD is the max
            mStillSize = new Size(1920, 1080);
        } else if (mMode == MODE_RECORD || mMode == MODE_RECORD_HIGH) {
            // Record modes give the preview the same ratio as the camcorder profile frame, so the
            // preview and the recording are framed alike.
            mPreviewSize = chooseOptimalSize(map.getOutputSizes(ImageFormat.YUV_420_888), 1920, 1080, mVideoSize);//Full HD is the max
        } else if (mMode == MODE_VT_CAM) {
            // Searches JPEG sizes with a 4:3 ratio (1280x960) and bounds of 640x480, and fixes the
            // still size at 1280x960.
            mPreviewSize = chooseOptimalSize(map.getOutputSizes(ImageFormat.JPEG), 640, 480,
                    new Size(1280, 960));
            mStillSize = new Size(1280, 960);
        } else if (mMode == MODE_BINNING) {
            // Integer division of the numeric device id, e.g. "21" gives 2 and takes this branch,
            // while "2" gives 0; a non-numeric id throws NumberFormatException.
            if ((Integer.parseInt(mCamera.getDevice().getId()) / 10) == 2) {
                mStillSize = mCamera.chooseMaxSize(33, 12192768);
            } else {
                mStillSize = mCamera.chooseMaxSize(ImageFormat.JPEG);
            }
            // The binning preview follows the still ratio with looser bounds of 2000x1100.
            mPreviewSize = chooseOptimalSize(map.getOutputSizes(ImageFormat.YUV_420_888), 2000, 1100, mStillSize);
        } else if(mMode == MODE_TEMPLATE_VIDEO){
            mPreviewSize = chooseOptimalSize(map.getOutputSizes(ImageFormat.YUV_420_888), 1920, 1080, mVideoSize);
            // The still size comes from this camera's QUALITY_HIGH profile when one exists.
            // Otherwise the video size is taken from the preview, and the still size is the best
            // JPEG size matching the preview ratio within 1920x1080.
            if (CamcorderProfile.hasProfile(Integer.parseInt(mCamera.getDevice().getId()), CamcorderProfile.QUALITY_HIGH)) {
                CamcorderProfile meetProfile = CamcorderProfile.get(Integer.parseInt(mCamera.getDevice().getId()), CamcorderProfile.QUALITY_HIGH);
                mStillSize = new Size(meetProfile.videoFrameWidth, meetProfile.videoFrameHeight);
            } else {
                Log.d(TAG, "CamcorderProfile doesn't exist camId = " + Integer.parseInt(mCamera.getDevice().getId()));
                mVideoSize = mPreviewSize;
                mStillSize = chooseOptimalSize(map.getOutputSizes(ImageFormat.JPEG), 1920, 1080, mPreviewSize);
                Log.d(TAG,"mStillSize"+ mStillSize+" video size = "+ mVideoSize +" mPrviewsize = "+mPreviewSize );
            }
        } else {
            // A pinned preview size is kept only in this default branch; the mode branches above
            // always recompute it.
            if (!mIsFixedPreviewSize) {
                mPreviewSize = chooseOptimalSize(map.getOutputSizes(ImageFormat.YUV_420_888), 1920, 1080, mStillSize);//Full HD is the max
            }
         }

        // Caps the height at 1080 and scales the width to keep the ratio using integer division,
        // e.g. 2560x1440 becomes 2560*1080/1440 = 1920, giving 1920x1080.
        if (mPreviewSize.getHeight() > 1080) {
            mPreviewSize = new Size(mPreviewSize.getWidth() * 1080
                    / mPreviewSize.getHeight(), 1080);
        }
        Log.d(TAG, "computeSize: default, Still Size is " + mStillSize + " Preview Size " + mPreviewSize);
    }

    /**
     * Starts session creation at once if the preview texture is ready. Otherwise it installs a
     * listener that does it when the texture appears, and again on each size change after updating
     * the transform.
     */
    public void createCaptureSession() {
        Log.d(TAG, "createCaptureSession");
        if (!mCamera.getPreview().isAvailable()) {
            TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    Log.d(TAG, "onSurfaceTextureAvailable : " + width + " x " + height);
                    createCaptureSession2();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface
                        , int width, int height) {
                    Log.d(TAG, "onSurfaceTextureSizeChanged" + width + " x " + height);
                    mCamera.configureTransform(width, height);
                    createCaptureSession2();
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
                    Log.d(TAG, "onSurfaceTextureDestroyed");
                    // Returning false tells TextureView not to release the SurfaceTexture itself.
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture arg0) {
                }
            };
            mCamera.getPreview().setSurfaceTextureListener(textureListener);
        } else {
            createCaptureSession2();
        }
    }


    /**
     * Builds one output configuration for each surface currently on the camera and asks the camera
     * for a session. The state callback stores the session, or sets mResult to -1, and unlocks in
     * both cases.
     */
    public void createCaptureSession2() {
        CameraCaptureSession.StateCallback stateCallback = new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(@NonNull CameraCaptureSession session) {
                Log.d(TAG, "onConfigured");
                mCamera.setCaptureSession(session);
                unlock();
            }

            @Override
            public void onConfigureFailed(
                    @NonNull CameraCaptureSession cameraCaptureSession) {
                Log.e(TAG, "CameraCaptureSession onConfigureFailed");
                mResult = -1;
                unlock();
            }
        };

        Log.d(TAG, "camera surface state is + " + mCamera.getPreviewSurface());
        // Rebuilds the preview surface if setUpPreview did not leave one, for example when it was
        // called before the texture existed.
        if (mCamera.getPreviewSurface() == null) {
            setUpPreview();
        }

        // The request builder matches the mode: the video builder for recording, the video preview
        // builder for the template mode, and the plain preview builder otherwise.
        if (mMode == MODE_RECORD || mMode == MODE_RECORD_HIGH) {
            mCamera.initVideoBuilder();
        } else if (mMode == MODE_TEMPLATE_VIDEO) {
            mCamera.initVideoPreviewBuilder();
        } else {
            mCamera.initPreviewBuilder();
        }

        // Outputs are added in a fixed order (preview, first reader, second reader, recorder,
        // allocation), and any surface that is absent is skipped.
        List<OutputConfiguration> outputConfigurations = new ArrayList<>();
        if (mCamera.getPreviewSurface() != null) {
            outputConfigurations.add(mCamera.createOutputConfiguration(mCamera.getPreviewSurface(), 1));
        }

        if (mCamera.getImageReader() != null) {
            outputConfigurations.add(mCamera.createOutputConfiguration(mCamera.getImageReader().getSurface(), 2));
        }

        if (mCamera.getImageReaderSecond() != null) {
            Log.d(TAG, "add media ImageReaderSecond surface");
            outputConfigurations.add(mCamera.createOutputConfiguration(mCamera.getImageReaderSecond().getSurface(), 2));
        }

        if (mCamera.getMediaRecorder() != null) {
            Log.d(TAG, "add media recorder surface");
            // Uses the camera's stored recorder surface rather than asking the recorder for one.
            outputConfigurations.add(mCamera.createOutputConfiguration(mCamera.mMediaRecorderSurface, 1));
        }

        if (mCamera.getAllocationSurface() != null) {
            Log.d(TAG, "add allocation surface");
            outputConfigurations.add(mCamera.createOutputConfiguration(mCamera.getAllocationSurface(), 1));
        }

        Log.d(TAG, "createCaptureSessionByOutputConfigurations: ");

        mCamera.createCaptureSessionByOutputConfigurations(outputConfigurations, stateCallback);
    }

    /**
     * Null size yields false; the ratio test itself is in the int overload.
     */
    public boolean isSameRatio(Size size, int width, int height) {
        if (size == null)
            return false;
        return (isSameRatio(size.getWidth(), size.getHeight(), width, height));
    }

    public boolean isSameRatio(int sizeWidth, int sizeHeight, int width, int height) {
        // Width divided by height must agree within 0.01, e.g. 1920x1080 and 1280x720 both give
        // 1.7778 and match, while 1440x1080 gives 1.3333 and does not.
        return (Math.abs(((float) sizeWidth / (float) sizeHeight) - ((float) width / (float) height)) < 0.01);
    }

    public boolean isSameRatio(Size size, Size compareSize) {
        if (size == null)
            return false;
        // A null compareSize throws NullPointerException here.
        return (isSameRatio(size.getWidth(), size.getHeight(), compareSize.getWidth(), compareSize.getHeight()));
    }



    /**
     * Runs computeSize as a side effect, which can set mResult to -1. It returns true when the
     * mode differs from the camera's session mode, when there is no session, or when the session
     * belongs to a different device.
     */
    public boolean needNewSession() {
        computeSize();
        return ((mMode != mCamera.getSessionMode()) || mCamera.getSession() == null
                || !mCamera.getSession().getDevice().getId().equals(mCamera.getDevice().getId()));
    }

    public void setMaxRecordingDuration(int duration) {
        mMaxDuration = duration;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    /**
     * Passing null clears the pin so computeSize picks the preview size again.
     */
    public void setPreviewSize(Size previewSize) {
        if (previewSize != null) {
            mIsFixedPreviewSize = true;
        } else {
            mIsFixedPreviewSize = false;
        }
        mPreviewSize = previewSize;
    }

    public void setRangingSensorMode(int mode) {
        this.mRangingSensorMode = mode;
    }

    /**
     * Passing null clears the pin so computeSize picks the still size again.
     */
    public void setStillSize(Size stillSize) {
        if (stillSize != null) {
            mIsFixedStillSize = true;
        } else {
            mIsFixedStillSize = false;
        }
        mStillSize = stillSize;
    }

    /**
     * Record modes close the readers and return before any capture builder is initialised. The
     * other modes reuse the existing readers only when both exist and match mStillSize, and
     * otherwise close them and build new ones for the mode.
     */
    public void setUpImageReader() {
        ImageReader lastReader = mCamera.getImageReader();
        ImageReader secondReader = mCamera.getImageReaderSecond();
        if (mMode == MODE_RECORD || mMode == MODE_RECORD_HIGH) {
            mCamera.closeImageReader();
            return;
        }
        if (lastReader != null
                && lastReader.getWidth() == mStillSize.getWidth()
                && lastReader.getHeight() == mStillSize.getHeight()
                && secondReader != null
                && secondReader.getWidth() == mStillSize.getWidth()
                && secondReader.getHeight() == mStillSize.getHeight()) {
            return;
        }
        // The old readers are closed before replacements are made, so the camera never holds a
        // reader and its replacement at once.
        if (lastReader != null) {
            lastReader.close();
        }
        if (secondReader != null) {
            secondReader.close();
        }
        ImageReader qrCodeReader = null;
        if (mMode == MODE_QR) {
            // QR frames are read as YUV at the still size, with up to 5 images buffered.
            qrCodeReader = ImageReader.newInstance(mStillSize.getWidth(), mStillSize.getHeight(), ImageFormat.YUV_420_888, 5);
            mCamera.setImageReader(qrCodeReader);
        } else if (mMode == MODE_VISION_INSPECTION) {
            Log.d(TAG, "setUpImageReader: allocation size " + mStillSize);
            // Vision inspection uses an allocation sized to the still size instead of a reader.
            mCamera.createCaptureAllocation(mStillSize.getWidth(), mStillSize.getHeight());
            // ImageReader is not required for allocation interface. So, we need not create it
        } else if (mMode == MODE_DNG || mMode == MODE_RAW) {
            // The still size is replaced by the largest RAW_SENSOR size, and a JPEG reader and a
            // RAW reader of that size are passed together, so one capture yields one image from
            // each.
            mStillSize = mCamera.chooseMaxSize(ImageFormat.RAW_SENSOR);
            qrCodeReader = ImageReader.newInstance(mStillSize.getWidth(), mStillSize.getHeight(), ImageFormat.JPEG, 5);
            lastReader = ImageReader.newInstance(mStillSize.getWidth(), mStillSize.getHeight(), ImageFormat.RAW_SENSOR, 5);
            mCamera.setImageReader(qrCodeReader, lastReader);
        } else if(mMode == MODE_BINNING){
            qrCodeReader = ImageReader.newInstance(mStillSize.getWidth(), mStillSize.getHeight(), ImageFormat.JPEG, 5);
            mCamera.setImageReader(qrCodeReader);
        } else if (mMode == MODE_TEMPLATE_VIDEO) {
            Log.d(TAG, "setUpImageReader MODE_TEMPLATE_VIDEO: " + mStillSize);
            qrCodeReader = ImageReader.newInstance(mStillSize.getWidth(), mStillSize.getHeight(), ImageFormat.JPEG, 5);
            mCamera.setImageReader(qrCodeReader);
        }else {
            // The default path overrides computeSize's still choice with the largest RAW size,
            // falling back to the largest JPEG size, but the reader still produces JPEG.
            mStillSize = mCamera.chooseMaxSize(ImageFormat.RAW_SENSOR);
            if (mStillSize == null) {
                Log.e(TAG, "setUpImageReader: error, it doesn't supported raw format");
                mStillSize = mCamera.chooseMaxSize(ImageFormat.JPEG);
            }
            qrCodeReader = ImageReader.newInstance(mStillSize.getWidth(), mStillSize.getHeight(), ImageFormat.JPEG, 5);
            mCamera.setImageReader(qrCodeReader);
        }
        // The capture request builder is initialised only after the readers exist, which includes
        // the vision inspection case.
        if (mMode == MODE_TEMPLATE_VIDEO) {
            mCamera.initVideoCaptureBuilder();
        } else {
            mCamera.initCaptureBuilder();
        }
    }

    /**
     * Outside record modes, an existing recorder is kept only if mVideoSize and mStillSize share a
     * ratio; otherwise it is released and cleared. In record modes, vendor parameters are applied
     * and a new recorder is built and prepared. It writes to a fixed DCIM/Camera file and is
     * handed to the camera only after prepare succeeds.
     */
    public void setUpMediaRecorder() {
        MediaRecorder mediaRecorder = mCamera.getMediaRecorder();

        if (mMode != MODE_RECORD && mMode != MODE_RECORD_HIGH) {
            if (mediaRecorder == null)
                return;
            // A null mVideoSize makes isSameRatio return false, so the recorder is released.
            if (!isSameRatio(mVideoSize, mStillSize)) {
                mediaRecorder.release();
                mCamera.setMediaRecorder(null);
            }
            return;
        }

        SemCameraParameter.Builder builder = SemCameraParameter.createBuilder();
        builder.setParameter(SemCameraParameter.INFO_FACTORY_TEST, true);
        builder.setParameter(SemCameraParameter.INFO_SAMSUNG_CAMERA, true);
        builder.setParameter(SemCameraParameter.CONTROL_SHOOTING_MODE, 3);
        try {
            // Failure is only printed, and recorder setup continues.
            SemCameraParameter.applyToCameraDevice(mCamera.getDevice(), builder.build());
        } catch (IllegalAccessException|CameraAccessException e) {
            e.printStackTrace();
        }

        if (mediaRecorder != null) {
            // The old recorder is released before the new one is built, but the camera's reference
            // to it is replaced only at setMediaRecorder below.
            mediaRecorder.release();
        }
        MediaRecorder mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        if (mMode == MODE_RECORD_HIGH) {
            // The profile is read with this device's numeric id, 1080P for high recording and
            // QUALITY_HIGH otherwise.
            mRecorder.setProfile(CamcorderProfile.get(Integer.parseInt(mCamera.getDevice().getId()),
                    CamcorderProfile.QUALITY_1080P));
        } else {
            mRecorder.setProfile(CamcorderProfile.get(Integer.parseInt(mCamera.getDevice().getId()), CamcorderProfile.QUALITY_HIGH));
        }

        Log.d(TAG, "video size : " + mVideoSize.getWidth() + " "
                + mVideoSize.getHeight());

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera");
        // Creates the DCIM/Camera folder if needed so that the fixed output path can be written.
        if (!mediaStorageDir.isDirectory()) {
            mediaStorageDir.mkdirs();
        }

        String recordPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
                + "/Camera"
                + "/factorycamera_temp.mp4";
        mRecorder.setOutputFile(recordPath);
        mCamera.setRecordingPath(recordPath);
        // Records a 90 degree rotation in the output metadata.
        mRecorder.setOrientationHint(90);

        if (mMaxDuration > 0) {
            // Converts seconds to milliseconds, e.g. 10 becomes 10000.
            mRecorder.setMaxDuration(mMaxDuration * 1000);
        }
        // A failed prepare is printed, the recorder is released and the camera is left without one.
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mRecorder.release();
            mCamera.closeMediaRecorder();
            return;
        }
        mCamera.setMediaRecorder(mRecorder);
    }

    /**
     * Releases any old preview surface, then sizes the texture buffer to mPreviewSize. It wraps
     * the texture in a new Surface and registers that surface, the size and the transform with the
     * camera.
     */
    public void setUpPreview() {
        Log.d(TAG, "setUpPreview");
        try {
            Log.d(TAG, "preview size  " + mPreviewSize.getWidth() + " "
                    + mPreviewSize.getHeight());
            if (mCamera.getPreviewSurface() != null) {
                mCamera.getPreviewSurface().release();
                mCamera.setPreviewSurface(null);
            }
            // The camera has no preview size while its surface is being replaced.
            mCamera.setPreviewSize(null);

            // The aspect ratio is passed as height first, then width.
            mCamera.getPreview().setAspectRatio(mPreviewSize.getHeight(), mPreviewSize.getWidth());
            SurfaceTexture surfaceTexture = mCamera.getPreview().getSurfaceTexture();
            surfaceTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            // Waits 50 ms between sizing the buffer and creating the surface.
            sleep(50);
            Surface surface = new Surface(surfaceTexture);

            mCamera.setPreviewSurface(surface);
            mCamera.setPreviewSize(mPreviewSize);
            mCamera.configureTransform(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        } catch (NullPointerException e) {

        }
    }

    /**
     * computeSize reassigns mVideoSize from the camcorder profile, so a value set here is replaced
     * on its next run.
     */
    public void setVideoSize(Size size) {
        mVideoSize = size;
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        // Reports success without any setup when the current session already fits.
        if (!needNewSession()) {
            Log.d(TAG, "new session is not needed");
            putResult(1);
            return 1;
        }

        // mResult may already be -1 because needNewSession ran computeSize.
        if (mResult == -1 || mCamera == null || mCamera.getCharacteristics() == null) {
            putResult(-1);
            return -1;
        }

        Log.d(TAG, "process , " + mMode);

        // The mode is stored before setup, so a later needNewSession sees it.
        mCamera.setSessionMode(mMode);
        mCamera.setRangingSensorMode(mRangingSensorMode);
        // The order matters: sizes come first, then readers and recorder, then the preview
        // surface, and the session is created last from all of them.
        mCamera.runOnViewThread(() -> {
            computeSize();
            setUpImageReader();
            setUpMediaRecorder();
            setUpPreview();
            createCaptureSession();
        });

        if (mNeedLock) {
            lock();
        }
        // After the lock, mResult reflects whether onConfigured or onConfigureFailed ran.
        putResult(mResult);
        return mResult;
    }

}
