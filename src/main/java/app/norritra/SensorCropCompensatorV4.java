/*
 * Applies EEPROM disparity data to a buffer of per-camera calibration blocks.
 * processUpdateCalResult builds an EepromItem from romMap and the inherited indices and calParams,
 * then checks the map ids and pair ids. It reads up to four 316-byte blocks into CropCalData
 * records and gives cameras with non-zero disparity their own slots. For each slot it computes a
 * clamped pixel shift px/py and moves the shift and principal-point fields of related cameras by
 * that shift before writing them back. Each block is then copied into its calMaps entry with the
 * shifts, the values as first read, readCalX/readCalY results, three converted values, rearFocus
 * and a sysfs value. A failure before the write-back logs, reports code 10001 and returns without
 * touching calibrationMap or calMaps.
 */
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
 * Rewrites the per-camera calibration blocks in calibrationMap so each camera's shift and principal points
 * absorb the disparity read from EEPROM, then copies each block into calMaps with extra fields.
 */
public class SensorCropCompensatorV4 extends NorritraSensorCropCompensator {

    /**
     * calibrationMap holds one 316-byte block per entry of mapIds, in the same order, and is
     * changed in place. romMap is the EEPROM content, and rearFocus is the distance used to scale
     * disparity. Nothing is returned: failures show only through logs and FactoryUtil.reportError.
     */
    @Override
    public final void processUpdateCalResult(byte[] calibrationMap, byte[] romMap, float rearFocus) {
        // mapIds and its length decide how many blocks are read and written; block cam belongs to
        // mapIds[cam].
        int[] mapIds = this.mapIds;
        int length = mapIds.length;
        // A null from createInstance ends in the same failure path as a failed build below.
        EepromItem eepromItem = EepromItem.createInstance(romMap);
        if (eepromItem == null) {
            AppLog.error(this.logTag, "prepareE2pItem no e2p data input");
        } else {
            // pairs comes from the inherited indices field and supplies the pair ids copied into
            // the header.
            int[] pairs = this.indices;
            if (pairs != null && pairs.length != 0) {
                float[] params = this.calParams;
                if (params != null && params.length != 0) {
                    // Stays -1 when romMap is null or the header check fails, which drops
                    // eepromItem below.
                    int buildResult = -1;
                    if (romMap != null) {
                        int start = eepromItem.calDataSize;
                        // The EEPROM region from calDataSize to eepromSize is read little-endian; a
                        // negative check result leaves buildResult at -1, so eepromItem is dropped.
                        if (eepromItem.loadHeader(ByteBuffer.wrap(romMap, start, eepromItem.eepromSize - start).order(ByteOrder.LITTLE_ENDIAN)) >= 0) {
                            LogHelper.appendAndLog(new StringBuilder("buildHeader: pair size "), pairs.length, "FACAM/E2pItem");
                            CharHolder header = eepromItem.header;
                            // The header gets the pair count and then each pair id as a char, and
                            // is filled before fillItems and loadPairs run.
                            header.ch = (char) pairs.length;
                            for (int i = 0; i < pairs.length; i++) {
                                header.chars[i] = (char) pairs[i];
                            }
                            // fillItems gets romMap and calParams only once the header holds the
                            // pair ids, and loadPairs runs last; the header and items they leave
                            // are what the checks and compensation read.
                            eepromItem.fillItems(romMap, params);
                            eepromItem.loadPairs(romMap);
                            AppLog.info("FACAM/E2pItem", "build done");
                            // formatType becomes the build result, so a negative formatType also
                            // counts as a failed build.
                            buildResult = eepromItem.formatType;
                        }
                    }
                    if (buildResult < 0) {
                        eepromItem = null;
                    }
                } else {
                    AppLog.error(this.logTag, "prepareE2pItem mDisparityParams not initiated");
                    eepromItem = null;
                }
            } else {
                AppLog.error(this.logTag, "prepareE2pItem mPairsFromE2p not initiated");
                eepromItem = null;
            }
        }
        if (eepromItem == null) {
            AppLog.error(this.logTag, "processUpdateCalResult failed to initiate prepare E2pItem");
            // Code 10001 under "H" is the same code the later failure paths report.
            FactoryUtil.reportError("H", 10001);
            return;
        }
        AppLog.info(this.logTag, "checkInputParams");
        CharHolder pairHeader = eepromItem.header;
        int checkResult;
        // Check codes: -1 for a map count outside 1..4, -2 for a map id whose tens and units
        // digits match, -3 for a pair count outside 1..4, -4 for such a pair id, and -6 for fewer
        // pairs than maps. Map ids {20, 21} pass, while 22 or 0 gives -2.
        if (1 <= length && length <= 4) {
            int mapIndex = 0;
            while (true) {
                if (mapIndex >= length) {
                    if (1 <= pairHeader.ch && pairHeader.ch <= 4) {
                        int pairIndex = 0;
                        while (true) {
                            if (pairIndex >= pairHeader.ch) {
                                // With 2 maps and 3 pairs this yields 0; with 3 maps and 2 pairs
                                // it yields -6.
                                checkResult = pairHeader.ch >= length ? 0 : -6;
                                break;
                            }
                            char pairId = pairHeader.chars[pairIndex];
                            if (pairId / 10 == pairId % 10) {
                                checkResult = -4;
                                break;
                            }
                            pairIndex++;
                        }
                        break;
                    }
                    checkResult = -3;
                    break;
                }
                int mapId = mapIds[mapIndex];
                if (mapId / 10 == mapId % 10) {
                    checkResult = -2;
                    break;
                }
                mapIndex++;
            }
        } else {
            checkResult = -1;
        }
        if (checkResult < 0) {
            AppLog.error(this.logTag, "processUpdateCalResult failed to check Input Params : " + checkResult);
            FactoryUtil.reportError("H", 10001);
            return;
        }
        // Four records are allocated whatever length is, so slot arrays of size 4 can index them.
        // Only the first length records are filled from calibrationMap, and every matchType starts
        // at 0.
        CropCalData[] cropCals = new CropCalData[4];
        for (int i = 0; i < 4; i++) {
            CropCalData cropCalData = new CropCalData();
            cropCalData.matchType = new int[4];
            cropCals[i] = cropCalData;
        }
        AppLog.info(this.logTag, "copyCalData");
        // Block cam starts at cam × 316, so the third camera's block begins at 632 and its sx lies
        // at 852.
        for (int cam = 0; cam < length; cam++) {
            // each camera's calibration block is 316 bytes long
            int blockOffset = cam * 316;
            cropCals[cam].fxM = CameraUtils.readLittleEndianFloat(calibrationMap, blockOffset + 76);
            AppLog.debug(this.logTag, "cal[" + cam + "].fx_m " + cropCals[cam].fxM);
            cropCals[cam].fyM = CameraUtils.readLittleEndianFloat(calibrationMap, blockOffset + 80);
            AppLog.debug(this.logTag, "cal[" + cam + "].fy_m " + cropCals[cam].fyM);
            cropCals[cam].fxS = CameraUtils.readLittleEndianFloat(calibrationMap, blockOffset + 124);
            AppLog.debug(this.logTag, "cal[" + cam + "].fx_s " + cropCals[cam].fxS);
            cropCals[cam].fyS = CameraUtils.readLittleEndianFloat(calibrationMap, blockOffset + 128);
            AppLog.debug(this.logTag, "cal[" + cam + "].fy_s " + cropCals[cam].fyS);
            // sx/sy and the principal points are held twice. The working copy is compensated, and
            // the Ori copy keeps the value as read and is stored in calMaps later.
            cropCals[cam].sx = cropCals[cam].sxOri = CameraUtils.readLittleEndianFloat(calibrationMap, blockOffset + 220);
            AppLog.debug(this.logTag, "cal[" + cam + "].sx_ori " + cropCals[cam].sxOri);
            cropCals[cam].sy = cropCals[cam].syOri = CameraUtils.readLittleEndianFloat(calibrationMap, blockOffset + 224);
            AppLog.debug(this.logTag, "cal[" + cam + "].sy_ori " + cropCals[cam].syOri);
            cropCals[cam].cxM = cropCals[cam].cxMOri = CameraUtils.readLittleEndianFloat(calibrationMap, blockOffset + 84);
            AppLog.debug(this.logTag, "cal[" + cam + "].cx_m_ori " + cropCals[cam].cxMOri);
            cropCals[cam].cyM = cropCals[cam].cyMOri = CameraUtils.readLittleEndianFloat(calibrationMap, blockOffset + 88);
            AppLog.debug(this.logTag, "cal[" + cam + "].cy_m_ori " + cropCals[cam].cyMOri);
            // cx2/cy2 are 16-bit fields held as floats during compensation and rounded back to
            // short on write.
            cropCals[cam].cx2M = cropCals[cam].cx2MOri = CameraUtils.readLittleEndianShort(calibrationMap, blockOffset + 280);
            AppLog.debug(this.logTag, "cal[" + cam + "].cx2_m_ori " + cropCals[cam].cx2MOri);
            cropCals[cam].cy2M = cropCals[cam].cy2MOri = CameraUtils.readLittleEndianShort(calibrationMap, blockOffset + 282);
            AppLog.debug(this.logTag, "cal[" + cam + "].cy2_m_ori " + cropCals[cam].cy2MOri);
            cropCals[cam].cxS = cropCals[cam].cxSOri = CameraUtils.readLittleEndianFloat(calibrationMap, blockOffset + 132);
            AppLog.debug(this.logTag, "cal[" + cam + "].cx_s_ori " + cropCals[cam].cxSOri);
            cropCals[cam].cyS = cropCals[cam].cySOri = CameraUtils.readLittleEndianFloat(calibrationMap, blockOffset + 136);
            AppLog.debug(this.logTag, "cal[" + cam + "].cy_s_ori " + cropCals[cam].cySOri);
            cropCals[cam].cx2S = cropCals[cam].cx2SOri = CameraUtils.readLittleEndianShort(calibrationMap, blockOffset + 288);
            AppLog.debug(this.logTag, "cal[" + cam + "].cx2_s_ori " + cropCals[cam].cx2SOri);
            cropCals[cam].cy2S = cropCals[cam].cy2SOri = CameraUtils.readLittleEndianShort(calibrationMap, blockOffset + 290);
            AppLog.debug(this.logTag, "cal[" + cam + "].cy2_s_ori " + cropCals[cam].cy2SOri);
        }
        AppLog.info(this.logTag, "calcCropCompenFlag");
        int activePairCount = 0;
        // Counts header pairs that match a map id and carry non-zero disparity; the break counts
        // each pair once. A count of zero skips compensation and leaves calibrationMap as read.
        for (int itemIndex = 0; itemIndex < eepromItem.getItemCount(); itemIndex++) {
            for (int mapIndex = 0; mapIndex < length; mapIndex++) {
                if (pairHeader.chars[itemIndex] == mapIds[mapIndex]) {
                    DisparityItem disparityItem = eepromItem.items[itemIndex];
                    if (disparityItem.dispX != 0.0f || disparityItem.dispY != 0.0f) {
                        activePairCount++;
                        break;
                    }
                }
            }
        }
        if (activePairCount > 0) {
            // slotCams maps slot to camera index, slotItems maps slot to item index, and placed marks
            // cameras already placed. Active cameras take slots in header order, then the loop
            // below appends the rest, so slotCams covers all length cameras.
            int[] slotCams = {-1, -1, -1, -1};
            int[] slotItems = {-1, -1, -1, -1};
            int[] placed = new int[4];
            // lastSlot is the index of the last filled slot, so activeSlotCount is one past it
            // after this pass.
            int lastSlot = -1;
            DisparityItem[] disparityItems = eepromItem.items;
            // Uses the same matching as the count above, now recording which camera and which item
            // take each slot, in header order. Cameras that no active item matches stay unplaced.
            for (int itemIndex = 0; itemIndex < eepromItem.getItemCount(); itemIndex++) {
                for (int cam = 0; cam < length; cam++) {
                    if (pairHeader.chars[itemIndex] == mapIds[cam]) {
                        DisparityItem disparityItem = disparityItems[itemIndex];
                        if (disparityItem.dispX != 0.0f || disparityItem.dispY != 0.0f) {
                            lastSlot++;
                            slotCams[lastSlot] = cam;
                            placed[cam] = 1;
                            slotItems[lastSlot] = itemIndex;
                            break;
                        }
                    }
                }
            }
            int activeSlotCount = lastSlot + 1;
            int compensationResult;
            compensation:
            {
                // Needs at least one active slot and no more than the item count; otherwise the
                // result is -1.
                if (1 <= activeSlotCount && activeSlotCount <= eepromItem.getItemCount()) {
                    // Unplaced cameras fill the slots after the active ones, in camera order. They
                    // get no item, so slotItems stays -1 for those slots.
                    for (int cam = 0; cam < length; cam++) {
                        if (placed[cam] == 0) {
                            lastSlot++;
                            slotCams[lastSlot] = cam;
                            placed[cam] = 1;
                        }
                    }
                    // matchType[slot] per camera: 1 for the slot's own camera, 2 when the pair
                    // id's tens digit equals the camera map id's tens digit, 3 when it equals its
                    // units digit, else 0. Cameras in earlier slots keep 0 for this slot because
                    // otherSlot starts at slot.
                    for (int slot = 0; slot < activeSlotCount; slot++) {
                        for (int otherSlot = slot; otherSlot < length; otherSlot++) {
                            int cam = slotCams[otherSlot];
                            int slotCam = slotCams[slot];
                            if (otherSlot == slot) {
                                // slotItems is set for every active slot, so the slot's own camera
                                // gets 1 here.
                                cropCals[cam].matchType[slot] = slotItems[otherSlot] != -1 ? 1 : 0;
                            } else {
                                int pairTens = pairHeader.chars[slotItems[slot]] / 10;
                                int mapId = mapIds[cam];
                                int mapTens = mapId / 10;
                                int mapUnits = mapId % 10;
                                int baseType = cropCals[slotCam].matchType[slot];
                                // With pair id 21 (tens digit 2), a camera with map id 20 gets 2,
                                // one with 32 gets 3, and one with 43 gets 0. Types 2 and 3 also
                                // need the slot camera's own type to be 1.
                                cropCals[cam].matchType[slot] = baseType == 1 && pairTens == mapTens ? 2 : baseType == 1 && pairTens == mapUnits ? 3 : 0;
                            }
                        }
                    }
                    // Each active slot first computes its own camera's px/py. It then spreads that
                    // shift to cameras in the same and later slots, and flips px/py last.
                    for (int slot = 0; slot < activeSlotCount; slot++) {
                        CropCalData slotCal = cropCals[slotCams[slot]];
                        if (slotCal.matchType[slot] == 1) {
                            DisparityItem disparityItem = disparityItems[slotItems[slot]];
                            float dispX = disparityItem.dispX;
                            // Zero disparity leaves px/py at 0 and skips the scaling.
                            if (dispX == 0.0f && disparityItem.dispY == 0.0f) {
                                slotCal.px = 0;
                                slotCal.py = 0;
                            } else {
                                // Disparity is scaled by (refDistance - rearFocus) / (refDistance *
                                // rearFocus). With refDistance 1000 and rearFocus 500 that is 500 / 500000 =
                                // 0.001, so dispX 2000 gives 2.0 before sx is subtracted.
                                float refDistance = disparityItem.refDistance;
                                float distanceDiff = refDistance - rearFocus;
                                float distanceProduct = refDistance * rearFocus;
                                float dispYScaled = distanceDiff * disparityItem.dispY / distanceProduct;
                                float offsetX = dispX * distanceDiff / distanceProduct - slotCal.sx;
                                float scaleX = disparityItem.scaleX;
                                // stepsX and stepsY count scale steps between the scaled disparity
                                // and the current sx/sy.
                                float stepsX = offsetX / scaleX;
                                float offsetY = dispYScaled - slotCal.sy;
                                float scaleY = disparityItem.scaleY;
                                float stepsY = offsetY / scaleY;
                                // round to the nearest scale step, then clamp to the calibration shift range
                                short shiftY = (short) (int) ((short) (int) (stepsY < 0.0f ? stepsY - 0.5f : stepsY + 0.5f) * scaleY);
                                // Rounding is half away from zero, and the product with the step
                                // is truncated. With stepsX 2.6 and scaleX 0.5, 3 × 0.5 = 1.5 becomes
                                // 1.
                                short clampedX = (short) (int) Math.max(Math.min((short) (int) ((short) (int) (stepsX < 0.0f
                                        ? stepsX - 0.5f : stepsX + 0.5f) * scaleX), disparityItem.maxCalX), disparityItem.minCalX);
                                // Y gets the same clamp as X. Because min is applied before max, a
                                // minimum above the maximum wins.
                                short clampedY = (short) (int) Math.max(Math.min(shiftY, disparityItem.maxCalY), disparityItem.minCalY);
                                // flipMode 1 negates dxBase, 2 negates dyBase and 3 negates both.
                                // The negation is stored in slotCal, so it also changes the base
                                // subtracted in the shift below and the value written to calMaps.
                                float flipMode = disparityItem.flipMode;
                                if (flipMode == 1.0f || flipMode == 3.0f) {
                                    slotCal.dxBase *= -1;
                                }
                                if (flipMode == 2.0f || flipMode == 3.0f) {
                                    slotCal.dyBase *= -1;
                                }
                                // The short cast wraps on overflow before the final clamp to
                                // minX..maxX and minY..maxY.
                                short compenX = (short) (slotCal.dxBase + clampedX);
                                short compenY = (short) (slotCal.dyBase + clampedY);
                                slotCal.px = (short) (int) Math.max(Math.min(compenX, disparityItem.maxX), disparityItem.minX);
                                slotCal.py = (short) (int) Math.max(Math.min(compenY, disparityItem.maxY), disparityItem.minY);
                            }
                        }
                        // A zero compensateFlag still keeps the computed px/py, but sx/sy and the
                        // principal points are not moved for this slot.
                        if (disparityItems[slotItems[slot]].compensateFlag != 0) {
                            for (int otherSlot = slot; otherSlot < length; otherSlot++) {
                                int cam = slotCams[otherSlot];
                                int slotCam = slotCams[slot];
                                // cam is the camera in otherSlot, and slotCam is the one owning
                                // this slot. Only the owner's px/py and base feed the shift.
                                CropCalData targetCal = cropCals[cam];
                                int matchType = targetCal.matchType[slot];
                                // Type 1 is the slot's own camera. With px 5 and dxBase 2 the
                                // shift is 3, so sx grows by 3 while cxM and cx2M drop by 3. Type
                                // 2 cameras are left unchanged.
                                if (matchType == 1) {
                                    CropCalData sourceCal = cropCals[slotCam];
                                    float shiftX = sourceCal.px - sourceCal.dxBase;
                                    float shiftY = sourceCal.py - sourceCal.dyBase;
                                    targetCal.sx += shiftX;
                                    targetCal.sy += shiftY;
                                    targetCal.cxM -= shiftX;
                                    targetCal.cyM -= shiftY;
                                    targetCal.cx2M -= shiftX;
                                    targetCal.cy2M -= shiftY;
                                } else if (matchType == 3) {
                                    // A zero sub focal length aborts with -2 before anything is
                                    // written to calibrationMap.
                                    if (targetCal.fxS == 0.0f || targetCal.fyS == 0.0f) {
                                        compensationResult = -2;
                                        break compensation;
                                    }
                                    // For type 3 only sx/sy are scaled, by fxM / fxS. With fxM 4,
                                    // fxS 2 and shiftX 3, sx drops by 6 while cxS and cx2S drop by
                                    // 3.
                                    float focalRatioX = targetCal.fxM / targetCal.fxS;
                                    float focalRatioY = targetCal.fyM / targetCal.fyS;
                                    CropCalData sourceCal = cropCals[slotCam];
                                    float shiftX = sourceCal.px - sourceCal.dxBase;
                                    float shiftY = sourceCal.py - sourceCal.dyBase;
                                    targetCal.sx -= focalRatioX * shiftX;
                                    targetCal.sy -= focalRatioY * shiftY;
                                    targetCal.cxS -= shiftX;
                                    targetCal.cyS -= shiftY;
                                    targetCal.cx2S -= shiftX;
                                    targetCal.cy2S -= shiftY;
                                }
                            }
                        }
                        // The flip comes after the shifts, so the shifts used unflipped px/py; the
                        // flipped values are what get logged and stored in calMaps. Here flipMode
                        // is truncated to int before the comparison.
                        int ownCam = slotCams[slot];
                        int flip = (int) disparityItems[slotItems[slot]].flipMode;
                        CropCalData ownCal = cropCals[ownCam];
                        if (ownCal.matchType[slot] == 1) {
                            if (flip == 1 || flip == 3) {
                                ownCal.px *= -1;
                            }
                            if (flip == 2 || flip == 3) {
                                ownCal.py *= -1;
                            }
                        }
                    }
                    // Reached only when every active slot is done; -2 leaves through the labelled
                    // break instead.
                    compensationResult = 0;
                } else {
                    compensationResult = -1;
                }
            }
            // Both -1 and -2 report 10001 and return before calibrationMap or calMaps is written,
            // even if cropCals is already partly changed.
            if (compensationResult < 0) {
                AppLog.error(this.logTag, "processUpdateCalResult compensation error : " + compensationResult);
                FactoryUtil.reportError("H", 10001);
                return;
            }
            AppLog.info(this.logTag, "writeCompenCalData");
            // Working values overwrite the same offsets they were read from; fx/fy are not written
            // back.
            for (int cam = 0; cam < length; cam++) {
                int blockOffset = cam * 316;
                CameraUtils.writeLittleEndianFloat(calibrationMap, blockOffset + 220, cropCals[cam].sx);
                AppLog.debug(this.logTag, "cal[" + cam + "].sx " + cropCals[cam].sx);
                CameraUtils.writeLittleEndianFloat(calibrationMap, blockOffset + 224, cropCals[cam].sy);
                AppLog.debug(this.logTag, "cal[" + cam + "].sy " + cropCals[cam].sy);
                CameraUtils.writeLittleEndianFloat(calibrationMap, blockOffset + 84, cropCals[cam].cxM);
                AppLog.debug(this.logTag, "cal[" + cam + "].cx_m " + cropCals[cam].cxM);
                CameraUtils.writeLittleEndianFloat(calibrationMap, blockOffset + 88, cropCals[cam].cyM);
                AppLog.debug(this.logTag, "cal[" + cam + "].cy_m " + cropCals[cam].cyM);
                // Short fields add 0.5 and cast, which truncates toward zero: 97.6 becomes 98.1
                // and then 98.
                CameraUtils.writeLittleEndianShort(calibrationMap, blockOffset + 280, (short) (cropCals[cam].cx2M + 0.5f));
                AppLog.debug(this.logTag, "(short) (cal[" + cam + "].cx2_m + 0.5f) " + ((short) (cropCals[cam].cx2M + 0.5f)));
                CameraUtils.writeLittleEndianShort(calibrationMap, blockOffset + 282, (short) (cropCals[cam].cy2M + 0.5f));
                AppLog.debug(this.logTag, "(short) (cal[" + cam + "].cy2_m + 0.5f) " + ((short) (cropCals[cam].cy2M + 0.5f)));
                CameraUtils.writeLittleEndianFloat(calibrationMap, blockOffset + 132, cropCals[cam].cxS);
                AppLog.debug(this.logTag, "cal[" + cam + "].cx_s " + cropCals[cam].cxS);
                CameraUtils.writeLittleEndianFloat(calibrationMap, blockOffset + 136, cropCals[cam].cyS);
                AppLog.debug(this.logTag, "cal[" + cam + "].cy_s " + cropCals[cam].cyS);
                CameraUtils.writeLittleEndianShort(calibrationMap, blockOffset + 288, (short) (cropCals[cam].cx2S + 0.5f));
                AppLog.debug(this.logTag, "(short) (cal[" + cam + "].cx2_s + 0.5f) " + ((short) (cropCals[cam].cx2S + 0.5f)));
                CameraUtils.writeLittleEndianShort(calibrationMap, blockOffset + 290, (short) (cropCals[cam].cy2S + 0.5f));
                AppLog.debug(this.logTag, "(short) (cal[" + cam + "].cy2_s + 0.5f) " + ((short) (cropCals[cam].cy2S + 0.5f)));
            }
            AppLog.debug(this.logTag, "------------------- Result -------------------");
            // Logs each camera's match types for slots 0 and 1 as NO, MA, MC and SC for 0 to 3 and
            // ER otherwise. It then logs the base and result shifts and the fields reread from
            // calibrationMap.
            for (int cam = 0; cam < length; cam++) {
                int blockOffset = cam * 316;
                int[] matchTypes = cropCals[cam].matchType;
                int firstType = matchTypes[0];
                int secondType = matchTypes[1];
                AppLog.debug(this.logTag, cam + " " + mapIds[cam]);
                AppLog.debug(this.logTag, (firstType == 0 ? "NO" : firstType == 1 ? "MA" : firstType == 2 ? "MC" : firstType == 3 ? "SC" : "ER") + " " + (secondType == 0 ? "NO" : secondType == 1 ? "MA" : secondType == 2 ? "MC" : secondType == 3 ? "SC" : "ER"));
                AppLog.debug(this.logTag, ((int) cropCals[cam].dxBase) + " " + ((int) cropCals[cam].dyBase) + " " + ((int) cropCals[cam].px) + " " + ((int) cropCals[cam].py));
                AppLog.debug(this.logTag, CameraUtils.readLittleEndianFloat(calibrationMap, blockOffset + 76) + " " + CameraUtils.readLittleEndianFloat(calibrationMap, blockOffset + 80) + " " + CameraUtils.readLittleEndianFloat(calibrationMap, blockOffset + 124) + " " + CameraUtils.readLittleEndianFloat(calibrationMap, blockOffset + 128));
                AppLog.debug(this.logTag, CameraUtils.readLittleEndianFloat(calibrationMap, blockOffset + 220) + " " + CameraUtils.readLittleEndianFloat(calibrationMap, blockOffset + 224));
                AppLog.debug(this.logTag, CameraUtils.readLittleEndianFloat(calibrationMap, blockOffset + 84) + " " + CameraUtils.readLittleEndianFloat(calibrationMap, blockOffset + 88) + " " + CameraUtils.readLittleEndianShort(calibrationMap, blockOffset + 280) + " " + CameraUtils.readLittleEndianShort(calibrationMap, blockOffset + 282));
                AppLog.debug(this.logTag, CameraUtils.readLittleEndianFloat(calibrationMap, blockOffset + 132) + " " + CameraUtils.readLittleEndianFloat(calibrationMap, blockOffset + 136) + " " + CameraUtils.readLittleEndianShort(calibrationMap, blockOffset + 288) + " " + CameraUtils.readLittleEndianShort(calibrationMap, blockOffset + 290));
            }
            AppLog.debug(this.logTag, "-------------------------------------------------");
        } else {
            // px/py, dxBase and dyBase then stay as CropCalData was constructed, and those values
            // still go into calMaps below.
            AppLog.info(this.logTag, "processUpdateCalResult crop compensation is not required");
        }
        // Runs for both the compensated and the unchanged case, so calMaps is filled either way.
        printCalResult(calibrationMap, null);
        for (int cam = 0; cam < length; cam++) {
            LogHelper.appendAndLog(new StringBuilder("processUpdateCalResult: pair: ").append(mapIds[cam]).append(" px, py : ")
                    .append(cropCals[cam].px).append(" "), cropCals[cam].py, this.logTag);
            // Logs the float at offset 184 of each block.
            AppLog.info(this.logTag, "processUpdateCalResult: -----  " + CameraUtils.readLittleEndianFloat(calibrationMap, (cam * 316) + 184));
        }
        AppLog.error(this.logTag, "processUpdateCalResult result length : " + calibrationMap.length);
        for (int cam = 0; cam < length; cam++) {
            LogHelper.appendAndLog(new StringBuilder("processUpdateCalResult: get map "), mapIds[cam], this.logTag);
            // Each map id must already have a calMaps entry of at least 760 bytes. Only the first
            // 316 bytes come from calibrationMap; the fields after them are written separately.
            byte[] mapEntry = (byte[]) calMaps.get(mapIds[cam]);
            for (int i = 0; i < 316; i++) {
                mapEntry[i] = calibrationMap[(cam * 316) + i];
            }
            // After the copied block come px/py at 670/672, dxBase/dyBase at 630/632, the original
            // cx2/cy2 of both sensors as floats at 634 to 646, and the original sx/sy at 650/654.
            CameraUtils.writeLittleEndianShort(mapEntry, 670, cropCals[cam].px);
            CameraUtils.writeLittleEndianShort(mapEntry, 672, cropCals[cam].py);
            CameraUtils.writeLittleEndianShort(mapEntry, 630, cropCals[cam].dxBase);
            CameraUtils.writeLittleEndianShort(mapEntry, 632, cropCals[cam].dyBase);
            CameraUtils.writeLittleEndianFloat(mapEntry, 634, cropCals[cam].cx2MOri);
            CameraUtils.writeLittleEndianFloat(mapEntry, 638, cropCals[cam].cy2MOri);
            CameraUtils.writeLittleEndianFloat(mapEntry, 642, cropCals[cam].cx2SOri);
            CameraUtils.writeLittleEndianFloat(mapEntry, 646, cropCals[cam].cy2SOri);
            CameraUtils.writeLittleEndianFloat(mapEntry, 650, cropCals[cam].sxOri);
            CameraUtils.writeLittleEndianFloat(mapEntry, 654, cropCals[cam].syOri);
            // readCalX/readCalY are read from romMap; subclasses can override them, as the
            // zero-disparity variant does.
            CameraUtils.writeLittleEndianFloat(mapEntry, 622, readCalX(romMap));
            CameraUtils.writeLittleEndianFloat(mapEntry, 626, readCalY(romMap));
            // Offsets 722, 726 and 730 are set to -1.0f on every call.
            CameraUtils.writeLittleEndianFloat(mapEntry, 722, -1.0f);
            CameraUtils.writeLittleEndianFloat(mapEntry, 726, -1.0f);
            CameraUtils.writeLittleEndianFloat(mapEntry, 730, -1.0f);
            // Reads block cam of calibrationMap after the compensated values were written back.
            float[] convertRvToRa = NorritraDisparityCompensator.convertRvToRa(calibrationMap, cam);
            // The three returned values go to offsets 658, 662 and 666.
            CameraUtils.writeLittleEndianFloat(mapEntry, 658, convertRvToRa[0]);
            CameraUtils.writeLittleEndianFloat(mapEntry, 662, convertRvToRa[1]);
            CameraUtils.writeLittleEndianFloat(mapEntry, 666, convertRvToRa[2]);
            // rearFocus is stored as received, at offset 582.
            CameraUtils.writeLittleEndianFloat(mapEntry, 582, rearFocus);
            try {
                // A read or parse failure is caught and logged. Bytes 756 to 759 then keep what
                // the entry already held, and the put still runs.
                int fullsizeCal = Integer.parseInt(FactoryUtil.readLine("/sys/class/camera/rear/rear3_fullsize_cal"));
                ByteBuffer.wrap(mapEntry, 756, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(fullsizeCal);
            } catch (Exception e) {
                AppLog.info(this.logTag, "camera system info write failed : " + e);
            }
            // The entry was changed in place, so this put stores the same array back under its id.
            calMaps.put(mapIds[cam], mapEntry);
        }
    }

    /**
     * romVersion goes only to the superclass; the tag set here prefixes this class's logTag
     * messages.
     */
    public SensorCropCompensatorV4(int romVersion) {
        super(romVersion);
        this.logTag = "FACAM/MulticalSensorCropCompensatorV4";
    }
}
