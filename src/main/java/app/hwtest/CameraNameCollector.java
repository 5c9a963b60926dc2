/*
 * Consumer that takes each camera id it receives, looks up its camera type in the owner's
 * CameraIdManager and appends it to the owner's cameraNames list.
 */
package app.hwtest;

import java.util.function.Consumer;

public final class CameraNameCollector implements Consumer {

    public final CameraListTest owner;

    public CameraNameCollector(CameraListTest test) {
        this.owner = test;
    }

    @Override
    public final void accept(Object obj) {
        CameraListTest test = this.owner;
        test.cameraNames.add(test.cameraManager.getCameraType((String) obj));
    }
}
