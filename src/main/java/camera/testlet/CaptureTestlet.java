/*
 * Runs one capture round on the current camera. It works out how many images and capture results
 * to expect from the session mode and burstSize, then attaches ImageAvailableListener objects to
 * the controller's capture ImageReaders. It then submits a burst of identical requests and blocks
 * until resumeTest is called. Images come back through onImageReceived, which queues them as
 * CaptureFrame entries on the controller and can also pass them to a post-processing thread pool.
 * executeImpl must call prepareCapture before submitting the burst so the counters start at zero,
 * and every exit after that goes through terminatePostProcessing.
 */
package camera.testlet;

import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.util.Log;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.camera.ImageAvailableListener;
import app.camera.PreviewManager;
import app.camera.UiActionTask;
import app.camera.constants.SemCaptureKeys;
import app.camera.service.CaptureMode;
import app.camera.service.ImageFormats;
import app.capture.CaptureFrame;
import app.ui.bridge.FrameProcessor;
import camera.callback.ImageAvailableCallback;
import app.listener.TestletListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CaptureTestlet extends BaseTestlet implements ImageAvailableCallback {

    /**
     * Maps a camera id to the list of CaptureResult keys wanted for the current round.
     * prepareCapture fills it and clearResultKeys empties it.
     */
    public final ConcurrentHashMap resultKeysByCamera = new ConcurrentHashMap();
    /**
     * Counts the images accepted in the current round. Once it reaches expectedImageCount, any
     * further image is closed instead of queued.
     */
    public int receivedCount;
    /**
     * Holds the code that executeImpl returns. It is set to 1 at the start of each run and is also
     * read after the burst finishes.
     */
    public int status;
    public TotalCaptureResult lastResult;
    /**
     * Counts completed capture results. onImageReceived reads it together with receivedCount to
     * decide when the round is over.
     */
    public int completedCount;
    public int expectedImageCount;
    public int expectedResultCount;
    public ImageAvailableListener[] imageListeners;
    /**
     * Holds extra key/value settings that createRequestBuilder applies to every request it builds.
     */
    public final ConcurrentHashMap extraRequestSettings;
    /**
     * When this is non-null, each accepted image is also submitted to postProcessExecutor as a
     * UiActionTask.
     */
    public FrameProcessor postProcessor;
    public ThreadPoolExecutor postProcessExecutor;
    /**
     * Sets the number of identical requests in one burst; 1 gives a single capture.
     */
    public int burstSize;

    public CaptureTestlet(CameraController cameraController, ViewGroup parent, TestletListener listener, Intent intent) {
        super(cameraController, parent, listener, intent);
        receivedCount = 0;
        completedCount = 0;
        expectedImageCount = 0;
        expectedResultCount = 0;
        extraRequestSettings = new ConcurrentHashMap();
        postProcessor = null;
        burstSize = 1;
        tag = "GARLEVEL/CaptureTestlet";
    }

    /**
     * Returns the controller's shared captureRequestBuilder rather than a new one, so settings
     * written here stay on that builder for later calls. The builder gets the controller's current
     * orientation as JPEG_ORIENTATION, and then a SettingsApplier receives each extra setting
     * together with the same physical-id set.
     */
    public final CaptureRequest.Builder createRequestBuilder(String camera_id) {
        CameraController cameraController = cameraContext;
        CaptureRequest.Builder builder = cameraController.captureRequestBuilder;
        LinkedHashSet phyisicalSettings = null;
        // Settings for a physical camera other than the logical one are targeted at that id
        if (!camera_id.equals(getCameraDevice().getId())) {
            phyisicalSettings = new LinkedHashSet();
            phyisicalSettings.add(camera_id);
        }
        SemCaptureKeys.setKeyValue(builder, phyisicalSettings, CaptureRequest.JPEG_ORIENTATION, cameraController.getOrientation());
        extraRequestSettings.forEach( new SettingsApplier(builder, phyisicalSettings));
        return builder;
    }

    public final void clearResultKeys() {
        try {
            // Each list is cleared before the map entries are removed, so any other reference to
            // one of these lists also ends up empty. Any Throwable is only logged, so teardown
            // continues.
            for(Iterator iterator = resultKeysByCamera.keySet().iterator(); iterator.hasNext(); ((List) resultKeysByCamera.get((String) iterator.next())).clear()) {}
            resultKeysByCamera.clear();
        } catch (Throwable e) {
            Log.e(tag, "clear: " + e);
        }
    }
    /**
     * Returns getMaxCaptureResultCount here; prepareCapture uses this value to decide how many
     * listeners to create.
     */
    public int getCaptureResultCount() {
        return getMaxCaptureResultCount();
    }
    // Two images per capture when both image readers of the current mode exist: the preview
    // formats in supportsPreview modes (DEPTH: RAW_SENSOR and DEPTH16, whose preview readers are
    // also the capture readers), the capture formats in the others.
    public int getImagesPerCapture() {
        CameraController cameraController = cameraContext;
        // For example, in a mode without preview support where both capture readers exist, this
        // returns 2, so a burst of 3 expects 6 images. If either reader is missing, it returns 1.
        return (cameraController.sessionChecker.supportsPreview() ? cameraController.getImageReader(cameraController.sessionChecker.format) == null || cameraController.getImageReader(cameraController.sessionChecker.sizeCode) == null : cameraController.getImageReader(cameraController.sessionChecker.bitDepth) == null || cameraController.getImageReader(cameraController.sessionChecker.flags) == null) ? 1 : 2;
    }
    public int getMaxCaptureResultCount() {
        // Because getTotalImageCount multiplies by the same images-per-capture value that this
        // divides by, the result here always equals burstSize. For example, 2 × 4 / 2 = 4, and 1 ×
        // 4 / 1 = 4.
        int i = getTotalImageCount() / getImagesPerCapture();
        Log.d(tag, "getMaxCaptureResultCount "+i);
        return i;
    }
    public int getTotalImageCount() {
        return getImagesPerCapture() * burstSize;
    }

    public ArrayList createBurstRequests() {
        // All requests in the list are built from one builder for the logical camera id, so the
        // burst holds burstSize requests with identical settings.
        CaptureRequest.Builder builder = createRequestBuilder(getCameraDevice().getId());
        ArrayList list = new ArrayList();
        int i = 0;
        while (i < burstSize) {
            list.add(builder.build());
            ++i;
        }
        return list;
    }

    /**
     * Resets both counters and fixes the targets that onImageReceived compares against, so it must
     * run before the burst is submitted.
     */
    public final void prepareCapture() {
        receivedCount = 0;
        completedCount = 0;
        expectedImageCount = getTotalImageCount();
        expectedResultCount = getMaxCaptureResultCount();
        // Creates one listener per expected capture result.
        imageListeners = new ImageAvailableListener[getCaptureResultCount()];

        String id = getCameraDevice().getId();

        for(int i = 0; i < imageListeners.length; i++ ) {
            // The flag is true exactly when burstSize is not 1, because the total image count
            // equals images-per-capture × burstSize.
            imageListeners[i] = new ImageAvailableListener(id, this, (getImagesPerCapture() != expectedImageCount));
            ImageAvailableListener listener = imageListeners[i];

            CameraController cameraController = cameraContext;
            ConcurrentHashMap imageReaders = cameraController.captureImageReaders;
            // setOnImageAvailableListener replaces any earlier listener, so after the outer loop
            // every non-null capture reader reports to the last listener in the array.
            for(Iterator iterator = imageReaders.keySet().iterator(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                if( imageReaders.get(key) != null ) {
                    ((ImageReader) imageReaders.get(key)).setOnImageAvailableListener(listener, cameraController.handlerHolder.handler);
                }
            }
        }
        // These result keys are recorded for the logical camera id; an earlier entry for that id
        // is replaced.
        ArrayList list = new ArrayList();
        list.add(CaptureResult.SENSOR_TIMESTAMP);
        list.add(CaptureResult.CONTROL_AE_STATE);
        list.add(CaptureResult.CONTROL_AF_STATE);
        list.add(CaptureResult.LENS_OPTICAL_STABILIZATION_MODE);
        resultKeysByCamera.put(id, list);
    }

    /**
     * Undoes the setup done by executeImpl. It is called on the success path and on both failure
     * paths after prepareCapture has run.
     */
    public void terminatePostProcessing() {
        CameraController cameraController = cameraContext;
        // In HIGH_RESOLUTION mode, executeImpl stopped the repeating preview request, so it is
        // restarted here from previewRequestBuilder.
        if( cameraController.sessionChecker == CaptureMode.HIGH_RESOLUTION ) {
            CaptureRequest.Builder builder = cameraController.previewRequestBuilder;
            if( !cameraController.startRepeating(builder.build(), null) ) {
                Log.e(tag, "Failed to start repeat");
            }
        }
        clearResultKeys();
        if( postProcessExecutor == null ) {
            Log.d(tag, "terminatePostProcessing : not initialized");
        } else {
            postProcessExecutor.shutdown();
            try {
                // Waits up to 60 s for queued post-processing tasks. A timeout throws a
                // RuntimeException before the executor is cleared. An interrupt is only logged,
                // and the executor is still set to null.
                boolean execute = postProcessExecutor.awaitTermination(60, TimeUnit.SECONDS);
                Log.i(tag, "terminatePostProcessing : " + execute);
                if( !execute ) {
                    throw new RuntimeException("Post processing did not complete until 60 sec timeout.");
                }
            } catch (InterruptedException e) {
                Log.e(tag, "terminatePostProcessing : awaitTermination interrupted.");
            }
            postProcessExecutor = null;
        }
        // In preview-supporting modes, the readers are handed back to this camera's viewfinder
        // listener. Each pass of the loop sets the same listener again.
        if(cameraController.sessionChecker.supportsPreview() && imageListeners != null
                && PreviewManager.instance != null ) {
            for(int i = 0; i < imageListeners.length; i++) {
                ImageAvailableListener listener =
                        PreviewManager.instance.getViewfinder(getCameraDevice().getId()).listener;
                cameraContext.setImageListeners(listener);
            }
        }
    }

    @Override
    public void onImageReceived(Image image, int i, String id) {
        Log.i(tag, "onImageReceived camera id = "+id+", "+i+" / "+expectedImageCount+", image = "+image);
        // Only the first expectedImageCount images are kept. Later ones are closed at once, which
        // frees their reader buffers.
        if( receivedCount < expectedImageCount ) {
            Log.d(tag, "Acquired image : "+image.getTimestamp()+", "+ ImageFormats.nameFor(image.getFormat()));
            receivedCount++;
            CameraController cameraController = cameraContext;
            long timeStamp = image.getTimestamp();
            CaptureFrame captureFrame = new CaptureFrame();
            // These are placeholder values; cameraId and format are overwritten below once the
            // stored format has been decided.
            captureFrame.format = 0;
            captureFrame.cameraId = "";
            captureFrame.image = image;
            captureFrame.sequence = -1;
            captureFrame.timestamp = timeStamp;
            int format = image.getFormat();
            // RAW_SENSOR images of a DNG capture are stored with format 4112 when the camera supports DNG
            if (format == 32) {
                CaptureMode mode = cameraController.sessionChecker;
                if ((mode == CaptureMode.DNG || mode == CaptureMode.DNG_BINNING) && cameraController.isDngSupported()) {
                    format = 4112;
                }
            }
            captureFrame.cameraId = id;
            captureFrame.format = format;
            // The image is not closed here, because the queued frame and any post-processing task
            // still reference it.
            cameraController.capturedImages.push(captureFrame);
            if( postProcessor != null ) {
                if( postProcessExecutor == null ) {
                    Log.e(tag, "postProcess : cannot execute.");
                } else {
                    // A UiActionTask of kind 2 carries this image to the post processor on one of
                    // the pool's threads.
                    postProcessExecutor.execute( new UiActionTask(this,2,image));
                }
            }
        } else {
            image.close();
        }
        Log.i(tag, "onImageReceived received images = "+ receivedCount);
        // Resumes only when both counts exactly match their targets. This branch covers the case
        // where the last image arrives after the last capture result.
        if( receivedCount == expectedImageCount && completedCount == expectedResultCount) {
            resumeTest();
        }
    }

    @Override
    public int executeImpl() throws InterruptedException {
        // Stays 1 unless something changes it before the end; the early-failure paths return -1
        // instead.
        status = 1;
        if (getCameraDevice() == null) {
            Log.e(tag, "Camera not opened");
            setResultCode(-1);
            return -1;
        }
        if (postProcessor != null && postProcessExecutor == null) {
            // Uses a fixed pool of 30 threads with an unbounded queue. It is created only if a
            // post processor is set and no pool exists yet, and it lives until
            // terminatePostProcessing sets it back to null.
            postProcessExecutor = new ThreadPoolExecutor(30, 30, 60, TimeUnit.SECONDS,
                    new LinkedBlockingQueue());
        }
        prepareCapture();
        CameraController cameraController = cameraContext;
        if( cameraController.sessionChecker == CaptureMode.HIGH_RESOLUTION ) {
            CameraCaptureSession session;
            // Waits 100 ms in HIGH_RESOLUTION mode before the repeating request is stopped;
            // terminatePostProcessing later starts it again.
            waitForResume(100);
            try {
                session = cameraController.captureSession;
                if (session != null) {
                    Log.i("GARLEVEL/Camera", "stopRepeating");
                    session.stopRepeating();
                } else {
                    Log.e("GARLEVEL/Camera", "stopRepeating: session is closed");
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        CameraCaptureSession session;
        ArrayList request = createBurstRequests();
        // A ResultCallback of kind 0 receives the per-request results of this burst.
        ResultCallback callback = new ResultCallback(this, 0);
        try {
            session = cameraController.captureSession;
            if( session != null ) {
                Log.d("GARLEVEL/Camera","captureBurst: CaptureCallback "+callback);
                // Results are delivered on the controller's handler, which is the same handler the
                // image listeners use.
                int sequenceId =session.captureBurst(request, callback, cameraController.handlerHolder.handler);
                Log.d("GARLEVEL/Camera","captureBurst: sequence id "+sequenceId+", request = "+request);
            } else {
                Log.e("GARLEVEL/Camera","captureBurst: session is closed");
                terminatePostProcessing();
                setResultCode(-1);
                return -1;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
            terminatePostProcessing();
            setResultCode(-1);
            return -1;
        }
        // Blocks until resumeTest is called, for example by onImageReceived once every image and
        // result has arrived.
        waitForResume(0);
        // Plays sound 2 only when the test is still running and has not been marked finished.
        if( running && !finished ) {
            cameraController.soundPlayer.playSound(cameraController.getContext(), 2);
        }
        terminatePostProcessing();
        setResultCode(status);
        return status;
    }

    @Override
    public final void release() {
        // The base release runs first; the result-key lists are cleared afterwards.
        super.release();
        clearResultKeys();
    }
}
