/*
 * A DeviceInfo that counts as supported when the rear full companion firmware file, with the
 * suffix character appended to its name, exists.
 */
package app.camera2;

import app.camera.sysfs.FactoryUtil;

public final class SuffixedDeviceInfo extends DeviceInfo {
    public char suffix;

    @Override
    public final boolean isSupported() {
        return FactoryUtil.checkFileExists("/sys/class/camera/rear/rear_companionfw_full" + this.suffix);
    }
}
