/*
 * Runs the OIS gyro self-test through sysfs and shows its values. Under a class-wide lock it
 * powers OIS off, waits one second and powers it on again. It then fixes the initial gyro data,
 * either by writing the stored calibration into the raw-data node or by reading that node, and
 * reads the self-test node before powering off. On success both texts are split on commas and a
 * table runnable is posted; on failure result becomes -1, and while running2 stays true the method
 * keeps waiting for resumes.
 */
package app.hwtest;

import app.camera.CameraController;
import app.camera.sysfs.FactoryUtil;
import app.camera.ui.ResultTableHolder;
import app.test.OisBaseTestlet;
import app.listener.TestletListener;
import app.log.LogHelper;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.io.File;

public final class OisGyroTest extends OisBaseTestlet {
    /**
     * Static, so the self-tests of every instance of this class are serialised, not just those of
     * one object.
     */
    public static final Object LOCK = new Object();
    public String initialData;
    public String[] initialValues;
    public String selfTestData;
    public String[] selfTestValues;
    public int result;
    /**
     * Keeps executeImpl waiting after the self-test; here it is set false only on failure.
     */
    public boolean running2;
    public ResultTableHolder listener2;
    /**
     * True from the start of executeImpl until the sysfs work ends. handleKeyEvent swallows keys
     * while it holds.
     */
    public boolean testRunning;

    public OisGyroTest(CameraController cameraController, ViewGroup viewGroup, TestletListener testletListener, Intent intent) {
        super(cameraController, viewGroup, testletListener, intent);
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        // Posted to the UI thread before the lock is taken.
        runOnUi(new OisGyroTableRunnable(this, 1));
        boolean success = false;
        running2 = true;
        testRunning = true;
        synchronized (LOCK) {
            // If either power call returns false, success stays false and no sysfs node is read.
            if (controlOisPower(false)) {
                try {
                    // An interrupt during this pause is logged and ends the test before power-on.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    Log.e(this.tag, "startOisGyroSelfTest " + e);
                    throw e;
                }
                if (controlOisPower(true)) {
                    // leaving this block early keeps success false
                    readSelfTest:
                    {
                        final String initialPath = "/sys/class/camera/ois/ois_rawdata";
                        // Whether the raw-data node can be written picks the branch: if it can,
                        // the stored calibration is pushed into it; if not, its current content is
                        // read.
                        final boolean canWriteRawData = !TextUtils.isEmpty(initialPath) && new File(initialPath).canWrite();
                        if (canWriteRawData) {
                            final byte[] calData = FactoryUtil.readBytes("/efs/FactoryApp/camera_ois_gyro_cal");
                            if (calData != null) {
                                initialData = new String(calData);
                            } else {
                                Log.e(tag, "startOisGyroSelfTest failed to read initial data from : /efs/FactoryApp/camera_ois_gyro_cal");
                                // Missing calibration falls back to three zero values, so the
                                // later split still yields three fields.
                                initialData = "0.000,0.000,0.000";
                            }
                            // A failed write is only logged; the test goes on and reads the
                            // self-test node.
                            if (!FactoryUtil.writeSysfsTestValue(initialPath, initialData)) {
                                Log.e(tag, "startOisGyroSelfTest failed to write initial data");
                            }
                        } else {
                            final byte[] rawBytes = FactoryUtil.readBytes(initialPath);
                            if (rawBytes == null) {
                                Log.e(tag, "startOisGyroSelfTest failed to read initial data from : " + initialPath);
                                // Power is switched off before leaving the block, since the
                                // turnOffOisPower calls below are skipped.
                                turnOffOisPower();
                                break readSelfTest;
                            }
                            initialData = new String(rawBytes);
                        }
                        Log.i(tag, "startOisGyroSelfTest initial data : "
                                + initialData);
                        final String selfTestPath = "/sys/class/camera/ois/selftest";
                        final byte[] selfTestBytes = FactoryUtil.readBytes(selfTestPath);
                        if (selfTestBytes != null) {
                            selfTestData = new String(selfTestBytes);
                            Log.i(tag, "startOisGyroSelfTest test data : "
                                    + selfTestData.trim());
                            // Power is turned off whether the self-test read succeeds or fails.
                            turnOffOisPower();
                            success = true;
                        } else {
                            Log.e(tag, "startOisGyroSelfTest failed to read self test data from : " + selfTestPath);
                            turnOffOisPower();
                        }
                    }
                }
            }
        }
        if (success) {
            if (TextUtils.isEmpty(initialData)) {
                Log.e(tag, "executeImpl initial data is not stored");
            } else {
                // Splitting "0.000,0.000,0.000" gives three strings. Nothing is trimmed, so a
                // trailing newline read from sysfs stays in the last field.
                initialValues = initialData.split(",");
                LogHelper.appendAndLog(new StringBuilder("executeImpl result initial data is "), initialData, tag);
            }
            if (TextUtils.isEmpty(selfTestData)) {
                Log.e(tag, "executeImpl self test data is not stored");
            } else {
                selfTestValues = selfTestData.split(",");
                LogHelper.appendAndLog(new StringBuilder("executeImpl result self test data is "), selfTestData, tag);
            }
            // The table runnable with action 0 is posted whenever both reads succeeded, even if
            // either text turns out empty.
            runOnUi(new OisGyroTableRunnable(this, 0));
        } else {
            Log.e(tag, "executeImpl failed to start ois gyro self test");
            running2 = false;
            // On success result is returned as the field already holds it; only the failure path
            // sets it here.
            result = -1;
        }

        testRunning = false;
        // After a failure running2 is already false, so the loop is skipped and -1 is returned at
        // once.
        while (running2) {
            waitForResume(0);
        }
        return result;
    }

    @Override
    public final boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Returning true consumes the key; once the self-test ends, keys pass through.
        if (testRunning) {
            Log.w(tag, "onKeyDown selftest is running : " + keyCode);
        }
        return testRunning;
    }
}
