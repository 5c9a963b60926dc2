package com.sec.android.app.camera;

/**
 * All fields are compile-time constants, so Java copies their values into the classes that read
 * them; after a change, those classes must be recompiled too.
 */
public class CommonFeature {
    // ISP (Image Signal Processor)
    public static final boolean INTERNAL_ISP = true;
    public static final boolean FRONT_INTERNAL_ISP = true;
    public static final boolean DISPLAY_EXTERNAL_ISP = false;
    public static final boolean SUPPORT_AF_R = true;

    // Data out for mipi data out test
    public static final int DATA_OUTPUT_PARALLEL = 0;
    public static final int DATA_OUTPUT_MIPI = 1;
    /**
     * Each output must be one of the two DATA_OUTPUT values above; both cameras currently resolve
     * to MIPI, value 1.
     */
    public static final int BACK_CAMERA_OUTPUT = DATA_OUTPUT_MIPI;
    public static final int FRONT_CAMERA_OUTPUT = DATA_OUTPUT_MIPI;

    // Firmware Update
    public static final boolean CHECK_USER_FIRMWARE_FILE_DISABLE = false;

    public static final int DURATION_FIRMWARE_UPDATE = 20000;

    // Booting Firmware Update
    public static final boolean CAMERA_FIRMWARE_UPDATE_BOOTING = false;

    // Firmware Update for JA camera - NA
    public static final boolean JA_FIRMWARE_UPDATE = false;

    // JF camera (F)
    public static final boolean JF_FIRMWARE_FORCE_UPDATE = false;

    public static final boolean NO_FIRMWARE_UPDATE_IN_USER = false;


    // zoom features
    public static final boolean SUPPORT_ZOOM_R = true;
    public static final boolean SET_MAX_SUPPORTED_PICTURE_SIZE = true;

    public static final boolean DELAYED_START_PREVIEW = false;

    // flash
    public static final boolean FLASH_EXIST = true;

    // front camera
    public static final boolean FRONT_CAMERA_EXIST = true;

    // hard key
    public static final boolean SUPPORT_CAMERA_HARD_KEY = false;

    // setSurfaceViewIsFinder
    public static final boolean SET_SURFACE_VIEW_FINDER = true;

    // Dataline - NA
    public static final boolean CHECK_DATALINE = false;

    // LCD orientation
    public static final boolean FIX_CAMERA_DISPLAY_ORIENTATION = false;
    public static final boolean LCD_ORIENTATION_LANDSCAPE = false;

    // Picture rotation angle - check it
    public static final boolean SET_PARAM_PICTURE_ROTATION = false;

    // Check on/off of postview
    public static final boolean CHECK_POSTVIEW_TEST = false;

    // Check on/off of camcorder preview
    public static final boolean CHECK_CAMCORDER_PREVIEW_TEST = false;

    // Check on/off of camcorder recording
    public static final boolean CHECK_CAMCORDER_RECORDING_TEST = false;

    // camcorder fixed preview fps
    public static final int CAMCORDER_PREVIEW_FPS_MIN = 7000;
    /**
     * Keep MIN no greater than MAX; with 7000 and 30000 the preview may vary across that whole
     * range.
     */
    public static final int CAMCORDER_PREVIEW_FPS_MAX = 30000;

    // camcorder fixed audio
    public static final int FIXED_AUDIO_CHANNELS = 2;
    public static final int FIXED_AUDIO_SAMPLINGRATE = 48000;
    /**
     * The sampling rate is in hertz and the bit rate in bits per second, so 128000 means 128 kbps
     * audio.
     */
    public static final int FIXED_AUDIO_ENCODING_BITRATE = 128000;

    // camcorder fixed video bit rate
    public static final int FIXED_VIDEO_ENCODING_BITRATE = 17000000;

    // camera fixed mediarecorder profile.
    public static final boolean CAMERA_FIXED_MEDIARECORDER_PROFILE = false;

    // camcorder testing resolution. 
    // Expand as much as you need.
    public static final int[][] TEST_RESOLUTION = { { 1280, 720 } };

    // focus
    public static final boolean SUPPORT_FOCUS_INFINITY = false;

    // Check V/I of Core Voltage.
    public static final boolean CHECK_ISP_CORE_VOLTAGE = true;

    // preview default size
    public static final int PREVIEW_WIDTH = 640;
    public static final int PREVIEW_HEIGHT = 480;

    // picture default size
    public static final String PICTURE_RESOLUTION_R = "640x480";
    /**
     * Picture sizes are "WIDTHxHEIGHT" strings, and here they match the 640x480 preview default
     * above.
     */
    public static final String PICTURE_RESOLUTION_F = "640x480";
    
    // self test value
    public static final int SELF_TEST_FRONT_CAMERA_PICTURE_W = 640;
    public static final int SELF_TEST_FRONT_CAMERA_PICTURE_H = 480;

    public static final int SELF_TEST_FRONT_CAMERA_PREIVEW_W = 352;
    public static final int SELF_TEST_FRONT_CAMERA_PREIVEW_H = 288;

    /**
     * Min and max are equal, so the self-test front preview rate stays fixed instead of ranging;
     * min must never exceed max.
     */
    public static final int SELF_TEST_FRONT_CAMERA_MIN_FPS = 15000;
    public static final int SELF_TEST_FRONT_CAMERA_MAX_FPS = 15000;
    public static final int SELF_TEST_FRONT_CAMERA_MODE = 2;
}
