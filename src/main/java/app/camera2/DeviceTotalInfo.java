/*
 * Process-wide static registry of supported camera ids, their CameraCharacteristics and one
 * DeviceInfo per qualifying id. All of it is built by the constructor. The first construction,
 * detected by an empty deviceInfos, sets up the CameraIdManager resolver and optionally snapshots
 * its cached camera infos. It then collects supported ids, loads characteristics, sorts ids into
 * rearIds and frontIds, and creates the DeviceInfo objects. Later constructions only reload
 * characteristics. The static queries translate ids and types through resolver, and most of them
 * return false, null, "NG" or 0 on failure instead of throwing.
 */
package app.camera2;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.text.TextUtils;
import android.util.Log;

import app.camera.constants.SamsungCameraKeys;
import app.camera.firmware.InfoFileReader;
import app.camera.sysfs.FactoryUtil;
import app.log.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.IntPredicate;
import java.util.stream.IntStream;

public final class DeviceTotalInfo {
    /**
     * Keyed by camera id in frontIds order. Its emptiness is the constructor's only sign that the
     * first-time setup has not yet run.
     */
    public static final LinkedHashMap<String, DeviceInfo> deviceInfos = new LinkedHashMap<>();
    /**
     * Holds only the supported ids whose characteristics lookup succeeded, so a failed id is
     * simply absent.
     */
    public static final LinkedHashMap<String, CameraCharacteristics> characteristicsMap = new LinkedHashMap<>();
    /**
     * rearIds holds non-logical ids and frontIds holds every qualifying id, logical ones included.
     * Both lists put ids with facing "R" first, then the rest. All three lists stay null until the
     * constructor runs.
     */
    public static ArrayList rearIds;
    public static ArrayList frontIds;
    public static ArrayList supportedIds;
    public static CameraIdManager resolver;

    /**
     * Non-null only when the cache setting was enabled at first construction. It then maps each
     * kept resolver key to a CameraInfo copy.
     */
    public static LinkedHashMap cachedInfos = null;

    public static CameraCharacteristics getCharacteristics(String str) {
        return characteristicsMap.get(str);
    }

    /**
     * Returns the last path segment of the resolver's sysfs base, so "/sys/class/camera/rear"
     * gives "rear". A base with no slash is returned whole. Empty or auxiliary ids give "".
     */
    public static String getSysfsName(String str) {
        if (!TextUtils.isEmpty(str) && !CameraIdManager.isAuxiliaryCameraId(str)) {
            String sysfsBase = resolver.getSysfsBase(str);
            return sysfsBase.substring(sysfsBase.lastIndexOf("/") + 1);
        }
        LogHelper.logJoined("cannot make sysfs info ", str, "GARLEVEL/DeviceTotalInfo");
        return "";
    }

    /**
     * The argument is turned into a camera id by resolver. Missing characteristics, or a null
     * value failing to unbox, land in the catch and give 0.0f.
     */
    public static float getMinFocusDistance(String str) {
        try {
            return getCharacteristics(resolver.getCameraId(str)).get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        } catch (Exception e) {
            Log.e("GARLEVEL/DeviceTotalInfo", e.toString());
            return 0.0f;
        }
    }

    /**
     * Iterates rearIds, so logical ids are never returned. Each result is a camera type, not an
     * id.
     */
    public static ArrayList getOisCameraIds() {
        ArrayList list = new ArrayList();
        Iterator it = rearIds.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            if (isOisSupported(str)) {
                list.add(resolver.getCameraType(str));
            }
        }
        return list;
    }

    /**
     * A null or empty read, or one containing ten zeros, is reported as "UNDEFINED". For example
     * "0000000000AB" becomes UNDEFINED.
     */
    public static String getCameraModuleId(String str) {
        Log.i("GARLEVEL/DeviceTotalInfo", "getCameraModuleId for " + str);
        String readModuleId = readModuleId(str);
        if (TextUtils.isEmpty(readModuleId) || readModuleId.contains("0000000000")) {
            Log.e("GARLEVEL/DeviceTotalInfo",
                    "getCameraModuleId: invalid module id : " + readModuleId + " for " + str);
            readModuleId = "UNDEFINED";
        }
        return readModuleId;
    }

    /**
     * Tries the resolver's moduleid path first and falls back to /sys/class/camera/<sysfs
     * name>_moduleid. The raw line is returned even when empty or null.
     */
    public static String readModuleId(String str) {
        String sysfsPath = resolver.getSysfsPath(str, "moduleid");
        if (!FactoryUtil.checkFileExists(sysfsPath)) {
            sysfsPath = "/sys/class/camera/" + resolver.getSysfsName(str) + "_moduleid";
        }

        String readLine = FactoryUtil.readLine(sysfsPath);
        if (TextUtils.isEmpty(readLine)) {
            Log.e("GARLEVEL/DeviceTotalInfo", "getCameraModuleIdByType : " + sysfsPath + ", " + readLine);
        }
        return readLine;
    }

    /**
     * Formats the first 16 bytes as uppercase two-digit hex, a 32-character string. Masking with
     * 255 makes byte -1 print as "FF". Fewer than 16 bytes throws inside the try and gives null.
     */
    public static String getCameraSensorId(String cameraId) {
        try {
            byte[] readBytes = FactoryUtil.readBytes(
                    resolver.getSysfsPath(cameraId, "sensorid_exif"));
            if (readBytes != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 16; i++) {
                    sb.append(String.format(Locale.US, "%02X", Integer.valueOf(readBytes[i] & 255)));
                }
                Log.d("GARLEVEL/DeviceTotalInfo", "getCameraSensorId:HEX " + sb);
                return sb.toString();
            }
            Log.e("GARLEVEL/DeviceTotalInfo", "getCameraSensorId: failed to read data");
            return null;
        } catch (Exception e) {
            Log.e("GARLEVEL/DeviceTotalInfo", "getCameraSensorId: sensorId data was wrong " + e);
            return null;
        }
    }

    public static String getCameraSubType(String cameraId) {
        return CameraCodes.buildName(resolver.getCameraType(cameraId).split("_"));
    }

    /**
     * Any id is mapped to the camera id of its base type, so sub-cameras share their base camera's
     * DeviceInfo. It is null when nothing is registered.
     */
    public static DeviceInfo getDeviceInfo(String cameraId) {
        return deviceInfos.get(resolver.getCameraId(resolver.getBaseType(cameraId)));
    }

    /**
     * Empty or auxiliary ids, an unknown type code, missing characteristics or any throwable all
     * give false.
     */
    public static boolean hasFlash(String cameraId) {
        if (!TextUtils.isEmpty(cameraId) && !CameraIdManager.isAuxiliaryCameraId(cameraId)) {
            try {
                String typeCode = resolver.getTypeCode(cameraId);
                if (typeCode == null || getCharacteristics(resolver.getCameraId(typeCode)) == null) {
                    return false;
                }

                return CalibrationInfoSource.hasFlashUnit(getCharacteristics(resolver.getCameraId(typeCode)));
            } catch (Throwable th) {
                th.printStackTrace();
                return false;
            }
        } else {
            LogHelper.logJoined("hasFlash: wrong cameraId ", cameraId, "GARLEVEL/DeviceTotalInfo");
            return false;
        }
    }

    /**
     * True when the vendor key liveHdrAvailableModes contains mode 1. If the key is absent,
     * IntStream.of receives null and throws, and that is caught as false.
     */
    public static boolean hasHdr(String cameraId) {
        if (cameraId != null && !CameraIdManager.isAuxiliaryCameraId(cameraId)) {
            try {
                String typeCode = resolver.getTypeCode(cameraId);
                if (typeCode == null || getCharacteristics(resolver.getCameraId(typeCode)) == null) {
                    return false;
                }
                CameraCharacteristics cameraCharacteristics =
                        getCharacteristics(resolver.getCameraId(typeCode));
                try {
                    boolean anyMatch = IntStream.of(
                                    (int[]) cameraCharacteristics.get(SamsungCameraKeys.liveHdrAvailableModes))
                            .anyMatch(new HdrModePredicate());
                    if (!anyMatch) {
                        Log.d("GARLEVEL/CameraCapability", "no hdr");
                    }
                    return anyMatch;
                } catch (Throwable th) {
                    th.printStackTrace();
                    return false;
                }
            } catch (Throwable th2) {
                th2.printStackTrace();
                return false;
            }
        } else {
            LogHelper.logJoined("hasHdr: wrong cameraId ", cameraId, "GARLEVEL/DeviceTotalInfo");
            return false;
        }
    }

    /**
     * Returns null when characteristics are missing or the vendor key lookup throws.
     */
    public static byte[] getIntrinsicCalibration(String cameraId) {
        byte[] calibration = null;
        try {
            return (byte[]) getCharacteristics(resolver.getCameraId(cameraId)).get(SamsungCameraKeys.intrinsicCalibration);
        } catch (Exception e) {
            Log.i("GARLEVEL/DeviceTotalInfo", "getIntrinsicCalibration: " + e);
            return calibration;
        }
    }

    /**
     * True when the id's camera type equals its base type. isOisSupported depends on this.
     */
    public static boolean isBaseCamera(String str) {
        boolean equals = resolver.getBaseType(str).equals(resolver.getCameraType(str));
        if (!equals) {
            Log.d("GARLEVEL/DeviceTotalInfo", "isBaseCamera: typeCode " + resolver.getCameraType(str) + " baseTypeCode " + resolver.getBaseType(str));
        }
        return equals;
    }

    /**
     * Requires both a base camera and a slot-1 device-info value of "1" for devinfo_existsois,
     * which DeviceInfoFileReader writes from OIS=Y.
     */
    public static boolean isOisSupported(String cameraId) {
        DeviceInfo deviceInfo = getDeviceInfo(cameraId);
        if (deviceInfo == null) {
            LogHelper.logJoinedQuiet("isOisSupported: no device info ", cameraId, "GARLEVEL/DeviceTotalInfo");
            return false;
        }
        return isBaseCamera(cameraId) && "1".equals(deviceInfo.getValue(1, "devinfo_existsois"));
    }

    /**
     * Looks up the camera type "R1" and calls isSupported on its DeviceInfo. If no DeviceInfo is
     * registered for it, the call throws NullPointerException.
     */
    public static boolean isSpecialCameraSupported() {
        return getDeviceInfo(resolver.getCameraId("R1")).isSupported();
    }

    /**
     * The DeviceInfo comes from CameraTestUtils rather than the deviceInfos map. i is a reader
     * slot as listed in DeviceInfo, and "NG" is returned when either the DeviceInfo or the reader
     * is missing.
     */
    public static String getSysInfo(String cameraId, int i, String key) {
        DeviceInfo deviceInfo = android.support.v4.media.session.CameraTestUtils.getDeviceInfo(cameraId);
        if (deviceInfo == null) {
            LogHelper.logJoined("getSysInfo failed to get device info of ", cameraId, "GARLEVEL/DeviceTotalInfo");
            return "NG";
        }
        InfoFileReader reader = (InfoFileReader) deviceInfo.readers.get(i);
        if (reader == null) {
            Log.e("GARLEVEL/DeviceTotalInfo", "getSysInfo failed to get firmware reader of " + i);
            return "NG";
        }
        String value = reader.getValue(key);
        Log.i("GARLEVEL/DeviceTotalInfo", "getSysInfo " + key + ", result : " + value);
        return value;
    }

    /**
     * For each supported id, the cached characteristics are used when the cache is enabled and
     * cachedInfos holds that id; otherwise CameraManager is queried. loadCacheSetting runs before
     * every check, so cacheEnabled is refreshed per id. An id whose lookup fails is logged and
     * left out of the map.
     */
    public static void initCameraCharacteristics(Context context) {
        CameraManager cameraManager =
                (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        Iterator it = supportedIds.iterator();
        while (it.hasNext()) {
            String next = (String) it.next();
            try {
                CalibrationInfoSource.loadCacheSetting(context);
                CameraCharacteristics cameraCharacteristics;
                if (CalibrationInfoSource.cacheEnabled && cachedInfos != null &&
                        cachedInfos.get(next) != null) {
                    cameraCharacteristics = ((CameraInfo) cachedInfos.get(next)).characteristics;
                } else {
                    cameraCharacteristics = null;
                }
                if (cameraCharacteristics == null) {
                    cameraCharacteristics = cameraManager.getCameraCharacteristics(next);
                }
                characteristicsMap.put(next, cameraCharacteristics);
            } catch (CameraAccessException | IllegalArgumentException e) {
                Log.e("GARLEVEL/DeviceTotalInfo",
                        "initCameraCharacteristics: failed to get CameraCharacteristics for " + next);
                e.printStackTrace();
            }
        }
        Log.i("GARLEVEL/DeviceTotalInfo",
                "initCameraCharacteristics: " + characteristicsMap.keySet());
    }

    /**
     * When the sysfs list exists, the cached keys win if any. Otherwise the space-separated line
     * is split, so "0 1 2 50" gives four ids. A null line throws out of the constructor.
     */
    private static void initSupportedCameraIds(Context context) {
        if (FactoryUtil.checkFileExists("/sys/class/camera/rear/supported_cameraIds")) {
            if (cachedInfos != null && cachedInfos.size() > 0) {
                supportedIds.addAll(cachedInfos.keySet());
            } else {
                String readLine =
                        FactoryUtil.readLine("/sys/class/camera/rear/supported_cameraIds");
                if (readLine == null) {
                    Log.e("GARLEVEL/DeviceTotalInfo",
                            "initSupportedCameraIds: failed to read supported camera ids");
                    throw new NullPointerException("supported camera ids null");
                }
                supportedIds.addAll(Arrays.asList(readLine.trim().split(" ")));
            }
        } else {
            CameraManager cameraManager =
                    (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String[] aliases = CameraIdManager.CAMERA_ID_ALIASES;
            // Only the first three aliases are probed. An alias is kept when its characteristics
            // expose at least one key.
            for (int i = 0; i < 3; i++) {
                String str = aliases[i];
                try {
                    if (!cameraManager.getCameraCharacteristics(str).getKeys().isEmpty()) {
                        supportedIds.add(str);
                    }
                } catch (CameraAccessException | IllegalArgumentException e) {
                    Log.e("GARLEVEL/DeviceTotalInfo",
                            "initSupportedCameraIds: failed to get CameraCharacteristics for " + str);
                    e.printStackTrace();
                }
            }
            // Id "21" is added whenever "50" was found by probing; this happens only on the
            // probing branch.
            if (supportedIds.contains("50")) {
                supportedIds.add("21");
            }
        }
        Log.i("GARLEVEL/DeviceTotalInfo", "initSupportedCameraIds: " + supportedIds.toString());

        // The final list text is saved as the "cameraid" preference.
        android.support.v4.media.session.CameraTestUtils.putPreference(context, "cameraid",
                DeviceTotalInfo.supportedIds.toString());
    }

    private static void sortPhysicalCameraIds() {
        String lensFacing;
        rearIds = new ArrayList<>();
        frontIds = new ArrayList<>();
        ArrayList nonRearIds = new ArrayList<>();
        ArrayList nonRearAllIds = new ArrayList<>();
        Iterator it = supportedIds.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            CameraCharacteristics cameraCharacteristics = characteristicsMap.get(str);
            List physicalCameraIds = cameraCharacteristics != null ?
                    new ArrayList(cameraCharacteristics.getPhysicalCameraIds()) : null;
            // An empty physical-id set is treated the same as having none.
            if (physicalCameraIds != null && physicalCameraIds.isEmpty()) {
                physicalCameraIds = null;
            }
            // Non-numeric ids throw NumberFormatException here and are not caught.
            int numericId = Integer.parseInt(str);
            // Skipped ids are auxiliary ones, ids whose value divided by 10 is 4 (so "42" is
            // skipped but "4" and "400" are kept), and ids with exactly one physical id different
            // from themselves.
            if (!CameraIdManager.isAuxiliaryCameraId(str) && numericId / 10 != 4 &&
                    (physicalCameraIds == null || physicalCameraIds.size() != 1 ||
                    str.equals(physicalCameraIds.get(0)))) {
                try {
                    // A lens facing of 0 maps to "F" and anything else to "R". A failed lookup
                    // also counts as "R".
                    lensFacing =
                            CalibrationInfoSource.getLensFacing(characteristicsMap.get(str)) == 0
                            ? "F" : "R";
                } catch (Exception e) {
                    e.printStackTrace();
                    lensFacing = "R";
                }
                if ("R".equals(lensFacing)) {
                    if (!resolver.isLogicalCamera(str)) {
                        rearIds.add(str);
                    }
                    frontIds.add(str);
                } else {
                    if (!resolver.isLogicalCamera(str)) {
                        nonRearIds.add(str);
                    }
                    nonRearAllIds.add(str);
                }
            }
        }
        // rear-facing ids come first, the others are appended after them
        rearIds.addAll(nonRearIds);
        frontIds.addAll(nonRearAllIds);
        Log.i("GARLEVEL/DeviceTotalInfo", "sortPhysicalCameraIds: " + rearIds.toString());
    }

    /**
     * One entry per frontIds id, taken from CameraTestUtils. A null result is stored as is, and
     * getDeviceInfo then returns null for that id.
     */
    private static void initDeviceInfo() {
        Iterator it = frontIds.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            deviceInfos.put(str, android.support.v4.media.session.CameraTestUtils.getDeviceInfo(str));
        }
        Log.i("GARLEVEL/DeviceTotalInfo", "initDeviceInfo: " + deviceInfos.keySet());
    }

    public DeviceTotalInfo(Context context) {
        boolean initialized = deviceInfos.size() > 0;
        if (!initialized) {
            resolver = CameraIdManager.INSTANCE;
            CameraIdManager.initialize(context);
            LinkedHashMap infos;
            // cacheEnabled is read here, before initCameraCharacteristics calls loadCacheSetting.
            // It therefore reflects the setting as last loaded before this construction.
            if (!CalibrationInfoSource.cacheEnabled) {
                infos = null;
            } else {
                // copy the cached camera infos, leaving out hidden ones that are not visible
                infos = new LinkedHashMap<>();
                // Offset entries are dropped unless standalone. Copies share the source's
                // characteristics reference.
                for (String key : (Set<String>) resolver.cameras.keySet()) {
                    CameraInfo source = (CameraInfo) resolver.cameras.get(key);
                    boolean hidden = source.offset;
                    if (hidden && !source.standalone) {
                        continue;
                    }
                    CameraInfo copy = new CameraInfo();
                    copy.characteristics = source.characteristics;
                    copy.id = source.id;
                    copy.typeCode = source.typeCode;
                    copy.baseType = source.baseType;
                    copy.sysfsName = source.sysfsName;
                    copy.physicalId = source.physicalId;
                    copy.facing = source.facing;
                    copy.groupSize = source.groupSize;
                    copy.standalone = source.standalone;
                    copy.index = source.index;
                    copy.type = source.type;
                    copy.offset = hidden;
                    copy.facingIndex = source.facingIndex;
                    copy.aliasId = source.aliasId;
                    infos.put(key, copy);
                }
            }
            // A null value here makes initSupportedCameraIds read sysfs or probe the camera
            // service instead of using cached keys.
            cachedInfos = infos;
            supportedIds = new ArrayList();
            initSupportedCameraIds(context);
        }
        // Runs on every construction, refreshing characteristicsMap for the same supportedIds,
        // while sorting and DeviceInfo creation run only the first time.
        initCameraCharacteristics(context);
        if (!initialized) {
            sortPhysicalCameraIds();
            initDeviceInfo();
        }
    }

    /** Matches the HDR mode value 1. */
    static class HdrModePredicate implements IntPredicate {
        HdrModePredicate() {
        }

        @Override
        public boolean test(int i) {
            return i == 1;
        }
    }
}
