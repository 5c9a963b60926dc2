/*
 * Runs a preview-based check selected by the arg4 intent extra, or closes the camera when arg4 is
 * "0". Other values take the form type or type/mode: the type selects the camera id through
 * mCameraIdInfo. The mode "bittest" also sets ISO 400 and a fixed shutter speed before a
 * PreviewBaseAtcmdTestlet runs, and that testlet's result maps to 2 or -2.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

public class Ncamtest001XTestlet extends Testlet {
    public Ncamtest001XTestlet(Camera camera, ViewGroup parentViewGroup, TestletListener testletListener, Intent incommingIntent) {
        super(camera, parentViewGroup, testletListener, incommingIntent);
        TAG = "FACAM/Ncamtest001XTestlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        PreviewBaseAtcmdTestlet previewBaseAtcmdTestlet = new PreviewBaseAtcmdTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        String arg = mIncommingIntent.getStringExtra("arg4");

        if ("0".equals(arg)) {
            // The close path returns 3 without running the preview testlet.
            lock(30);
            mCamera.close();
            Log.i(TAG, "close camera ");
            putResult(3);
            return 3;
        }

        String[] strings = arg.split("/");
        String type = strings[0];
        // E.g. "X/bittest" gives type X and mode bittest; without a slash the mode is empty and
        // the default case leaves the preview settings unchanged.
        String operationMode = strings.length > 1 ? strings[1] : "";
        Log.d(TAG, "executeImpl: id " + mCameraIdInfo.getId(type) + " x type " + type);
        previewBaseAtcmdTestlet.setCameraId(mCameraIdInfo.getId(type));

        switch (operationMode) {
            case "bittest":
                previewBaseAtcmdTestlet.setOperationMode(operationMode);
                previewBaseAtcmdTestlet.mPreviewTl.setIso(400);
                previewBaseAtcmdTestlet.mPreviewTl.setShutterSpeed(3000000L);
                break;
            // extend if necessary
            default:
                break;
        }

        int result;
        // Any result of 0 or below counts as failure.
        if (previewBaseAtcmdTestlet.execute() <= 0) {
            result = -2;
        } else {
            result = 2;
        }

        putResult(result);
        return result;
    }
}
