/*
 * Maps image format codes, including numeric codes with no ImageFormat constant, to file
 * extensions and readable names. Any unmatched code yields an empty extension or its decimal
 * string.
 */
package app.camera.service;

import android.graphics.ImageFormat;

/**
 * Extension of ImageFormat supports hardware and SEM formats.
 */
public abstract class ImageFormats extends ImageFormat {
    public static String extensionFor(int format) {
        switch (format) {
            case JPEG:
            // Several codes share one extension here and in nameFor, so the extension alone cannot
            // identify the format.
            case 33:
            case YUV_420_888:
                return ".jpg";
            case RAW_SENSOR:
                return ".raw";
            case 4112:
                return ".dng";
            case DEPTH16:
            case 540422489:
                return ".depth";
            default:
                return "";
        }
    }

    public static String nameFor(int format) {
        switch (format) {
            case ImageFormat.YUV_420_888:
                return "YUV_420_888";
            case ImageFormat.RAW_SENSOR:
                return "RAW_SENSOR";
            case ImageFormat.DEPTH16:
            case 540422489:
                return "DEPTH16";
            case ImageFormat.JPEG:
                return "JPEG";
            case 33:
                return "SEM_JPEG";
            case 4112:
                return "SEM_DNG";
            default:
                // Unknown codes print as their number, so a caller always gets a non-null name.
                return String.valueOf(format);
        }
    }
}
