/*
 * Reads and writes single status bytes in a test file where entry n is the last byte of the n-th
 * 4-byte slot, and keeps a capped history of every write attempt. getNV and setNV each first check
 * through NVUtil that the index is in 1..500 and that the efs partition is mounted. setNV writes
 * the byte in place and syncs it to storage. It then appends a history line with the outcome,
 * including for calls rejected by the precondition.
 */
package com.samsung.android.jomission_avoidance;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A class to handle NV access.
 *
 */
public class NVAccessor {

    private static final String CLASS_NAME = "NVAccessor";

    private static final String HIST_NV = "/efs/FactoryApp/jhist_nv";
    private static final String TEST_NV = "/efs/FactoryApp/test_nv";
    private static final int MAX_HIST_NV = 100;

    public static final byte NV_VALUE_NOTEST = (byte)0x4E; // 'N', no test
    public static final byte NV_VALUE_ENTER = (byte)0x45;  // 'E', enter test
    public static final byte NV_VALUE_PASS = (byte)0x50;   // 'P', test pass
    public static final byte NV_VALUE_FAIL = (byte)0x46;   // 'F', test fail
    public static final byte NV_VALUE_FAIL1 = (byte)0x31; // '1', test fail
    public static final byte NV_VALUE_FAIL2 = (byte)0x32; // '2', test fail
    public static final byte NV_VALUE_FAIL3 = (byte)0x33; // '3', test fail

    /**
     * Slot width in bytes; index n maps to offset 4n-1, e.g. index 3 reads or writes offset 11.
     */
    private static final int MAXLENGTH = 4;

    /**
     * Returns the stored byte. Returns 'N' when the file cannot be read or is too short to hold
     * the slot, and -1 when the precondition fails. readFromPath returns only the trimmed first
     * line, so offsets count within that line.
     */
    public static byte getNV(int index) {
        if (false == checkPrecondition(index)) {
            return -1;
        }
        byte[] tempBin = null;
        String tempStr = NVUtil.readFromPath(TEST_NV, false);

        if(null != tempStr){
            tempBin = tempStr.getBytes();
        }

        byte tempVal = 'N';
        // Slot n needs at least 4n bytes; e.g. index 2 needs length 8 or more and reads byte 7.
        if(null != tempBin && MAXLENGTH * index <= tempBin.length){
            try {
                tempVal = tempBin[MAXLENGTH * index - 1];
            } catch (ArrayIndexOutOfBoundsException e){
                NVUtil.log_e(e);
                tempVal = -1;
            }
        }

        return tempVal;
    }

    /**
     * param1 only goes into the history record. The result is true only when the seek, write, sync
     * and close all succeed.
     */
    public static boolean setNV(String param1, int index, byte param2) {
        boolean result = false;
        if (false == checkPrecondition(index)) {
            // Rejected calls are still recorded, with result false.
            recordHistSetNV(param1, index, param2, false);
            return result;
        }

        RandomAccessFile raf = null;
        try {
            File testNv = new File(TEST_NV);

            raf = new RandomAccessFile(testNv, "rw");
            // Writing after a seek past the end extends the file, so a short file grows to cover
            // the slot.
            raf.seek(index * 4 - 1);
            raf.write(param2);
            // Forces the byte to storage before success is reported.
            raf.getFD().sync();

            recordHistSetNV(param1, index, param2, true);
            NVUtil.log_d(CLASS_NAME, "setNV", index + " : " + param2);
            result = true;
        } catch (Exception e) {
            NVUtil.log_e(e);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    NVUtil.log_e(e);;
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Each history line is time:param1:index:param2:param3, with the byte as a signed decimal,
     * e.g. 'P' becomes 80.
     */
    private static void recordHistSetNV(String param1, int index, byte param2, boolean param3) {
        String tempStr = NVUtil.getCurrentTime() + ":" + param1 + ":" + index + ":"
                + param2 + ":" + param3 + "\n";
        String tempLines = NVUtil.readAllLine(HIST_NV, false);
        // With 100 lines already present, the oldest is dropped and the file rewritten with 99
        // lines; the append then brings it back to 100. A one-line file has no newline after
        // trimming, so it is never pruned.
        if(null != tempLines && tempLines.contains("\n")){
            List<String> tempList = new ArrayList<String>(Arrays.asList(tempLines.split("\n")));
            if(MAX_HIST_NV <= tempList.size()) {
                NVUtil.log_d(CLASS_NAME, "recordHistSetNV", "over num of line" + MAX_HIST_NV + ", remove hist " + tempList.get(0));
                tempList.remove(0);
                StringBuffer tempSb = new StringBuffer();
                for(String str : tempList){
                    tempSb.append(str + "\n");
                }
                NVUtil.writeNsync(HIST_NV, tempSb.toString());
            }
        }
        NVUtil.writeNsyncContinuous(HIST_NV, tempStr);
    }

    /**
     * Both checks always run, so an invalid index still reads /proc/mounts.
     */
    private static boolean checkPrecondition(int index) {
        boolean b1 = NVUtil.isValidNVIndex(index);
        boolean b2 = NVUtil.isEFSMounted();

        return (b1 && b2);
    }
}
