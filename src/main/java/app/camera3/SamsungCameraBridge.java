/*
 * Resolves a camera helper class from a framework jar during class initialization and caches
 * reflective handles to its static methods, which callers such as CameraParams invoke. Each lookup
 * is independent. A missing class or method leaves that handle null and logs nothing, while a
 * success is logged at verbose level. Only NoSuchMethodException and ClassNotFoundException are
 * caught, so any other failure while loading escapes the static initializer.
 */
package app.camera3;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.util.Log;
import android.view.Surface;

import dalvik.system.PathClassLoader;

import java.lang.reflect.Method;

public abstract class SamsungCameraBridge {

    /**
     * Its parent is the loader that defined android.util.Log, so the jar's classes link against
     * the same platform classes the app sees.
     */
    public static final PathClassLoader classLoader = new PathClassLoader("/system/framework/scamera_sdk_util.jar", Log.class.getClassLoader());

    /**
     * Null means unavailable; setSamsungParameter then logs and returns instead of invoking.
     */
    public static Method setSamsungParameterMethod;

    public static Method createOutputConfigurationMethod;

    static {
        try {
            // Passing true runs the helper's static initializer during lookup, so errors from that
            // initializer surface here.
            setSamsungParameterMethod = Class.forName("com.samsung.android.sdk.camera.impl.internal.CustomInterfaceHelper",
                    true,
                    classLoader)
                    .getMethod("setSamsungParameter",
                            CameraDevice.class,
                            String.class);
            Log.v("GARLEVEL/PdkUtil", "Custom interface setSamsungParameter Impl. from preloaded jar.");
        } catch (NoSuchMethodException e) {
            setSamsungParameterMethod = null;
        } catch (ClassNotFoundException e) {
            setSamsungParameterMethod = null;
        }

        try {
            // Signature is (int, Surface, int, int); it is looked up separately so that one
            // missing method does not null the other handle.
            createOutputConfigurationMethod = Class.forName("com.samsung.android.sdk.camera.impl.internal.CustomInterfaceHelper",
                    true,
                    classLoader)
                    .getMethod("createOutputConfiguration",
                        Integer.TYPE,
                        Surface.class,
                        Integer.TYPE,
                        Integer.TYPE);
            Log.v("GARLEVEL/PdkUtil", "Custom interface createOutputConfiguration Impl. from preloaded jar.");
        } catch (NoSuchMethodException e) {
            createOutputConfigurationMethod = null;
        } catch (ClassNotFoundException e) {
            createOutputConfigurationMethod = null;
        }

        // Only probes for the method; the result is not kept.
        try {
            Class.forName("com.samsung.android.sdk.camera.impl.internal.CustomInterfaceHelper",
                    true,
                    classLoader)
                    .getMethod("getAvailableSamsungKeyList",
                            CameraCharacteristics.class,
                            Class.class,
                            Class.class,
                            CameraCharacteristics.Key.class);
            Log.v("GARLEVEL/PdkUtil", "Custom interface getAvailableSamsungKeyList Impl. from preloaded jar.");
        } catch (NoSuchMethodException e) {
        } catch (ClassNotFoundException e) {
        }

    }
}
