// Stand-in for the phone vendor's android.os.DVFSHelper (CPU frequency and core-count boosts), which the
// framework on this host lacks. This host offers no DVFS tables: the table getters answer null, which
// the callers check before reading an entry, and acquire and release do nothing.
package android.os;

import android.content.Context;

public class DVFSHelper {

    public DVFSHelper(Context context, int type) {
    }

    public int[] getSupportedCPUFrequency() {
        return null;
    }

    public int[] getSupportedCPUCoreNum() {
        return null;
    }

    public void addExtraOption(String name, int value) {
    }

    public void acquire(int durationMs) {
    }

    public void release() {
    }
}
