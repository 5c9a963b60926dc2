/*
 * A DeviceInfo whose checks depend on an integer type fixed at construction. Type 0 tests this
 * instance's companionFwPath, type 1 the front full companion file and type 2 the rear one; any
 * other type is unsupported. Only type 2 can report an ISP core, when the isp_core file exists.
 */
package app.camera2;

import app.camera.sysfs.FactoryUtil;

public final class IndexedDeviceInfo extends DeviceInfo {
    public final int type;

    public IndexedDeviceInfo(int i) {
        super();
        type = i;
    }

    @Override
    public boolean hasIspCore() {
        switch (type) {
            case 2:
                return FactoryUtil.checkFileExists("/sys/class/camera/rear/isp_core");
        }
        return super.hasIspCore();
    }

    @Override
    public final boolean isSupported() {
        switch (type) {
            case 0:
                return FactoryUtil.checkFileExists(companionFwPath);
            case 1:
                return FactoryUtil.checkFileExists("/sys/class/camera/front/front_companionfw_full");
            case 2:
                return FactoryUtil.checkFileExists("/sys/class/camera/rear/rear_companionfw_full");
        }
        return false;
    }
}
