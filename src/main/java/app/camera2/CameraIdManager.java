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

/**
 * Singleton table of cameras keyed by id in list order, and that order decides every index and
 * number handed out. typeIds maps both type codes and raw ids to ids.
 */
public final class CameraIdManager {
    public static final CameraIdManager INSTANCE = new CameraIdManager();
    public static final String[] CAMERA_ID_ALIASES = {"0", "50", "1"};
    public static final String[] TYPE_CODES = {"R", "F", "U"};
    public LinkedHashMap cameras;
    public final HashMap sensorTypes = new HashMap();
    public final HashMap typeCounts = new HashMap();
    public final ArrayList dualIds = new ArrayList();
    public final HashMap typeIds = new HashMap();
    public List supportedIds = null;

    /**
     * Null info defaults to "R". The upper check wins over lens facing, and any facing value other
     * than 0 counts as rear.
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
     * The first call builds the table, and later calls only refresh the characteristics of known
     * ids. The passes run in a fixed order: per-id type codes, base types by sensor, per-facing
     * numbers, group codes, then sysfs names. Each pass reads the results of the ones before it.
     * Throws NullPointerException when the sysfs id list cannot be read.
     */
    public static void initialize(Context context) {
        CameraCharacteristics cameraCharacteristics;
        Set physicalCameraIds;
        CalibrationInfoSource.init(context);
        CameraIdManager cameraIdManager = INSTANCE;
        if (cameraIdManager.cameras == null) {
            cameraIdManager.cameras = new LinkedHashMap();
            String readLine = FactoryUtil.readLine("/sys/class/camera/rear/supported_cameraIds");
            Log.d("GARLEVEL/CameraId", "initSupportedCameraIds: " + readLine);
            if (readLine == null) {
                Log.e("GARLEVEL/CameraId", "initSupportedCameraIds: failed to read supported camera ids");
                cameraIdManager.cameras = null;
                throw new NullPointerException("supported camera ids null");
            }
            CameraManager cameraManager = (CameraManager) context.getSystemService("camera");
            // Each listed id whose sysfs names have more than one entry is followed by id+1000 and
            // id+1000000, so "2" gives "2", "1002", "1000002". Ids must be numeric here. A failed
            // characteristics lookup is logged and the id is kept.
            if (CalibrationInfoSource.useOffsetIds) {
                CameraManager cameraManager2 = (CameraManager) context.getSystemService("camera");
                cameraIdManager.supportedIds = new ArrayList();
                for (String str : readLine.trim().split(" ")) {
                    try {
                        cameraCharacteristics = cameraManager2.getCameraCharacteristics(str);
                    } catch (CameraAccessException | IllegalArgumentException e) {
                        Log.e("GARLEVEL/CameraId", "getSupportedCameraIds: failed to get CameraCharacteristics for " + str + " " + e);
                        cameraCharacteristics = null;
                    }
                    cameraIdManager.supportedIds.add(str);
                    String[] sysfsNames = CalibrationInfoSource.getSysfsNames(cameraCharacteristics);
                    if (sysfsNames != null && sysfsNames.length > 1) {
                        // an id shifted by 1000 for the second sensor and by 1000000 for the pair
                        cameraIdManager.supportedIds.add(String.valueOf(Integer.parseInt(str) + 1000));
                        cameraIdManager.supportedIds.add(String.valueOf(Integer.parseInt(str) + 1000000));
                    }
                }
                Log.d("GARLEVEL/CameraId", "getSupportedCameraIds: " + cameraIdManager.supportedIds);
            } else {
                // This is a fixed-size list, and nothing in this method adds to it.
                cameraIdManager.supportedIds = Arrays.asList(readLine.trim().split(" "));
            }
            List list = cameraIdManager.supportedIds;
            cameraIdManager.supportedIds = list;
            if (list == null) {
                throw new NullPointerException("mSupportedCameraIds null");
            }
            Iterator it = list.iterator();
            HashMap hashMap = cameraIdManager.typeCounts;
            ArrayList arrayList = cameraIdManager.dualIds;
            HashMap hashMap2 = cameraIdManager.typeIds;
            while (it.hasNext()) {
                String str2 = (String) it.next();
                CameraInfo cameraInfo = new CameraInfo();
                cameraInfo.id = str2;
                // Characteristics are fetched for the id with its offset removed, so "1002" reads
                // those of "2".
                updateCameraCharacteristics(cameraManager, cameraInfo);
                // Offset ids point back to their base id, so "1002" and "1000002" both give "2". A
                // base id with two sysfs names points to its +1000 twin.
                if (CalibrationInfoSource.useOffsetIds) {
                    if (Integer.parseInt(str2) >= 1000) {
                        cameraInfo.aliasId = stripIdOffset(str2);
                    } else {
                        String[] sysfsNames = CalibrationInfoSource.getSysfsNames(cameraInfo.characteristics);
                        if (sysfsNames != null && sysfsNames.length > 1) {
                            cameraInfo.aliasId = String.valueOf(Integer.parseInt(str2) + 1000);
                        }
                    }
                }
                String str3 = cameraInfo.id;
                CameraCharacteristics cameraCharacteristics2 = cameraInfo.characteristics;
                cameraInfo.facing = getFacingCode(cameraInfo);
                // A camera stays standalone unless its master physical id differs from its own id,
                // its single physical id is another camera, or it belongs to a group.
                cameraInfo.standalone = true;
                physicalCameraIds = null;
                // Null characteristics from a failed lookup also end up here, and the camera is
                // then treated as having no physical ids.
                try {
                    physicalCameraIds = cameraCharacteristics2.getPhysicalCameraIds();
                    cameraInfo.physicalId = (String) cameraCharacteristics2.get(SamsungCameraKeys.masterPhysicalId);
                } catch (Throwable th) {
                    th.printStackTrace();
                    cameraInfo.physicalId = null;
                }
                if (cameraInfo.physicalId != null && !cameraInfo.physicalId.equals(str3)) {
                    cameraInfo.standalone = false;
                }
                if (physicalCameraIds != null && physicalCameraIds.size() == 1 && !physicalCameraIds.toArray()[0].equals(str3)) {
                    cameraInfo.standalone = false;
                }
                if (Integer.parseInt(str3) >= 1000) {
                    cameraInfo.offset = true;
                }
                // Groups are recorded in dualIds and get no type, index or type code in this pass.
                // Without a physical id set, the group size is taken as 2 and the alias is the
                // master.
                if ((physicalCameraIds != null && physicalCameraIds.size() > 1) || Integer.parseInt(str3) >= 1000000) {
                    cameraInfo.standalone = false;
                    arrayList.add(str3);
                    cameraInfo.physicalId = physicalCameraIds == null ? cameraInfo.aliasId : INSTANCE.normalizeId(cameraInfo.physicalId);
                    cameraInfo.groupSize = physicalCameraIds == null ? 2 : physicalCameraIds.size();
                } else {
                    CameraCharacteristics cameraCharacteristics3 = cameraInfo.characteristics;
                    int parseInt = Integer.parseInt(str3);
                    // For example, a rear camera at 75 degrees is "W". A second rear one at 80
                    // degrees that is not wide is "B". A rear one at 105 is "S", but a front one
                    // at 105 is "W" because the limit is 110 for non-rear facings. 59 or less is
                    // "T".
                    if (80 > parseInt || parseInt >= 90) {
                        String v = CalibrationInfoSource.getTypeChar(cameraInfo.characteristics);
                        if (!TextUtils.isEmpty(v)) {
                            cameraInfo.type = v;
                        } else if (Feature.isVstProduct()) {
                            cameraInfo.type = "P";
                        } else {
                            double o = CalibrationInfoSource.getFieldOfView(cameraCharacteristics3);
                            Log.d("GARLEVEL/CameraId", "updateTypeChar2: (" + str3 + ") " + o);
                            if (o <= 59.0d) {
                                cameraInfo.type = "T";
                            } else if (o < (!"R".equals(cameraInfo.facing) ? 110 : 100)) {
                                String str4 = cameraInfo.facing;
                                StringBuilder builder = new StringBuilder();
                                String str6 = "W";
                                if (((Integer) hashMap.getOrDefault(LogHelper.appendToString(builder, str4, "W"), 0)).intValue() >= 1 && !CalibrationInfoSource.isWide(cameraCharacteristics3)) {
                                    str6 = "B";
                                }
                                cameraInfo.type = str6;
                            } else {
                                cameraInfo.type = "S";
                            }
                        }
                    } else {
                        // ids 80..89 are depth (TOF) sensors
                        cameraInfo.type = "D";
                    }
                    // The index counts per facing+type in list order, starting at 1, so the first
                    // two rear wide cameras become "RW1" and "RW2". Both the code and the raw id
                    // map to the id, which lets getInfo take either.
                    Integer num = (Integer) hashMap.getOrDefault(cameraInfo.facing + cameraInfo.type, 0);
                    cameraInfo.index = num.intValue() + 1;
                    hashMap.put(cameraInfo.facing + cameraInfo.type, Integer.valueOf(num.intValue() + 1));
                    String m = cameraInfo.facing + cameraInfo.type + cameraInfo.index;
                    cameraInfo.typeCode = m;
                    hashMap2.put(m, str3);
                    hashMap2.put(str3, str3);
                }
                cameraIdManager.cameras.put(str2, cameraInfo);
            }
            // Cameras that share a sensor name (the second name for offset ids) are grouped, and
            // the first entry of each sensorTypes list is the base type. A camera joins a group
            // only if its type char is not "M" and it has the same facing and physical type as the
            // group's first entry. Otherwise it starts a new list under that name. A failure, such
            // as a missing sensor name, leaves the camera as its own base.
            for (String str7 : (Set<String>) cameraIdManager.cameras.keySet()) {
                CameraInfo info = cameraIdManager.getInfo(str7);
                if (info != null && info.groupSize < 2) {
                    String str8 = null;
                    try {
                        String[] strArr = (String[]) info.characteristics.get(SamsungCameraKeys.sensorName);
                        str8 = strArr[0];
                        if (info.offset && strArr.length > 1) {
                            str8 = strArr[1];
                        }
                        int u = CalibrationInfoSource.getPhysicalType(info.characteristics);
                        if (cameraIdManager.sensorTypes.containsKey(str8) && !"M".equals(CalibrationInfoSource.getTypeChar(info.characteristics)) && cameraIdManager.getInfo((String) ((ArrayList) cameraIdManager.sensorTypes.get(str8)).get(0)) != null && info.facing.equals(cameraIdManager.getInfo((String) ((ArrayList) cameraIdManager.sensorTypes.get(str8)).get(0)).facing) && u == CalibrationInfoSource.getPhysicalType(cameraIdManager.getInfo((String) ((ArrayList) cameraIdManager.sensorTypes.get(str8)).get(0)).characteristics)) {
                            ArrayList arrayList2 = (ArrayList) cameraIdManager.sensorTypes.get(str8);
                            Log.d("GARLEVEL/CameraId", "updateBaseTypeInfo: typeCodes cur " + info.typeCode + " + " + arrayList2);
                            Log.d("GARLEVEL/CameraId", "updateBaseTypeInfo: check the facing " + info.facing + " base  " + cameraIdManager.getInfo((String) ((ArrayList) cameraIdManager.sensorTypes.get(str8)).get(0)).facing);
                            Log.d("GARLEVEL/CameraId", "updateBaseTypeInfo: physical type cur " + u);
                            CameraInfo info2 = arrayList2 == null ? null : cameraIdManager.getInfo((String) arrayList2.get(0));
                            // the camera with the wider field of view becomes the base of the sensor group
                            if (info2 != null && CalibrationInfoSource.getFieldOfView(info.characteristics) > CalibrationInfoSource.getFieldOfView(info2.characteristics)) {
                                // The wider camera goes to the front and every earlier member is
                                // repointed to it. addAll at index 1 appends after the single new
                                // element.
                                ArrayList arrayList3 = new ArrayList();
                                info.baseType = info.typeCode;
                                Iterator it2 = arrayList2.iterator();
                                while (it2.hasNext()) {
                                    String str9 = (String) it2.next();
                                    if (cameraIdManager.getInfo(str9) != null) {
                                        cameraIdManager.getInfo(str9).baseType = info.typeCode;
                                    }
                                }
                                arrayList3.add(info.typeCode);
                                arrayList3.addAll(1, arrayList2);
                                cameraIdManager.sensorTypes.replace(str8, arrayList3);
                            } else {
                                info.baseType = (String) arrayList2.get(0);
                                arrayList2.add(info.typeCode);
                                cameraIdManager.sensorTypes.replace(str8, arrayList2);
                            }
                        } else {
                            ArrayList arrayList4 = new ArrayList();
                            arrayList4.add(info.typeCode);
                            cameraIdManager.sensorTypes.put(str8, arrayList4);
                            info.baseType = info.typeCode;
                            Log.d("GARLEVEL/CameraId", "updateBaseTypeInfo: " + cameraIdManager.sensorTypes.keySet());
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        LogHelper.logAppendedFailure(new StringBuilder("updateBaseTypeInfo: failed to get sensor name ").append(str8).append(", ")
                                .append(info.id).append(", "), info.typeCode, "GARLEVEL/CameraId");
                        info.baseType = info.typeCode;
                    }
                }
            }

            // Per-facing numbering. Only standalone cameras that are their own base take the next
            // number. It is counted under the bare facing letter in typeCounts and published as
            // "R1", "R2" and so on in typeIds. These keys cannot clash with the two-letter
            // facing+type counters. Cameras with another base copy their base's number, and
            // non-standalone bases keep the current count.
            for (String str10 : (Set<String>) cameraIdManager.cameras.keySet()) {
                CameraInfo info3 = cameraIdManager.getInfo(str10);
                if (info3 != null && info3.groupSize <= 1) {
                    String str11 = info3.facing;
                    int intValue = ((Integer) hashMap.getOrDefault(str11, 0)).intValue();
                    if (info3.standalone && INSTANCE.getBaseType(str10).equals(INSTANCE.getCameraType(str10))) {
                        intValue++;
                        hashMap.put(str11, Integer.valueOf(intValue));
                    }
                    info3.facingIndex = intValue;
                    if (info3.standalone && INSTANCE.getBaseType(str10).equals(INSTANCE.getCameraType(str10))) {
                        hashMap2.put(info3.facing + info3.facingIndex, info3.id);
                    } else if (!INSTANCE.getBaseType(str10).equals(INSTANCE.getCameraType(str10))) {
                        CameraInfo info4 = cameraIdManager.getInfo(INSTANCE.getBaseType(info3.id));
                        if (info4 != null) {
                            info3.facingIndex = info4.facingIndex;
                        }
                    }
                }
            }
            // Bases later in list order are numbered only by now, so their number is copied again.
            for (String str10 : (Set<String>) cameraIdManager.cameras.keySet()) {
                CameraInfo info3 = cameraIdManager.getInfo(str10);
                if (info3 != null && info3.groupSize <= 1 && !INSTANCE.getBaseType(str10).equals(INSTANCE.getCameraType(str10))) {
                    CameraInfo info4 = cameraIdManager.getInfo(INSTANCE.getBaseType(info3.id));
                    if (info4 != null) {
                        info3.facingIndex = info4.facingIndex;
                    }
                }
            }
            // Group ids get their type code only here, after every single camera has one. The code
            // is the master's code plus "_" and the code of each other member. For an offset pair
            // like 1000002 without a physical id set, the master is alias 2 and the member is the
            // alias of 2, which gives the code of 2, "_", the code of 1002.
            Iterator it3 = arrayList.iterator();
            while (it3.hasNext()) {
                String str12 = (String) it3.next();
                CameraInfo info5 = (CameraInfo) INSTANCE.cameras.get(str12);
                String str13 = info5.id;
                CameraCharacteristics cameraCharacteristics4 = info5.characteristics;
                info5.facing = getFacingCode(info5);
                Set<String> physicalCameraIds2 = cameraCharacteristics4 != null ? cameraCharacteristics4.getPhysicalCameraIds() : null;
                if (physicalCameraIds2 != null && physicalCameraIds2.isEmpty()) {
                    physicalCameraIds2 = null;
                }
                if (physicalCameraIds2 == null || (physicalCameraIds2.size() == 1)) {
                    Log.e("GARLEVEL/CameraId", "updateDualInfo: " + str13 + " " + physicalCameraIds2);
                }
                List arrayList5 = new ArrayList();
                if (physicalCameraIds2 != null) {
                    ArrayList arrayList6 = new ArrayList();
                    arrayList6.addAll(physicalCameraIds2);
                    // The master is taken out so it is not appended twice.
                    arrayList6.remove(info5.physicalId);
                    arrayList5 = Arrays.asList((String[]) arrayList6.toArray(new String[arrayList6.size()]));
                } else if (Integer.parseInt(str13) >= 1000000) {
                    String str14 = INSTANCE.getSensorName(info5.aliasId);
                    info5.physicalId = info5.aliasId;
                    arrayList5.add(str14);
                }
                CameraIdManager cameraIdManager2 = INSTANCE;
                info5.physicalId = cameraIdManager2.normalizeId(info5.physicalId);
                // If the master is unknown, the code starts empty and reads as "_" followed by the
                // member codes.
                info5.typeCode = (String) (cameraIdManager2.cameras.get(info5.physicalId) != null ? ((CameraInfo) cameraIdManager2.cameras.get(info5.physicalId)).typeCode : "");
                Iterator it4 = arrayList5.iterator();
                while (it4.hasNext()) {
                    CameraInfo info6 = (CameraInfo) cameraIdManager2.cameras.get(cameraIdManager2.normalizeId((String) it4.next()));
                    if (info6 != null) {
                        info5.typeCode += "_" + info6.typeCode;
                    }
                }
                // member codes are stored sorted, matching the lookup in getInfo
                String[] codeParts = info5.typeCode.split("_");
                Arrays.sort(codeParts, 1, codeParts.length);
                cameraIdManager2.typeIds.put(TextUtils.join("_", codeParts), str13);
                cameraIdManager2.typeIds.put(str13, str13);
            }
            // Sysfs names are set only on that product and only for standalone cameras. Otherwise
            // the loop just walks the keys until the logging branch returns.
            Iterator it5 = cameraIdManager.cameras.keySet().iterator();
            while (true) {
                if (it5.hasNext()) {
                    String str15 = (String) it5.next();
                    if (!Feature.isVstProduct()) {
                        continue;
                    }
                    CameraInfo info7 = cameraIdManager.getInfo(str15);
                    if (info7 != null && info7.standalone) {
                        String[] sysfsNames = CalibrationInfoSource.getSysfsNames(info7.characteristics);
                        if (sysfsNames == null) {
                            String facingName = "R".equals(getFacingCode(info7)) ? "rear" : "front";
                            // Depth cameras use their per-type index and others the per-facing
                            // one. Index 1 adds nothing, so the second rear camera becomes "rear2"
                            // and the first rear depth one "rear_tof".
                            int i = "D".equals(info7.type) ? info7.index : info7.facingIndex;
                            String valueOf = i <= 1 ? "" : String.valueOf(i);
                            StringBuilder builder = StringUtils.newBuilder(facingName);
                            if ("D".equals(info7.type)) {
                                valueOf = StringUtils.concat(valueOf, "_tof");
                            }
                            info7.sysfsName = builder.append(valueOf).toString();
                        } else {
                            // Offset cameras take the second sysfs name.
                            info7.sysfsName = info7.offset ? sysfsNames[1] : sysfsNames[0];
                        }
                        LogHelper.appendAndLog(LogHelper.concatBuilder("updateSysfsInfo ", str15, " "), info7.sysfsName, "GARLEVEL/CameraId");
                    }
                } else {
                    Log.d("GARLEVEL/CameraId", "initSupportedCameraIds: " + cameraIdManager.cameras.keySet());
                    Iterator it6 = cameraIdManager.cameras.keySet().iterator();
                    while (it6.hasNext()) {
                        String str16 = (String) it6.next();
                        if (INSTANCE.getInfo(str16) != null) {
                            StringBuilder o3 = LogHelper.concatBuilder("initSupportedCameraIds: ", str16, " ");
                            o3.append(INSTANCE.getInfo(str16).facing);
                            o3.append(INSTANCE.getInfo(str16).facingIndex);
                            o3.append(" type ");
                            o3.append(INSTANCE.getInfo(str16).typeCode);
                            o3.append(" baseType ");
                            o3.append(INSTANCE.getInfo(str16).baseType);
                            LogHelper.appendAndLog(o3, Feature.isVstProduct() ? " " + INSTANCE.getInfo(str16).offset + " " + INSTANCE.getInfo(str16).aliasId : "", "GARLEVEL/CameraId");
                        } else {
                            Log.i("GARLEVEL/CameraId", "initSupportedCameraIds: " + str16 + " null");
                        }
                    }
                    return;
                }
            }
        } else {
            // The id table and codes are not rebuilt; only characteristics are reloaded.
            CameraManager cameraManager3 = (CameraManager) context.getSystemService("camera");
            Iterator it7 = cameraIdManager.cameras.keySet().iterator();
            while (it7.hasNext()) {
                updateCameraCharacteristics(cameraManager3, (CameraInfo) cameraIdManager.cameras.get((String) it7.next()));
            }
        }
    }

    public static boolean isAuxiliaryCameraId(String str) {
        // True for numeric ids 20 to 29.
        return CameraUtils.isFloatString(str) && Integer.parseInt(str) / 10 == 2;
    }

    /**
     * Without the physical-type flag, the id must parse as an integer and ids 70 to 79 count as
     * upper. With the flag, a lookup failure is logged and yields false.
     */
    public static boolean isUpperCamera(CameraInfo cameraInfo) {
        boolean z = CalibrationInfoSource.usePhysicalType;
        boolean z2 = true;
        int i = -1;
        if (z) {
            z2 = false;
            try {
                if (CalibrationInfoSource.getPhysicalType(cameraInfo.characteristics) == 7) {
                    z2 = true;
                    i = Integer.parseInt(cameraInfo.id);
                }
            } catch (Throwable th) {
                Log.e("GARLEVEL/CameraId", "isUpperCamera: " + th);
            }
        } else {
            int parseInt = Integer.parseInt(cameraInfo.id);
            i = parseInt;
            if (70 <= parseInt && parseInt < 80) {
                z2 = true;
            } else {
                z2 = false;
            }
        }
        if (z2) {
            Log.i("GARLEVEL/CameraId", "isUpperCamera: " + i);
        }
        return z2;
    }

    /**
     * Removes at most one offset, trying the larger one first, so "1000002" and "1002" both give
     * "2". Non-numeric ids come back unchanged.
     */
    public static String stripIdOffset(String str) {
        try {
            if (Integer.parseInt(str) >= 1000000) {
                return String.valueOf(Integer.parseInt(str) - 1000000);
            }
            if (Integer.parseInt(str) >= 1000) {
                return String.valueOf(Integer.parseInt(str) - 1000);
            }
        } catch (NumberFormatException unused) {
        }
        return str;
    }

    /**
     * Replaces any earlier characteristics, using null when the lookup fails.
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

    public final String getBaseType(String str) {
        return getInfo(str) == null ? null : getInfo(str).baseType;
    }

    public final String getCameraId(String str) {
        return getInfo(str) == null ? null : getInfo(str).id;
    }

    public final String getCameraType(String str) {
        return getInfo(str) == null ? null : getInfo(str).typeCode;
    }

    public final String getDefaultRearId() {
        // The check on the literal always passes, so this returns the id registered as "R1".
        if (!TextUtils.isEmpty("R1")) {
            return getCameraId("R1");
        }
        Log.e("GARLEVEL/CameraId", "getIdByType no type input");
        return null;
    }

    /**
     * Accepts a raw id or a type code. In a group code, the parts after the first are sorted
     * before lookup, so "RW1_RT1_RS1" is looked up as "RW1_RS1_RT1". Unknown keys give null.
     */
    public final CameraInfo getInfo(String str) {
        if (str == null) {
            return null;
        }
        String[] split = str.split("_");
        int length = split.length;
        HashMap hashMap = this.typeIds;
        if (length <= 1) {
            return (CameraInfo) this.cameras.get((String) hashMap.get(str));
        }
        // dual type codes are looked up with their parts after the first one sorted
        Arrays.sort(split, 1, split.length);
        String str2 = split[0];
        for (int i = 1; i < split.length; i++) {
            str2 = str2 + "_" + split[i];
        }
        return (CameraInfo) this.cameras.get((String) hashMap.get(str2));
    }

    public final String getPrimaryFrontId() {
        // Returns "FW1" only when both "F2" and "FW1" resolve to non-empty ids. Otherwise it
        // returns F1's type code, or "" when F1 is unknown.
        return (TextUtils.isEmpty(getCameraId("F2")) || TextUtils.isEmpty(getCameraId("FW1"))) ? getCameraType("F1") != null ? getCameraType("F1") : "" : "FW1";
    }

    public final String getSensorName(String str) {
        return getInfo(str) == null ? null : getInfo(str).aliasId;
    }

    public final String getSysfsBase(String str) {
        // A depth camera without a stored name gets a base built from facing and index: rear index
        // 1 gives "rear/rear_tof" and index 2 gives "rear/rear2_tof". Only one index digit is
        // used, and any facing other than "R" maps to front.
        if (getInfo(str) != null && TextUtils.isEmpty(getInfo(str).sysfsName) && "D".equals(getInfo(str).type)) {
            String typeCode = getInfo(str).facing + getInfo(str).index;
            return new StringBuilder().append(typeCode.charAt(0) == 'R' ? "rear/rear" : "front/front")
                    .append(typeCode.charAt(1) == '1' ? "" : (Object) Character.valueOf(typeCode.charAt(1))).append("_tof")
                    .toString();
        }
        return getSysfsName(str);
    }

    public final String getSysfsName(String str) {
        String typeCode = getTypeCode(str);
        // Groups have type code "X" and unknown ids give null, and both return "". A stored name
        // is expanded, so "rear2" becomes "rear/rear2".
        if (TextUtils.isEmpty(typeCode) || typeCode.length() < 2) {
            return "";
        }
        String str4 = getInfo(str).sysfsName;
        if (!TextUtils.isEmpty(str4)) {
            return str4.replace("rear", "rear/rear").replace("front", "front/front");
        }
        if (typeCode.charAt(0) == 'U') {
            // upper cameras are numbered after the front ones
            int intValue = ((Integer) this.typeCounts.getOrDefault("F", 0)).intValue();
            // With two front cameras counted, "U1" becomes "F3", which gives "front/front3".
            typeCode = "F" + (Character.getNumericValue(typeCode.charAt(1)) + intValue);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(typeCode.charAt(0) == 'R' ? "rear/rear" : "front/front");
        sb.append(typeCode.charAt(1) != '1' ? Character.valueOf(typeCode.charAt(1)) : (Object) "");
        return sb.toString();
    }

    /**
     * An empty suffix leaves out the "_", so base "rear/rear2" with suffix s gives
     * "/sys/class/camera/rear/rear2_s". An empty base returns "".
     */
    public final String getSysfsPath(String str, String str2) {
        String sysfsBase = getSysfsBase(str);
        if (TextUtils.isEmpty(sysfsBase)) {
            LogHelper.concatAndLog("cannot make sysfs full path ", str, "GARLEVEL/CameraId");
            return "";
        }
        StringBuilder sb = new StringBuilder("/sys/class/camera/");
        sb.append(sysfsBase);
        if (!TextUtils.isEmpty(str2)) {
            sb.append("_");
            sb.append(str2);
        }
        return sb.toString();
    }

    /**
     * Groups give "X". Other non-standalone cameras report their master's facing and number, such
     * as "R1".
     */
    public final String getTypeCode(String str) {
        CameraInfo info = getInfo(str);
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

    public final boolean isCharacteristicsValid(String str) {
        return getInfo(str) != null && CalibrationInfoSource.isValid(getInfo(str).characteristics);
    }

    /**
     * True only for ids of 1000 and above.
     */
    public final boolean isLogicalCamera(String str) {
        CameraInfo info = getInfo(str);
        return info != null && info.offset;
    }

    public final boolean isStereoCamera(String str) {
        CameraInfo info = getInfo(str);
        return info != null && "S".equals(info.type);
    }

    /**
     * Numeric ids 80 to 89 and codes with "D" as the second character, like "RD1", are recognised
     * without the table.
     */
    public final boolean isTOFCamera(String str) {
        if (CameraUtils.isFloatString(str) && Integer.parseInt(str) / 10 == 8) {
            return true;
        }
        if (!TextUtils.isEmpty(str) && str.length() > 1 && str.charAt(1) == 'D') {
            return true;
        }
        CameraInfo info = getInfo(str);
        if (info == null) {
            LogHelper.concatAndLog("isTOFCamera invalid camera id : ", str, "GARLEVEL/CameraId");
            return false;
        }
        if (CameraUtils.isFloatString(info.id) && Integer.parseInt(info.id) / 10 == 8) {
            return true;
        }
        return "D".equals(CalibrationInfoSource.getTypeChar(info.characteristics)) || "D".equals(info.type);
    }

    public final String normalizeId(String str) {
        // "2" is read as "50" only when "2" is unknown and "50" is known.
        return "2".equals(str) && getInfo("2") == null && getInfo("50") != null ? "50" : str;
    }
}
