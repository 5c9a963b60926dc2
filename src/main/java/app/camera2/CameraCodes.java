/*
 * Turns camera identifiers into display labels. toDisplayName gets one or two type codes from
 * CameraIdManager and looks their underscore-joined key up in the fixed codeNames table. A missing
 * key falls back to buildName, and the key itself is added in parentheses. The table is filled
 * once at class load.
 */
package app.camera2;

import android.text.TextUtils;

import app.log.LogHelper;
import text.StringUtils;

import java.util.HashMap;

public abstract class CameraCodes {
    /**
     * Keys are single or underscore-joined type codes, and missing keys fall back to buildName.
     */
    public static final HashMap codeNames;

    static {
        codeNames = new HashMap<>();
        codeNames.put("RP1", "PassThru Left");
        codeNames.put("RP2", "PassThru Right");
        codeNames.put("RH1_RH2", "HeT Top");
        codeNames.put("RH3_RH4", "HeT Bottom");
        codeNames.put("FE1_FE2", "ET CAM");
        codeNames.put("FE3_FE4", "FT CAM");
        codeNames.put("RD1", "dTOF");
        codeNames.put("RH1", "HeT Top Left");
        codeNames.put("RH2", "HeT Top Right");
        codeNames.put("RH3", "HeT Middle Left");
        codeNames.put("RH4", "HeT Middle Right");
        codeNames.put("RH5", "HeT Bottom Left");
        codeNames.put("RH6", "HeT Bottom Right");
        codeNames.put("FE1", "ET Top Left");
        codeNames.put("FE2", "ET Top Right");
        codeNames.put("FE3", "ET Bottom Left");
        codeNames.put("FE4", "ET Bottom Right");
        codeNames.put("FE5", "FT Brow");
        codeNames.put("RD3", "iTOF Toggle");
    }

    /**
     * Every code needs at least three characters, since indexes 0 to 2 are read; an empty array
     * skips the loop.
     */
    public static String buildName(String ... codes) {
        String typeName = "";
        String suffix = "";
        for (String code : codes) {
            char[] chars = code.toCharArray();
            char prefix = chars[0];
            int[] typeCodes = StringUtils.typeCodesOf(3);
            // Type name whose prefix matches the first character, or empty
            typeName = "";
            // The name is reset on each pass, so only the last code's type name reaches the
            // result.
            for (int typeCode : typeCodes) {
                if (LogHelper.prefixOf(typeCode).equals(String.valueOf(prefix))) {
                    typeName = LogHelper.typeName(typeCode);
                    break;
                }
            }
            if (!TextUtils.isEmpty(typeName)) {
                typeName = typeName.concat(" ");
            }
            if (!TextUtils.isEmpty(suffix)) {
                suffix = StringUtils.joinWith(suffix, "_");
            }
            suffix = StringUtils.newBuilder(suffix).append(LogHelper.charName(chars[1])).toString();
            // The third character is appended only when its numeric value exceeds 1, so RH1 adds
            // no digit and RH2 adds 2.
            if (Character.getNumericValue(chars[2]) > 1) {
                suffix = StringUtils.newBuilder(suffix).append(chars[2]).toString();
            }
        }
        // Several codes give the last type name upper-cased, with the joined suffixes in
        // parentheses.
        if (codes.length > 1) {
            return typeName.toUpperCase() + "(" + suffix + ")";
        }
        return StringUtils.joinWith(typeName, suffix);
    }

    public static String expandAbbreviations(String cameraId) {
        String typeCode = CameraIdManager.INSTANCE.getTypeCode(cameraId);
        // A missing type code gives an empty string; otherwise the case-sensitive replacements run
        // R, then F, then U1.
        return TextUtils.isEmpty(typeCode) ? "" : typeCode.replace("R", "Rear").replace("F", "Front").replace("U1", "Upper");
    }

    public static String toDisplayName(String cameraId) {
        CameraIdManager cameraIdManager = CameraIdManager.INSTANCE;
        String[] codes;
        if (!TextUtils.isEmpty(cameraIdManager.getSensorName(cameraId)) && !cameraIdManager.isLogicalCamera(cameraId)) {
            codes = new String[2];
            String typeCode = cameraIdManager.getTypeCode(cameraId);
            String sensorTypeCode = cameraIdManager.getTypeCode(cameraIdManager.getSensorName(cameraId));
            // Put the camera with the lower number in its type code first
            if (typeCode != null && sensorTypeCode != null
                    && Character.getNumericValue(typeCode.charAt(1)) < Character.getNumericValue(sensorTypeCode.charAt(1))) {
                // This branch runs when the camera's second character is numerically lower; equal
                // values or a null type code on either side take the else branch, which puts the
                // sensor's type first.
                codes[0] = cameraIdManager.getCameraType(cameraId);
                codes[1] = cameraIdManager.getCameraType(cameraIdManager.getSensorName(cameraId));
            } else {
                codes[0] = cameraIdManager.getCameraType(cameraIdManager.getSensorName(cameraId));
                codes[1] = cameraIdManager.getCameraType(cameraId);
            }
        } else {
            String cameraType = cameraIdManager.getCameraType(cameraId);
            if (TextUtils.isEmpty(cameraType)) {
                // The raw identifier becomes the single code, so it also needs three characters
                // for buildName.
                codes = new String[]{cameraId};
            } else {
                codes = cameraType.split("_");
            }
        }
        // getOrDefault evaluates buildName even when the key is found, so its three-character rule
        // applies to every code here.
        return LogHelper.append(new StringBuilder().append((String) codeNames.getOrDefault(TextUtils.join("_", codes), buildName(codes))).append(" ("),
                TextUtils.join("_", codes), ")");
    }
}
