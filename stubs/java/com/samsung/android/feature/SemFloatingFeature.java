// Stand-in for the phone vendor's com.samsung.android.feature.SemFloatingFeature (the device's feature
// flag table), which the framework on this host lacks. It answers as a plain, non-foldable phone: every
// flag is false.
package com.samsung.android.feature;

public class SemFloatingFeature {
    private static SemFloatingFeature instance;

    public static synchronized SemFloatingFeature getInstance() {
        if (instance == null) {
            instance = new SemFloatingFeature();
        }
        return instance;
    }

    public boolean getBoolean(String key) {
        return false;
    }
}
