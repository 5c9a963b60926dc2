// Stand-in for the phone's storage layout: the public folders (DCIM, Pictures ...) are folders of the
// external storage, as on the phone (Robolectric keeps them in a temporary folder of their own), and
// the external storage is one folder for the life of the process.
// Extends Robolectric's ShadowEnvironment, which holds the external storage folder and its state.
package phone;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@Implements(Environment.class)
public class PhoneEnvironment extends ShadowEnvironment {
    private static File storage;

    /**
     * The phone's external storage stays one folder for the life of the process, as
     * /storage/emulated/0 does (Robolectric makes a new one for each test, while the program keeps
     * its storage paths in static fields).
     */
    @Implementation
    protected static File getExternalStorageDirectory() {
        if (storage == null) {
            storage = ShadowEnvironment.getExternalStorageDirectory();
        }
        return storage;
    }

    @Implementation
    protected static File getExternalStoragePublicDirectory(String type) {
        File directory = type == null ? getExternalStorageDirectory() : new File(getExternalStorageDirectory(), type);
        directory.mkdirs();
        return directory;
    }
}
