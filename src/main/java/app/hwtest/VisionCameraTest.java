/*
 * Adapts the DNG capture menu for vision cameras. setupMenu collapses the camera scroll list,
 * hides the binning check and shows a close-camera button, and a click on that button runs a
 * FactoryCameraTestlet. createCameraTestlet supplies VisionSubTestlet as the per-camera test.
 * Inside VisionCameraActivity, startCameraTest broadcasts the physical id instead of running the
 * sub-test in place, and stopTest switches off the flash of each valid rear camera before the base
 * stop.
 */
package app.hwtest;

import com.sec.android.app.camera.R;

import app.log.LogHelper;
import app.listener.TestletListener;
import app.camera.CameraController;
import app.camera.MultiCameraManager;
import app.camera.UiActionTask;
import app.camera2.DeviceTotalInfo;
import camera.testlet.FactoryCameraTestlet;
import app.fentato.DngCaptureMenuSubTestlet;
import app.fentato.DngCaptureMenuTestlet;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.sec.android.app.camera.VisionCameraActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class VisionCameraTest extends DngCaptureMenuTestlet {
    public VisionCameraTest(CameraController cameraController, ViewGroup viewGroup, TestletListener listener, Intent intent, boolean visibleTab2) {
        super(cameraController, viewGroup, listener, intent, visibleTab2);
    }

    @Override
    public final void stopTest() {

        // Calls CameraTestUtils.setFlash(id, false) for each rear id with valid characteristics before the base
        // stop. This is the same false call the open/close button makes.
        Iterator<String> it = ((ArrayList<String>) DeviceTotalInfo.rearIds).iterator();
        while (it.hasNext()) {
            String cameraId = (String) it.next();
            // Ids without valid characteristics are skipped, and the result of setFlash is
            // ignored.
            if (cameraManager.isCharacteristicsValid(cameraId)) {
                android.support.v4.media.session.CameraTestUtils.setFlash(cameraId, false);
            }
        }
        // The base stop runs after the flash calls, even if some of them returned false.
        super.stopTest();
    }

    @Override
    public final void setupMenu(View.OnClickListener listener) {
        // The base menu is built first, so the holder views looked up below already exist.
        super.setupMenu(listener);
        MultiCameraManager menuManager = this.menuViews;

        // The cast throws ClassCastException unless camera_scroll is a ScrollView; the view is
        // stored in previewCamera.
        ViewGroup contentView = (ScrollView) ((View) menuManager.holder).findViewById(R.id.camera_scroll);
        menuManager.previewCamera = contentView;

        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // A width of 0 collapses the scroll view horizontally; its height is left as it was.
        params.width = 0;
        ((ScrollView) menuManager.previewCamera).setLayoutParams(params);
        menuManager.updateModeButtons(false);

        ((View) menuManager.holder).findViewById(R.id.binning_check).setVisibility(8);
        ((View) menuManager.holder).findViewById(R.id.close_camera_button).setVisibility(0);
    }

    @Override
    public final DngCaptureMenuSubTestlet createCameraTestlet() {
        ViewGroup contentView = this.container;
        // The sub-testlet reports to this test as its listener and gets its status intent, whose
        // arg2 extra selects its camera.
        VisionSubTestlet mainFeature = new VisionSubTestlet(this.cameraContext, contentView, this, this.statusIntent);
        return mainFeature;
    }

    @Override
    public final void scheduleSetup(View.OnClickListener listener) {
        // 9 selects the setup action of UiActionTask, and the listener is passed along for the UI
        // thread.
        UiActionTask mTask = new UiActionTask(this, 9, listener);
        runOnUi(mTask);
    }

    @Override
    public final void startCameraTest(DngCaptureMenuSubTestlet subTest, String raw_Id, String phys_Id, float paramF, int selections) {
        CameraController cameraContext = this.cameraContext;
        if (cameraContext.getContext() instanceof VisionCameraActivity) {
            LogHelper.concatAndLog("broadcast: start the vision sub camera : ", phys_Id, this.tag);
            // The broadcast carries the physical id as arg2, which VisionSubTestlet reads in its
            // constructor, and "vision_sub" as arg1. raw_Id, paramF and selections are not sent on
            // this path.
            Intent mIntent = copyIntentWithExtra("arg2", phys_Id);
            mIntent.putExtra("arg1", "vision_sub");
            mIntent.setAction("com.sec.samsungtest.ACTION_CAMERATEST_INTERNAL");
            Context context = cameraContext.getContext();
            android.support.v4.media.session.CameraTestUtils.sendLocalBroadcast(context, mIntent);
        } else {
            super.startCameraTest(subTest, raw_Id, phys_Id, paramF, selections);
        }
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() != R.id.close_camera_button) {
            return;
        }
        Log.d(this.tag, "onClick: close camera");
        try {
            FactoryCameraTestlet mFactory = new FactoryCameraTestlet(this.cameraContext, this.container, this.listener, this.statusIntent, 0);
            // execute2 runs inside the click handler. An interrupt is printed and swallowed, so
            // onClick still returns normally.
            mFactory.execute2();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
