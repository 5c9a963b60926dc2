/*
 * Helpers for a camera app's test and calibration data: they convert strings between decimal, hex
 * and IEEE-754 float form, read little-endian values out of raw byte arrays, and read, write and
 * delete small files. The hex and float conversions share the private nibble-to-character routine
 * at the end of the class. Paths built from a directory and a file name are joined by plain
 * concatenation, so the directory is expected to end with a separator. Several file methods reject
 * any path containing "..", "//" or a backslash before touching the file system.
 */
package com.sec.android.app.camera.util;

import android.os.SemSystemProperties;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {
    private static final String TAG = "GARLEVEL/Utils";

    /**
     * Uses US symbols so the decimal separator is always a dot, and prints at most six fraction
     * digits with trailing zeros dropped.
     */
    private static final DecimalFormat mDecimalFormat = new DecimalFormat("#.######", new DecimalFormatSymbols(Locale.US));

    /**
     * Treats the hex text as the raw bit pattern of a float and rounds it to two decimals. For
     * example, "0x3F800000" gives 1.0, and a pattern decoding to 1.23456 becomes
     * round(123.456)/100 = "1.23".
     */
    public static String convertToFloatString(String byteValue) {
        int intValue = Integer.parseInt(byteValue.startsWith("0x")
                ? byteValue.substring(2) : byteValue, 16);
        float floatValue = Float.intBitsToFloat(intValue);
        floatValue = Math.round(floatValue * 100) / 100f;
        return Float.toString(floatValue);
    }

    /**
     * Reads the decimal text as the bit pattern of a float and formats it with mDecimalFormat.
     */
    public static String convertUintToFloatString(String value) {
        return mDecimalFormat.format(convertUnsignedIntToFloat(value));
    }

    /**
     * Writes the parsed int into a 4-byte big-endian buffer, which is ByteBuffer's default order,
     * so "1065353216" becomes bytes 3F 80 00 00 and the string "3F800000".
     */
    public static String convertUnsignedIntToHex(String intValue) {
        int uintValue = Integer.parseInt(intValue);
        byte[] array = ByteBuffer.allocate(4).putInt(uintValue).array();

        return byteToHexString(array);
    }

    public static boolean existsFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        }
        Log.e(TAG, "file doesn't exist " + filePath);
        return false;
    }

    /**
     * Decodes the four bytes starting at offset in little-endian order.
     */
    public static float getFloat(byte[] rawData, int offset) {
        return ByteBuffer.wrap(rawData, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
    }

    /**
     * Decodes two little-endian bytes as a signed short and widens it to float, so bytes FF FF
     * give -1.0.
     */
    public static float getShort(byte[] rawData, int offset) {
        return ByteBuffer.wrap(rawData, offset, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    /**
     * Builds a 14-digit timestamp in the default locale and time zone, such as "20240131235959"
     * for that instant.
     */
    public static String getTimeString() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = Calendar.getInstance().getTime();

        if (date == null) {
            Log.e(TAG, "getTimeString failed to get current Data");
            // This fallback keeps the same 14-character width as a real timestamp.
            return "00000000000000";
        }

        return formatter.format(date);
    }

    public static boolean isFactoryBinary() {
        return "factory".equals(SemSystemProperties.get("ro.factory.factory_binary"));
    }

    public static byte[] readBytes(String fileDir, String fileName) {
        String path = fileDir + fileName;

        return readBytes(path);
    }

    /**
     * Returns the whole file content, or null when the path is rejected, the file is missing, or
     * reading fails.
     */
    public static byte[] readBytes(String fullFilePath) {
        if (fullFilePath.contains("..") || fullFilePath.contains("//") || fullFilePath.contains("\\")) {
            Log.e(TAG, "readBytes: invalid file path");
            return null;
        }

        File file = new File(fullFilePath);

        if(!file.exists()) {
            Log.e(TAG, fullFilePath + " is not exist!!");
            return null;
        }

        byte[] data = null;

        FileInputStream fis = null;

        try {
            // The buffer is sized from the file length as it is when this line runs.
            data = new byte[(int)file.length()];
            fis = new FileInputStream(fullFilePath);

            fis.read(data);
            fis.close();
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }

        Log.d(TAG, "read -> path : " + fullFilePath + " ,value size : " + data.length);

        return data;
    }

    /**
     * Returns only the first line, without its line terminator. It returns null when the file is
     * missing or empty, and open or read errors propagate as IOException.
     */
    public static String readLine(String fullFilePath) throws IOException {
        File file = new File(fullFilePath);

        if (!file.exists()) {
            Log.e(TAG, "readLine can't find file : " + fullFilePath);
            return null;
        }

        FileReader fileReader = new FileReader(file);
        BufferedReader bufferReader = new BufferedReader(fileReader);

        String line;
        try {
            line = bufferReader.readLine();
        } finally {
            bufferReader.close();
            fileReader.close();
        }

        return line;
    }

    /**
     * Returns true when the file was deleted or did not exist. It returns false when the path is
     * rejected or delete() fails.
     */
    public static boolean removeFile(String fileDirPath , String fileName) {
        boolean isRemoved = false;
        String filePath = fileDirPath + fileName;

        if (filePath.contains("..") || filePath.contains("//") || filePath.contains("\\")) {
            Log.e(TAG, "removeFile: invalid file path");
            return isRemoved;
        }
        try
        {
            File fo = new File(filePath);
            if(fo.exists()) {
                isRemoved = fo.delete();
            }
            else {
                isRemoved = true;
            }

        } catch(Exception e) {
           e.printStackTrace();
        }

        return isRemoved;
    }

    /**
     * Always restricts read permission to the owner.
     */
    public static boolean saveAsFile(String fileDirPath , String fileName, String fileData) {
        return saveAsFileWithReadPermission(fileDirPath, fileName, fileData, true);
    }

    /**
     * Creates the directory when needed, overwrites any existing file with fileData, and then sets
     * its read permission. It returns false only when the path is rejected or the write fails.
     */
    public static boolean saveAsFileWithReadPermission(String fileDirPath , String fileName, String fileData, boolean ownerOnly) {
        FileWriter writeStream = null;
        String filePath = fileDirPath + fileName;

        if (filePath.contains("..") || filePath.contains("//") || filePath.contains("\\")) {
            Log.e(TAG, "saveAsFileWithReadPermission: invalid file path");
            return false;
        }

        File dir = new File(fileDirPath);

        if(!dir.isDirectory()) {
             dir.mkdirs();
         }

        Log.d(TAG, "saveAsFileWithReadPermission: dir : " + fileDirPath
                            + " fileName : " + fileName
                            + " ,data : "+ fileData);

        File fo = new File(filePath);

        try {
            writeStream = new FileWriter(fo);

            writeStream.write(fileData);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (writeStream != null){
                try {
                    writeStream.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        // ownerOnly limits read permission to the owner; otherwise everybody may read
        fo.setReadable(true, ownerOnly);

        return true;
    }

    /**
     * Writes the value to the given path with no path checks. A failure to close the writer also
     * counts as a failure, since buffered text may be flushed only on close.
     */
    public static boolean writeSysfsTestValue(String path, String value)
    {
        boolean success = true;
        FileWriter writeStream = null;

        try {
                writeStream = new FileWriter(path);
                writeStream.write(value);
        } catch (Exception ex) {
            ex.printStackTrace();
            success = false;
        } finally {
            if (writeStream != null){
                try {
                    writeStream.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    success = false;
                }
            }
        }

        return success;
    }

    /**
     * Gives two upper-case hex digits per byte, or null for a null array. A nibble n maps to 0x30
     * + n, plus 7 when n >= 10, so 0..9 become '0'..'9' and 10..15 become 'A'..'F'. For example,
     * byte 0x3C becomes "3C".
     */
    private static String byteToHexString(byte[] byteValue) {
        String hexValue = null;

        if (byteValue != null) {
            final int bufferLength = byteValue.length;
            final StringBuilder sb = new StringBuilder(bufferLength * 2);

            for (byte value : byteValue) {
                final int lowOrder = value & 0xf;
                // Masking with 0xf0 before the shift keeps the sign extension of negative bytes
                // out of the high digit.
                final int highOrder = (value & 0xf0) >> 4;

                sb.append((char) (highOrder + (highOrder / 10) * 7 + 0x30));
                sb.append((char) (lowOrder + (lowOrder / 10) * 7 + 0x30));
            }

            hexValue = sb.toString();
        }

        return hexValue;
    }

    private static float convertUnsignedIntToFloat(String uintValue) {
        int intValue = Integer.parseInt(uintValue);
        // The bytes are written big-endian, turned into hex and parsed as a long, so the low 32
        // bits always equal intValue. For example, "-1" gives "FFFFFFFF", which is 4294967295L.
        long uintValueUnsigned = Long.parseLong(byteToHexString(ByteBuffer.allocate(4).putInt(intValue).array()), 16);
        float floatValue = Float.intBitsToFloat((int) uintValueUnsigned);

        return floatValue;
    }
}
