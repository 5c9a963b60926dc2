/*
 * Builds, on the first call to initialize, a single registry of the device's cameras from the
 * space-separated id list read from sysfs. Each id gets a CameraInfo with a facing code, type
 * letter, per-type index, facing index, base type and, on VST products, a sysfs name. Grouped
 * (multi-sensor) entries are finished last so that their members' type codes already exist. Every
 * accessor goes through getInfo, which turns a raw id or a type code such as "R1" or "RW2" into an
 * id via typeIds and then into cameras. So initialize must run before any lookup, and later calls
 * to it only refresh characteristics.
 */
package app.camera2;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.text.TextUtils;
import android.util.Log;

import app.camera.constants.SamsungCameraKeys;
import app.camera.sysfs.FactoryUtil;
import app.camera.sysfs.CameraUtils;
import app.log.LogHelper;
import text.StringUtils;

import com.sec.android.app.camera.feature.Feature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public final class CameraIdManager {
    /**
     * Shared instance; the static methods read and fill its maps directly.
     */
    public static final CameraIdManager INSTANCE = new CameraIdManager();
    public static final String[] CAMERA_ID_ALIASES = {"0", "50", "1"};
    public static final String[] TYPE_CODES = {"R", "F", "U"};
    /**
     * Keyed by camera id in supported-id order, which later passes rely on; null means not yet
     * built, and it is reset to null when the sysfs read fails so that a later call retries.
     */
    public LinkedHashMap cameras;
    /**
     * Sensor name to the type codes of cameras sharing that sensor, with the group's base code
     * kept first.
     */
    public final HashMap sensorTypes = new HashMap();
    /**
     * Holds two kinds of counters: facing plus type letter (e.g. "RW") for the per-type index, and
     * the facing letter alone (e.g. "R") for the facing index.
     */
    public final HashMap typeCounts = new HashMap();
    /**
     * Ids of grouped entries, deferred to a pass after all single cameras are typed.
     */
    public final ArrayList dualIds = new ArrayList();
    /**
     * Maps type codes, facing codes such as "R1", sorted joined group codes and each raw id itself
     * to a camera id; the self-mapping is what lets getInfo accept plain ids.
     */
    public final HashMap typeIds = new HashMap();
    public List supportedIds = null;

    /**
     * A null info gives "R", an upper camera gives "U", a lens facing of 0 gives "F", and anything
     * else gives "R".
     */
    public static String getFacingCode(CameraInfo cameraInfo) {
        if (cameraInfo == null) {
            return "R";
        }
        if (isUpperCamera(cameraInfo)) {
            return "U";
        }
        return CalibrationInfoSource.getLensFacing(cameraInfo.characteristics) == 0 ? "F" : "R";
    }

    /**
     * Builds all CameraInfo entries in passes (ids, types and indexes, base types, facing indexes,
     * groups, sysfs names), or only refreshes characteristics if already built.
     */
    public static void initialize(Context context) {
        CameraCharacteristics cameraCharacteristics;
        Set physicalCameraIds;
        CalibrationInfoSource.init(context);
        CameraIdManager cameraIdManager = INSTANCE;
        if (cameraIdManager.cameras == null) {
            cameraIdManager.cameras = new LinkedHashMap();
            String supportedIdsLine = FactoryUtil.readLine("/sys/class/camera/rear/supported_cameraIds");
            Log.d("GARLEVEL/CameraId", "initSupportedCameraIds: " + supportedIdsLine);
            // Clearing cameras before throwing lets the next call start the whole build again.
            if (supportedIdsLine == null) {
                Log.e("GARLEVEL/CameraId", "initSupportedCameraIds: failed to read supported camera ids");
                cameraIdManager.cameras = null;
                throw new NullPointerException("supported camera ids null");
            }
            CameraManager cameraManager = (CameraManager) context.getSystemService("camera");
            // In offset mode each listed id is kept, and an id whose characteristics report more
            // than one sysfs name also gets two derived ids, e.g. "2" adds "1002" and "1000002".
            if (CalibrationInfoSource.useOffsetIds) {
                CameraManager cameraManager2 = (CameraManager) context.getSystemService("camera");
                cameraIdManager.supportedIds = new ArrayList();
                for (String supportedId : supportedIdsLine.trim().split(" ")) {
                    try {
                        cameraCharacteristics = cameraManager2.getCameraCharacteristics(supportedId);
                    } catch (CameraAccessException | IllegalArgumentException e) {
                        Log.e("GARLEVEL/CameraId", "getSupportedCameraIds: failed to get CameraCharacteristics for " + supportedId + " " + e);
                        // A failed lookup still adds the id; it only cannot produce derived ids.
                        cameraCharacteristics = null;
                    }
                    cameraIdManager.supportedIds.add(supportedId);
                    String[] sysfsNames = CalibrationInfoSource.getSysfsNames(cameraCharacteristics);
                    if (sysfsNames != null && sysfsNames.length > 1) {
                        // an id shifted by 1000 for the second sensor and by 1000000 for the pair
                        cameraIdManager.supportedIds.add(String.valueOf(Integer.parseInt(supportedId) + 1000));
                        cameraIdManager.supportedIds.add(String.valueOf(Integer.parseInt(supportedId) + 1000000));
                    }
                }
                Log.d("GARLEVEL/CameraId", "getSupportedCameraIds: " + cameraIdManager.supportedIds);
            } else {
                cameraIdManager.supportedIds = Arrays.asList(supportedIdsLine.trim().split(" "));
            }
            List supportedIds = cameraIdManager.supportedIds;
            cameraIdManager.supportedIds = supportedIds;
            if (supportedIds == null) {
                throw new NullPointerException("mSupportedCameraIds null");
            }
            Iterator idIterator = supportedIds.iterator();
            HashMap typeCounts = cameraIdManager.typeCounts;
            ArrayList dualIds = cameraIdManager.dualIds;
            HashMap typeIds = cameraIdManager.typeIds;
            while (idIterator.hasNext()) {
                String cameraId = (String) idIterator.next();
                CameraInfo cameraInfo = new CameraInfo();
                cameraInfo.id = cameraId;
                // Characteristics are fetched with the offset stripped, so "1002" and "1000002"
                // share those of "2".
                updateCameraCharacteristics(cameraManager, cameraInfo);
                // aliasId links an id to its counterpart: offset ids point back to the base
                // ("1002" to "2"), and a base with two sysfs names points to its +1000 id ("2" to
                // "1002").
                if (CalibrationInfoSource.useOffsetIds) {
                    if (Integer.parseInt(cameraId) >= 1000) {
                        cameraInfo.aliasId = stripIdOffset(cameraId);
                    } else {
                        String[] sysfsNames = CalibrationInfoSource.getSysfsNames(cameraInfo.characteristics);
                        if (sysfsNames != null && sysfsNames.length > 1) {
                            cameraInfo.aliasId = String.valueOf(Integer.parseInt(cameraId) + 1000);
                        }
                    }
                }
                String ownId = cameraInfo.id;
                CameraCharacteristics characteristics = cameraInfo.characteristics;
                cameraInfo.facing = getFacingCode(cameraInfo);
                // Assumed standalone unless the vendor master physical id, or a lone listed
                // physical id, names a different camera.
                cameraInfo.standalone = true;
                physicalCameraIds = null;
                // Missing characteristics or an unsupported key land here, leaving both physical
                // values null.
                try {
                    physicalCameraIds = characteristics.getPhysicalCameraIds();
                    cameraInfo.physicalId = (String) characteristics.get(SamsungCameraKeys.masterPhysicalId);
                } catch (Throwable th) {
                    th.printStackTrace();
                    cameraInfo.physicalId = null;
                }
                if (cameraInfo.physicalId != null && !cameraInfo.physicalId.equals(ownId)) {
                    cameraInfo.standalone = false;
                }
                if (physicalCameraIds != null && physicalCameraIds.size() == 1 && !physicalCameraIds.toArray()[0].equals(ownId)) {
                    cameraInfo.standalone = false;
                }
                if (Integer.parseInt(ownId) >= 1000) {
                    cameraInfo.offset = true;
                }
                // More than one physical id, or an id of 1000000 or more, makes a group; its type
                // code is built in the dual pass below, and groupSize falls back to 2 when no
                // physical list exists.
                if ((physicalCameraIds != null && physicalCameraIds.size() > 1) || Integer.parseInt(ownId) >= 1000000) {
                    cameraInfo.standalone = false;
                    dualIds.add(ownId);
                    cameraInfo.physicalId = physicalCameraIds == null ? cameraInfo.aliasId : INSTANCE.normalizeId(cameraInfo.physicalId);
                    cameraInfo.groupSize = physicalCameraIds == null ? 2 : physicalCameraIds.size();
                } else {
                    CameraCharacteristics cameraCharacteristics3 = cameraInfo.characteristics;
                    int numericId = Integer.parseInt(ownId);
                    // Type letter priority: the calibration type char, then "P" on VST products,
                    // then field of view. At 59 degrees or less the type is "T". Below 100 (rear)
                    // or 110 (other facings) it is "W", or "B" when that facing already has a W
                    // and this lens is not wide per isWide. Otherwise it is "S". Example: two rear
                    // lenses at 80 degrees give "W", then "B" if the second is not wide.
                    if (80 > numericId || numericId >= 90) {
                        String typeChar = CalibrationInfoSource.getTypeChar(cameraInfo.characteristics);
                        if (!TextUtils.isEmpty(typeChar)) {
                            cameraInfo.type = typeChar;
                        } else if (Feature.isVstProduct()) {
                            cameraInfo.type = "P";
                        } else {
                            double fieldOfView = CalibrationInfoSource.getFieldOfView(cameraCharacteristics3);
                            Log.d("GARLEVEL/CameraId", "updateTypeChar2: (" + ownId + ") " + fieldOfView);
                            if (fieldOfView <= 59.0d) {
                                cameraInfo.type = "T";
                            } else if (fieldOfView < (!"R".equals(cameraInfo.facing) ? 110 : 100)) {
                                String facing = cameraInfo.facing;
                                StringBuilder builder = new StringBuilder();
                                String type = "W";
                                if (((Integer) typeCounts.getOrDefault(LogHelper.appendToString(builder, facing, "W"), 0)).intValue() >= 1 && !CalibrationInfoSource.isWide(cameraCharacteristics3)) {
                                    type = "B";
                                }
                                cameraInfo.type = type;
                            } else {
                                cameraInfo.type = "S";
                            }
                        }
                    } else {
                        // ids 80..89 are depth (TOF) sensors
                        cameraInfo.type = "D";
                    }
                    // The index counts per facing and type, e.g. the second rear W becomes "RW2";
                    // both the code and the raw id map to the id.
                    Integer typeCount = (Integer) typeCounts.getOrDefault(cameraInfo.facing + cameraInfo.type, 0);
                    cameraInfo.index = typeCount.intValue() + 1;
                    typeCounts.put(cameraInfo.facing + cameraInfo.type, Integer.valueOf(typeCount.intValue() + 1));
                    String typeCode = cameraInfo.facing + cameraInfo.type + cameraInfo.index;
                    cameraInfo.typeCode = typeCode;
                    typeIds.put(typeCode, ownId);
                    typeIds.put(ownId, ownId);
                }
                cameraIdManager.cameras.put(cameraId, cameraInfo);
            }
            // Base-type pass over single cameras. An offset id takes the second vendor sensor
            // name. A camera joins an existing group when the first member of that sensor's group
            // has the same facing and physical type and this camera's type char is not "M";
            // otherwise it starts its own group as base.
            for (String cameraId : (Set<String>) cameraIdManager.cameras.keySet()) {
                CameraInfo info = cameraIdManager.getInfo(cameraId);
                if (info != null && info.groupSize < 2) {
                    String sensorName = null;
                    try {
                        String[] sensorNames = (String[]) info.characteristics.get(SamsungCameraKeys.sensorName);
                        sensorName = sensorNames[0];
                        if (info.offset && sensorNames.length > 1) {
                            sensorName = sensorNames[1];
                        }
                        int physicalType = CalibrationInfoSource.getPhysicalType(info.characteristics);
                        if (cameraIdManager.sensorTypes.containsKey(sensorName) && !"M".equals(CalibrationInfoSource.getTypeChar(info.characteristics)) && cameraIdManager.getInfo((String) ((ArrayList) cameraIdManager.sensorTypes.get(sensorName)).get(0)) != null && info.facing.equals(cameraIdManager.getInfo((String) ((ArrayList) cameraIdManager.sensorTypes.get(sensorName)).get(0)).facing) && physicalType == CalibrationInfoSource.getPhysicalType(cameraIdManager.getInfo((String) ((ArrayList) cameraIdManager.sensorTypes.get(sensorName)).get(0)).characteristics)) {
                            ArrayList groupTypes = (ArrayList) cameraIdManager.sensorTypes.get(sensorName);
                            Log.d("GARLEVEL/CameraId", "updateBaseTypeInfo: typeCodes cur " + info.typeCode + " + " + groupTypes);
                            Log.d("GARLEVEL/CameraId", "updateBaseTypeInfo: check the facing " + info.facing + " base  " + cameraIdManager.getInfo((String) ((ArrayList) cameraIdManager.sensorTypes.get(sensorName)).get(0)).facing);
                            Log.d("GARLEVEL/CameraId", "updateBaseTypeInfo: physical type cur " + physicalType);
                            CameraInfo baseInfo = groupTypes == null ? null : cameraIdManager.getInfo((String) groupTypes.get(0));
                            // the camera with the wider field of view becomes the base of the sensor group
                            if (baseInfo != null && CalibrationInfoSource.getFieldOfView(info.characteristics) > CalibrationInfoSource.getFieldOfView(baseInfo.characteristics)) {
                                ArrayList reorderedTypes = new ArrayList();
                                info.baseType = info.typeCode;
                                Iterator typeIterator = groupTypes.iterator();
                                while (typeIterator.hasNext()) {
                                    String memberType = (String) typeIterator.next();
                                    if (cameraIdManager.getInfo(memberType) != null) {
                                        cameraIdManager.getInfo(memberType).baseType = info.typeCode;
                                    }
                                }
                                reorderedTypes.add(info.typeCode);
                                reorderedTypes.addAll(1, groupTypes);
                                cameraIdManager.sensorTypes.replace(sensorName, reorderedTypes);
                            } else {
                                // Otherwise the group's first code stays base and this camera is
                                // appended.
                                info.baseType = (String) groupTypes.get(0);
                                groupTypes.add(info.typeCode);
                                cameraIdManager.sensorTypes.replace(sensorName, groupTypes);
                            }
                        } else {
                            ArrayList newGroupTypes = new ArrayList();
                            newGroupTypes.add(info.typeCode);
                            cameraIdManager.sensorTypes.put(sensorName, newGroupTypes);
                            info.baseType = info.typeCode;
                            Log.d("GARLEVEL/CameraId", "updateBaseTypeInfo: " + cameraIdManager.sensorTypes.keySet());
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        LogHelper.logAppendedFailure(new StringBuilder("updateBaseTypeInfo: failed to get sensor name ").append(sensorName).append(", ")
                                .append(info.id).append(", "), info.typeCode, "GARLEVEL/CameraId");
                        info.baseType = info.typeCode;
                    }
                }
            }

            // Facing-index pass. Only standalone cameras that are their own base advance the
            // per-facing counter and register a code like "R2". Example: rear bases RW1 then RT1
            // become R1 and R2. Non-base cameras copy their base's number, and a non-standalone
            // base takes the current count without advancing it.
            for (String cameraId : (Set<String>) cameraIdManager.cameras.keySet()) {
                CameraInfo info = cameraIdManager.getInfo(cameraId);
                if (info != null && info.groupSize <= 1) {
                    String facing = info.facing;
                    int facingIndex = ((Integer) typeCounts.getOrDefault(facing, 0)).intValue();
                    if (info.standalone && INSTANCE.getBaseType(cameraId).equals(INSTANCE.getCameraType(cameraId))) {
                        facingIndex++;
                        typeCounts.put(facing, Integer.valueOf(facingIndex));
                    }
                    info.facingIndex = facingIndex;
                    if (info.standalone && INSTANCE.getBaseType(cameraId).equals(INSTANCE.getCameraType(cameraId))) {
                        typeIds.put(info.facing + info.facingIndex, info.id);
                    } else if (!INSTANCE.getBaseType(cameraId).equals(INSTANCE.getCameraType(cameraId))) {
                        CameraInfo baseInfo = cameraIdManager.getInfo(INSTANCE.getBaseType(info.id));
                        if (baseInfo != null) {
                            info.facingIndex = baseInfo.facingIndex;
                        }
                    }
                }
            }
            // Bases later in list order are numbered only by now, so their number is copied again.
            for (String cameraId : (Set<String>) cameraIdManager.cameras.keySet()) {
                CameraInfo info = cameraIdManager.getInfo(cameraId);
                if (info != null && info.groupSize <= 1 && !INSTANCE.getBaseType(cameraId).equals(INSTANCE.getCameraType(cameraId))) {
                    CameraInfo baseInfo = cameraIdManager.getInfo(INSTANCE.getBaseType(info.id));
                    if (baseInfo != null) {
                        info.facingIndex = baseInfo.facingIndex;
                    }
                }
            }
            // Dual pass. Member ids are the physical ids minus the master. The group's type code
            // is the master's code plus "_" and each member's code, e.g. "RW1_RT1".
            Iterator dualIdIterator = dualIds.iterator();
            while (dualIdIterator.hasNext()) {
                String dualId = (String) dualIdIterator.next();
                CameraInfo dualInfo = (CameraInfo) INSTANCE.cameras.get(dualId);
                String ownId = dualInfo.id;
                CameraCharacteristics characteristics = dualInfo.characteristics;
                dualInfo.facing = getFacingCode(dualInfo);
                Set<String> physicalIds = characteristics != null ? characteristics.getPhysicalCameraIds() : null;
                // An empty physical set is treated like an absent one.
                if (physicalIds != null && physicalIds.isEmpty()) {
                    physicalIds = null;
                }
                if (physicalIds == null || (physicalIds.size() == 1)) {
                    Log.e("GARLEVEL/CameraId", "updateDualInfo: " + ownId + " " + physicalIds);
                }
                List memberIds = new ArrayList();
                if (physicalIds != null) {
                    ArrayList otherIds = new ArrayList();
                    otherIds.addAll(physicalIds);
                    otherIds.remove(dualInfo.physicalId);
                    memberIds = Arrays.asList((String[]) otherIds.toArray(new String[otherIds.size()]));
                } else if (Integer.parseInt(ownId) >= 1000000) {
                    String memberId = INSTANCE.getSensorName(dualInfo.aliasId);
                    dualInfo.physicalId = dualInfo.aliasId;
                    memberIds.add(memberId);
                }
                CameraIdManager cameraIdManager2 = INSTANCE;
                // A master of "2" is redirected to "50" when only "50" is registered.
                dualInfo.physicalId = cameraIdManager2.normalizeId(dualInfo.physicalId);
                // The code starts empty when the master is not registered, so only member codes
                // follow.
                dualInfo.typeCode = (String) (cameraIdManager2.cameras.get(dualInfo.physicalId) != null ? ((CameraInfo) cameraIdManager2.cameras.get(dualInfo.physicalId)).typeCode : "");
                Iterator memberIterator = memberIds.iterator();
                while (memberIterator.hasNext()) {
                    CameraInfo memberInfo = (CameraInfo) cameraIdManager2.cameras.get(cameraIdManager2.normalizeId((String) memberIterator.next()));
                    if (memberInfo != null) {
                        dualInfo.typeCode += "_" + memberInfo.typeCode;
                    }
                }
                // member codes are stored sorted, matching the lookup in getInfo
                String[] codeParts = dualInfo.typeCode.split("_");
                // Sorting from index 1 keeps the master's code first while ordering the members.
                Arrays.sort(codeParts, 1, codeParts.length);
                cameraIdManager2.typeIds.put(TextUtils.join("_", codeParts), ownId);
                cameraIdManager2.typeIds.put(ownId, ownId);
            }
            // Sysfs pass, effective only on VST products; the loop exits through the return after
            // the summary log.
            Iterator keyIterator = cameraIdManager.cameras.keySet().iterator();
            while (true) {
                if (keyIterator.hasNext()) {
                    String cameraId = (String) keyIterator.next();
                    if (!Feature.isVstProduct()) {
                        continue;
                    }
                    CameraInfo info = cameraIdManager.getInfo(cameraId);
                    if (info != null && info.standalone) {
                        String[] sysfsNames = CalibrationInfoSource.getSysfsNames(info.characteristics);
                        if (sysfsNames == null) {
                            // Without calibration names the name is built from facing and index,
                            // with index 1 or less omitted and "_tof" added for depth: the second
                            // rear depth camera becomes "rear2_tof". Depth uses its per-type
                            // index, others their facing index.
                            String facingName = "R".equals(getFacingCode(info)) ? "rear" : "front";
                            int index = "D".equals(info.type) ? info.index : info.facingIndex;
                            String indexSuffix = index <= 1 ? "" : String.valueOf(index);
                            StringBuilder builder = StringUtils.newBuilder(facingName);
                            if ("D".equals(info.type)) {
                                indexSuffix = StringUtils.concat(indexSuffix, "_tof");
                            }
                            info.sysfsName = builder.append(indexSuffix).toString();
                        } else {
                            // An offset id takes the second calibration name, a base id the first.
                            info.sysfsName = info.offset ? sysfsNames[1] : sysfsNames[0];
                        }
                        LogHelper.appendAndLog(LogHelper.concatBuilder("updateSysfsInfo ", cameraId, " "), info.sysfsName, "GARLEVEL/CameraId");
                    }
                } else {
                    // All passes are done; the rest only logs each entry's final codes.
                    Log.d("GARLEVEL/CameraId", "initSupportedCameraIds: " + cameraIdManager.cameras.keySet());
                    Iterator logIterator = cameraIdManager.cameras.keySet().iterator();
                    while (logIterator.hasNext()) {
                        String cameraId = (String) logIterator.next();
                        if (INSTANCE.getInfo(cameraId) != null) {
                            StringBuilder logBuilder = LogHelper.concatBuilder("initSupportedCameraIds: ", cameraId, " ");
                            logBuilder.append(INSTANCE.getInfo(cameraId).facing);
                            logBuilder.append(INSTANCE.getInfo(cameraId).facingIndex);
                            logBuilder.append(" type ");
                            logBuilder.append(INSTANCE.getInfo(cameraId).typeCode);
                            logBuilder.append(" baseType ");
                            logBuilder.append(INSTANCE.getInfo(cameraId).baseType);
                            LogHelper.appendAndLog(logBuilder, Feature.isVstProduct() ? " " + INSTANCE.getInfo(cameraId).offset + " " + INSTANCE.getInfo(cameraId).aliasId : "", "GARLEVEL/CameraId");
                        } else {
                            Log.i("GARLEVEL/CameraId", "initSupportedCameraIds: " + cameraId + " null");
                        }
                    }
                    return;
                }
            }
        } else {
            // Later calls keep every id, type and index and only reload characteristics, e.g.
            // after camera access returns.
            CameraManager cameraManager3 = (CameraManager) context.getSystemService("camera");
            Iterator idIterator = cameraIdManager.cameras.keySet().iterator();
            while (idIterator.hasNext()) {
                updateCameraCharacteristics(cameraManager3, (CameraInfo) cameraIdManager.cameras.get((String) idIterator.next()));
            }
        }
    }

    /**
     * True for numeric ids whose integer division by 10 is 2, i.e. 20 to 29.
     */
    public static boolean isAuxiliaryCameraId(String cameraId) {
        return CameraUtils.isFloatString(cameraId) && Integer.parseInt(cameraId) / 10 == 2;
    }

    /**
     * With physical-type mode, only physical type 7 counts as upper and any failure counts as not
     * upper; otherwise ids 70 to 79 are upper. numericId serves only the log line.
     */
    public static boolean isUpperCamera(CameraInfo cameraInfo) {
        boolean usePhysicalType = CalibrationInfoSource.usePhysicalType;
        boolean upper = true;
        int numericId = -1;
        if (usePhysicalType) {
            upper = false;
            try {
                if (CalibrationInfoSource.getPhysicalType(cameraInfo.characteristics) == 7) {
                    upper = true;
                    numericId = Integer.parseInt(cameraInfo.id);
                }
            } catch (Throwable th) {
                Log.e("GARLEVEL/CameraId", "isUpperCamera: " + th);
            }
        } else {
            int parsedId = Integer.parseInt(cameraInfo.id);
            numericId = parsedId;
            if (70 <= parsedId && parsedId < 80) {
                upper = true;
            } else {
                upper = false;
            }
        }
        if (upper) {
            Log.i("GARLEVEL/CameraId", "isUpperCamera: " + numericId);
        }
        return upper;
    }

    /**
     * Removes the larger offset first: "1000002" gives "2" and "1005" gives "5"; smaller or
     * non-numeric ids come back unchanged.
     */
    public static String stripIdOffset(String cameraId) {
        try {
            if (Integer.parseInt(cameraId) >= 1000000) {
                return String.valueOf(Integer.parseInt(cameraId) - 1000000);
            }
            if (Integer.parseInt(cameraId) >= 1000) {
                return String.valueOf(Integer.parseInt(cameraId) - 1000);
            }
        } catch (NumberFormatException unused) {
        }
        return cameraId;
    }

    /**
     * A failed lookup leaves characteristics null, which later passes tolerate through their
     * checks and catch blocks.
     */
    public static void updateCameraCharacteristics(CameraManager cameraManager, CameraInfo cameraInfo) {
        CameraCharacteristics cameraCharacteristics = null;
        if (cameraInfo == null) {
            Log.e("GARLEVEL/CameraId", "updateCameraCharacteristics: not found id");
            return;
        }
        try {
            cameraCharacteristics = cameraManager.getCameraCharacteristics(stripIdOffset(cameraInfo.id));
        } catch (CameraAccessException | IllegalArgumentException e) {
            Log.e("GARLEVEL/CameraId", "updateCameraCharacteristics: failed to get CameraCharacteristics for " + cameraInfo.id + " " + e);
        }
        cameraInfo.characteristics = cameraCharacteristics;
    }

    /**
     * This accessor and the two after it return null when getInfo cannot resolve the id or code.
     */
    public final String getBaseType(String idOrCode) {
        return getInfo(idOrCode) == null ? null : getInfo(idOrCode).baseType;
    }

    public final String getCameraId(String idOrCode) {
        return getInfo(idOrCode) == null ? null : getInfo(idOrCode).id;
    }

    public final String getCameraType(String idOrCode) {
        return getInfo(idOrCode) == null ? null : getInfo(idOrCode).typeCode;
    }

    /**
     * Returns the id registered for facing code "R1", the first numbered rear base.
     */
    public final String getDefaultRearId() {
        if (!TextUtils.isEmpty("R1")) {
            return getCameraId("R1");
        }
        Log.e("GARLEVEL/CameraId", "getIdByType no type input");
        return null;
    }

    /**
     * Accepts a raw id, a type code or a joined group code; an unknown key yields null.
     */
    public final CameraInfo getInfo(String idOrCode) {
        if (idOrCode == null) {
            return null;
        }
        String[] parts = idOrCode.split("_");
        int length = parts.length;
        HashMap typeIds = this.typeIds;
        if (length <= 1) {
            return (CameraInfo) this.cameras.get((String) typeIds.get(idOrCode));
        }
        // dual type codes are looked up with their parts after the first one sorted
        Arrays.sort(parts, 1, parts.length);
        String key = parts[0];
        for (int i = 1; i < parts.length; i++) {
            key = key + "_" + parts[i];
        }
        return (CameraInfo) this.cameras.get((String) typeIds.get(key));
    }

    /**
     * Returns the type code "FW1" when both "F2" and "FW1" resolve, otherwise the type code of
     * "F1", or "" when none exists; the result is a code, not an id.
     */
    public final String getPrimaryFrontId() {
        return (TextUtils.isEmpty(getCameraId("F2")) || TextUtils.isEmpty(getCameraId("FW1"))) ? getCameraType("F1") != null ? getCameraType("F1") : "" : "FW1";
    }

    /**
     * Returns the camera's aliasId, which the dual pass uses as a member id.
     */
    public final String getSensorName(String idOrCode) {
        return getInfo(idOrCode) == null ? null : getInfo(idOrCode).aliasId;
    }

    public final String getSysfsBase(String idOrCode) {
        // Depth cameras without a stored name are built from facing and per-type index: rear index
        // 2 gives "rear/rear2_tof", index 1 gives "rear/rear_tof"; any facing but R maps to front.
        if (getInfo(idOrCode) != null && TextUtils.isEmpty(getInfo(idOrCode).sysfsName) && "D".equals(getInfo(idOrCode).type)) {
            String typeCode = getInfo(idOrCode).facing + getInfo(idOrCode).index;
            return new StringBuilder().append(typeCode.charAt(0) == 'R' ? "rear/rear" : "front/front")
                    .append(typeCode.charAt(1) == '1' ? "" : (Object) Character.valueOf(typeCode.charAt(1))).append("_tof")
                    .toString();
        }
        return getSysfsName(idOrCode);
    }

    /**
     * Resolves the facing code via getTypeCode; a stored name is expanded, e.g. "rear2" to
     * "rear/rear2".
     */
    public final String getSysfsName(String idOrCode) {
        String typeCode = getTypeCode(idOrCode);
        if (TextUtils.isEmpty(typeCode) || typeCode.length() < 2) {
            return "";
        }
        String sysfsName = getInfo(idOrCode).sysfsName;
        if (!TextUtils.isEmpty(sysfsName)) {
            return sysfsName.replace("rear", "rear/rear").replace("front", "front/front");
        }
        // Example: U1 with two numbered front cameras becomes F3, giving "front/front3".
        if (typeCode.charAt(0) == 'U') {
            // upper cameras are numbered after the front ones
            int frontCount = ((Integer) this.typeCounts.getOrDefault("F", 0)).intValue();
            typeCode = "F" + (Character.getNumericValue(typeCode.charAt(1)) + frontCount);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(typeCode.charAt(0) == 'R' ? "rear/rear" : "front/front");
        // Only the second character is used, and index 1 is omitted.
        sb.append(typeCode.charAt(1) != '1' ? Character.valueOf(typeCode.charAt(1)) : (Object) "");
        return sb.toString();
    }

    /**
     * Joins the sysfs class root, the base name and an optional "_" suffix, e.g. "rear/rear2" with
     * suffix s gives "/sys/class/camera/rear/rear2_s"; "" when no base resolves.
     */
    public final String getSysfsPath(String idOrCode, String suffix) {
        String sysfsBase = getSysfsBase(idOrCode);
        if (TextUtils.isEmpty(sysfsBase)) {
            LogHelper.concatAndLog("cannot make sysfs full path ", idOrCode, "GARLEVEL/CameraId");
            return "";
        }
        StringBuilder sb = new StringBuilder("/sys/class/camera/");
        sb.append(sysfsBase);
        if (!TextUtils.isEmpty(suffix)) {
            sb.append("_");
            sb.append(suffix);
        }
        return sb.toString();
    }

    /**
     * Groups give "X"; non-standalone singles answer for their physical master; otherwise facing
     * plus facing index, such as "R2".
     */
    public final String getTypeCode(String idOrCode) {
        CameraInfo info = getInfo(idOrCode);
        if (info == null) {
            return null;
        }
        if (!info.standalone) {
            if (info.groupSize > 1) {
                return "X";
            }
            info = getInfo(info.physicalId);
        }
        if (info == null) {
            return null;
        }
        return info.facing + info.facingIndex;
    }

    public final boolean isCharacteristicsValid(String idOrCode) {
        return getInfo(idOrCode) != null && CalibrationInfoSource.isValid(getInfo(idOrCode).characteristics);
    }

    /**
     * True exactly for ids registered at 1000 or above.
     */
    public final boolean isLogicalCamera(String idOrCode) {
        CameraInfo info = getInfo(idOrCode);
        return info != null && info.offset;
    }

    public final boolean isStereoCamera(String idOrCode) {
        CameraInfo info = getInfo(idOrCode);
        return info != null && "S".equals(info.type);
    }

    public final boolean isTOFCamera(String idOrCode) {
        // Checks in order: a numeric id of 80 to 89, a code whose second letter is D such as
        // "RD1", the resolved id's range, then the calibration or assigned type.
        if (CameraUtils.isFloatString(idOrCode) && Integer.parseInt(idOrCode) / 10 == 8) {
            return true;
        }
        if (!TextUtils.isEmpty(idOrCode) && idOrCode.length() > 1 && idOrCode.charAt(1) == 'D') {
            return true;
        }
        CameraInfo info = getInfo(idOrCode);
        if (info == null) {
            LogHelper.concatAndLog("isTOFCamera invalid camera id : ", idOrCode, "GARLEVEL/CameraId");
            return false;
        }
        if (CameraUtils.isFloatString(info.id) && Integer.parseInt(info.id) / 10 == 8) {
            return true;
        }
        return "D".equals(CalibrationInfoSource.getTypeChar(info.characteristics)) || "D".equals(info.type);
    }

    /**
     * Falls back to "50" only when "2" is unregistered and "50" is registered; all other ids pass
     * unchanged.
     */
    public final String normalizeId(String cameraId) {
        return "2".equals(cameraId) && getInfo("2") == null && getInfo("50") != null ? "50" : cameraId;
    }
}
