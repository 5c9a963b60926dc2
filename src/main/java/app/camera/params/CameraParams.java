/*
 * Builds camera parameters as an ordered key-to-value map, flattens them into one "key=value;"
 * string, and passes that string to a camera hook that SamsungCameraBridge resolves by reflection.
 * The methods fit one order: createDefaults, then put2 with the shared ParamKey constants, then
 * toParameterString, then setSamsungParameter. The type field fixes which form value holds, and
 * each method accepts only one form.
 */
package app.camera.params;

import android.hardware.camera2.CameraDevice;
import android.util.Log;
import android.util.Pair;

import app.camera3.SamsungCameraBridge;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Objects;

public final class CameraParams {

    public static void setSamsungParameter(CameraDevice cameraDevice, CameraParams cameraParams) {
        if (cameraDevice == null) {
            throw new IllegalArgumentException("device must not be null");
        } else {
            Method method = SamsungCameraBridge.setSamsungParameterMethod;
            // The cast needs a string-backed (type 0) instance and runs before the null-method
            // check, so a map-backed instance fails here even when no hook exists.
            String str = (String) cameraParams.value;
            if (method == null) {
                Log.e("GARLEVEL/PdkUtil", "Fail to set samsung parameter to camera device. (No implementation)");
                return;
            }
            try {
                // The receiver is null because the hook is static; the reflective failures below
                // are logged and swallowed, so the caller gets no error signal.
                method.invoke(null, cameraDevice, str);
            } catch (IllegalAccessException e) {
                Log.e("GARLEVEL/PdkUtil", "Fail to set samsung parameter to camera device.", e);
            } catch (IllegalArgumentException e2) {
                Log.e("GARLEVEL/PdkUtil", "Fail to set samsung parameter to camera device.", e2);
            } catch (InvocationTargetException e3) {
                Log.e("GARLEVEL/PdkUtil", "Fail to set samsung parameter to camera device.", e3);
            }
        }
    }

    public synchronized CameraParams toParameterString() {
        StringBuilder sb;

        sb = new StringBuilder();

        // Keys are walked in insertion order, so segments follow the order in which entries were
        // first put; this needs a map-backed instance.
        for (ParamKey item : ((LinkedHashMap<ParamKey,Object>) value).keySet()) {
            Object obj = ((LinkedHashMap<ParamKey,Object>) value).get(item);
            // Null values are skipped entirely, so deviceSwitching from createDefaults produces no
            // segment.
            if (obj != null) {
                if(obj instanceof Pair) {
                    // A Pair becomes two comma-separated values, e.g. key stream_type with Pair(1,
                    // 2) gives "stream_type=1,2;".
                    sb.append(String.format("%s=%s,%s;", item.value, ((Pair) obj).first, ((Pair) obj).second));
                }
                else {
                    // Other values use their toString, e.g. Boolean.FALSE under first-entrance
                    // gives "first-entrance=false;".
                    sb.append(item.value + "=" + Objects.toString(obj) + ";");
                }
            }
        }
        // Returns a new string-backed instance and leaves this map-backed one unchanged.
        CameraParams params = new CameraParams(0);
        params.value = sb.toString();
        return params;
    }

    /**
     * ParamKey has no equals or hashCode, so map entries match by instance; put2 must reuse these
     * constants to replace a default instead of adding a second entry with the same name.
     */
    public static final ParamKey firstEntrance = new ParamKey("first-entrance");

    public static final ParamKey samsungCamera = new ParamKey("samsungcamera");

    public static final ParamKey factoryTest = new ParamKey("factorytest");

    public static final ParamKey shootingMode = new ParamKey("shootingmode");

    public static final ParamKey recordingFps = new ParamKey("recording-fps");

    public static final ParamKey swVdis = new ParamKey("sw-vdis");

    public static final ParamKey videoBeautyface = new ParamKey("video-beautyface");

    public static final ParamKey deviceSwitching = new ParamKey( "device-switching");

    public static final ParamKey vtMode = new ParamKey("vtmode");

    public static final ParamKey operationMode = new ParamKey("operation_mode");

    public static final ParamKey ssmShotMode = new ParamKey("ssm_shot_mode");

    public static final ParamKey recordingDrMode = new ParamKey("recording_dr_mode");

    public static final ParamKey swSuperVdis = new ParamKey("sw-super_vdis");

    public static final ParamKey streamType = new ParamKey("stream_type");

    /**
     * Each default key is inserted here in a fixed order, which becomes the segment order of the
     * flattened string.
     */
    public static CameraParams createDefaults() {
        CameraParams items = new CameraParams(1);
                items.put2(firstEntrance, Boolean.FALSE);
                items.put2(samsungCamera, Boolean.FALSE);
                items.put2(factoryTest, Boolean.FALSE);
                items.put2(shootingMode, 0);
                items.put2(recordingFps, 0);
                items.put2(swVdis, Boolean.FALSE);
                items.put2(videoBeautyface, Boolean.FALSE);
                items.put2(deviceSwitching, null);
                items.put2(vtMode, 0);
                items.put2(operationMode, "none");
                items.put2(ssmShotMode, 0);
                items.put2(recordingDrMode, "sdr");
                items.put2(swSuperVdis, Boolean.FALSE);
                items.put2(streamType, 0);
        return items;
    }

    public Serializable value;

    /**
     * Replacing an existing key keeps its original position; calling this on a string-backed
     * instance fails on the cast.
     */
    public synchronized void put2(ParamKey paramKey, Object obj) {
        ((LinkedHashMap) value).put(paramKey, obj);
    }

    // Type 1 holds a key/value map, type 0 holds the flattened parameter string.
    public CameraParams(int type) {
        this.type = type;
        // Any type other than 1 leaves value null until the caller assigns the string.
        switch(type) {
            case 1:
                value = new LinkedHashMap<ParamKey,Object>();
                break;
            default:
                return;
        }
    }

    @Override
    public String toString() {
        switch(type) {
            case 0:
                return (String)value;
            default:
                return super.toString();
        }
    }

    public final int type;
}
