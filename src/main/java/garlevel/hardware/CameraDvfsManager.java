/*
 * Keeps two static SemDvfsManager handles, one created with the CPU-frequency-minimum type and one
 * with the core-number-minimum type. acquireDvfs creates each handle lazily, sets it to entry 0 of
 * its supported table, then acquires both for durationMs; later calls reuse the handles and only
 * acquire again. releaseDvfs releases and nulls both, so the next acquireDvfs builds fresh ones.
 * Every Throwable is printed and swallowed, so a failure skips the remaining steps and never
 * reaches the caller.
 */
package garlevel.hardware;

import android.content.Context;
import android.util.Log;

import com.samsung.android.os.SemDvfsManager;

public abstract class CameraDvfsManager {
    public static SemDvfsManager cpuFreqManager;
    public static SemDvfsManager coreManager;

    public static void acquireDvfs(Context context, int durationMs) {
        try {
            if (cpuFreqManager == null) {
                cpuFreqManager = SemDvfsManager.createInstance(context, "TEMP_CPU_FREQ_MIN", 12);
                int[] supportedCPUFreqTable = cpuFreqManager.getSupportedFrequency();
                if (supportedCPUFreqTable != null) {
                    // An empty table throws here and the catch swallows it, so the core manager is
                    // not set up in this call.
                    cpuFreqManager.setDvfsValue(supportedCPUFreqTable[0]);
                    Log.d("GARLEVEL/CameraDvfsManager", "acquireDvfs supportedCPUFreqTable: " + supportedCPUFreqTable[0]);
                } else {
                    Log.w("GARLEVEL/CameraDvfsManager", "acquireDvfs supportedCPUFreqTable: null");
                }
            }
            if (coreManager == null) {
                coreManager = SemDvfsManager.createInstance(context, "TEMP_CORE_NUM_MIN", 14);
                int[] supportedCPUCoreTable = coreManager.getSupportedFrequency();
                if (supportedCPUCoreTable != null) {
                    coreManager.setDvfsValue(supportedCPUCoreTable[0]);
                    Log.d("GARLEVEL/CameraDvfsManager", "acquireDvfs supportedCPUCoreTable: " + supportedCPUCoreTable[0]);
                } else {
                    Log.w("GARLEVEL/CameraDvfsManager", "acquireDvfs supportedCPUCoreTable: null");
                }
            }
            if (cpuFreqManager != null) {
                cpuFreqManager.acquire(durationMs);
                Log.d("GARLEVEL/CameraDvfsManager", "acquireDvfs: DvfsFreqManager acquire " + durationMs + "ms");
            }
            if (coreManager != null) {
                coreManager.acquire(durationMs);
                Log.d("GARLEVEL/CameraDvfsManager", "acquireDvfs: DvfsCoreManager acquire " + durationMs + "ms");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void releaseDvfs() {
        try {
            Log.i("GARLEVEL/CameraDvfsManager", "releaseDvfs");
            if (cpuFreqManager != null) {
                cpuFreqManager.release();
                // Nulling makes the next acquireDvfs create and configure a new handle instead of
                // reusing a released one.
                cpuFreqManager = null;
            }
            if (coreManager != null) {
                coreManager.release();
                coreManager = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
