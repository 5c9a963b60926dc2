/*
 * Runs the OIS autotest through sysfs nodes and records whether it passed. runAutoTest first
 * derives fwOk from the firmware line and powers OIS on if the shared status says it is off. It
 * then reads per-camera flags into mgLessFlags, writes the threshold to the autotest node, waits,
 * and reads back a comma-separated result. Afterwards it powers off unless the inherited
 * keepingPowerOn asks otherwise, and sets autoTestPassed from the parsed entries. The weight
 * helpers compute array offsets from those flags and the values-per-entry count.
 */
package app.test;

import app.camera.CameraController;
import app.camera.sysfs.FactoryUtil;
import app.camera2.DeviceTotalInfo;
import app.listener.TestletListener;
import app.log.LogHelper;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public abstract class OisAutoTestTestlet extends OisBaseTestlet {
    /**
     * Written as-is to the autotest node to start a run.
     */
    public String threshold = "150";
    /**
     * Holds the parsed result of the last completed read. It is emptied when no result is read,
     * but it is left untouched if power-on or the support check fails.
     */
    public String[] autoTestValues = new String[0];
    public final ConcurrentHashMap<String, Boolean> mgLessFlags = new ConcurrentHashMap();
    public boolean fwOk = false;
    public boolean autoTestPassed = false;
    /**
     * True only between starting the sysfs write and finishing the read.
     */
    public boolean readingOisData = false;
    /**
     * When true, OIS is powered off after the test even if keepingPowerOn is set.
     */
    public boolean keepOisOn = false;
    public String autoTestPath = "/sys/class/camera/ois/autotest";

    /**
     * The default accepts any camera string, so only overriding subclasses can reject the arg4
     * extra.
     */
    public boolean isSupported(String cameraId) {
        return true;
    }

    /**
     * adv_autotest results carry three values per entry, and every other path carries two.
     */
    public static int getValuesPerEntry(String path) {
        return "/sys/class/camera/ois/adv_autotest".equals(path) ? 3 : 2;
    }

    /**
     * Cameras flagged true count 4, and cameras flagged false or absent from the map count 2.
     */
    public final int getFlagWeight(String cameraId) {
        return Boolean.TRUE.equals(this.mgLessFlags.get(cameraId)) ? 4 : 2;
    }

    /**
     * Sums the weights of the IDs that come before stopAt and scales by the values per entry. For
     * example, [A,B,C] with only B flagged, stopAt C, on adv_autotest gives (2+4)*3 = 18. If
     * stopAt is absent, every ID is summed.
     */
    public final int sumWeightsBefore(ArrayList<String> ids, String path, String stopAt) {
        int w = 0;
        Iterator iterator = ids.iterator();

        while(iterator.hasNext()) {
            String id = (String)iterator.next();
            if (id.equals(stopAt)) {
                break;
            }

            w += this.getFlagWeight(id);
        }

        return w * getValuesPerEntry(path);
    }

    public OisAutoTestTestlet(CameraController controller, ViewGroup view, TestletListener listener, Intent intent) {
        super(controller, view, listener, intent);
        this.tag = "GARLEVEL/OisAutoTestTestlet";
    }

    /**
     * Returns true when at least one result value was read. The pass or fail outcome goes
     * separately into autoTestPassed.
     */
    public final boolean runAutoTest(String sysfsPath) {
        boolean fwVersionOk;
        try {
            String oisFwVer = FactoryUtil.readLine("/sys/class/camera/ois/oisfw");
            Log.d(this.tag, "FW ver : " + oisFwVer);
            // Only the first space-separated token is compared, and any exception while reading or
            // splitting also makes fwOk false. A false fwOk still lets the test run but forces
            // autoTestPassed false.
            String model = oisFwVer.split(" ")[0];
            fwVersionOk = !"NG_CD2".equalsIgnoreCase(model) && !"NG_FW2".equalsIgnoreCase(model) && !"NULL".equalsIgnoreCase(model);
        } catch (Exception exception) {
            exception.printStackTrace();
            fwVersionOk = false;
        }

        this.fwOk = fwVersionOk;

        LogHelper.appendAndLog(new StringBuilder("startOisAutoTest: threshold="), this.threshold, this.tag);
        ArrayList<String> cameraIds = DeviceTotalInfo.getOisCameraIds();
        Log.e(this.tag, "startOisAutoTest: supported cameras " + cameraIds);
        this.autoTestPassed = false;
        // Power-on is attempted only when the shared static status says OIS is off, and a failed
        // power-on returns false before any flags or results change.
        if (!powerOnStatus && !this.controlOisPower(true)) {
            return false;
        } else {
            String v = FactoryUtil.readLine("/sys/class/camera/ois/ois_mgless");
            // Skips the flags when the line is empty or all zeros after removing ", ". For
            // example, "0, 0, 0, 0" becomes "0000" and is skipped.
            if (!TextUtils.isEmpty(v) && !v.replaceAll(", ", "").matches("0+")) {
                try {
                    String[] legacy = v.replace(" ", "").split(",");
                    ArrayList<String> oisCameraIds = DeviceTotalInfo.getOisCameraIds();
                    Iterator iterator = oisCameraIds.iterator();

                    while(iterator.hasNext()) {
                        String id = (String)iterator.next();
                        // For the camera at index 1, this checks entries 2 and 3. A line that is
                        // too short throws and lands in the Throwable catch, which keeps the flags
                        // stored so far.
                        int idx = oisCameraIds.indexOf(id);
                        boolean val = false;

                        // two flag entries per camera; any "1" marks it as mg-less
                        for(int i = 0; i < 2; ++i) {
                            if ("1".equals(legacy[idx * 2 + i])) {
                                val = true;
                                break;
                            }
                        }

                        this.mgLessFlags.put(id, val);
                    }

                    Log.i(this.tag, "checkMgLessFlags: " + this.mgLessFlags);
                } catch (Throwable throwable) {
                    Log.e(this.tag, "checkMgLessFlags: " + throwable);
                }
            }

            String useCamerasArg = this.statusIntent.getStringExtra("arg4");
            // An unsupported arg4 powers OIS off and returns false without running the test.
            if (!TextUtils.isEmpty(useCamerasArg) && !this.isSupported(useCamerasArg)) {
                Log.i(this.tag, "not supported! " + useCamerasArg);
                this.controlOisPower(false);
                return false;
            } else {
                String useCamerasArg2 = this.threshold;
                String sysfsPath_use = sysfsPath;

                // Non-adv paths use autotest_2nd when that node exists, but parsing below still
                // uses the values-per-entry count of the requested path.
                if (!"/sys/class/camera/ois/adv_autotest".equals(sysfsPath)) {
                    String run = "/sys/class/camera/ois/autotest_2nd";
                    if (FactoryUtil.checkFileExists("/sys/class/camera/ois/autotest_2nd")) {
                        sysfsPath_use = run;
                    }
                }

                String autoResult = null;
                // A missing node or a failed write leaves autoResult null, which empties
                // autoTestValues and returns false.
                if (FactoryUtil.checkFileExists(sysfsPath_use)) {
                    this.readingOisData = true;
                    if (FactoryUtil.writeSysfsTestValue(sysfsPath_use, useCamerasArg2)) {
                        try {
                            // Gives the hardware 500 ms between write and read. An interrupt is
                            // only logged, and catching it clears the thread's interrupt status.
                            Thread.sleep(500L);
                        } catch (InterruptedException interruptedException) {
                            Log.e(this.tag, "readOisAutoData: " + interruptedException);
                        }

                        String rawResult = null;

                        try {
                            rawResult = FactoryUtil.readLine(sysfsPath_use);
                        } catch (Exception exception) {
                            Log.e(this.tag, exception.toString());
                        }

                        LogHelper.concatAndLog("autoResult : ", rawResult, this.tag);
                        if (rawResult != null) {
                            autoResult = rawResult.replace(" ", "");
                        }
                    }

                    this.readingOisData = false;
                }

                // Power stays on only when keepingPowerOn is set and keepOisOn is not.
                if (!this.keepingPowerOn || this.keepOisOn) {
                    this.controlOisPower(false);
                } else {
                    Log.i(this.tag, "startOisAutoTest skip to power off for ACT test");
                }

                Log.d(this.tag, "autotest result: " + autoResult);
                if (autoResult != null) {
                    this.autoTestValues = autoResult.split(",");
                    boolean ok = false;
                    if (this.fwOk) {
                        // For "Pass,12,Pass,8" with two values per entry there are two entries,
                        // and indexes 0 and 2 are both Pass, so the test passes. A lone "Pass"
                        // gives 1/2 = 0 entries and fails, and any trailing partial entry is
                        // ignored.
                        ok = this.autoTestValues.length / getValuesPerEntry(sysfsPath) > 0;

                        for(int i = 0; i < this.autoTestValues.length / getValuesPerEntry(sysfsPath); ++i) {
                            if (!"Pass".equalsIgnoreCase(this.autoTestValues[i * getValuesPerEntry(sysfsPath)])) {
                                ok = false;
                            }
                        }
                    }

                    this.autoTestPassed = ok;
                } else {
                    this.autoTestValues = new String[0];
                }

                return this.autoTestValues.length > 0;
            }
        }
    }

}
