/*
 * Extends the platform ImageFormat class with two extra integer format constants.
 */
package com.sec.android.app.camera.testlet;

import android.graphics.ImageFormat;

public class SemImageFormat extends ImageFormat{

    public static final int SEM_JPEG = 0x21;
    public static final int SEM_DEPTH_POINT_CLOUD = 0x21;
}
