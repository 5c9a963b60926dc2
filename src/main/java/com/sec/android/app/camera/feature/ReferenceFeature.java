/*
 * Holds the device-to-reference mapping that Gson parses from reference.json, where each key names
 * a feature file and lists the device names it serves.
 */
package com.sec.android.app.camera.feature;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class ReferenceFeature {
    private static final String TAG = "GARLEVEL/ReferenceFeature";

    @SerializedName("reference")
    public Map<String, List<String>> reference;

    /**
     * Exact names in any list beat wildcard entries, because every list is searched for an exact
     * match before the '%' prefix pass; null means no match.
     */
    public String getReferenceName(String deviceName) {
        for (String key : reference.keySet()) {
            if (reference.get(key).contains(deviceName)) {
                return key;
            }
        }

        for (String key : reference.keySet()) {
            List<String> deviceNames = reference.get(key);
            for (String name : deviceNames) {
                if (name.endsWith("%") && deviceName.startsWith(name.replace("%", ""))) {
                    Log.i(TAG, "replace " + deviceName + " to " + name);
                    return key;
                }
            }
        }

        return null;
    }
}
