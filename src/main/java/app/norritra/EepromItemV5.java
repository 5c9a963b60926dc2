/*
 * Handles the 89-byte calibration layout: a single item, a header with a total size and a separate
 * extra-parameter size, and 8-byte blocks that each hold two 4-byte values. It keeps the base flow
 * but fixes prefixSize and blockSize in loadHeader and pads the stored parameters with fixed
 * bounds. It also builds a mostly zero 760-byte cal record from one block.
 */
package app.norritra;

import app.log.LogHelper;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.AppLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class EepromItemV5 extends EepromItem {
    /**
     * Read from the header; createInstance presets it to 89.
     */
    public int totalSize;
    /**
     * Stored parameter byte count minus the 40 parameter bytes, so a stored 45 gives 5.
     */
    public int extraSize;

    @Override
    public final void fillItems(byte[] rawData, float[] params) {
        super.fillItems(rawData, params);
    }

    /**
     * No pairs are read here, so the four pairs keep their zero values.
     */
    @Override
    public final void loadPairs(byte[] rawData) {
    }

    @Override
    public final byte[] getCalData(int index) {
        // Only two 4-byte values are filled: block bytes 0..3 go to offset 562 and bytes 4..7 to
        // 570, while every other byte stays 0.
        byte[] calData = new byte[760];
        int prefixOffset = this.blockOffset + (this.blockSize * index);
        int suffixOffset = prefixOffset + 4;
        AppLog.debug("FACAM/E2pItemV5", LogHelper.buildLogMessage("getCalData: ", prefixOffset, ":").append(CameraUtils.readLittleEndianFloat(this.data, prefixOffset)).append(", ").append(suffixOffset).append(":").append(CameraUtils.readLittleEndianFloat(this.data, suffixOffset)).toString());
        System.arraycopy(this.data, prefixOffset, calData, 562, 4);
        System.arraycopy(this.data, suffixOffset, calData, 570, 4);
        return calData;
    }

    @Override
    public final int readItemFlag(byte[] rawData, int index) {
        // E.g. with paramSize 40 and extraSize 5, index 0 reads byte 52 and index 1 reads byte 97.
        // The byte is signed, so 0xFF returns -1.
        int flagOffset = 52 + ((this.paramSize + this.extraSize) * index);
        byte flag = ByteBuffer.wrap(rawData, flagOffset, 1).order(ByteOrder.LITTLE_ENDIAN).get();
        AppLog.debug("FACAM/E2pItemV5", "getCompensationFlag: " + flagOffset + " : " + ((int) flag));
        return flag;
    }

    @Override
    public final int getItemCount() {
        return 1;
    }

    @Override
    public final int getTotalParameterItemCount() {
        return 26;
    }

    @Override
    public final void loadDisparityParams(ByteBuffer buffer) {
        // Has 26 slots to match the base item layout. Indices 0..5 are stored floats, 6..9 hold
        // the fixed values, and stored floats continue up to index paramSize / 4 + 4 (14 for 40
        // bytes), leaving 14..25 at 0. fillItems therefore gets minX, maxX, minY and maxY of
        // -10000, 10000, -10000 and 10000.
        this.disparityParams = new float[26];
        for (int j = 0; j < this.disparityParams.length / 26; j++) {
            int cur_item_offset = j * 26;
            int i = cur_item_offset;
            while (i < cur_item_offset + 6) {
                this.disparityParams[i] = buffer.getFloat();
                i = i + 1;
            }
            // four fixed values are inserted between the two stored parameter runs
            this.disparityParams[i] = -10000.0f;
            int next = i + 1;
            this.disparityParams[next] = 10000.0f;
            this.disparityParams[next + 1] = -10000.0f;
            this.disparityParams[next + 2] = 10000.0f;
            i = next + 3;
            while (i < this.paramSize / 4 + 4) {
                this.disparityParams[i] = buffer.getFloat();
                i = i + 1;
            }
        }
        for (int index = 0; index < this.disparityParams.length; index++) {
            AppLog.info("FACAM/E2pItemV5", LogHelper.buildLogMessage("loadDisparityParams: DisparityParams ", index, " - ").append(this.disparityParams[index]).toString());
        }
    }

    @Override
    public final int loadHeader(ByteBuffer buffer) {
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.version = buffer.get() & 255;
        AppLog.info("FACAM/E2pItemV5", "loadHeader: ##### POS " + buffer.position() + " " + this.version);
        this.totalSize = buffer.getShort() & 65535;
        LogHelper.logValue(new StringBuilder("loadHeader: ##### Total Size : "), this.totalSize, "FACAM/E2pItemV5");
        this.size = 5;
        this.paramSize = 40;
        // size and the stored parameter count are read here, so headerEnd sits 7 bytes past the
        // start.
        this.size = buffer.getShort() & 65535;
        this.extraSize = buffer.getShort() - this.paramSize;
        AppLog.info("FACAM/E2pItemV5", "loadHeader: ##### Additional Parameter Size : " + this.extraSize);
        this.headerEnd = buffer.position();
        this.formatType = buffer.get() & 255;
        // prefixSize and blockSize are fixed rather than read, and blockOffset also skips
        // extraSize. E.g. headerEnd 7, size 5 and extraSize 5 give 57.
        this.prefixSize = 549;
        this.blockSize = 8;
        this.blockOffset = this.headerEnd + this.size + this.paramSize + this.extraSize;
        LogHelper.logValue(new StringBuilder("loadHeader: XX##### ").append(this.version).append(" ").append(this.size).append(" ").append(this.paramSize).append(" ").append(this.formatType).append(" ").append(this.prefixSize).append(" "), this.blockSize, "FACAM/E2pItemV5");
        return this.formatType;
    }
}
