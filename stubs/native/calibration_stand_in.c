/*
 * Stand-in for the phone vendor's camera calibration library (the natives of libnative-lib), which
 * cannot be had on this host. It implements the native methods of
 *   com.sec.android.app.camera.processor.norritra: NorritraLibraryManager (multi-camera tilt
 *     calibration and verification), NorritraDisparityCompensator, NorritraSelfRepairProcessor,
 *     NorritraSensorCropCompensator,
 *   com.sec.android.app.camera.processor.udccal.UdcCalLibraryManager (under-display camera cal),
 *   com.sec.android.app.camera.processor.xtalkcal.XTalkCalLibraryManager (crosstalk cal),
 * with plain deterministic values in the shapes that the Java callers parse. It has none of the
 * vendor's image analysis: a calibration finds the cameras ideally aligned, a verification finds no
 * residual error, and what the results carry beyond that is computed from the inputs.
 * Return codes: 0 (or a non-negative value) is success, a negative value is an error.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define JNI_NORRITRA(name) Java_com_sec_android_app_camera_processor_norritra_##name
#define JNI_UDC(name) Java_com_sec_android_app_camera_processor_udccal_UdcCalLibraryManager_##name
#define JNI_XTALK(name) Java_com_sec_android_app_camera_processor_xtalkcal_XTalkCalLibraryManager_##name

/* ---------------------------------------------------------------- little-endian helpers */

static float read_float(const unsigned char *p) {
    uint32_t bits = (uint32_t) p[0] | ((uint32_t) p[1] << 8) | ((uint32_t) p[2] << 16) | ((uint32_t) p[3] << 24);
    float value;
    memcpy(&value, &bits, 4);
    return value;
}

static void write_float(unsigned char *p, float value) {
    uint32_t bits;
    memcpy(&bits, &value, 4);
    p[0] = (unsigned char) bits;
    p[1] = (unsigned char) (bits >> 8);
    p[2] = (unsigned char) (bits >> 16);
    p[3] = (unsigned char) (bits >> 24);
}

static int16_t read_short(const unsigned char *p) {
    return (int16_t) ((uint16_t) p[0] | ((uint16_t) p[1] << 8));
}

static void write_short(unsigned char *p, int value) {
    p[0] = (unsigned char) value;
    p[1] = (unsigned char) (value >> 8);
}

static jbyteArray new_byte_array(JNIEnv *env, const unsigned char *data, int length) {
    jbyteArray array = (*env)->NewByteArray(env, length);
    if (array != NULL) {
        (*env)->SetByteArrayRegion(env, array, 0, length, (const jbyte *) data);
    }
    return array;
}

/* A 4-byte little-endian int: the shape the Norritra callers read as an error code. */
static jbyteArray new_error_result(JNIEnv *env, int code) {
    unsigned char bytes[4];
    bytes[0] = (unsigned char) code;
    bytes[1] = (unsigned char) (code >> 8);
    bytes[2] = (unsigned char) (code >> 16);
    bytes[3] = (unsigned char) (code >> 24);
    return new_byte_array(env, bytes, 4);
}

/* ---------------------------------------------------------------- Norritra (tilt calibration) */

/* One 316-byte calibration block per camera pair; offsets as app.norritra.CalibrationField names them. */
#define BLOCK_SIZE 316
#define OFF_FX_M 76
#define OFF_FY_M 80
#define OFF_CX_M 84
#define OFF_CY_M 88
#define OFF_M_SZ_H 116
#define OFF_M_SZ_V 120
#define OFF_FX_S 124
#define OFF_FY_S 128
#define OFF_CX_S 132
#define OFF_CY_S 136
#define OFF_S_SZ_H 164
#define OFF_S_SZ_V 168
#define OFF_SX 220
#define OFF_SY 224
#define OFF_CX2_M 280
#define OFF_CY2_M 282
#define OFF_CX2_S 288
#define OFF_CY2_S 290
/* Three floats of verification result per pair. */
#define VERIFICATION_SIZE 12
/* Camera ids are single digits: a pair code is first * 10 + second. */
#define MAX_CAMERAS 10

enum { MODE_NONE = 0, MODE_CALIBRATION = 1, MODE_VERIFICATION = 2 };

static struct {
    int mode;
    int pairCount;
    int (*pairs)[2];
    /* Verification: the stored calibration blocks that the session was started with. */
    unsigned char *calBlocks;
    /* Size of the last image pushed for each camera id; 0 when none was pushed. */
    int imageWidth[MAX_CAMERAS];
    int imageHeight[MAX_CAMERAS];
} norritra;

static void norritra_reset(void) {
    free(norritra.pairs);
    free(norritra.calBlocks);
    memset(&norritra, 0, sizeof(norritra));
}

/* mapIds comes in triples (first camera id, second camera id, pair setting); one pair per triple. */
static int norritra_start(JNIEnv *env, int mode, jintArray mapIds) {
    norritra_reset();
    jsize length = mapIds != NULL ? (*env)->GetArrayLength(env, mapIds) : 0;
    if (length < 3) {
        return -1;
    }
    jint *ids = (*env)->GetIntArrayElements(env, mapIds, NULL);
    norritra.pairCount = length / 3;
    norritra.pairs = calloc(norritra.pairCount, sizeof(*norritra.pairs));
    for (int i = 0; i < norritra.pairCount; i++) {
        norritra.pairs[i][0] = ids[i * 3];
        norritra.pairs[i][1] = ids[i * 3 + 1];
    }
    (*env)->ReleaseIntArrayElements(env, mapIds, ids, JNI_ABORT);
    norritra.mode = mode;
    return 0;
}

/* Reads the size of an org.opencv.core.Mat from its native address through Mat's own accessors. */
static void read_mat_size(JNIEnv *env, jlong addr, int *width, int *height) {
    *width = 0;
    *height = 0;
    if (addr == 0) {
        return;
    }
    jclass matClass = (*env)->FindClass(env, "org/opencv/core/Mat");
    if (matClass == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    jmethodID rows = (*env)->GetStaticMethodID(env, matClass, "n_rows", "(J)I");
    jmethodID cols = rows != NULL ? (*env)->GetStaticMethodID(env, matClass, "n_cols", "(J)I") : NULL;
    if (rows != NULL && cols != NULL) {
        jint h = (*env)->CallStaticIntMethod(env, matClass, rows, addr);
        jint w = (*env)->CallStaticIntMethod(env, matClass, cols, addr);
        if (!(*env)->ExceptionCheck(env)) {
            *width = w;
            *height = h;
        }
    }
    (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, matClass);
}

JNIEXPORT jint JNICALL JNI_NORRITRA(NorritraLibraryManager_nativeInitCalibration)(
        JNIEnv *env, jclass clazz, jint romVersion, jintArray mapIds, jfloatArray calParams, jbyteArray cache) {
    return norritra_start(env, MODE_CALIBRATION, mapIds);
}

/* The caller passes the stored calibration blocks (316 bytes per pair) as cache. */
JNIEXPORT jint JNICALL JNI_NORRITRA(NorritraLibraryManager_nativeInitVerification)(
        JNIEnv *env, jclass clazz, jint romVersion, jintArray mapIds, jfloatArray calParams, jbyteArray cache,
        jbyteArray calibrationResult) {
    int result = norritra_start(env, MODE_VERIFICATION, mapIds);
    if (result < 0) {
        return result;
    }
    int size = norritra.pairCount * BLOCK_SIZE;
    norritra.calBlocks = calloc(size, 1);
    if (cache != NULL) {
        jsize length = (*env)->GetArrayLength(env, cache);
        (*env)->GetByteArrayRegion(env, cache, 0, length < size ? length : size, (jbyte *) norritra.calBlocks);
    }
    return 0;
}

JNIEXPORT jint JNICALL JNI_NORRITRA(NorritraLibraryManager_nativeUninitCalibration)(JNIEnv *env, jclass clazz) {
    norritra_reset();
    return 0;
}

JNIEXPORT jint JNICALL JNI_NORRITRA(NorritraLibraryManager_nativeUninitVerification)(JNIEnv *env, jclass clazz) {
    norritra_reset();
    return 0;
}

/* addr is a Mat's native address and index the camera id of the image. */
JNIEXPORT jint JNICALL JNI_NORRITRA(NorritraLibraryManager_nativePushCalibrationImage)(
        JNIEnv *env, jclass clazz, jlong addr, jint index) {
    if (norritra.mode != MODE_CALIBRATION) {
        return -1;
    }
    if (index >= 0 && index < MAX_CAMERAS) {
        read_mat_size(env, addr, &norritra.imageWidth[index], &norritra.imageHeight[index]);
    }
    return 0;
}

JNIEXPORT jint JNICALL JNI_NORRITRA(NorritraLibraryManager_nativePushVerificationImage)(
        JNIEnv *env, jclass clazz, jlong addr, jint index) {
    return norritra.mode == MODE_VERIFICATION ? 0 : -1;
}

/* The mode (e.g. self repair) changes only the vendor's image analysis, which this stand-in lacks. */
JNIEXPORT void JNICALL JNI_NORRITRA(NorritraLibraryManager_nativeSetNorritraMode)(JNIEnv *env, jclass clazz, jint mode) {
}

/* The guide box steers the vendor's chart search, which this stand-in lacks. */
JNIEXPORT void JNICALL JNI_NORRITRA(NorritraLibraryManager_nativeSetGuideBoxPoints)(
        JNIEnv *env, jclass clazz, jint outerCount, jint innerCount, jfloatArray outerBorder, jint innerBoxId) {
}

static void fill_camera(unsigned char *block, int camera, int offFx, int offFy, int offCx, int offCy,
                        int offSzH, int offSzV, int offCx2, int offCy2) {
    int width = camera >= 0 && camera < MAX_CAMERAS ? norritra.imageWidth[camera] : 0;
    int height = camera >= 0 && camera < MAX_CAMERAS ? norritra.imageHeight[camera] : 0;
    /* Focal lengths are taken as the image width, the principal point as the image centre. */
    write_float(block + offFx, (float) width);
    write_float(block + offFy, (float) width);
    write_float(block + offCx, width / 2.0f);
    write_float(block + offCy, height / 2.0f);
    write_float(block + offSzH, (float) width);
    write_float(block + offSzV, (float) height);
    write_short(block + offCx2, width / 2);
    write_short(block + offCy2, height / 2);
}

/*
 * 316 bytes per pair in the order of mapIds, or a 4-byte error code (-1) without a session. A
 * calibration describes the two cameras of each pair ideally aligned: no rotation, translation, shift
 * or reprojection error, and intrinsics from the sizes of the images pushed for them. In a
 * verification session it is the stored calibration the session was started with.
 */
JNIEXPORT jbyteArray JNICALL JNI_NORRITRA(NorritraLibraryManager_nativeGetCalibrationResult)(JNIEnv *env, jclass clazz) {
    if (norritra.pairCount == 0) {
        return new_error_result(env, -1);
    }
    int size = norritra.pairCount * BLOCK_SIZE;
    unsigned char *blocks = calloc(size, 1);
    if (norritra.mode == MODE_VERIFICATION) {
        memcpy(blocks, norritra.calBlocks, size);
    } else {
        for (int i = 0; i < norritra.pairCount; i++) {
            unsigned char *block = blocks + i * BLOCK_SIZE;
            fill_camera(block, norritra.pairs[i][0], OFF_FX_M, OFF_FY_M, OFF_CX_M, OFF_CY_M,
                        OFF_M_SZ_H, OFF_M_SZ_V, OFF_CX2_M, OFF_CY2_M);
            fill_camera(block, norritra.pairs[i][1], OFF_FX_S, OFF_FY_S, OFF_CX_S, OFF_CY_S,
                        OFF_S_SZ_H, OFF_S_SZ_V, OFF_CX2_S, OFF_CY2_S);
        }
    }
    jbyteArray result = new_byte_array(env, blocks, size);
    free(blocks);
    return result;
}

/* Three little-endian floats per pair, the residual errors: 0.0 each, or a 4-byte error code (-1) without a session. */
JNIEXPORT jbyteArray JNICALL JNI_NORRITRA(NorritraLibraryManager_nativeGetVerificationResult)(JNIEnv *env, jclass clazz) {
    if (norritra.pairCount == 0) {
        return new_error_result(env, -1);
    }
    int size = norritra.pairCount * VERIFICATION_SIZE;
    unsigned char *values = calloc(size, 1);
    for (int i = 0; i < norritra.pairCount * 3; i++) {
        write_float(values + i * 4, 0.0f);
    }
    jbyteArray result = new_byte_array(env, values, size);
    free(values);
    return result;
}

/*
 * Rotation vector (axis times angle in radians) to rotation angles in degrees about x, y and z, for
 * R = Rz * Ry * Rx, written into ra[0..2].
 */
JNIEXPORT void JNICALL JNI_NORRITRA(NorritraDisparityCompensator_nativeConvertRvToRa)(
        JNIEnv *env, jclass clazz, jfloat rvX, jfloat rvY, jfloat rvZ, jfloatArray ra) {
    double theta = sqrt((double) rvX * rvX + (double) rvY * rvY + (double) rvZ * rvZ);
    double r[3][3] = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};
    if (theta > 0) {
        double kx = rvX / theta, ky = rvY / theta, kz = rvZ / theta;
        double c = cos(theta), s = sin(theta), v = 1 - c;
        r[0][0] = c + kx * kx * v;
        r[0][1] = kx * ky * v - kz * s;
        r[0][2] = kx * kz * v + ky * s;
        r[1][0] = ky * kx * v + kz * s;
        r[1][1] = c + ky * ky * v;
        r[1][2] = ky * kz * v - kx * s;
        r[2][0] = kz * kx * v - ky * s;
        r[2][1] = kz * ky * v + kx * s;
        r[2][2] = c + kz * kz * v;
    }
    double sy = -r[2][0];
    sy = sy > 1 ? 1 : sy < -1 ? -1 : sy;
    jfloat angles[3];
    angles[0] = (jfloat) (atan2(r[2][1], r[2][2]) * 180.0 / M_PI);
    angles[1] = (jfloat) (asin(sy) * 180.0 / M_PI);
    angles[2] = (jfloat) (atan2(r[1][0], r[0][0]) * 180.0 / M_PI);
    if (ra != NULL && (*env)->GetArrayLength(env, ra) >= 3) {
        (*env)->SetFloatArrayRegion(env, ra, 0, 3, angles);
    }
}

/*
 * Self-repair simple calibration over the values of app.norritra.CalibrationField in enum order. With
 * the cameras found aligned nothing needs repair, so the values come back unchanged (same length).
 */
JNIEXPORT jfloatArray JNICALL JNI_NORRITRA(NorritraSelfRepairProcessor_nativeCalibrationSimpleCal)(
        JNIEnv *env, jclass clazz, jfloatArray inData) {
    if (inData == NULL) {
        return NULL;
    }
    jsize length = (*env)->GetArrayLength(env, inData);
    jfloat *values = (*env)->GetFloatArrayElements(env, inData, NULL);
    jfloatArray result = (*env)->NewFloatArray(env, length);
    if (result != NULL) {
        (*env)->SetFloatArrayRegion(env, result, 0, length, values);
    }
    (*env)->ReleaseFloatArrayElements(env, inData, values, JNI_ABORT);
    return result;
}

/*
 * Sensor-crop compensation: a copy of the calibration map in which every 316-byte block absorbs the
 * move of the crop from (defX, defY) to (px, py). The shift (px - defX, py - defY) is added to sx/sy
 * and taken from the main camera's principal points (cx_m/cy_m and cx2_m/cy2_m), as
 * app.norritra.SensorCropCompensatorV4 does for a pair's own camera. px = py = 0 asks for no crop
 * change and gives an unchanged copy.
 */
JNIEXPORT jbyteArray JNICALL JNI_NORRITRA(NorritraSensorCropCompensator_nativeConvertCalibrationMap)(
        JNIEnv *env, jclass clazz, jint defX, jint defY, jint px, jint py, jbyteArray calibrationMap) {
    if (calibrationMap == NULL) {
        return NULL;
    }
    jsize length = (*env)->GetArrayLength(env, calibrationMap);
    unsigned char *map = malloc(length > 0 ? length : 1);
    (*env)->GetByteArrayRegion(env, calibrationMap, 0, length, (jbyte *) map);
    if (px != 0 || py != 0) {
        float dx = (float) (px - defX);
        float dy = (float) (py - defY);
        for (int base = 0; base + BLOCK_SIZE <= length; base += BLOCK_SIZE) {
            unsigned char *block = map + base;
            write_float(block + OFF_SX, read_float(block + OFF_SX) + dx);
            write_float(block + OFF_SY, read_float(block + OFF_SY) + dy);
            write_float(block + OFF_CX_M, read_float(block + OFF_CX_M) - dx);
            write_float(block + OFF_CY_M, read_float(block + OFF_CY_M) - dy);
            write_short(block + OFF_CX2_M, read_short(block + OFF_CX2_M) - (px - defX));
            write_short(block + OFF_CY2_M, read_short(block + OFF_CY2_M) - (py - defY));
        }
    }
    jbyteArray result = new_byte_array(env, map, length);
    free(map);
    return result;
}

/* ---------------------------------------------------------------- UDC (under-display camera) */

/* The 1921-byte map; the centre means (R, G odd, G even, B) are little-endian shorts at 52..59. */
#define UDC_MAP_SIZE 1921
#define UDC_CENTER_OFFSET 52
/* The centre channels in the map's order. */
enum { UDC_R = 0, UDC_G_ODD = 1, UDC_G_EVEN = 2, UDC_B = 3, UDC_CHANNELS = 4 };
/* org.opencv.core.CvType.CV_16UC1 */
#define CV_16UC1 2

static struct {
    int mode;
    int pushed;
    double sampleSum[UDC_CHANNELS];
    long long sampleCount[UDC_CHANNELS];
    int computed;
    int center[UDC_CHANNELS];
} udc;

static void udc_reset(int mode) {
    memset(&udc, 0, sizeof(udc));
    udc.mode = mode;
}

/*
 * The caller passes the sensor's colour filter arrangement (SENSOR_INFO_COLOR_FILTER_ARRANGEMENT) as
 * roiId: 0 RGGB, 1 GRBG, 2 GBRG and 3 BGGR are the colours of a 2x2 cell, row by row. Any other
 * value (RGB, mono) has no Bayer layout: NULL.
 */
static const char *udc_layout(int arrangement) {
    static const char *layouts[] = {"RGGB", "GRBG", "GBRG", "BGGR"};
    return arrangement >= 0 && arrangement < 4 ? layouts[arrangement] : NULL;
}

/*
 * One sample at (row, col), both counted from 0. With a Bayer layout it goes to its colour's
 * channel: G to G odd on rows 0, 2, ... (the odd rows counted from 1) and to G even on the others,
 * so that R, G odd, G even, B are an RGGB cell in reading order. Without a layout the channels
 * cannot be told apart and the sample goes to every channel (each gets the mean of all samples).
 */
static void udc_add(int value, int row, int col, const char *layout) {
    int first = 0, last = UDC_CHANNELS - 1;
    if (layout != NULL) {
        char colour = layout[(row & 1) * 2 + (col & 1)];
        first = last = colour == 'R' ? UDC_R : colour == 'B' ? UDC_B : (row & 1) ? UDC_G_EVEN : UDC_G_ODD;
    }
    for (int i = first; i <= last; i++) {
        udc.sampleSum[i] += value;
        udc.sampleCount[i]++;
    }
}

/*
 * The captured frame: an org.opencv.core.Mat of 16-bit samples (CV_16UC1, as ImageFrame holds a
 * RAW frame) at the native address addr, read row by row through Mat's own static accessors (a
 * Java Mat made on the address would free it when collected). -2 when it holds no such samples.
 */
static jint udc_add_frame(JNIEnv *env, jlong addr, const char *layout) {
    int width, height;
    read_mat_size(env, addr, &width, &height);
    if (width <= 0 || height <= 0) {
        return -2;
    }
    jclass matClass = (*env)->FindClass(env, "org/opencv/core/Mat");
    jmethodID type = matClass != NULL ? (*env)->GetStaticMethodID(env, matClass, "n_type", "(J)I") : NULL;
    jmethodID get = type != NULL ? (*env)->GetStaticMethodID(env, matClass, "nGetS", "(JIII[S)I") : NULL;
    jshortArray row = get != NULL ? (*env)->NewShortArray(env, width) : NULL;
    jint result = -2;
    if (row != NULL && (*env)->CallStaticIntMethod(env, matClass, type, addr) == CV_16UC1) {
        jshort *samples = malloc(width * sizeof(jshort));
        result = 0;
        for (int y = 0; y < height; y++) {
            if ((*env)->CallStaticIntMethod(env, matClass, get, addr, y, 0, width, row) <= 0
                    || (*env)->ExceptionCheck(env)) {
                result = -2;
                break;
            }
            (*env)->GetShortArrayRegion(env, row, 0, width, samples);
            for (int x = 0; x < width; x++) {
                udc_add((uint16_t) samples[x], y, x, layout);
            }
        }
        free(samples);
    }
    (*env)->ExceptionClear(env);
    if (row != NULL) {
        (*env)->DeleteLocalRef(env, row);
    }
    if (matClass != NULL) {
        (*env)->DeleteLocalRef(env, matClass);
    }
    return result;
}

/*
 * One image: the test image raw when the caller gives one, else the captured frame at addr. raw is
 * read as little-endian 16-bit samples, in rows of the frame's width when it has the frame's size
 * (else with no known layout). -1 outside a session of this mode, -2 without samples.
 */
static jint udc_push(JNIEnv *env, int mode, jlong addr, jint roiId, jbyteArray raw) {
    if (udc.mode != mode) {
        return -1;
    }
    const char *layout = udc_layout(roiId);
    jsize length = raw != NULL ? (*env)->GetArrayLength(env, raw) : 0;
    if (length == 0) {
        jint result = udc_add_frame(env, addr, layout);
        udc.pushed += result == 0;
        return result;
    }
    if (length < 2) {
        return -2;
    }
    int width, height;
    read_mat_size(env, addr, &width, &height);
    if ((long long) width * height * 2 != length) {
        layout = NULL;
        width = 1;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, raw, NULL);
    const unsigned char *p = (const unsigned char *) bytes;
    for (jsize i = 0; i + 1 < length; i += 2) {
        udc_add((uint16_t) (p[i] | (p[i + 1] << 8)), i / 2 / width, i / 2 % width, layout);
    }
    (*env)->ReleaseByteArrayElements(env, raw, bytes, JNI_ABORT);
    udc.pushed++;
    return 0;
}

static double udc_mean(int channel) {
    return udc.sampleCount[channel] > 0 ? udc.sampleSum[channel] / (double) udc.sampleCount[channel] : 0;
}

/* The centre values: each channel's mean of the samples pushed. */
static void udc_set_center(void) {
    for (int i = 0; i < UDC_CHANNELS; i++) {
        int value = (int) lround(udc_mean(i));
        udc.center[i] = value < 0 ? 0 : value > 65535 ? 65535 : value;
    }
    udc.computed = 1;
}

/* The map with the centre means; null until a calibration or verification has run. */
static jbyteArray udc_map(JNIEnv *env) {
    if (!udc.computed) {
        return NULL;
    }
    unsigned char map[UDC_MAP_SIZE];
    memset(map, 0, sizeof(map));
    for (int i = 0; i < 4; i++) {
        write_short(map + UDC_CENTER_OFFSET + i * 2, udc.center[i]);
    }
    return new_byte_array(env, map, UDC_MAP_SIZE);
}

JNIEXPORT jint JNICALL JNI_UDC(nativeInitUDCCalibration)(JNIEnv *env, jclass clazz, jint colorTemp) {
    udc_reset(MODE_CALIBRATION);
    return 0;
}

JNIEXPORT jint JNICALL JNI_UDC(nativePushUDCCalibrationImage)(JNIEnv *env, jclass clazz, jlong irq, jint roiId, jbyteArray raw) {
    return udc_push(env, MODE_CALIBRATION, irq, roiId, raw);
}

/* -1 without a calibration session, -2 without a pushed image, else 0 with the centre means set. */
JNIEXPORT jint JNICALL JNI_UDC(nativeUDCCalibration)(
        JNIEnv *env, jclass clazz, jfloat lightOffsetRg, jfloat lightOffsetBg, jfloat extraLightOffset,
        jdouble extraExpTime, jstring calPath) {
    if (udc.mode != MODE_CALIBRATION) {
        return -1;
    }
    if (udc.pushed == 0) {
        return -2;
    }
    udc_set_center();
    return 0;
}

JNIEXPORT jbyteArray JNICALL JNI_UDC(nativeGetUDCCalibrationResult)(JNIEnv *env, jclass clazz, jstring resultPath) {
    return udc_map(env);
}

JNIEXPORT jint JNICALL JNI_UDC(nativeUninitUDCCalibration)(JNIEnv *env, jclass clazz) {
    udc_reset(MODE_NONE);
    return 0;
}

JNIEXPORT jint JNICALL JNI_UDC(nativeInitUDCVerification)(JNIEnv *env, jclass clazz, jint colorTemp) {
    udc_reset(MODE_VERIFICATION);
    return 0;
}

JNIEXPORT jint JNICALL JNI_UDC(nativePushUDCVerificationImage)(JNIEnv *env, jclass clazz, jlong irq, jint roiId, jbyteArray raw) {
    return udc_push(env, MODE_VERIFICATION, irq, roiId, raw);
}

/*
 * The match in percent between the centre G mean of the pushed images and the stored one, of
 * bayer_avg (both (G odd + G even) / 2 of the centre values as the map holds them): 100 * smaller /
 * larger, NaN when both are 0. -1 without a verification session, -2 without a pushed image, -3
 * without four centre values.
 */
JNIEXPORT jfloat JNICALL JNI_UDC(nativeUDCVerification)(
        JNIEnv *env, jclass clazz, jintArray bayerAvg, jfloat lightOffsetRg, jfloat lightOffsetBg,
        jfloat extraLightOffset, jdouble extraExpTime, jstring resultPath) {
    if (udc.mode != MODE_VERIFICATION) {
        return -1.0f;
    }
    if (udc.pushed == 0) {
        return -2.0f;
    }
    if (bayerAvg == NULL || (*env)->GetArrayLength(env, bayerAvg) < 4) {
        return -3.0f;
    }
    jint center[4];
    (*env)->GetIntArrayRegion(env, bayerAvg, 0, 4, center);
    double stored = (center[1] + center[2]) / 2.0;
    udc_set_center();
    double measured = (udc.center[UDC_G_ODD] + udc.center[UDC_G_EVEN]) / 2.0;
    double smaller = stored < measured ? stored : measured;
    double larger = stored < measured ? measured : stored;
    return (jfloat) (100.0 * smaller / larger);
}

JNIEXPORT jbyteArray JNICALL JNI_UDC(nativeGetUDCVerificationResult)(JNIEnv *env, jclass clazz, jstring resultPath) {
    return udc_map(env);
}

JNIEXPORT jint JNICALL JNI_UDC(nativeUninitUDCVerification)(JNIEnv *env, jclass clazz) {
    udc_reset(MODE_NONE);
    return 0;
}

/*
 * Master result from the centre means (R, G odd, G even, B): {G mean, R / G mean}, with G mean =
 * (G odd + G even) / 2 as UdcCalProcessor averages it. Null without four centre values.
 */
JNIEXPORT jfloatArray JNICALL JNI_UDC(nativeGetMasterCalResult)(JNIEnv *env, jclass clazz, jintArray centerData, jstring path) {
    if (centerData == NULL || (*env)->GetArrayLength(env, centerData) < 4) {
        return NULL;
    }
    jint center[4];
    (*env)->GetIntArrayRegion(env, centerData, 0, 4, center);
    jfloat values[2];
    values[0] = (center[1] + center[2]) / 2.0f;
    values[1] = center[0] / values[0];
    jfloatArray result = (*env)->NewFloatArray(env, 2);
    if (result != NULL) {
        (*env)->SetFloatArrayRegion(env, result, 0, 2, values);
    }
    return result;
}

/* ---------------------------------------------------------------- crosstalk calibration */

static struct {
    int initialized;
    int frameFilesSet;
    int resultFilesSet;
} xtalk;

static int file_readable(JNIEnv *env, jstring path) {
    if (path == NULL) {
        return 0;
    }
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(name, "rb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (file == NULL) {
        return 0;
    }
    fclose(file);
    return 1;
}

JNIEXPORT void JNICALL JNI_XTALK(nativeInitCalibration)(JNIEnv *env, jclass clazz, jint logType, jstring prefFilePath) {
    memset(&xtalk, 0, sizeof(xtalk));
    xtalk.initialized = 1;
}

JNIEXPORT void JNICALL JNI_XTALK(nativeUnInitCalibration)(JNIEnv *env, jclass clazz) {
    memset(&xtalk, 0, sizeof(xtalk));
}

JNIEXPORT void JNICALL JNI_XTALK(nativeSetModuleId)(JNIEnv *env, jclass clazz, jbyteArray moduleId) {
}

JNIEXPORT void JNICALL JNI_XTALK(nativeSetE2pRomFile)(JNIEnv *env, jclass clazz, jstring firstE2pPath, jstring secondE2pPath) {
}

/* 0 when both frame files can be read, -1 otherwise. */
JNIEXPORT jint JNICALL JNI_XTALK(nativeSetCalFrameFiles)(
        JNIEnv *env, jclass clazz, jint firstSR, jint secondSR, jstring firstFramePath, jstring secondFramePath) {
    xtalk.frameFilesSet = file_readable(env, firstFramePath) && file_readable(env, secondFramePath);
    return xtalk.frameFilesSet ? 0 : -1;
}

JNIEXPORT void JNICALL JNI_XTALK(nativeSetCalResultFile)(JNIEnv *env, jclass clazz, jstring firstResultPath, jstring secondResultPath) {
    xtalk.resultFilesSet = firstResultPath != NULL && secondResultPath != NULL;
}

/* True once initialised with readable frame files and result files named. */
JNIEXPORT jboolean JNICALL JNI_XTALK(nativeCalibration)(JNIEnv *env, jclass clazz) {
    return xtalk.initialized && xtalk.frameFilesSet && xtalk.resultFilesSet ? JNI_TRUE : JNI_FALSE;
}
