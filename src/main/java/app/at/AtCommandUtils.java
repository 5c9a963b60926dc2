/*
 * Helpers for AT-command handlers that turn raw camera test data into reply strings or intent
 * responses, plus one that writes a level to flash sysfs nodes. The methods are static and keep no
 * state; putAfResultIntent is the one that fills an intent, through
 * CameraTestUtils.prepareResponse.
 */
package app.at;

import android.content.Intent;
import android.support.v4.media.session.CameraTestUtils;
import android.text.TextUtils;
import android.util.Log;

import app.camera.sysfs.FactoryUtil;

import java.util.StringTokenizer;

public abstract class AtCommandUtils extends CameraTestUtils {
    /**
     * Returns true only if the level is written to the node for every underscore-separated token;
     * the first failed write ends the loop with no rollback of earlier writes. Example: "RF1_FF"
     * writes to .../rear_flash, then .../front_flash.
     */
    public static boolean isFlashConfigValid(String flashConfig, String level) {
        if (TextUtils.isEmpty(flashConfig)) {
            return false;
        }
        String[] split = flashConfig.split("_");
        for (int i = 0; i < split.length; i++) {
            // Every '1' is stripped after the abbreviations are expanded, so "UF1" maps to
            // upper_flash.
            String str = "/sys/class/camera/flash/" + split[i].replace("RF", "rear_flash").replace("FF", "front_flash").replace("UF", "upper_flash").replace("1", "");
            String testLevel = level;
            if (!FactoryUtil.writeSysfsTestValue(str, testLevel)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null becomes "NA"; any input holding a run of ten '0' characters becomes empty; anything
     * else is returned unchanged.
     */
    public static String normalizeValue(String input) {
        if (input == null) {
            return "NA";
        }
        return input.contains("0000000000") ? "" : input;
    }

    public static String getResultPafData(String str) {
        if (TextUtils.isEmpty(str)) {
            Log.e("GARLEVEL/AtCommandHandlerForAF", "getResultPafData null pafData");
            return "NONE";
        }
        // Tokens are compared untrimmed, so "-1,-1" yields "NONE" but "-1, -1" returns the input
        // because " -1" differs.
        StringTokenizer token = new StringTokenizer(str, ",");
        while (token.hasMoreTokens()) {
            if (!"-1".equals(token.nextToken())) {
                return str;
            }
        }
        return "NONE";
    }

    public static void putAfResultIntent(Intent intent, String str) {
        if (str == null) {
            CameraTestUtils.prepareResponse(intent, false);
            return;
        }
        if ("00000000".equals(str)) {
            CameraTestUtils.prepareResponse(intent, true);
            return;
        }
        String binaryString = "NONE";
        if ("FFFFFFFF".equals(str) || "NONE".equals(str)) {
            str = binaryString;
        } else {
            // Example: "A3" becomes "1010" + "0011", giving the reply "NG,10100011"; any non-hex
            // character, including an inner space, throws and gets a false response instead.
            try {
                str = str.trim();
                binaryString = "";
                for (int i = 0; i < str.length(); i++) {
                    // each hex digit becomes four binary digits
                    String str2 = Integer.toBinaryString(Integer.parseInt("" + str.charAt(i), 16));
                    while (str2.length() < 4) {
                        str2 = "0" + str2;
                    }
                    binaryString = binaryString + str2;
                }
                str = binaryString;
            } catch (NumberFormatException e) {
                Log.e("GARLEVEL/AtCommandHandlerForAF", e.toString());
                CameraTestUtils.prepareResponse(intent, false);
                return;
            }
        }
        CameraTestUtils.prepareResponse(intent, "NG," + str);
    }
}
