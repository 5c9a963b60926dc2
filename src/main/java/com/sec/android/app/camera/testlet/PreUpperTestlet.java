/*
 * Runs the PreTestlet capture flow on the camera whose id the id table gives for type code "U1".
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.view.ViewGroup;

public class PreUpperTestlet extends PreTestlet {
    boolean misRetest = false;

    public PreUpperTestlet(Camera camera, ViewGroup parent, TestletListener listener,
            Intent intent) {
        super(camera, parent, listener, intent);
        TAG = "GARLEVEL/PreUpperTestlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        // The camera id is handed to the open step before the shared loop starts, because that
        // loop opens the camera.
        String cameraId = mCameraIdInfo.getId("U1");
        setCameraId(cameraId);

        mTitle = convertCameraTypeToTitle(cameraId) + '\n';

        return super.executeImpl();
    }
}
