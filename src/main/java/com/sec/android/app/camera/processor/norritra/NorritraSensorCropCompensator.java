/*
 * Rewrites per-map calibration data for a cropped sensor. It reads the crop position from the ROM,
 * turns the calibration parameters and the rear focus into a pd offset, and has native code
 * convert the whole calibration map. It then copies each converted 316-byte block and a set of
 * derived values into the arrays held in calMaps. The inherited calParams, mapIds and calMaps must
 * be filled before processUpdateCalResult runs, and romVersion selects both the ROM offsets and
 * whether focus scaling applies.
 */
package com.sec.android.app.camera.processor.norritra;

import app.camera.sysfs.AppLog;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NorritraSensorCropCompensator extends NorritraDisparityCompensator {
    public native static byte[] nativeConvertCalibrationMap(int defX, int defY, int px, int py, byte[] calibrationMap);

    /**
     * Set from calParams[3] only when romVersion is above 1 and px or py is non-zero; otherwise it
     * keeps its previous value, which is 0 on a new object. Values 1 and 3 mirror X, and values 2
     * and 3 mirror Y.
     */
    public int cropOffset = 0;

    public NorritraSensorCropCompensator(int romVersion) {
        super(romVersion);
        logTag = "GARLEVEL/NorritraSensorCropCompensator";
    }

    /**
     * Reads the float at offset 220 of the first block; processUpdateCalResult passes the ROM
     * bytes here, not the calibration map.
     */
    public float readCalX(byte[] rom){
        return CameraUtils.readLittleEndianFloat(rom, 220);
    }

    public  float readCalY(byte[] rom){
        return CameraUtils.readLittleEndianFloat(rom, 224);
    }

    /**
     * Walks original in 4-byte words and logs each word from both arrays with their absolute
     * difference. The returned score sums only the absolute difference of the first byte of each
     * word, taken as signed bytes, so 0x10 against 0xF0 adds 32. With a null converted array every
     * word is compared against zero and the score stays 0.
     */
    public final float printCalResult(byte[] original, byte[] converted){
        float diffAcc = 0;

        if(converted == null) {
            AppLog.info(logTag, "printCalResult: convertedResult is null");
        }

        for(int i = 0 ; i < original.length; i = i + 4) {
            int mod = i % 316;

            if (mod == 0) {
                AppLog.info(logTag, "printCalResult: ################################");
            }
            
            int shortX = 0;
            int shortY = 0;
            float f = 0;

            if (converted != null) {
                shortX = CameraUtils.readLittleEndianShort(converted, i);
                shortY = CameraUtils.readLittleEndianShort(converted, i + 2);
                f = CameraUtils.readLittleEndianFloat(converted, i);

                diffAcc += Math.abs(converted[i] - original[i]);
            }

            // Within each 316-byte block, the words at offsets 276, 280, 284 and 288 are shown as
            // two shorts each; all other words are shown as one float.
            if (mod >= 276 && mod < 292) {
                AppLog.info(logTag, "printCalResult: X" + i + "  " + CameraUtils.readLittleEndianShort(original, i) + "  " + shortX + " " +
                        Math.abs(shortX - CameraUtils.readLittleEndianShort(original, i)));
                AppLog.info(logTag, "printCalResult: X" + (i + 2) + "  " + CameraUtils.readLittleEndianShort(original, i + 2) + "  " + shortY + " " +
                        Math.abs(shortY - CameraUtils.readLittleEndianShort(original, i + 2)));
            } else {
                AppLog.info(logTag, "printCalResult: X" + i + "  " + CameraUtils.readLittleEndianFloat(original, i) + "  " + f + "  " +
                        Math.abs(f - CameraUtils.readLittleEndianFloat(original, i)));

            }
        }
        return diffAcc;
    }

    public void processUpdateCalResult(byte[] calibrationMap, byte[] romMap, float rearFocus){
        if (romMap == null) {
            AppLog.error(logTag, "processUpdateCalResult no e2p rom data input");
            return;
        }

        // ROM versions 1 and 2 keep mx and my at offsets 911 and 913, and version 3 keeps them at
        // 959 and 961; any other version logs and returns without touching the maps.
        int[] index = {0, 0};
        switch (this.romVersion) {
            case 1:
            case 2:
                index[0] = 911;
                index[1] = 913;
                break;
            case 3:
                index[0] = 959;
                index[1] = 961;
                break;
            default:
                AppLog.error(logTag, "getSensorCropIndex unsupported eep rom version : " + this.romVersion);
                index = null;
                break;
        }

        if(index == null){
            AppLog.error(logTag, "processUpdateCalResult failed to get mx my index");
            return;
        }

        // get mx, my position from e2p rom
        int mx = CameraUtils.readLittleEndianShort(romMap, index[0]);
        int my = CameraUtils.readLittleEndianShort(romMap, index[1]);

        float solidStillCalX = CameraUtils.readLittleEndianFloat(calibrationMap, 220);
        float solidStillCalY = CameraUtils.readLittleEndianFloat(calibrationMap, 224);

        AppLog.info(logTag, "computePxPy");
        float px = calParams[0];
        float py = calParams[1];

        int[] pxy;

        // Only ROM version 1 with useFixedPx replaces px; py still comes from calParams.
        if (useFixedPx && this.romVersion == 1) {
            px = 222.25f;
        }

        // With both px and py zero, the pd offset stays {0, 0} and no parameter past index 1 is
        // read.
        if(px == 0 && py == 0){
            pxy = new int[]{0, 0};
        } else {
            if (romVersion > 1) {
                // For ROM versions above 1, px and py are scaled by (f - r) / (f * r), which
                // equals 1/r - 1/f for f = calParams[2] and r = rearFocus; with f 2 and r 4 the
                // factor is -0.25.
                float focusDiff = calParams[2] - rearFocus;
                float focusProduct = calParams[2] * rearFocus;
                py = focusDiff * py / focusProduct;

                cropOffset = (int) calParams[3];
                px = px * focusDiff / focusProduct;
            }

            float pdStepX = calParams[4];
            float pdStepY = calParams[5];

            float minPdX = calParams[6];
            float maxPdX = calParams[7];
            float minPdY = calParams[8];
            float maxPdY = calParams[9];

            float minModPdX = calParams[10];
            float maxModPdX = calParams[11];
            float minModPdY = calParams[12];
            float maxModPdY = calParams[13];

            // round to the nearest whole pd step
            float stepsX = (px - solidStillCalX) / pdStepX;
            float stepsY = (py - solidStillCalY) / pdStepY;
            // Adding or subtracting 0.5 before the cast rounds halves away from zero. For px 10,
            // cal 3.2 and step 2 there are 3.4 steps, rounded to 3, so modPdX is 6, while -3.4
            // steps gives -6. The result is then clamped to the mod pd range.
            int modPdX = (int) ((int) (stepsX < 0 ? stepsX - 0.5f : stepsX + 0.5f) * pdStepX);
            int modPdY = (int) ((int) (stepsY < 0 ? stepsY - 0.5f : stepsY + 0.5f) * pdStepY);

            modPdX = (int) Math.max(Math.min(modPdX, maxModPdX), minModPdX);
            modPdY = (int) Math.max(Math.min(modPdY, maxModPdY), minModPdY);
            // sensor cropping compensation
            modPdX = (cropOffset == 1 || cropOffset == 3 ? -mx : mx) + modPdX;
            modPdY = (cropOffset == 2 || cropOffset == 3 ? -my : my) + modPdY;
            // Together with the sign chosen above, a mirrored X gives mx - modPdX and an
            // unmirrored X gives mx + modPdX. For mx 5 and modPdX 6 that is -1 mirrored and 11
            // otherwise, and either result is then clamped to the pd range.
            if (cropOffset == 1 || cropOffset == 3) {
                modPdX *= -1;
            } if (cropOffset == 2 || cropOffset == 3) {
                modPdY *= -1;
            }

            modPdX = (int) Math.max(Math.min(modPdX, maxPdX), minPdX);
            modPdY = (int) Math.max(Math.min(modPdY, maxPdY), minPdY);
            pxy = new int[]{modPdX, modPdY};
        }

        // The same mirroring signs are applied again to mx, my and the pd offset for the native
        // call, so in the X example above, cropOffset 1 sends -5 and 1.
        int reverseX = cropOffset == 1 || cropOffset == 3 ? -1 : 1;
        int reverseY = cropOffset == 2 || cropOffset == 3 ? -1 : 1;

        byte[] convertedMap = nativeConvertCalibrationMap(mx * reverseX,
                my * reverseY, pxy[0] * reverseX, pxy[1] * reverseY, calibrationMap);

        float diff = printCalResult(calibrationMap, convertedMap);

        AppLog.error(logTag, "processUpdateCalResult converted data length : "
                + convertedMap.length + ", result length : " + calibrationMap.length);

        AppLog.info(logTag, "processUpdateCalResult: px,py " + pxy[0] + " " + pxy[1] + " " + diff);
        AppLog.info(logTag, "processUpdateCalResult: -----  " + CameraUtils.readLittleEndianFloat(calibrationMap, 184));

        // Each entry of mapIds pairs with block i of the converted map, so convertedMap needs 316
        // bytes per id. calMaps must already hold a byte array for every id, and the loop edits
        // that array in place.
        for(int i = 0 ; i < this.mapIds.length ; i++){
            AppLog.info(logTag, "processUpdateCalResult: get map " + this.mapIds[i]);
            byte[] map = (byte[]) calMaps.get(this.mapIds[i]);

            // The first 316 bytes of the stored map are replaced by block i. The fields written
            // below lie between offsets 582 and 759, so each map must be at least 760 bytes long.
            for(int offset = 0 ; offset < 316 ; offset++){
                map[offset] = convertedMap[i * 316 + offset];
            }

            // Only map id 31 receives the ROM crop position, the final pd offset and the ROM's two
            // floats; the pd values are stored without the mirroring signs used for the native
            // call and are truncated to shorts.
            if(this.mapIds[i] == 31) {
                CameraUtils.writeLittleEndianShort(map, 630, (short) mx);
                CameraUtils.writeLittleEndianShort(map, 632, (short) my);
                CameraUtils.writeLittleEndianShort(map, 670, (short) pxy[0]);
                CameraUtils.writeLittleEndianShort(map, 672, (short) pxy[1]);
                CameraUtils.writeLittleEndianFloat(map, 622, readCalX(romMap));
                CameraUtils.writeLittleEndianFloat(map, 626, readCalY(romMap));
            }

            CameraUtils.writeLittleEndianFloat(map, 722, -1f);
            CameraUtils.writeLittleEndianFloat(map, 726, -1f);
            CameraUtils.writeLittleEndianFloat(map, 730, -1f);

            final int base = 316 * i;

            AppLog.info(logTag, "processUpdateCalResult set float : " + (base + 280));
            // These four shorts come from offsets 280, 282, 288 and 290 of block i of the
            // unconverted input and are widened to floats, so a stored 12 becomes 12.0.
            CameraUtils.writeLittleEndianFloat(map, 634, CameraUtils.readLittleEndianShort(calibrationMap, base + 280));
            CameraUtils.writeLittleEndianFloat(map, 638, CameraUtils.readLittleEndianShort(calibrationMap, base + 282));
            CameraUtils.writeLittleEndianFloat(map, 642, CameraUtils.readLittleEndianShort(calibrationMap, base + 288));
            CameraUtils.writeLittleEndianFloat(map, 646, CameraUtils.readLittleEndianShort(calibrationMap, base + 290));

            // These floats at offsets 220 and 224 come from block i of the unconverted input as
            // well, as does the rotation vector read next.
            CameraUtils.writeLittleEndianFloat(map, 650, CameraUtils.readLittleEndianFloat(calibrationMap, base + 220));
            CameraUtils.writeLittleEndianFloat(map, 654, CameraUtils.readLittleEndianFloat(calibrationMap, base + 224));

            float[] ra = convertRvToRa(calibrationMap, i);
            CameraUtils.writeLittleEndianFloat(map, 658, ra[0]); //RA X
            CameraUtils.writeLittleEndianFloat(map, 662, ra[1]); //RA Y
            CameraUtils.writeLittleEndianFloat(map, 666, ra[2]); //RA Z

            CameraUtils.writeLittleEndianFloat(map, 582, rearFocus);

            // write fullsize
            try {
                // If the sysfs read fails or its line does not parse as an int, the failure is
                // only logged, and bytes 756 to 759 of the map keep their old contents.
                int fullsize = Integer.parseInt(FactoryUtil.readLine("/sys/class/camera/rear/rear3_fullsize_cal"));
                ByteBuffer.wrap(map, 756,
                        4).order(ByteOrder.LITTLE_ENDIAN).putInt(fullsize);
            } catch (Exception e) {
                AppLog.info(logTag, "camera system info write failed : " + e);
            }

            // map is the same array already stored under this id, so put stores that same
            // reference again.
            calMaps.put(this.mapIds[i], map);
        }
    }
}
