/*
 * Holds custom permission names as compile-time string constants, so callers can reference them
 * instead of repeating literals.
 */
package com.sec.factory.camera;

/**
 * Class to hold permission strings.
 */
public final class Manifest {
    /**
     * Referenced as Manifest.permission.NAME, matching Android's own permission-constant layout.
     */
    public static final class permission {
        public static final String KEYSTRING = "com.sec.factory.permission.KEYSTRING";
        public static final String ALLOWFTCLIENTCPOBIND = "com.sec.factory.permission.ALLOWFTCLIENTCPOBIND";
        public static final String CAMERASERVICE = "com.sec.factory.permission.CAMERASERVICE";
    }
}
