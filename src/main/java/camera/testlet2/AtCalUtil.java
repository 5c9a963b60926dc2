/*
 * Holds the two accepted camera types and the two distances. From these it derives the error slot
 * index, the calibration file name and the reference lens code used by the AT calibration
 * testlets.
 */
package camera.testlet2;

import app.camera2.CameraIdManager;
import app.camera2.DeviceTotalInfo;

import app.log.LogHelper;

import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

public abstract class AtCalUtil {
    public static final ArrayList<String> validTypes = new ArrayList<>();
    public static final ArrayList<String> validDistances = new ArrayList<>();

    static {
        validTypes.add("RW1");
        validTypes.add("RS1");
        validDistances.add("18");
        validDistances.add("30");
    }

    /**
     * Indexes types first, then distances, giving 0 to 3: ("RS1", "30") is 1 * 2 + 1 = 3. indexOf
     * returns -1 for unknown values, so callers check membership first.
     */
    public static int calIndex(String camera, String type) {
        return validTypes.indexOf(camera) * validDistances.size() + validDistances.indexOf(type);
    }

    /**
     * Uses the second character of the first argument as LogHelper describes it, with spaces
     * turned into underscores and lowercased. The second argument and "cm" are appended, so a name
     * ends in, for example, "_18cm".
     */
    public static String calFileName(String type, String camera) {
        return "AT_" + LogHelper.describeType(type.charAt(1)).replace(" ", "_").toLowerCase(Locale.US) + "_" + camera + "cm";
    }

    public static String computeLensCode(String camera, String type) {
        try {
            String afInfoType = DeviceTotalInfo.getSysInfo(CameraIdManager.INSTANCE.getCameraId(camera), 4, "af_type");
            // Only an af_type of "20" is accepted; anything else returns null, which
            // AtCalBatchTestlet writes as "0".
            if (!"20".equals(afInfoType)) {
                Log.e("GARLEVEL/AtCalUtil", "Invalid AF Cal Type");
                return null;
            }

            // A second character of 'S' moves both keys one step: middle1 and middle2 instead of
            // near and middle1.
            String keyNear = camera.charAt(1) == 'S' ? "af_middle1" : "af_near";
            String keyLens = camera.charAt(1) == 'S' ? "af_middle2" : "af_middle1";

            // isCal1 is true only for the first distance, "18".
            boolean isCal1 = validDistances.get(0).equals(type);
            int result;

            if (camera.charAt(1) == 'S' && isCal1) {
                String valueNear = DeviceTotalInfo.getSysInfo(CameraIdManager.INSTANCE.getCameraId(camera), 4, keyNear);
                String valueLens = DeviceTotalInfo.getSysInfo(CameraIdManager.INSTANCE.getCameraId(camera), 4, keyLens);
                int intNear = Integer.parseInt(valueNear);
                int intLens = Integer.parseInt(valueLens);
                Log.i("GARLEVEL/AtCalUtil", "reference lens code: " + intNear + ", " + intLens);
                // Takes the value 0.667 of the way from near to lens: 100 and 400 give 100 + 300 *
                // 0.667 = 300.1, which truncates to 300.
                result = (int)(intNear + (intLens - intNear) * 0.667f);
            } else {
                String value = DeviceTotalInfo.getSysInfo(CameraIdManager.INSTANCE.getCameraId(camera), 4, isCal1 ? keyNear : keyLens);
                result = Integer.parseInt(value);
            }

            Log.i("GARLEVEL/AtCalUtil", "result lens code: " + result);
            return String.valueOf(result);
        } catch (Exception e) {
            Log.e("GARLEVEL/AtCalUtil", "Invalid af cal info");
            return null;
        }
    }
}
