/*
 * Declares static native methods, with no Java bodies, that set up, feed and run an XTalk
 * calibration, passing module ID, E2pRom, frame and result file paths mostly as first/second
 * pairs.
 */
package com.sec.android.app.camera.processor.xtalkcal;

/**
 * Abstract with only static members, so callers reach the methods through the class itself.
 */
public abstract class XTalkCalLibraryManager {
    public static native void nativeInitCalibration(int logType, String prefFilePath);

    public static native void nativeUnInitCalibration();

    public static native void nativeSetModuleId(byte[] moduleId);

    public static native void nativeSetE2pRomFile(String firstE2pPath, String secondE2pPath);

    /**
     * Each SR value goes with the frame path in the same position.
     */
    public static native int nativeSetCalFrameFiles(int firstSR, int secondSR,
                                                    String firstFramePath, String secondFramePath);

    public static native void nativeSetCalResultFile(String firstResultPath, String secondResultPath);

    public static native boolean nativeCalibration();
}
