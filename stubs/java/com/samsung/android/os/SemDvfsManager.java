// Stand-in for the phone vendor's com.samsung.android.os.SemDvfsManager (CPU frequency and core-count
// boosts), which the framework on this host lacks. This host offers no DVFS tables: the table getter
// answers null, which the callers check before reading an entry, and the other calls do nothing.
package com.samsung.android.os;

import android.content.Context;

public class SemDvfsManager {

    public static SemDvfsManager createInstance(Context context, String name, int type) {
        return new SemDvfsManager();
    }

    public int[] getSupportedFrequency() {
        return null;
    }

    public void setDvfsValue(int value) {
    }

    public void acquire(int durationMs) {
    }

    public void release() {
    }
}
