/*
 * Takes a picture on command. It can first run autofocus through an AeAfTestlet, with up to three
 * attempts. It then runs an inner capture testlet chosen at construction: a dual testlet for
 * auxiliary camera ids, a burst testlet when burstSize is greater than 1, and a single-capture
 * testlet otherwise. For single-image captures, it pops each resulting frame from the controller
 * and saves it under a supplied or generated file name. Focus indicator changes are posted as
 * FocusIndicatorRunnable tasks, and both stopTest and release pass through to both inner testlets.
 */
package camera.testlet;

import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.camera.UiActionTask;
import app.camera.constants.SamsungCameraKeys;
import app.camera.service.ImageFormats;
import app.camera.service.StoragePaths;
import app.camera.ui.FocusIndicator;
import app.capture.CaptureFrame;
import app.constraint.ResourceHolder;
import app.camera2.CalibrationInfoSource;
import app.camera2.CameraIdManager;
import app.listener.TestletListener;

import java.util.StringTokenizer;

public class JpegCaptureAtCommandTestlet extends BaseTestlet implements View.OnClickListener {
    /**
     * The value 1 enables the focus step in executeImpl and is also passed to the focus testlet as
     * its AF mode; any other value skips focusing.
     */
    public int focusMode;
    public FocusIndicator focusIndicator;
    public CaptureTestlet jpegCapture;
    /**
     * Stays 1 unless burstSize is greater than 1 on a non-auxiliary camera. Files are saved only
     * when it is 1, and setFileNameParts writes to the shared holder only when it is greater than
     * 1.
     */
    public int imageCount;
    public String fileNamePrefix;
    public String fileNameSuffix;
    public String outputFolder;
    public boolean saveFiles;
    /**
     * Checked only after a failed focus attempt; when it is true, the retries stop and the run
     * fails with detail "1".
     */
    public boolean abort;
    public boolean waitBeforeCapture;
    public AeAfTestlet focusTestlet;
    /**
     * When this is true, a focus result of -1 still lets the capture go ahead.
     */
    public boolean focusFailureAllowed;

    public JpegCaptureAtCommandTestlet(CameraController cameraController,
                ViewGroup viewGroup,
                TestletListener testletListener,
                Intent statusIntent,
                int burstSize) {
        super(cameraController,viewGroup,testletListener,statusIntent);
        fileNamePrefix = null;
        fileNameSuffix = null;
        outputFolder = null;
        focusMode = 1;
        imageCount = 1;
        saveFiles = true;
        abort = false;
        focusFailureAllowed = false;
        waitBeforeCapture = true;
        tag = "GARLEVEL/JpegCaptureAtCommandTestlet";
        // Without an open camera, no inner testlets are created. executeImpl's early "Camera not
        // opened" return then keeps the null fields from being used.
        if (getCameraDevice() != null) {
            Log.d(tag, "initialize "+burstSize);
            String cameraId = getCameraDevice().getId();
            boolean isAux = CameraIdManager.isAuxiliaryCameraId(cameraId);
            if (isAux) {
                jpegCapture = new CaptureDualTestlet(cameraController, viewGroup, null, statusIntent);
            } else {
                if (burstSize > 1) {
                    imageCount = burstSize;
                    jpegCapture = new CaptureBurstTestlet(cameraController, viewGroup, statusIntent, burstSize);
                } else {
                    jpegCapture = new CaptureTestlet(cameraController, viewGroup, null, statusIntent);
                }
            }
            focusTestlet = new AeAfTestlet(cameraController, viewGroup, null, statusIntent);
            if (burstSize > 1) {
                // For bursts, the focus testlet is told that AE lock is supported.
                focusTestlet.aeLockSupported = true;
            }
        }
    }

    @Override
    public final void stopTest() {
        if (jpegCapture != null) {
            jpegCapture.stopTest();
        }
        if (focusTestlet != null) {
            focusTestlet.stopTest();
        }
        super.stopTest();
    }

    /**
     * Depends on imageCount, which the constructor sets. For bursts, the folder and prefix are
     * also written into the controller's shared ResourceHolder as primary and auxiliary.
     */
    public final void setFileNameParts(String folder, String prefix) {
        outputFolder = folder;
        fileNamePrefix = prefix;
        if( imageCount > 1 ) {
            ResourceHolder holder = cameraContext.callback;
            Log.d("GARLEVEL/FileNameHolder", "setFileNamePrefix " + folder + " " + prefix);
            holder.primary = folder;
            holder.auxiliary = prefix;
        }
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        if (getCameraDevice() == null) {
            Log.e(tag, "Camera not opened");
            setResultCode(-1);
            return -1;
        }
        // Posts a UiActionTask of kind 3 for this testlet to the UI thread before anything else
        // runs.
        runOnUi(new UiActionTask(this,3,this));

        // detail records where the run stopped: "0" for a normal run, "1" for a failed focus and
        // "2" for a failed capture.
        detail = "0";
        if (waitBeforeCapture) {
            waitForResume(100);
        }
        int result = 1;
        CameraController cameraController = cameraContext;
        if (focusMode == 1) {
            // Focuses only when calibration information is available. Otherwise result stays 1 and
            // the capture proceeds.
            if( CalibrationInfoSource.isCalibrationAvailable(cameraController.characteristics)) {
                result = 1;
                int i = 0;
                // Up to three autofocus attempts before capturing
                while( i < 3 ) {
                    runOnUi(new FocusIndicatorRunnable(this,1));
                    focusTestlet.afMode = focusMode;
                    // execute2 runs the focus testlet on this thread and returns its result
                    // directly.
                    result = focusTestlet.execute2();
                    if (result == 1) {
                        runOnUi(new FocusIndicatorRunnable(this,2));
                        break;
                    } else if (abort) {
                        result = -1;
                        break;
                    } else {
                        runOnUi(new FocusIndicatorRunnable(this,3));
                        // Waits 1 s before the next attempt. After three failures, result keeps
                        // the last returned code. Only -1 then blocks the capture; any other
                        // failing code still lets it proceed.
                        BaseTestlet.sleepMillis(1000);
                        i++;
                    }
                }
            }
            if (result == -1 && !focusFailureAllowed) {
                detail = "1";
                return -1;
            }
        }
        // A negative return from the inner capture marks the run as failed.
        if( jpegCapture.execute2() < 0 ) {
            detail = "2";
            setResultCode(-1);
            return -1;
        }
        if( saveFiles ) {
            if (imageCount == 1) {
                StringTokenizer stringTokenizer;
                // A callback file name of the form "prefix,suffix" overrides both fields. For
                // example, "a,b" sets the prefix to "a" and the suffix to "b", while a single
                // token changes only the prefix.
                if( cameraController.callback.getFileName() != null ) {
                    stringTokenizer = new StringTokenizer(cameraController.callback.getFileName(),",");
                    if( stringTokenizer.hasMoreTokens() ) {
                        fileNamePrefix = stringTokenizer.nextToken();
                    }
                    if( stringTokenizer.hasMoreTokens() ) {
                        fileNameSuffix = stringTokenizer.nextToken();
                    }
                }

                if( outputFolder == null ) {
                    outputFolder = StoragePaths.fImageDir;
                }
                // Pops one frame per expected image of the inner testlet, in the order that
                // popImage returns them.
                for( int i = 0; i < jpegCapture.getTotalImageCount(); i++ ) {
                    CaptureFrame image = cameraController.popImage();
                    String part;
                    // A frame whose frame value is 101 is named with the suffix; every other frame
                    // uses the prefix.
                    if( cameraController.getFrameValue(image.timestamp, image.sequence) == 101 ) {
                        part = fileNameSuffix;
                    } else {
                        part = fileNamePrefix;
                    }
                    String cam_id = image.cameraId;
                    if( TextUtils.isEmpty(cam_id) ) {
                        cam_id = getCameraDevice().getId();
                    }
                    // The camera id must be a decimal integer, because Integer.parseInt throws
                    // NumberFormatException for any other text.
                    int sequence = Integer.parseInt(cam_id);
                    int type = cameraController.getFrameValue(image.timestamp, image.sequence);
                    Log.d(tag, "getFileName: " + sequence + " " + type + " " + ImageFormats.nameFor(image.format));
                    String new_file_name;
                    // When no name part was supplied, the name is built as
                    // "<type>_IMAGE_<timestamp><extension>", where the type comes from the camera
                    // and sensor type names.
                    if( part == null ) {
                        StringBuilder builder = new StringBuilder();
                        String masterId;
                        try {
                            // If reading the master physical id throws, the id is treated as
                            // absent.
                            masterId = (String) cameraController.characteristics.get(SamsungCameraKeys.masterPhysicalId);
                        } catch (Throwable e) {
                            e.printStackTrace();
                            masterId = null;
                        }
                        Log.d(tag, "getFileNamePrefix: master " + masterId + " " + type);
                        String typeName;
                        String subTypeName;
                        typeName = cameraManager.getCameraType("" + sequence);
                        String sensor = cameraManager.getSensorName("" + sequence);
                        subTypeName = cameraManager.getCameraType(sensor);
                        // A non-empty sensor subtype is appended to the type name with "_".
                        // Otherwise, pickNamePart chooses the name from the type, the frame value
                        // and the master camera's type.
                        if (!TextUtils.isEmpty(subTypeName)) {
                            typeName += "_" + subTypeName;
                        } else {
                            sensor = cameraManager.getCameraType(masterId);
                            typeName = ResourceHolder.pickNamePart(typeName, type, sensor);
                        }
                        builder.append(typeName).append("_IMAGE_")
                                .append(DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis()))
                                .append(ImageFormats.extensionFor(image.format));
                        new_file_name = builder.toString();
                    } else {
                        new_file_name = part.concat(ImageFormats.extensionFor(image.format));
                    }
                    saveImage(image.image, outputFolder, new_file_name, true);
                }
            }
            // These fields of the shared holder are cleared after any saving run, including
            // bursts, so names from this run do not carry over to the next one.
            cameraController.callback.extra = null;
            cameraController.callback.auxiliary = null;
        }
        // Hides the focus indicator only on the success path; the early -1 returns leave it as it
        // was.
        runOnUi(new FocusIndicatorRunnable(this,0));
        setResultCode(1);
        return 1;
    }
    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public final void release() {
        // Releases both inner testlets before the base release.
        if( jpegCapture != null ) {
            jpegCapture.release();
        }
        if( focusTestlet != null ) {
            focusTestlet.release();
        }
        super.release();
    }
}
