/*
 * Describes capture modes as constants whose shorter constructors chain down to one seven-argument
 * constructor. Unset values are filled with -1, quality 5 and null sizes. The predicates then
 * classify each mode from those stored values.
 */
package app.camera.service;

import android.graphics.ImageFormat;
import android.util.Size;

import app.log.LogHelper;

/**
 * Camera capture modes with their image formats and sizes.
 */
public enum CaptureMode {
    RECORD(-1),
    STILL,
    RECORD_HIGH(-1),
    VISION_INSPECTION(-1),
    DNG(ImageFormat.JPEG, ImageFormat.RAW_SENSOR, 5),
    RAW(ImageFormat.JPEG, ImageFormat.RAW_SENSOR, 5),
    BINNING,
    TEMPLATE_VIDEO,
    BURST_CAPTURE(ImageFormat.JPEG, -1, 35),
    DNG_BINNING(ImageFormat.JPEG, ImageFormat.RAW_SENSOR, 5),
    RAW_BINNING(ImageFormat.JPEG, ImageFormat.RAW_SENSOR, 5),
    YUV(ImageFormat.YUV_420_888),
    DEPTH(ImageFormat.RAW_SENSOR, ImageFormat.DEPTH16, -1, -1, 5),
    HIGH_RESOLUTION,
    RAW_ONLY(ImageFormat.RAW_SENSOR),
    XT_CAL(-1, -1, ImageFormat.RAW_SENSOR, ImageFormat.RAW_SENSOR, 10, LogHelper.sizeOf(2), new Size(320, 2));

    public final int format;
    public final int sizeCode;
    public final int bitDepth;
    public final int flags;
    public final int quality;
    public final Size previewSize;
    public final Size videoSize;

    CaptureMode() {
        this(ImageFormat.JPEG);
    }

    CaptureMode(int format) {
        this(format, -1, 5);
    }

    /**
     * The first argument lands in bitDepth, not format, and format becomes YUV_420_888. For
     * example, DNG(JPEG, RAW_SENSOR, 5) stores format YUV_420_888, sizeCode -1, bitDepth JPEG,
     * flags RAW_SENSOR and quality 5.
     */
    CaptureMode(int format, int flags, int quality) {
        this(ImageFormat.YUV_420_888, -1, format, flags, quality);
    }

    CaptureMode(int format, int sizeCode, int bitDepth, int flags, int quality) {
        this(format, sizeCode, bitDepth, flags, quality, null, null);
    }

    CaptureMode(int format, int sizeCode, int bitDepth, int flags, int quality, Size previewSize, Size videoSize) {
        this.format = format;
        this.sizeCode = sizeCode;
        this.bitDepth = bitDepth;
        this.flags = flags;
        this.quality = quality;
        this.previewSize = previewSize;
        this.videoSize = videoSize;
    }

    public boolean isUnconfigured() {
        // Only XT_CAL passes this check, since it sets format and sizeCode both to -1. Every
        // shorter chain except DEPTH sets format to YUV_420_888, and DEPTH sets RAW_SENSOR.
        return format == -1 && sizeCode == -1;
    }

    public boolean supportsPreview() {
        // Traced through the constructors, DEPTH is the only constant here with bitDepth and flags
        // both -1 that is neither recording nor VISION_INSPECTION.
        return !isRecording() && this != VISION_INSPECTION && bitDepth == -1 && flags == -1;
    }

    public boolean isRecording() {
        return this == RECORD || this == RECORD_HIGH;
    }

    @Override
    public final String toString() {
        return super.toString();
    }
}
