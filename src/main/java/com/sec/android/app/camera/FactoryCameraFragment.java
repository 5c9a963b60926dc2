/*
 * Hosts and runs camera testlets. onCreateView builds the preview manager, the multi-camera
 * manager and the tilt calibration manager, and publishes them through their static instance
 * fields. It then opens a default camera as the test host and creates eight testlet factories.
 * runTest starts the first testlet a factory returns for the code, or sends a result to the
 * activity when none applies. When the fragment is not resumed, or a display switch is pending
 * with the not-finish feature, the request is stored and onResume runs it.
 */
package com.sec.android.app.camera;

import app.hwtest.HardwareMegaTestlet;

import app.camera.CameraController;
import app.camera2.CameraIdManager;
import app.camera.MultiCameraManager;
import app.camera.PreviewActionConsumer;
import app.camera.PreviewManager;
import app.camera.service.TestMenuItem;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import app.camera.ui.OverlayDrawer;
import app.camera4.CameraBaseActivity;

import camera.testlet.BaseTestlet;
import camera.testlet3.TestletFactory2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sec.android.app.camera.feature.Feature;
import com.sec.android.app.camera.processor.norritra.MultiCameraTiltCalibrator;
import com.sec.android.app.camera.processor.norritra.NorritraManager;
import com.sec.android.app.camera.widget.PreviewView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import kotlinx.coroutines.scheduling.TestResultUtils;

public class FactoryCameraFragment extends Fragment {
    /**
     * FactoryOptionsFragment replaces this tag in its onCreateView.
     */
    public String logTag = "GARLEVEL/FactoryCameraFragment:" + Integer.toHexString(System.identityHashCode(this));
    public TestMenuItem testCode;
    public Intent testIntent;
    public HardwareMegaTestlet hwMegaTest;
    public ViewGroup rootView;

    public BaseTestlet currentTestCase;
    public CameraController testCaseHost;
    public MultiCameraManager testCaseController = null;
    /**
     * Filled with TestletFactory2 instances in onCreateView. Their order decides which factory
     * wins when several accept a code.
     */
    public List testCases;
    /**
     * runTest clears this, and CameraTestActivity sets it after a broadcast request has started.
     */
    public boolean testStarted;
    /**
     * Set when runTest has to wait; while it is set, onResume replays testCode and testIntent.
     */
    public boolean testPending = false;

    public final TestResultUtils resultHandler = new TestResultUtils();
    public final OverlayDrawer cameraCallback = new OverlayDrawer(this);
    public static final int defaultFlag;

    static {
        defaultFlag = 0;
        // The native library and OpenCV are loaded once, when the class initializes, so a load
        // failure stops the class from initializing.
        System.loadLibrary("native-lib");
        nu.pattern.OpenCV.loadLocally();
    }

    public FactoryCameraFragment() {
        resultHandler.a = -1;
    }

    @Override
    public ViewGroup onCreateView(LayoutInflater lif, ViewGroup vg, Bundle sis) {
        // getLayoutResId lets subclasses choose the layout. The view is inflated without attaching
        // it to the container.
        rootView = (ViewGroup) lif.inflate(getLayoutResId(), vg, false);
        Log.d(logTag, "onCreateView: " + rootView);
        // The camera table, the shared preview manager and camera manager that testlets reach
        // through their static instances, the default camera, and one factory per creator group
        // (0 NCAMTEST, 1 HW, 2 4562580, 3 PRE, 4 SCAMPARA, 5 secret menu, 6 service centre, 7 T15).
        Context context = getActivity();
        CameraIdManager.initialize(context.getApplicationContext());
        PreviewManager previewManager = new PreviewManager();
        previewManager.previewViews = new ConcurrentHashMap();
        previewManager.imageReaderViews = new ConcurrentHashMap();
        previewManager.viewfinders = new ConcurrentHashMap();
        PreviewManager.instance = previewManager;
        previewManager.initViews(rootView);
        MultiCameraManager cameras = new MultiCameraManager(0);
        cameras.holder = new CopyOnWriteArrayList();
        cameras.cameraMap = new ConcurrentHashMap();
        cameras.context = new WeakReference(context);
        cameras.container = rootView;
        MultiCameraManager.instance = cameras;
        // The tilt calibration session that the norritra testlets reach through its static instance.
        NorritraManager norritraManager = new NorritraManager();
        norritraManager.context = context;
        norritraManager.tiltCal = new MultiCameraTiltCalibrator(context);
        NorritraManager.instance = norritraManager;
        // The default camera becomes both the preview camera and testCaseHost. Every factory
        // receives it in runTest, and CameraTestActivity closes it before a cover-display switch.
        testCaseHost = cameras.createCamera("default");
        cameras.previewCamera = testCaseHost;
        cameras.bindPreviewViews(testCaseHost);
        testCases = new ArrayList();
        for (int kind = 0; kind <= 7; kind++) {
            testCases.add(new TestletFactory2(kind));
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A test requested before the fragment was resumed waited in runTest; it starts now.
        if (testPending) {
            runTest(testCode, testIntent);
        }
    }

    public int getLayoutResId() {
        return R.layout.main_fragment;
    }

    public final boolean isTestRunning() {
        return currentTestCase != null && currentTestCase.aborted;
    }

    public final void runTest(TestMenuItem testCode, Intent aIntent) {
        Log.i(logTag, "runTest : " + testCode);
        CameraUtils.logDeviceState(getActivity());

        // The code and intent are stored before the resumed check so onResume can replay a
        // deferred request, and testStarted is reset for every request.
        this.testCode = testCode;
        this.testIntent = aIntent;
        this.testStarted = false;

        // The test runs now only when the fragment is resumed and, with the not-finish feature, no
        // display switch is pending. Otherwise execution falls through to set testPending.
        if (isResumed() && (!Feature.FEATURE_SUPPORT_NOT_FINISH_WHEN_DISPLAY_CHANGED || !CameraBaseActivity.displaySwitching)) {
            PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            testPending = false;

            // Set to 0 when nothing can run (screen off or no testlet) and to -1 when a testlet
            // was created. It is passed to sendResultAndFinish only when currentTestCase is null.
            int resultCode;
            int i = testCode.ordinal();
            // These test codes cannot run while the screen is off.
            if (!powerManager.isInteractive() && (i == 24 || i == 156 || i == 157)) {
                Log.e("GARLEVEL/IntentDecoder", "isRestrictedTestInScreenOff: " + testCode + " not possible in screen off");
                this.currentTestCase = null;
                resultCode = 0;
            } else {
                BaseTestlet testcase = null;

                // Ordinal 13 first attaches the viewfinder to the host at previewId + 1 when the
                // host has no preview view, then runs initViews again. Ordinals 13 and 17 then
                // apply the same preview action to every viewfinder.
                switch (i) {
                    case 13:
                        if (PreviewManager.instance != null && testCaseHost.getPreviewView() == null) {
                            final PreviewView view = (PreviewView) rootView.findViewById(R.id.viewfinder);
                            testCaseHost.setPreview(testCaseHost.previewId + 1, view);
                            PreviewManager.instance.initViews(rootView);
                        }
                        if (PreviewManager.instance != null) {
                            PreviewManager.instance.viewfinders.forEach(new PreviewActionConsumer(0));
                        }
                        break;
                    case 17:
                        if (PreviewManager.instance != null) {
                            PreviewManager.instance.viewfinders.forEach(new PreviewActionConsumer(0));
                        }
                        break;
                }

                Iterator iterator = this.testCases.iterator();

                // Factories are asked in list order and the first non-null testlet wins. For
                // HW_MEGA, a HardwareMegaTestlet is also kept in hwMegaTest, which
                // CameraTestActivity clears on pause.
                while(iterator.hasNext()) {
                    TestletFactory2 factory = (TestletFactory2)iterator.next();
                    BaseTestlet aTestCase = factory.createTestlet(testCode, this.testCaseHost, this.rootView, this.cameraCallback, testIntent);
                    if (aTestCase != null) {
                        if (testCode == TestMenuItem.HW_MEGA && aTestCase instanceof HardwareMegaTestlet) {
                            this.hwMegaTest = (HardwareMegaTestlet)aTestCase;
                        }

                        testcase = aTestCase;
                        break;
                    }
                }

                if (testcase == null) {
                    Log.i(logTag, "test case is not defined");
                    resultCode = 0;
                } else {
                    resultCode = -1;
                }

                this.currentTestCase = testcase;
            }

            Log.i(logTag, "runTest : " + this.currentTestCase);
            if (this.currentTestCase != null) {
                // arg4 from the stored intent, possibly null, is saved with the code in the test
                // history before the testlet starts.
                String code = testIntent.getStringExtra("arg4");
                FactoryUtil.saveCameraTestHistory(testCode, code,0);
                this.currentTestCase.startTest();
            } else {
                // With no testlet, the activity is given the result code and finishes. This also
                // covers codes restricted while the screen is off.
                Log.e(logTag, "runTest Test case is null.");
                TestResultUtils.printIntent(aIntent);
                ((CameraBaseActivity) this.getActivity()).sendResultAndFinish(resultCode);
            }
            return;
        }
        testPending = true;
        Log.i(this.logTag, "runTest : wait to test");
    }

}
