package android.support.v4.media.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.net.Uri;
import android.renderscript.Allocation;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;

import androidx.appcompat.content.res.AppCompatResources;

import app.at.OisAtCommandHandler;
import app.camera.constants.SamsungCameraKeys;
import app.camera.firmware.FirmwareCalReader;
import app.camera.firmware.SensorCalReader;
import app.camera.service.TestMenuItem;
import app.camera.sysfs.FactoryUtil;
import app.camera2.CameraIdManager;
import app.camera2.DeviceInfo;
import app.camera2.DeviceTotalInfo;
import app.camera2.IndexedDeviceInfo;
import app.camera2.SuffixedDeviceInfo;
import dispatch.CallbackDispatcher;

import broadcast.BroadcastManager;
import broadcast.ReceiverRecord;

import org.opencv.core.Mat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

/**
 * Shared helpers: test preferences, AT result extras, size pickers, the flash LED, the in-app
 * broadcasts, and the base of the chart edge finders (ChartPointFinder), whose findBezel finds the
 * bezel rectangle from the edge scans findLeftRightEdges and findTopBottomEdges. AtCommandUtils
 * and OisAtCommandHandler extend it only for the static helpers.
 */
public abstract class CameraTestUtils {

    // ---- chart edge finder ----

    /**
     * Bezel around (x, y): r gives the left and right edges (Point(left, right)), s the top and
     * bottom edges (Point(top, bottom)), both scanned offset pixels away with the threshold. An
     * edge that is not found stays 0.
     */
    public Rect findBezel(int x, int y, Mat mat, int offset, double threshold) {
        Point leftRight = findLeftRightEdges(x, y, mat, offset, threshold);
        Point topBottom = findTopBottomEdges(x, y, mat, offset, threshold);
        return new Rect(leftRight.x, topBottom.x, leftRight.y, topBottom.y);
    }

    /**
     * Centre of the target from the bezel; defaultX and defaultY stand in for an edge not found.
     */
    public abstract Point findCentre(Rect rect, int defaultX, int defaultY, boolean atEdge);

    /**
     * Left and right edges on the row offset above y, scanning leftward from x: Point(left, right).
     */
    public abstract Point findLeftRightEdges(int x, int y, Mat mat, int offset, double threshold);

    /**
     * Top and bottom edges on the column offset left of x, scanning upward from y: Point(top,
     * bottom).
     */
    public abstract Point findTopBottomEdges(int x, int y, Mat mat, int offset, double threshold);

    // ---- test preferences ----

    public static String getPreference(Context context, String key, String defaultValue) {
        return context.getSharedPreferences("CameraTestPreference", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void removePreference(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("CameraTestPreference", Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }

    public static void putPreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("CameraTestPreference", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    // ---- AT result extras ----

    /**
     * Puts the reply into "result" and sets the test status action. A null or empty reply becomes
     * "NG".
     */
    public static void prepareResponse(Intent intent, String result) {
        intent.putExtra("result", TextUtils.isEmpty(result) ? "NG" : result);
        intent.setAction("com.sec.factory.camera.ACTION_TEST_STATUS");
        Log.d("GARLEVEL/CameraReceiver", "prepareResponse : " + intent.getStringExtra("result"));
    }

    public static void prepareResponse(Intent intent, boolean pass) {
        prepareResponse(intent, pass ? "OK" : "NG");
    }

    // ---- direct AT codes ----

    /**
     * Direct AT codes that need no camera and that AtBroadcastReceiver does not handle itself.
     * The OIS codes go to OisAtCommandHandler, which reads arg4 from result, puts the reply into
     * it with prepareResponse and broadcasts it; the DeviceTotalInfo it gets sets up the camera table its
     * sysfs names come from. True when the code was handled and replied, false for any other code,
     * which the receiver then forwards to the camera test. 104X reads the gains (the older
     * instrumentation test checks it on ois_gain_rear3); the handler's other cases are taken in
     * the order of their codes, each matching the nodes it reads: 103X suppression ratio, 105X
     * cross talk of the camera, 106X OIS clock, 108X cross-talk self test, 112X bypass mode, 4030
     * valid check, 4040 gyro calibration, 405X hall calibration, 4130 gyro noise (the cases taking
     * arg4 fall on X codes, the three without it on the fixed 4030, 4040 and 4130). 141X, CZR and
     * the other direct codes have no handler here: the parts that answer an AT code but that
     * nothing starts (the AF reply helpers of AtCommandUtils, CameraIoTestHandler mode 0 on the
     * rear_rev_check nodes, FactoryUtil.sumHistoryValues) name no code, node group or tag that
     * ties them to one of those codes.
     */
    public static boolean handleDirectAtCommand(Context context, TestMenuItem item, Intent result) {
        switch (item) {
            case NCAMTEST_103X:
            case NCAMTEST_104X:
            case NCAMTEST_105X:
            case NCAMTEST_106X:
            case NCAMTEST_108X:
            case NCAMTEST_112X:
            case NCAMTEST_4030:
            case NCAMTEST_4040:
            case NCAMTEST_405X:
            case NCAMTEST_4130:
                return OisAtCommandHandler.handleAtCommand(context, item, result, new DeviceTotalInfo(context));
            default:
                return false;
        }
    }

    // ---- sizes ----

    /**
     * Output sizes of the format. JPEG blob (33) and RAW16 (32) come from the vendor picture
     * stream table (format, width, height, then a value that must be 0 or less). Other formats
     * take the high resolution sizes first when capability or vendor feature 6 (burst capture) is
     * listed, then the ordinary sizes. Null when there is none.
     */
    public static Size[] getOutputSizes(CameraCharacteristics characteristics, int format) {
        List<Size> sizeList = new ArrayList<>();
        if (format != 33 && format != 32) {
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            int[] capabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
            int[] features = characteristics.get(SamsungCameraKeys.availableFeatures);
            if ((capabilities != null && IntStream.of(capabilities).anyMatch(x -> x == 6))
                    || (features != null && IntStream.of(features).anyMatch(x -> x == 6))) {
                Size[] highResolutionSizes = map.getHighResolutionOutputSizes(format);
                if (highResolutionSizes != null) {
                    sizeList.addAll(Arrays.asList(highResolutionSizes));
                }
            }
            Size[] sizes = map.getOutputSizes(format);
            if (sizes != null) {
                sizeList.addAll(Arrays.asList(sizes));
            }
        } else {
            int[] streamConfigurations = characteristics.get(SamsungCameraKeys.availablePictureStreamConfigurations);
            if (streamConfigurations != null) {
                for (int i = 0; i + 3 < streamConfigurations.length; i += 4) {
                    if (format == streamConfigurations[i] && streamConfigurations[i + 3] <= 0) {
                        sizeList.add(new Size(streamConfigurations[i + 1], streamConfigurations[i + 2]));
                    }
                }
            }
        }
        return sizeList.isEmpty() ? null : sizeList.toArray(new Size[0]);
    }

    /**
     * Largest output size of the format. A maxPixels above 0 keeps only sizes of at most that many
     * pixels and gives 0x0 when none fits. Among equal areas the later listed wins. Null when the
     * format has no size.
     */
    public static Size chooseMaxSize(CameraCharacteristics characteristics, int format, int maxPixels) {
        Size[] sizes = getOutputSizes(characteristics, format);
        if (sizes == null) {
            Log.e("GARLEVEL/CameraCapability", "chooseMaxSize: error, this camera doesn't support " + format + " format");
            return null;
        }
        Log.d("GARLEVEL/CameraCapability", "chooseMaxSize: " + format + " format sizes are " + Arrays.toString(sizes));
        Size maxMatchSize = maxPixels > 0 ? new Size(0, 0) : sizes[0];
        for (Size size : sizes) {
            if (maxMatchSize.getHeight() * maxMatchSize.getWidth() <= size.getHeight() * size.getWidth()
                    && (maxPixels <= 0 || size.getHeight() * size.getWidth() <= maxPixels)) {
                maxMatchSize = size;
            }
        }
        if (maxPixels > 0) {
            Log.d("GARLEVEL/CameraCapability", "chooseMaxSize: choose size is " + maxMatchSize + " target " + maxPixels);
        }
        return maxMatchSize;
    }

    /**
     * Largest JPEG size, or null.
     */
    public static Size chooseMaxJpegSize(CameraCharacteristics characteristics) {
        return chooseMaxSize(characteristics, 256, 0);
    }

    /**
     * True when the format lists this size.
     */
    public static boolean isSizeSupported(CameraCharacteristics characteristics, int format, Size size) {
        Size[] sizes = getOutputSizes(characteristics, format);
        return size != null && sizes != null && Arrays.asList(sizes).contains(size);
    }

    /**
     * Largest size of the format in the vendor depth stream table (format, width, height, then a
     * value that must be 0 or less), or null.
     */
    public static Size getDepthSize(CameraCharacteristics characteristics, int format) {
        int[] streamConfigurations = characteristics.get(SamsungCameraKeys.availableDepthStreamConfigurations);
        Size maxSize = null;
        if (streamConfigurations != null) {
            for (int i = 0; i + 3 < streamConfigurations.length; i += 4) {
                if (format == streamConfigurations[i] && streamConfigurations[i + 3] <= 0) {
                    Size size = new Size(streamConfigurations[i + 1], streamConfigurations[i + 2]);
                    if (maxSize == null || (long) maxSize.getWidth() * maxSize.getHeight() <= (long) size.getWidth() * size.getHeight()) {
                        maxSize = size;
                    }
                }
            }
        }
        Log.d("GARLEVEL/CameraCapability", "getDepthSize: " + format + " " + maxSize);
        return maxSize;
    }

    /**
     * Same width/height ratio within 0.01; 1280x720 and 1920x1080 match. A null size gives false.
     */
    public static boolean isSameRatio(Size size, Size compareSize) {
        if (size == null) {
            return false;
        }
        return Math.abs(((float) size.getWidth() / (float) size.getHeight())
                - ((float) compareSize.getWidth() / (float) compareSize.getHeight())) < 0.01;
    }

    /**
     * Size with the ratio of ratioSize, among those within maxWidth or maxHeight: the smallest
     * that covers the display on both axes, else the largest smaller one, else choices[0].
     */
    public static Size choosePreviewSize(Context context, Size[] choices, int maxWidth, int maxHeight, Size ratioSize) {
        List<Size> bigEnough = new ArrayList<>();
        List<Size> smallEnough = new ArrayList<>();
        Point displaySize = FactoryUtil.getDisplaySize(context);
        for (Size option : choices) {
            if ((option.getWidth() <= maxWidth || option.getHeight() <= maxHeight) && isSameRatio(option, ratioSize)) {
                if (option.getWidth() >= displaySize.x && option.getHeight() >= displaySize.y) {
                    bigEnough.add(option);
                } else {
                    smallEnough.add(option);
                }
            }
        }
        Comparator<Size> byArea = (lhs, rhs) -> Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        if (bigEnough.size() > 0) {
            return Collections.min(bigEnough, byArea);
        } else if (smallEnough.size() > 0) {
            return Collections.max(smallEnough, byArea);
        }
        Log.e("GARLEVEL/CameraCapability", "Couldn't find any suitable preview size");
        return choices[0];
    }

    /**
     * Multi-camera calibration capture size of the camera (type code or id), or null when the
     * camera does not list one or cannot be read.
     */
    public static Size getMultiCalibrationCaptureSize(CameraManager cameraManager, String camera) {
        try {
            return cameraManager.getCameraCharacteristics(CameraIdManager.INSTANCE.getCameraId(camera))
                    .get(SamsungCameraKeys.multiCalibrationCaptureSize);
        } catch (CameraAccessException | IllegalArgumentException e) {
            Log.e("GARLEVEL/CameraCapability", "getMultiCalibrationCaptureSize " + camera + " : " + e);
            return null;
        }
    }

    /**
     * Active array size of the camera (type code or id), or null when it cannot be read.
     */
    public static Size getSensorSize(CameraManager cameraManager, String camera) {
        try {
            Rect activeArray = cameraManager.getCameraCharacteristics(CameraIdManager.INSTANCE.getCameraId(camera))
                    .get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            return activeArray == null ? null : new Size(activeArray.width(), activeArray.height());
        } catch (CameraAccessException | IllegalArgumentException e) {
            Log.e("GARLEVEL/CameraCapability", "getSensorSize " + camera + " : " + e);
            return null;
        }
    }

    // ---- flash LED ----

    /**
     * Switches the flash LED of the camera id through /sys/class/camera/flash/<sysfs name>_flash,
     * e.g. rear_flash or et_flash: "1" on, "0" off. True when the write succeeded.
     */
    public static boolean setFlash(String cameraId, boolean on) {
        String path = "/sys/class/camera/flash/" + DeviceTotalInfo.getSysfsName(cameraId) + "_flash";
        return FactoryUtil.writeSysfsTestValue(path, on ? "1" : "0");
    }

    // ---- device info ----

    /**
     * DeviceInfo of the camera (id or type code), read fresh from its sysfs nodes. The first rear
     * camera gets IndexedDeviceInfo 2 (rear companion and isp_core nodes), the first front camera
     * IndexedDeviceInfo 1, the other rear cameras a SuffixedDeviceInfo with their number ('2' for
     * rear2), and the rest (further front, upper and TOF cameras) IndexedDeviceInfo 0. Nodes are
     * named as CameraIdManager.getSysfsPath gives them, e.g. /sys/class/camera/rear/rear2_afcal.
     * Only the first rear camera also gets the OIS firmware reader (slot 8) and the firmware cal
     * reader (slot 10). Null for an unknown id or a camera group.
     */
    public static DeviceInfo getDeviceInfo(String cameraId) {
        CameraIdManager resolver = CameraIdManager.INSTANCE;
        String typeCode = resolver.getTypeCode(cameraId);
        if (typeCode == null || typeCode.length() < 2) {
            Log.e("GARLEVEL/DeviceInfo", "getInstance: no device info for " + cameraId);
            return null;
        }
        boolean tof = resolver.isTOFCamera(cameraId);
        boolean mainRear = !tof && "R1".equals(typeCode);
        DeviceInfo deviceInfo;
        if (tof) {
            deviceInfo = new IndexedDeviceInfo(0);
        } else if (mainRear) {
            deviceInfo = new IndexedDeviceInfo(2);
        } else if ("F1".equals(typeCode)) {
            deviceInfo = new IndexedDeviceInfo(1);
        } else if (typeCode.charAt(0) == 'R') {
            SuffixedDeviceInfo suffixedInfo = new SuffixedDeviceInfo();
            suffixedInfo.suffix = typeCode.charAt(1);
            deviceInfo = suffixedInfo;
        } else {
            deviceInfo = new IndexedDeviceInfo(0);
        }
        deviceInfo.infoPath = resolver.getSysfsPath(cameraId, "caminfo");
        String firmwareFullPath = resolver.getSysfsPath(cameraId, "camfw_full");
        deviceInfo.firmwarePath = FactoryUtil.checkFileExists(firmwareFullPath)
                ? firmwareFullPath : resolver.getSysfsPath(cameraId, "camfw");
        deviceInfo.afCalPath = resolver.getSysfsPath(cameraId, "afcal");
        deviceInfo.fwPath = resolver.getSysfsPath(cameraId, "tilt");
        deviceInfo.calPath = resolver.getSysfsPath(cameraId, "camtype");
        deviceInfo.otpPath = resolver.getSysfsPath(cameraId, "checkfw_factory");
        deviceInfo.aePath = resolver.getSysfsPath(cameraId, "moduleid");
        // The firmware screen shows the TOF tilt data only of cameras that have a reader for it
        String tofTiltPath = resolver.getSysfsPath(cameraId, "tof_tilt");
        if (!tof && FactoryUtil.checkFileExists(tofTiltPath)) {
            deviceInfo.extraPath = tofTiltPath;
        }
        if (!tof && typeCode.charAt(0) == 'R') {
            // OIS gain and suppression ratio nodes, e.g. ois_gain_rear2
            String sysfsName = DeviceTotalInfo.getSysfsName(cameraId);
            deviceInfo.sensorPath = "/sys/class/camera/ois/ois_gain_" + sysfsName;
            deviceInfo.companionPath = "/sys/class/camera/ois/ois_supperssion_ratio_" + sysfsName;
        }
        if (mainRear) {
            // the ISP type is read from the main firmware node as well
            deviceInfo.lensPath = deviceInfo.firmwarePath;
        }
        deviceInfo.initReaders();
        if (mainRear) {
            FirmwareCalReader calReader = new FirmwareCalReader();
            calReader.hasCompanion = deviceInfo.isSupported();
            calReader.parseData(FactoryUtil.readLine(deviceInfo.rearCalCheckPath));
            deviceInfo.readers.put(10, calReader);
            deviceInfo.readers.put(8, new SensorCalReader(deviceInfo.oisFwFallbackPath, 7));
        }
        return deviceInfo;
    }

    // ---- broadcasts inside the app (BroadcastManager) ----
    // BroadcastManager.receiversByAction maps each receiver to its records and is the lock the
    // delivery handler (CameraIoTestHandler mode 1) takes; receiversByFilter maps each action to
    // the records that listen for it.

    /**
     * Queues the intent for every receiver registered in the app for its action whose filter
     * matches, and posts the delivery to the main thread.
     */
    public static void sendLocalBroadcast(Context context, Intent intent) {
        BroadcastManager manager = BroadcastManager.getInstance(context);
        Log.d("GARLEVEL/CameraLocalBroadcastManager", "sendBroadcast " + intent);
        synchronized (manager.receiversByAction) {
            String action = intent.getAction();
            String type = intent.resolveTypeIfNeeded(manager.context.getContentResolver());
            Uri data = intent.getData();
            String scheme = intent.getScheme();
            Set<String> categories = intent.getCategories();
            ArrayList entries = (ArrayList) manager.receiversByFilter.get(action);
            if (entries == null) {
                return;
            }
            ArrayList receivers = null;
            for (int i = 0; i < entries.size(); i++) {
                ReceiverRecord record = (ReceiverRecord) entries.get(i);
                if (record.filter.match(action, type, scheme, data, categories, "CameraLocalBroadcastManager") >= 0) {
                    if (receivers == null) {
                        receivers = new ArrayList();
                    }
                    receivers.add(record);
                }
            }
            if (receivers != null) {
                manager.pendingBroadcasts.add(new CallbackDispatcher(intent, receivers));
                if (!manager.handler.hasMessages(1)) {
                    manager.handler.sendEmptyMessage(1);
                }
            }
        }
    }

    /**
     * Removes every registration of the receiver and marks its records dead, so queued broadcasts
     * skip it.
     */
    public static void unregisterLocalReceiver(Context context, BroadcastReceiver receiver) {
        BroadcastManager manager = BroadcastManager.getInstance(context);
        Log.d("GARLEVEL/CameraLocalBroadcastManager", "unregister " + receiver);
        synchronized (manager.receiversByAction) {
            ArrayList records = (ArrayList) manager.receiversByAction.remove(receiver);
            if (records == null) {
                return;
            }
            for (int i = records.size() - 1; i >= 0; i--) {
                ReceiverRecord record = (ReceiverRecord) records.get(i);
                record.dead = true;
                for (int j = 0; j < record.filter.countActions(); j++) {
                    String action = record.filter.getAction(j);
                    ArrayList entries = (ArrayList) manager.receiversByFilter.get(action);
                    if (entries != null) {
                        for (int k = entries.size() - 1; k >= 0; k--) {
                            ReceiverRecord entry = (ReceiverRecord) entries.get(k);
                            if (entry.receiver == receiver) {
                                entry.dead = true;
                                entries.remove(k);
                            }
                        }
                        if (entries.size() <= 0) {
                            manager.receiversByFilter.remove(action);
                        }
                    }
                }
            }
        }
    }

    // ---- images and resources ----

    /**
     * Writes an RGBA allocation to path as a JPEG.
     */
    public static void saveAllocation(Allocation allocation, String path) {
        Bitmap bitmap = Bitmap.createBitmap(allocation.getType().getX(), allocation.getType().getY(), Bitmap.Config.ARGB_8888);
        allocation.copyTo(bitmap);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e("GARLEVEL/CommonMethod", "saveAllocation failed " + path + " : " + e);
        }
        bitmap.recycle();
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return AppCompatResources.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }
}
