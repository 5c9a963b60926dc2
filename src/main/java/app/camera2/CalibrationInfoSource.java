package app.camera2;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.util.SizeF;

import app.camera.constants.SamsungCameraKeys;
import com.sec.android.app.camera.feature.Feature;
import com.sec.android.app.camera.processor.norritra.NorritraManager;

import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

/**
 * Merged helper. The static part reads camera capabilities from CameraCharacteristics and holds
 * a few process-wide flags. An instance is a small holder whose role is the id given at
 * construction, and handle carries the role's object: 3 the cal values that
 * NorritraSelfRepairProcessor.writeCalData stores (a LinkedHashMap keyed by CalibrationField
 * name), 4 a font ResultCallback, 8 and 11 the cal info source of the AT and service-centre
 * NORRITRA runs (no handle), 17 the DNG menu's chart guide PainterView. The shared instance from
 * getInstance holds the MediaScannerConnection.
 */
public final class CalibrationInfoSource {
    private static final CalibrationInfoSource INSTANCE = new CalibrationInfoSource(-1);

    /**
     * Offers ChooseCalTypeMenu's runOtherCal choice (a UDC calibration in CalEraseMenu). Nothing
     * in the program sets it, so it stays false.
     */
    public static boolean norriTraEnabled;

    /**
     * Camera ids whose sysfs name list has two entries get twins at id+1000 and id+1000000 (see
     * CameraIdManager.initialize). Set by init.
     */
    public static boolean useOffsetIds;

    /**
     * Upper cameras are told by physical type 7 instead of by ids 70 to 79. Nothing sets it, so
     * it stays false.
     */
    public static boolean usePhysicalType;

    /**
     * Lets DeviceTotalInfo take characteristics and ids from its cached camera infos. Nothing
     * sets it, so it stays false.
     */
    public static boolean cacheEnabled;

    /**
     * The role object; its type depends on the role (see the class comment).
     */
    public Object handle;

    /**
     * The id only names the role at the call site; nothing reads it back.
     */
    public CalibrationInfoSource(int id) {
    }

    /**
     * The owner is the testlet that runs the NORRITRA steps (roles 8 and 11). Nothing reads it
     * back.
     */
    public CalibrationInfoSource(int id, Object owner) {
    }

    public static CalibrationInfoSource getInstance() {
        return INSTANCE;
    }

    /**
     * Runs before CameraIdManager builds its table. Offset ids go with the product whose cameras
     * get their sysfs names from the characteristics.
     */
    public static void init(Context context) {
        useOffsetIds = Feature.isVstProduct();
    }

    /**
     * Called by DeviceTotalInfo before each characteristics lookup. Where the cache setting comes
     * from cannot be read from the program, so cacheEnabled is left as it is.
     */
    public static void loadCacheSetting(Context context) {
    }

    /**
     * True when CONTROL_AF_MODE_AUTO is among the AF modes. A null mode list throws.
     */
    public static boolean supportsAutoFocus(CameraCharacteristics characteristics) {
        int[] afModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        for (int afMode : afModes) {
            if (afMode == CameraMetadata.CONTROL_AF_MODE_AUTO) {
                return true;
            }
        }
        return false;
    }

    public static boolean supportsAeAf(CameraCharacteristics characteristics) {
        return supportsAutoFocus(characteristics);
    }

    public static boolean isCalibrationAvailable(CameraCharacteristics characteristics) {
        return supportsAutoFocus(characteristics);
    }

    public static boolean hasCalibration(CameraCharacteristics characteristics) {
        return supportsAutoFocus(characteristics);
    }

    /**
     * True when CONTROL_AE_MODE_ON_AUTO_FLASH is among the AE modes. A null mode list throws.
     */
    public static boolean hasFlashUnit(CameraCharacteristics characteristics) {
        int[] aeModes = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
        for (int aeMode : aeModes) {
            if (aeMode == CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPrimaryCamera(CameraCharacteristics characteristics) {
        return hasFlashUnit(characteristics);
    }

    /**
     * Only checks that characteristics were loaded for the camera.
     */
    public static boolean isValid(CameraCharacteristics characteristics) {
        return characteristics != null;
    }

    public static boolean isLegacy(CameraCharacteristics characteristics) {
        return characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
                == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
    }

    /**
     * 0 is front, 1 back. Missing characteristics or facing throw NullPointerException.
     */
    public static int getLensFacing(CameraCharacteristics characteristics) {
        return characteristics.get(CameraCharacteristics.LENS_FACING);
    }

    public static int lensFacing(CameraCharacteristics characteristics) {
        return getLensFacing(characteristics);
    }

    /**
     * SENSOR_ORIENTATION in degrees. The facing is passed by every caller but changes nothing
     * here.
     */
    public static int getSensorOrientation(CameraCharacteristics characteristics, int facing) {
        return characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
    }

    public static int getOrientation(CameraCharacteristics characteristics, int facing) {
        return getSensorOrientation(characteristics, facing);
    }

    /**
     * True when vendor feature 15 (default sensor crop) is listed. Such a camera crops to and
     * captures its full active array.
     */
    public static boolean usesDefaultSensorCrop(CameraCharacteristics characteristics) {
        int[] features = characteristics.get(SamsungCameraKeys.availableFeatures);
        return features != null && IntStream.of(features).anyMatch(feature -> feature == 15);
    }

    public static boolean usesFullActiveArray(CameraCharacteristics characteristics) {
        return usesDefaultSensorCrop(characteristics);
    }

    /**
     * Angle of view in degrees across a sensor extent, both lengths in millimetres. For example,
     * 6.4 across at 3.2 gives 90.
     */
    public static double computeFov(float size, float focalLength) {
        return Math.toDegrees(Math.atan(size / (focalLength * 2.0f)) * 2.0d);
    }

    /**
     * Diagonal angle of view in degrees, from the physical sensor size and the first listed focal
     * length.
     */
    public static double getFieldOfView(CameraCharacteristics characteristics) {
        SizeF physicalSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        float diagonal = (float) Math.hypot(physicalSize.getWidth(), physicalSize.getHeight());
        return computeFov(diagonal, characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)[0]);
    }

    /**
     * The angle of view NorritraAligner scales by; it divides by the half diagonal, so this is the
     * diagonal one.
     */
    public static double getChartDistance(CameraCharacteristics characteristics) {
        return getFieldOfView(characteristics);
    }

    /**
     * Tells a main wide camera from a sub camera of the same angle of view. What the program
     * reads for this cannot be found, so every such camera counts as a sub camera.
     */
    public static boolean isWide(CameraCharacteristics characteristics) {
        return false;
    }

    /**
     * Type letter a camera reports for itself ("M" macro, "D" depth). What the program reads for
     * this cannot be found, so there is none and callers fall back to angle of view and id.
     */
    public static String getTypeChar(CameraCharacteristics characteristics) {
        return null;
    }

    public static String getCalibrationMode(String cameraId) {
        return getTypeChar(CameraIdManager.INSTANCE.getInfo(cameraId).characteristics);
    }

    /**
     * Vendor physical type; 7 is an upper camera. A missing value throws NullPointerException.
     */
    public static int getPhysicalType(CameraCharacteristics characteristics) {
        return characteristics.get(SamsungCameraKeys.physicalType);
    }

    /**
     * The camera's physical device names, which name its sysfs folders. Null when the
     * characteristics or the key are missing.
     */
    public static String[] getSysfsNames(CameraCharacteristics characteristics) {
        if (characteristics == null) {
            return null;
        }
        return characteristics.get(SamsungCameraKeys.physicalDevices);
    }

    /**
     * 1-based format codes: 1 unknown, 2 F32, 3 F32_3, 4 F32_4, 5 F64, 6 F64_3, 7 F64_4, 8 U8,
     * 9 U8_3, 10 U8_4, 11 I32, 12 I32_3, 13 I32_4, 14 RGBA, 15 YUV. USER elements are told apart
     * by data type and the byte size of the whole element, so FLOAT_32 with 12 bytes is F32_3.
     */
    public static int getFormat(Allocation allocation) {
        Element element = allocation.getType().getElement();
        switch (element.getDataKind()) {
            case PIXEL_YUV:
                return 15;
            case PIXEL_RGBA:
                return 14;
            case USER:
                int size = element.getVectorSize() == 3 ? element.getBytesSize() / 4 * 3 : element.getBytesSize();
                switch (element.getDataType()) {
                    case FLOAT_32:
                        if (size == 4) return 2;
                        if (size == 12) return 3;
                        if (size == 16) return 4;
                        break;
                    case FLOAT_64:
                        if (size == 8) return 5;
                        if (size == 24) return 6;
                        if (size == 32) return 7;
                        break;
                    case UNSIGNED_8:
                        if (size == 1) return 8;
                        if (size == 3) return 9;
                        if (size == 4) return 10;
                        break;
                    case SIGNED_32:
                        if (size == 4) return 11;
                        if (size == 12) return 12;
                        if (size == 16) return 13;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return 1;
    }

    /**
     * Cal file names NorritraManager.checkCalFiles deletes next to each pair's info file (roles 8
     * and 11). Which files the two runs add cannot be found, so none are added.
     */
    public List<String> getExtraCalFiles() {
        return Collections.emptyList();
    }

    /**
     * Camera groups for NorritraManager.initialize (role 11): the groups the service-centre run
     * captures, which are the manager's configured cameras.
     */
    public List getCameraGroups() {
        return NorritraManager.instance.cameras;
    }
}
