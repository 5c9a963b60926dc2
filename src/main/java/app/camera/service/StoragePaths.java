/*
 * Holds absolute directory paths computed once, at class initialization, from the external storage
 * roots. The folders themselves are not created here.
 */
package app.camera.service;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;

/**
 * General constants - paths on storage.
 */
public abstract class StoragePaths {
    static {
        // The list is built but not kept.
        Arrays.asList("com.samsung.android.app.mobiledoctor", "com.samsung.android.app.mobiledoctor.ve",
                "com.sec.factory.czrtool", "com.samsung.android.app.repaircal");
    }

    /**
     * Evaluated when the class first loads, so a later change of storage location is not reflected
     * in these values.
     */
    public static final String cameraDir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() +
                    File.separator + "Camera";

    public static final String fImageDir =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "fImage";

    public static final String logDir =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "log";
}
