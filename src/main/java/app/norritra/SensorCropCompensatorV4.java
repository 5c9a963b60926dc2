package app.norritra;

import com.sec.android.app.camera.processor.norritra.NorritraDisparityCompensator;
import com.sec.android.app.camera.processor.norritra.NorritraSensorCropCompensator;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import app.camera.sysfs.AppLog;
import app.log.LogHelper;

/**
 * Rewrites the per-camera calibration blocks in bArr so each camera's shift and principal points
 * absorb the disparity read from EEPROM, then copies each block into calMaps with extra fields.
 */
public class SensorCropCompensatorV4 extends NorritraSensorCropCompensator {

    @Override
    public final void processUpdateCalResult(byte[] bArr, byte[] bArr2, float f11) {
        int[] iArr = this.mapIds;
        int length = iArr.length;
        EepromItem build = EepromItem.createInstance(bArr2);
        if (build == null) {
            AppLog.error(this.logTag, "prepareE2pItem no e2p data input");
        } else {
            int[] pairs = this.indices;
            if (pairs != null && pairs.length != 0) {
                float[] params = this.calParams;
                if (params != null && params.length != 0) {
                    int buildResult = -1;
                    if (bArr2 != null) {
                        int start = build.calDataSize;
                        // The EEPROM region from calDataSize to eepromSize is read little-endian; a
                        // negative check result leaves buildResult at -1, so build is dropped.
                        if (build.loadHeader(ByteBuffer.wrap(bArr2, start, build.eepromSize - start).order(ByteOrder.LITTLE_ENDIAN)) >= 0) {
                            LogHelper.appendAndLog(new StringBuilder("buildHeader: pair size "), pairs.length, "FACAM/E2pItem");
                            CharHolder header = build.header;
                            // The header gets the pair count and then each pair id as a char, and
                            // is filled before fillItems and loadPairs run.
                            header.ch = (char) pairs.length;
                            for (int i11 = 0; i11 < pairs.length; i11++) {
                                header.chars[i11] = (char) pairs[i11];
                            }
                            build.fillItems(bArr2, params);
                            build.loadPairs(bArr2);
                            AppLog.info("FACAM/E2pItem", "build done");
                            buildResult = build.formatType;
                        }
                    }
                    if (buildResult < 0) {
                        build = null;
                    }
                } else {
                    AppLog.error(this.logTag, "prepareE2pItem mDisparityParams not initiated");
                    build = null;
                }
            } else {
                AppLog.error(this.logTag, "prepareE2pItem mPairsFromE2p not initiated");
                build = null;
            }
        }
        if (build == null) {
            AppLog.error(this.logTag, "processUpdateCalResult failed to initiate prepare E2pItem");
            FactoryUtil.reportError("H", 10001);
            return;
        }
        AppLog.info(this.logTag, "checkInputParams");
        CharHolder charHolder = build.header;
        int i11;
        // Ids are two-digit pairs whose tens and units digits name two cameras, so 13 passes and
        // 11 fails. Codes: -1 map count outside 1..4, -2 map id with equal digits, -3 header count
        // outside 1..4, -4 header pair with equal digits, -6 fewer header pairs than map ids.
        if (1 <= length && length <= 4) {
            int i12 = 0;
            while (true) {
                if (i12 >= length) {
                    if (1 <= charHolder.ch && charHolder.ch <= 4) {
                        int i13 = 0;
                        while (true) {
                            if (i13 >= charHolder.ch) {
                                i11 = charHolder.ch >= length ? 0 : -6;
                                break;
                            }
                            char c11 = charHolder.chars[i13];
                            if (c11 / 10 == c11 % 10) {
                                i11 = -4;
                                break;
                            }
                            i13++;
                        }
                        break;
                    }
                    i11 = -3;
                    break;
                }
                int i13 = iArr[i12];
                if (i13 / 10 == i13 % 10) {
                    i11 = -2;
                    break;
                }
                i12++;
            }
        } else {
            i11 = -1;
        }
        if (i11 < 0) {
            AppLog.error(this.logTag, "processUpdateCalResult failed to check Input Params : " + i11);
            FactoryUtil.reportError("H", 10001);
            return;
        }
        // Four slots are enough because length was checked to be at most 4.
        CropCalData[] cropCalDataArr = new CropCalData[4];
        for (int i14 = 0; i14 < 4; i14++) {
            CropCalData cropCalData = new CropCalData();
            cropCalData.matchType = new int[4];
            cropCalDataArr[i14] = cropCalData;
        }
        AppLog.info(this.logTag, "copyCalData");
        for (int i15 = 0; i15 < length; i15++) {
            // each camera's calibration block is 316 bytes long
            int i16 = i15 * 316;
            cropCalDataArr[i15].fxM = CameraUtils.readLittleEndianFloat(bArr, i16 + 76);
            AppLog.debug(this.logTag, "cal[" + i15 + "].fx_m " + cropCalDataArr[i15].fxM);
            cropCalDataArr[i15].fyM = CameraUtils.readLittleEndianFloat(bArr, i16 + 80);
            AppLog.debug(this.logTag, "cal[" + i15 + "].fy_m " + cropCalDataArr[i15].fyM);
            cropCalDataArr[i15].fxS = CameraUtils.readLittleEndianFloat(bArr, i16 + 124);
            AppLog.debug(this.logTag, "cal[" + i15 + "].fx_s " + cropCalDataArr[i15].fxS);
            cropCalDataArr[i15].fyS = CameraUtils.readLittleEndianFloat(bArr, i16 + 128);
            AppLog.debug(this.logTag, "cal[" + i15 + "].fy_s " + cropCalDataArr[i15].fyS);
            // The *Ori copies keep the values as read; the working fields are adjusted below,
            // while the originals are stored in calMaps later.
            cropCalDataArr[i15].sx = cropCalDataArr[i15].sxOri = CameraUtils.readLittleEndianFloat(bArr, i16 + 220);
            AppLog.debug(this.logTag, "cal[" + i15 + "].sx_ori " + cropCalDataArr[i15].sxOri);
            cropCalDataArr[i15].sy = cropCalDataArr[i15].syOri = CameraUtils.readLittleEndianFloat(bArr, i16 + 224);
            AppLog.debug(this.logTag, "cal[" + i15 + "].sy_ori " + cropCalDataArr[i15].syOri);
            cropCalDataArr[i15].cxM = cropCalDataArr[i15].cxMOri = CameraUtils.readLittleEndianFloat(bArr, i16 + 84);
            AppLog.debug(this.logTag, "cal[" + i15 + "].cx_m_ori " + cropCalDataArr[i15].cxMOri);
            cropCalDataArr[i15].cyM = cropCalDataArr[i15].cyMOri = CameraUtils.readLittleEndianFloat(bArr, i16 + 88);
            AppLog.debug(this.logTag, "cal[" + i15 + "].cy_m_ori " + cropCalDataArr[i15].cyMOri);
            // cx2 and cy2 are stored as little-endian shorts, unlike the float principal points.
            cropCalDataArr[i15].cx2M = cropCalDataArr[i15].cx2MOri = CameraUtils.readLittleEndianShort(bArr, i16 + 280);
            AppLog.debug(this.logTag, "cal[" + i15 + "].cx2_m_ori " + cropCalDataArr[i15].cx2MOri);
            cropCalDataArr[i15].cy2M = cropCalDataArr[i15].cy2MOri = CameraUtils.readLittleEndianShort(bArr, i16 + 282);
            AppLog.debug(this.logTag, "cal[" + i15 + "].cy2_m_ori " + cropCalDataArr[i15].cy2MOri);
            cropCalDataArr[i15].cxS = cropCalDataArr[i15].cxSOri = CameraUtils.readLittleEndianFloat(bArr, i16 + 132);
            AppLog.debug(this.logTag, "cal[" + i15 + "].cx_s_ori " + cropCalDataArr[i15].cxSOri);
            cropCalDataArr[i15].cyS = cropCalDataArr[i15].cySOri = CameraUtils.readLittleEndianFloat(bArr, i16 + 136);
            AppLog.debug(this.logTag, "cal[" + i15 + "].cy_s_ori " + cropCalDataArr[i15].cySOri);
            cropCalDataArr[i15].cx2S = cropCalDataArr[i15].cx2SOri = CameraUtils.readLittleEndianShort(bArr, i16 + 288);
            AppLog.debug(this.logTag, "cal[" + i15 + "].cx2_s_ori " + cropCalDataArr[i15].cx2SOri);
            cropCalDataArr[i15].cy2S = cropCalDataArr[i15].cy2SOri = CameraUtils.readLittleEndianShort(bArr, i16 + 290);
            AppLog.debug(this.logTag, "cal[" + i15 + "].cy2_s_ori " + cropCalDataArr[i15].cy2SOri);
        }
        AppLog.info(this.logTag, "calcCropCompenFlag");
        int i17 = 0;
        // Counts header pairs that match a map id and carry non-zero disparity; the break counts
        // each pair once. A count of zero skips compensation and leaves bArr as read.
        for (int i18 = 0; i18 < build.getItemCount(); i18++) {
            for (int i19 = 0; i19 < length; i19++) {
                if (charHolder.chars[i18] == iArr[i19]) {
                    DisparityItem disparityItem = build.items[i18];
                    if (disparityItem.dispX != 0.0f || disparityItem.dispY != 0.0f) {
                        i17++;
                        break;
                    }
                }
            }
        }
        if (i17 > 0) {
            // iArr2 maps slot to camera index, iArr3 maps slot to item index, and iArr4 marks
            // cameras already placed. Active cameras take slots in header order, then the loop
            // below appends the rest, so iArr2 covers all length cameras.
            int[] iArr2 = {-1, -1, -1, -1};
            int[] iArr3 = {-1, -1, -1, -1};
            int[] iArr4 = new int[4];
            int i20 = -1;
            DisparityItem[] disparityItemArr = build.items;
            for (int i21 = 0; i21 < build.getItemCount(); i21++) {
                for (int i22 = 0; i22 < length; i22++) {
                    if (charHolder.chars[i21] == iArr[i22]) {
                        DisparityItem disparityItem = disparityItemArr[i21];
                        if (disparityItem.dispX != 0.0f || disparityItem.dispY != 0.0f) {
                            i20++;
                            iArr2[i20] = i22;
                            iArr4[i22] = 1;
                            iArr3[i20] = i21;
                            break;
                        }
                    }
                }
            }
            int i23 = i20 + 1;
            int compensationResult;
            compensation:
            {
                // Fails with -1 when there is no active slot or more slots than items.
                if (1 <= i23 && i23 <= build.getItemCount()) {
                    for (int i24 = 0; i24 < length; i24++) {
                        if (iArr4[i24] == 0) {
                            i20++;
                            iArr2[i20] = i24;
                            iArr4[i24] = 1;
                        }
                    }
                    // matchType[slot] is 1 (logged MA) for the slot's own camera. A later camera
                    // gets 2 (MC) when the pair's tens digit equals its own map id's tens digit, 3
                    // (SC) when it equals the units digit, else 0 (NO). The inner loop starts at
                    // the slot itself, so the own-camera entry is set before later cameras read it
                    // as baseType.
                    for (int i25 = 0; i25 < i23; i25++) {
                        for (int i27 = i25; i27 < length; i27++) {
                            int i28 = iArr2[i27];
                            int i29 = iArr2[i25];
                            if (i27 == i25) {
                                cropCalDataArr[i28].matchType[i25] = iArr3[i27] != -1 ? 1 : 0;
                            } else {
                                int i30 = charHolder.chars[iArr3[i25]] / 10;
                                int i31 = iArr[i28];
                                int i32 = i31 / 10;
                                int i33 = i31 % 10;
                                int baseType = cropCalDataArr[i29].matchType[i25];
                                cropCalDataArr[i28].matchType[i25] = baseType == 1 && i30 == i32 ? 2 : baseType == 1 && i30 == i33 ? 3 : 0;
                            }
                        }
                    }
                    for (int i32 = 0; i32 < i23; i32++) {
                        CropCalData cropCalData2 = cropCalDataArr[iArr2[i32]];
                        if (cropCalData2.matchType[i32] == 1) {
                            DisparityItem disparityItem = disparityItemArr[iArr3[i32]];
                            float dispX = disparityItem.dispX;
                            if (dispX == 0.0f && disparityItem.dispY == 0.0f) {
                                cropCalData2.px = 0;
                                cropCalData2.py = 0;
                            } else {
                                // Disparity is scaled by (refDistance - f11) / (refDistance *
                                // f11). With refDistance 1000 and f11 500 that is 500 / 500000 =
                                // 0.001, so dispX 2000 gives 2.0 before sx is subtracted.
                                float refDistance = disparityItem.refDistance;
                                float f12 = refDistance - f11;
                                float f13 = refDistance * f11;
                                float f14 = f12 * disparityItem.dispY / f13;
                                float f15 = dispX * f12 / f13 - cropCalData2.sx;
                                float scaleX = disparityItem.scaleX;
                                float f16 = f15 / scaleX;
                                float f17 = f14 - cropCalData2.sy;
                                float scaleY = disparityItem.scaleY;
                                float f18 = f17 / scaleY;
                                // round to the nearest scale step, then clamp to the calibration shift range
                                short shiftY = (short) (int) ((short) (int) (f18 < 0.0f ? f18 - 0.5f : f18 + 0.5f) * scaleY);
                                // Rounding is half away from zero, and the product with the step
                                // is truncated. With f16 2.6 and scaleX 0.5, 3 × 0.5 = 1.5 becomes
                                // 1.
                                short clampedX = (short) (int) Math.max(Math.min((short) (int) ((short) (int) (f16 < 0.0f
                                        ? f16 - 0.5f : f16 + 0.5f) * scaleX), disparityItem.maxCalX), disparityItem.minCalX);
                                short clampedY = (short) (int) Math.max(Math.min(shiftY, disparityItem.maxCalY), disparityItem.minCalY);
                                float flipMode = disparityItem.flipMode;
                                // flipMode 1 or 3 negates dxBase in place, and 2 or 3 negates
                                // dyBase. These negated bases are the ones later written into
                                // calMaps.
                                if (flipMode == 1.0f || flipMode == 3.0f) {
                                    cropCalData2.dxBase *= -1;
                                }
                                if (flipMode == 2.0f || flipMode == 3.0f) {
                                    cropCalData2.dyBase *= -1;
                                }
                                short compenX = (short) (cropCalData2.dxBase + clampedX);
                                short compenY = (short) (cropCalData2.dyBase + clampedY);
                                // After the base is added, the offset is clamped again to the
                                // item's overall range.
                                cropCalData2.px = (short) (int) Math.max(Math.min(compenX, disparityItem.maxX), disparityItem.minX);
                                cropCalData2.py = (short) (int) Math.max(Math.min(compenY, disparityItem.maxY), disparityItem.minY);
                            }
                        }
                        // The shift used here is px - dxBase, taken before px and py are negated
                        // for flip below.
                        if (disparityItemArr[iArr3[i32]].compensateFlag != 0) {
                            for (int i33 = i32; i33 < length; i33++) {
                                int i34 = iArr2[i33];
                                int i35 = iArr2[i32];
                                CropCalData cropCalData3 = cropCalDataArr[i34];
                                int matchType = cropCalData3.matchType[i32];
                                // Type 1 adds the shift to sx/sy and moves the main principal
                                // points the opposite way. Type 3 scales the shift by the focal
                                // ratio: fxM 1000 over fxS 500 gives 2, so a 3-pixel shift takes 6
                                // from sx. Types 0 and 2 are left unchanged.
                                if (matchType == 1) {
                                    CropCalData cropCalData5 = cropCalDataArr[i35];
                                    float f25 = cropCalData5.px - cropCalData5.dxBase;
                                    float f26 = cropCalData5.py - cropCalData5.dyBase;
                                    cropCalData3.sx += f25;
                                    cropCalData3.sy += f26;
                                    cropCalData3.cxM -= f25;
                                    cropCalData3.cyM -= f26;
                                    cropCalData3.cx2M -= f25;
                                    cropCalData3.cy2M -= f26;
                                } else if (matchType == 3) {
                                    // A zero sub focal length aborts with -2 before anything is
                                    // written to bArr.
                                    if (cropCalData3.fxS == 0.0f || cropCalData3.fyS == 0.0f) {
                                        compensationResult = -2;
                                        break compensation;
                                    }
                                    float f22 = cropCalData3.fxM / cropCalData3.fxS;
                                    float f23 = cropCalData3.fyM / cropCalData3.fyS;
                                    CropCalData cropCalData4 = cropCalDataArr[i35];
                                    float f19 = cropCalData4.px - cropCalData4.dxBase;
                                    float f24 = cropCalData4.py - cropCalData4.dyBase;
                                    cropCalData3.sx -= f22 * f19;
                                    cropCalData3.sy -= f23 * f24;
                                    cropCalData3.cxS -= f19;
                                    cropCalData3.cyS -= f24;
                                    cropCalData3.cx2S -= f19;
                                    cropCalData3.cy2S -= f24;
                                }
                            }
                        }
                        int i36 = iArr2[i32];
                        int i37 = (int) disparityItemArr[iArr3[i32]].flipMode;
                        CropCalData cropCalData6 = cropCalDataArr[i36];
                        // Only the slot's own camera has px/py negated, after its shift has
                        // already been passed to the other cameras.
                        if (cropCalData6.matchType[i32] == 1) {
                            if (i37 == 1 || i37 == 3) {
                                cropCalData6.px *= -1;
                            }
                            if (i37 == 2 || i37 == 3) {
                                cropCalData6.py *= -1;
                            }
                        }
                    }
                    compensationResult = 0;
                } else {
                    compensationResult = -1;
                }
            }
            if (compensationResult < 0) {
                AppLog.error(this.logTag, "processUpdateCalResult compensation error : " + compensationResult);
                FactoryUtil.reportError("H", 10001);
                return;
            }
            AppLog.info(this.logTag, "writeCompenCalData");
            // Short fields are rounded by adding 0.5 and casting, which truncates toward zero:
            // 12.6 becomes 13, but -3.7 becomes -3.
            for (int i38 = 0; i38 < length; i38++) {
                int i39 = i38 * 316;
                CameraUtils.writeLittleEndianFloat(bArr, i39 + 220, cropCalDataArr[i38].sx);
                AppLog.debug(this.logTag, "cal[" + i38 + "].sx " + cropCalDataArr[i38].sx);
                CameraUtils.writeLittleEndianFloat(bArr, i39 + 224, cropCalDataArr[i38].sy);
                AppLog.debug(this.logTag, "cal[" + i38 + "].sy " + cropCalDataArr[i38].sy);
                CameraUtils.writeLittleEndianFloat(bArr, i39 + 84, cropCalDataArr[i38].cxM);
                AppLog.debug(this.logTag, "cal[" + i38 + "].cx_m " + cropCalDataArr[i38].cxM);
                CameraUtils.writeLittleEndianFloat(bArr, i39 + 88, cropCalDataArr[i38].cyM);
                AppLog.debug(this.logTag, "cal[" + i38 + "].cy_m " + cropCalDataArr[i38].cyM);
                CameraUtils.writeLittleEndianShort(bArr, i39 + 280, (short) (cropCalDataArr[i38].cx2M + 0.5f));
                AppLog.debug(this.logTag, "(short) (cal[" + i38 + "].cx2_m + 0.5f) " + ((short) (cropCalDataArr[i38].cx2M + 0.5f)));
                CameraUtils.writeLittleEndianShort(bArr, i39 + 282, (short) (cropCalDataArr[i38].cy2M + 0.5f));
                AppLog.debug(this.logTag, "(short) (cal[" + i38 + "].cy2_m + 0.5f) " + ((short) (cropCalDataArr[i38].cy2M + 0.5f)));
                CameraUtils.writeLittleEndianFloat(bArr, i39 + 132, cropCalDataArr[i38].cxS);
                AppLog.debug(this.logTag, "cal[" + i38 + "].cx_s " + cropCalDataArr[i38].cxS);
                CameraUtils.writeLittleEndianFloat(bArr, i39 + 136, cropCalDataArr[i38].cyS);
                AppLog.debug(this.logTag, "cal[" + i38 + "].cy_s " + cropCalDataArr[i38].cyS);
                CameraUtils.writeLittleEndianShort(bArr, i39 + 288, (short) (cropCalDataArr[i38].cx2S + 0.5f));
                AppLog.debug(this.logTag, "(short) (cal[" + i38 + "].cx2_s + 0.5f) " + ((short) (cropCalDataArr[i38].cx2S + 0.5f)));
                CameraUtils.writeLittleEndianShort(bArr, i39 + 290, (short) (cropCalDataArr[i38].cy2S + 0.5f));
                AppLog.debug(this.logTag, "(short) (cal[" + i38 + "].cy2_s + 0.5f) " + ((short) (cropCalDataArr[i38].cy2S + 0.5f)));
            }
            AppLog.debug(this.logTag, "------------------- Result -------------------");
            for (int i41 = 0; i41 < length; i41++) {
                int i42 = i41 * 316;
                int[] iArr5 = cropCalDataArr[i41].matchType;
                int i43 = iArr5[0];
                int i44 = iArr5[1];
                AppLog.debug(this.logTag, i41 + " " + iArr[i41]);
                AppLog.debug(this.logTag, (i43 == 0 ? "NO" : i43 == 1 ? "MA" : i43 == 2 ? "MC" : i43 == 3 ? "SC" : "ER") + " " + (i44 == 0 ? "NO" : i44 == 1 ? "MA" : i44 == 2 ? "MC" : i44 == 3 ? "SC" : "ER"));
                AppLog.debug(this.logTag, ((int) cropCalDataArr[i41].dxBase) + " " + ((int) cropCalDataArr[i41].dyBase) + " " + ((int) cropCalDataArr[i41].px) + " " + ((int) cropCalDataArr[i41].py));
                AppLog.debug(this.logTag, CameraUtils.readLittleEndianFloat(bArr, i42 + 76) + " " + CameraUtils.readLittleEndianFloat(bArr, i42 + 80) + " " + CameraUtils.readLittleEndianFloat(bArr, i42 + 124) + " " + CameraUtils.readLittleEndianFloat(bArr, i42 + 128));
                AppLog.debug(this.logTag, CameraUtils.readLittleEndianFloat(bArr, i42 + 220) + " " + CameraUtils.readLittleEndianFloat(bArr, i42 + 224));
                AppLog.debug(this.logTag, CameraUtils.readLittleEndianFloat(bArr, i42 + 84) + " " + CameraUtils.readLittleEndianFloat(bArr, i42 + 88) + " " + CameraUtils.readLittleEndianShort(bArr, i42 + 280) + " " + CameraUtils.readLittleEndianShort(bArr, i42 + 282));
                AppLog.debug(this.logTag, CameraUtils.readLittleEndianFloat(bArr, i42 + 132) + " " + CameraUtils.readLittleEndianFloat(bArr, i42 + 136) + " " + CameraUtils.readLittleEndianShort(bArr, i42 + 288) + " " + CameraUtils.readLittleEndianShort(bArr, i42 + 290));
            }
            AppLog.debug(this.logTag, "-------------------------------------------------");
        } else {
            AppLog.info(this.logTag, "processUpdateCalResult crop compensation is not required");
        }
        printCalResult(bArr, null);
        // This also runs when compensation was skipped, in which case px and py were never
        // assigned here.
        for (int i45 = 0; i45 < length; i45++) {
            LogHelper.appendAndLog(new StringBuilder("processUpdateCalResult: pair: ").append(iArr[i45]).append(" px, py : ")
                    .append(cropCalDataArr[i45].px).append(" "), cropCalDataArr[i45].py, this.logTag);
            AppLog.info(this.logTag, "processUpdateCalResult: -----  " + CameraUtils.readLittleEndianFloat(bArr, (i45 * 316) + 184));
        }
        AppLog.error(this.logTag, "processUpdateCalResult result length : " + bArr.length);
        for (int i46 = 0; i46 < length; i46++) {
            LogHelper.appendAndLog(new StringBuilder("processUpdateCalResult: get map "), iArr[i46], this.logTag);
            // Each map id must already have a calMaps entry of at least 760 bytes. Only the first
            // 316 bytes come from bArr; the fields after them are written separately.
            byte[] bArr3 = (byte[]) calMaps.get(iArr[i46]);
            for (int i47 = 0; i47 < 316; i47++) {
                bArr3[i47] = bArr[(i46 * 316) + i47];
            }
            CameraUtils.writeLittleEndianShort(bArr3, 670, cropCalDataArr[i46].px);
            CameraUtils.writeLittleEndianShort(bArr3, 672, cropCalDataArr[i46].py);
            CameraUtils.writeLittleEndianShort(bArr3, 630, cropCalDataArr[i46].dxBase);
            CameraUtils.writeLittleEndianShort(bArr3, 632, cropCalDataArr[i46].dyBase);
            CameraUtils.writeLittleEndianFloat(bArr3, 634, cropCalDataArr[i46].cx2MOri);
            CameraUtils.writeLittleEndianFloat(bArr3, 638, cropCalDataArr[i46].cy2MOri);
            CameraUtils.writeLittleEndianFloat(bArr3, 642, cropCalDataArr[i46].cx2SOri);
            CameraUtils.writeLittleEndianFloat(bArr3, 646, cropCalDataArr[i46].cy2SOri);
            CameraUtils.writeLittleEndianFloat(bArr3, 650, cropCalDataArr[i46].sxOri);
            CameraUtils.writeLittleEndianFloat(bArr3, 654, cropCalDataArr[i46].syOri);
            // readCalX and readCalY read from the EEPROM bytes; subclasses can override them.
            CameraUtils.writeLittleEndianFloat(bArr3, 622, readCalX(bArr2));
            CameraUtils.writeLittleEndianFloat(bArr3, 626, readCalY(bArr2));
            CameraUtils.writeLittleEndianFloat(bArr3, 722, -1.0f);
            CameraUtils.writeLittleEndianFloat(bArr3, 726, -1.0f);
            CameraUtils.writeLittleEndianFloat(bArr3, 730, -1.0f);
            // Reads block i46 of bArr after the compensated values were written back.
            float[] convertRvToRa = NorritraDisparityCompensator.convertRvToRa(bArr, i46);
            CameraUtils.writeLittleEndianFloat(bArr3, 658, convertRvToRa[0]);
            CameraUtils.writeLittleEndianFloat(bArr3, 662, convertRvToRa[1]);
            CameraUtils.writeLittleEndianFloat(bArr3, 666, convertRvToRa[2]);
            CameraUtils.writeLittleEndianFloat(bArr3, 582, f11);
            // The sysfs value must parse as an int. Any failure is only logged and leaves bytes
            // 756 to 759 as they already were in the map entry.
            try {
                int parseInt = Integer.parseInt(FactoryUtil.readLine("/sys/class/camera/rear/rear3_fullsize_cal"));
                ByteBuffer.wrap(bArr3, 756, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(parseInt);
            } catch (Exception e11) {
                AppLog.info(this.logTag, "camera system info write failed : " + e11);
            }
            calMaps.put(iArr[i46], bArr3);
        }
    }

    public SensorCropCompensatorV4(int i11) {
        super(i11);
        this.logTag = "FACAM/MulticalSensorCropCompensatorV4";
    }
}
