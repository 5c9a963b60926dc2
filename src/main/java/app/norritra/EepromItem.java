/*
 * Parses camera calibration bytes read from sysfs, with the layout selected by the size the device
 * reports. createInstance returns this layout for a reported 2060 or EepromItemV5 for 89.
 * readEepromData fetches and validates the raw bytes, and a readable mock file named in
 * preferences replaces them. loadHeader sets the offsets and sizes that loadDisparityParams,
 * loadPairs and getCalData read, so it has to run first for those to follow the stored layout.
 * getCalData also needs data to hold the raw bytes.
 */
package app.norritra;

import android.content.Context;
import android.support.v4.media.session.CameraTestUtils;
import android.text.TextUtils;

import app.log.LogHelper;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import app.camera.sysfs.AppLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class EepromItem {
    /**
     * Holds getTotalParameterItemCount floats, filled by loadDisparityParams.
     */
    public float[] disparityParams;
    /**
     * Byte offset of the first calibration block, computed by loadHeader as headerEnd + size +
     * paramSize.
     */
    public int blockOffset;
    public int blockSize;
    /**
     * Number of leading bytes getCalData places before the copied block.
     */
    public int prefixSize;
    /**
     * Buffer position right after the version, size and paramSize fields.
     */
    public int headerEnd;
    public int size;
    public int version;
    public int formatType;
    /**
     * Byte count of the float parameters; 104 gives 26 floats until loadHeader replaces it.
     */
    public int paramSize = 104;
    /**
     * Four pairs created in the constructor, so none is null before loadPairs fills them.
     */
    public final DispPair[] pairs = new DispPair[4];
    /**
     * Raw bytes that getCalData copies from; they must be assigned before that call.
     */
    public byte[] data = null;
    public final CharHolder header = new CharHolder();
    public int[] itemFlags = null;
    public int calDataSize = 760;
    public int eepromSize = 2060;
    /**
     * Sized by the overridable getItemCount during field initialisation, before any subclass field
     * is set. The base gives 2 items and EepromItemV5 gives 1.
     */
    public final DisparityItem[] items = new DisparityItem[getItemCount()];

    public EepromItem() {
        this.header.chars = new char[4];
        for (int i = 0; i < this.items.length; i++) {
            this.items[i] = new DisparityItem();
        }
        for (int i = 0; i < this.pairs.length; i++) {
            this.pairs[i] = new DispPair();
        }
    }

    /**
     * bundle is only checked for null. The layout comes from readEepromSize alone, and any size
     * other than 2060 or 89 returns null.
     */
    public static EepromItem createInstance(byte[] bundle) {
        if (bundle == null) {
            return null;
        }
        int eeprom2_size = readEepromSize();
        if (eeprom2_size == 2060) {
            AppLog.debug("FACAM/E2pItem", "createInstance: v4");
            return new EepromItem();
        }
        if (eeprom2_size == 89) {
            AppLog.debug("FACAM/E2pItem", "createInstance: v5");
            // Replaces the base defaults with the sizes of the 89-byte layout, including a cal
            // data size of 0.
            EepromItemV5 eepromItemV5 = new EepromItemV5();
            eepromItemV5.totalSize = 89;
            eepromItemV5.extraSize = 5;
            eepromItemV5.eepromSize = 89;
            eepromItemV5.paramSize = 40;
            eepromItemV5.calDataSize = 0;
            return eepromItemV5;
        }
        LogHelper.logValue(LogHelper.buildLogMessage("createInstance: invalid eeprom size ", eeprom2_size, " "), bundle.length, "FACAM/E2pItem");
        return null;
    }

    public static int readEepromSize() {
        // Tries rear3 first and falls back to rear2 only when the first reading is 0 or not
        // numeric. When both give 0, the 2060 default is returned.
        String readLine = FactoryUtil.readLine("/sys/class/camera/rear/rear3_dualcal_size");
        int parseInt = !CameraUtils.isFloatString(readLine) ? 0 : Integer.parseInt(readLine);
        if (parseInt == 0) {
            String readLine2 = FactoryUtil.readLine("/sys/class/camera/rear/rear2_dualcal_size");
            parseInt = !CameraUtils.isFloatString(readLine2) ? 0 : Integer.parseInt(readLine2);
        }
        return parseInt == 0 ? 2060 : parseInt;
    }

    public static byte[] readEepromData(Context context) {
        if (context == null) {
            AppLog.error("FACAM/E2pItem", "readEepromData: null context");
            return null;
        }
        // Falls back to rear2 when rear3 cannot be read.
        byte[] singleEepromData = FactoryUtil.readBytes("/sys/class/camera/rear/rear3_dualcal");
        if (singleEepromData == null) {
            AppLog.error("FACAM/E2pItem", "readEepromData: FAIL TO READ EEPROM in rear3_dualcal");
            singleEepromData = FactoryUtil.readBytes("/sys/class/camera/rear/rear2_dualcal");
        }
        // A non-empty MockEEPROM preference names a file under the storage path. When that file
        // reads, its bytes replace the sysfs data.
        String mockFileName = CameraTestUtils.getPreference(context, "MockEEPROM", "");
        byte[] bundle;
        if (TextUtils.isEmpty(mockFileName)) {
            bundle = null;
        } else {
            String mockFilePath = CameraUtils.buildStoragePath(mockFileName);
            AppLog.info("FACAM/E2pItem", "readMockEepromDataForTest : " + mockFilePath);
            bundle = FactoryUtil.readBytes(new File(mockFilePath).getPath());
        }
        if (bundle != null) {
            AppLog.error("FACAM/E2pItem", "readEepromData read eeprom data from Mock file");
            singleEepromData = bundle;
        }
        int eeprom2_size = readEepromSize();
        LogHelper.logValue(LogHelper.buildLogMessage("readEepromData: ", eeprom2_size, ", "), singleEepromData == null ? 0 : singleEepromData.length, "FACAM/E2pItem");
        // The expected length is 89 when the reported size is 89 or less, otherwise 2060.
        int eepromDataSize = 2060;
        if (singleEepromData != null) {
            eepromDataSize = eeprom2_size <= 89 ? 89 : 2060;
        }
        // Data shorter than the expected length is rejected, and longer data is cut to it. E.g. a
        // 100-byte read with a reported 89 returns its first 89 bytes.
        if (singleEepromData != null && singleEepromData.length >= eepromDataSize && singleEepromData.length >= 10) {
            // data counts as valid once any of the first 10 bytes is not 0xFF
            for (byte b : Arrays.copyOf(singleEepromData, 10)) {
                if (b != -1) {
                    AppLog.info("FACAM/E2pItem", "isEepromDataValid: valid " + b);
                    return Arrays.copyOf(singleEepromData, eepromDataSize);
                }
            }
            // All ten leading bytes were 0xFF, so null is returned.
            AppLog.error("FACAM/E2pItem", "isEepromDataValid: invalid");
        } else {
            StringBuilder errMsg = new StringBuilder();
            errMsg.append("isEepromDataValid: invalid eeprom size ");
            errMsg.append(singleEepromData != null ? singleEepromData.length : 0);
            AppLog.error("FACAM/E2pItem", errMsg.toString());
        }
        return null;
    }

    /**
     * Each item takes a 26-float group and uses its first 14 values. E.g. 52 floats fill items 0
     * and 1, with item 1 reading params[26..39]. params.length / 26 must not exceed the item
     * count.
     */
    public void fillItems(byte[] rawData, float[] params) {
        for (int i = 0; i < params.length / 26; i++) {
            int base = i * 26;
            this.items[i].dispX = params[base];
            this.items[i].dispY = params[base + 1];
            this.items[i].refDistance = params[base + 2];
            this.items[i].flipMode = params[base + 3];
            this.items[i].scaleX = params[base + 4];
            this.items[i].scaleY = params[base + 5];
            this.items[i].minX = params[base + 6];
            this.items[i].maxX = params[base + 7];
            this.items[i].minY = params[base + 8];
            this.items[i].maxY = params[base + 9];
            this.items[i].minCalX = params[base + 10];
            this.items[i].maxCalX = params[base + 11];
            this.items[i].minCalY = params[base + 12];
            this.items[i].maxCalY = params[base + 13];
            // The flag comes from the raw bytes, not from params; the base always reports 1.
            this.items[i].compensateFlag = readItemFlag(rawData, i);
        }
    }

    public void loadPairs(byte[] rawData) {
        for (int i = 0; i < 4; i++) {
            // Block i starts at blockOffset + blockSize * i. E.g. blockOffset 114, blockSize 160
            // and i 1 read shorts at 355 and 357.
            int blockStart = this.blockOffset + (this.blockSize * i);
            this.pairs[i].dispX = (short) CameraUtils.readLittleEndianShort(rawData, blockStart + 81);
            this.pairs[i].dispY = (short) CameraUtils.readLittleEndianShort(rawData, blockStart + 83);
            AppLog.info("FACAM/E2pItem", "pair " + i + " " + (blockStart + 81) + " mx " + this.pairs[i].dispX + ", " + (blockStart + 83) + " my " + this.pairs[i].dispY);
        }
    }

    public byte[] getCalData(int index) {
        LogHelper.logValue(LogHelper.buildLogMessage("getCalData: ", index, " ").append(this.prefixSize).append(" "), this.blockSize, "FACAM/E2pItem");
        // The result holds the first 316 data bytes, zeros up to prefixSize, then block index.
        // E.g. prefixSize 400, blockSize 360 and index 1 copy data[blockOffset + 360, blockOffset
        // + 720) into bytes 400..759 of a 760-byte result. prefixSize must be at least 316.
        byte[] calData = new byte[this.prefixSize + this.blockSize];
        System.arraycopy(this.data, 0, calData, 0, 316);
        System.arraycopy(this.data, this.blockOffset + (this.blockSize * index), calData, this.prefixSize, this.blockSize);
        return calData;
    }

    public int readItemFlag(byte[] rawData, int index) {
        return 1;
    }

    public int getItemCount() {
        return 2;
    }

    public int getTotalParameterItemCount() {
        // paramSize counts bytes and each float takes 4, so 104 gives 26.
        int paramSize = this.paramSize / 4;
        AppLog.debug("FACAM/E2pItem", "getTotalParameterItemCount " + paramSize);
        return paramSize;
    }

    /**
     * Reads from the buffer's current position in its current byte order; loadHeader switches the
     * buffer it is given to little-endian.
     */
    public void loadDisparityParams(ByteBuffer buffer) {
        this.disparityParams = new float[getTotalParameterItemCount()];
        for (int i = 0; i < this.disparityParams.length; i++) {
            this.disparityParams[i] = buffer.getFloat();
            AppLog.info("FACAM/E2pItem", LogHelper.buildLogMessage("loadDisparityParams: DisparityParams ", i, " - ").append(this.disparityParams[i]).toString());
        }
    }

    /**
     * Reads from the current position: a version byte, size and paramSize shorts, then a
     * formatType byte and prefixSize and blockSize shorts. size and prefixSize are read unsigned,
     * paramSize and blockSize signed. E.g. starting at 0, headerEnd is 5, so size 5 with paramSize
     * 104 puts blockOffset at 114.
     */
    public int loadHeader(ByteBuffer buffer) {
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.version = buffer.get() & 255;
        AppLog.info("FACAM/E2pItem", "loadHeader: ##### POS " + buffer.position() + " " + this.version);
        this.size = buffer.getShort() & 65535;
        this.paramSize = buffer.getShort();
        this.headerEnd = buffer.position();
        this.formatType = buffer.get() & 255;
        this.prefixSize = buffer.getShort() & 65535;
        this.blockSize = buffer.getShort();
        this.blockOffset = this.headerEnd + this.size + this.paramSize;
        // getFloat(14) is an absolute read, so it leaves the position just after blockSize.
        AppLog.info("FACAM/E2pItem", "loadHeader: XX##### " + this.version + " " + this.size + " " + this.paramSize + " " + this.formatType + " " + this.prefixSize + " " + this.blockSize + " " + buffer.getFloat(14));
        return this.formatType;
    }
}
