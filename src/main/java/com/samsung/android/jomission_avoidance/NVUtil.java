/*
 * Static helpers for the NV accessor: tagged debug and warning logging, reading a file's first
 * line or whole text, and overwriting or appending text with a sync to storage. They also supply a
 * timestamp, an index range check and a check that /proc/mounts lists the efs partition. The I/O
 * helpers catch exceptions and log them as warnings. They report failure through their return
 * value (null, "" or false) and do not throw.
 */
package com.samsung.android.jomission_avoidance;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A class which providing some common method.
 *
 */
public class NVUtil {
	
	private static final String CLASS_NAME = "NVUtil";

	private static final String TAG = "jomission_avoidance";
	private static final int LOG_LEVEL_D = 1;

	/**
	 * Inclusive upper bound of valid indexes; the valid range is 1..500.
	 */
	private static final int MAX_NUM_OF_NV = 500;
	private static final String MOUNT_INFO_PATH = "/proc/mounts";

	protected static void log_d(String param1, String param2, String param3) {
		Log.d(TAG, getLogMessage(param1, param2, param3, LOG_LEVEL_D));
	}

	/**
	 * Logs at warning level, printing one stack frame per line when printStackTrace is true.
	 */
	protected static void log_e(Exception e, boolean printStackTrace) {
		StackTraceElement[] stackTraceElements = e.getStackTrace();

		Log.w(TAG, "WARNNING: " + e.toString());
		if (printStackTrace) {
			for (int idx = 0; idx < stackTraceElements.length; idx++) {
				Log.w(TAG, "WARNNING:     " + stackTraceElements[idx]);
			}
		}
	}

	protected static void log_e(Exception e) {
		log_e(e, true);
	}

	/**
	 * Builds "[param1$param2](tid) param3", putting a single space in place of any null or empty
	 * part. param4 does not appear in the text.
	 */
	private static String getLogMessage(String param1, String param2, String param3, int param4) {
		String str1 = null;
		String str2 = null;
		if (param1 == null || param1.equals("")) {
			str1 = " ";
		} else {
			str1 = param1;
	    }
		if (param2 == null || param2.equals("")) {
			str2 = " ";
		} else {
			str2 = param2;
		}
		if (param3 == null || param3.equals("")) {
			param3 = " ";
		}
		return "[" + str1 + "$" + str2 + "](" + android.os.Process.myTid() + ") " + param3;
	}

	/**
	 * Matches each mount line case-insensitively against "/sec_efs /efs", i.e. a device path
	 * ending in sec_efs mounted at /efs. If the file cannot be read, readAllLine yields "", and
	 * the result is false.
	 */
	protected static boolean isEFSMounted() {
        Boolean result = false;
        String mountInfo = readAllLine(MOUNT_INFO_PATH, false);
        String[] tempStrs = mountInfo.split("\n");
        for (int i = 0; i < tempStrs.length; i++) {
            if (tempStrs[i].toLowerCase().contains("/sec_efs /efs")) {
                result = true;
            }
        }
        if(!result){
	    NVUtil.log_d("NVUtil", "isEFSMounted", "efs not mounted");
	}
        return result;
    }

	/**
	 * Returns the trimmed first line. Returns null when the path is null or "Unknown" in any case,
	 * when the file is empty, or when it cannot be read. param2 turns on logging of the value
	 * read.
	 */
	protected static String readFromPath(String param1, boolean param2){
		String result = null;
		if (param1 == null || "Unknown".equalsIgnoreCase(param1)) {
			return null;
	    }
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(param1));
			if (reader != null) {
				result = reader.readLine();
				if (null != result) {
					result = result.trim();
				}
			}
		} catch (Exception e) {
			NVUtil.log_e(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					NVUtil.log_e(e);
				}
			}
		}
		if (param2) {
			NVUtil.log_d(CLASS_NAME, "readFromPath", "path=" + param1 + ", value=" + result);
	    }
		return result;
	}

	/**
	 * Returns "" for a null or "Unknown" path or on a read error, keeping whatever was read before
	 * the failure.
	 */
	public static String readAllLine(String param1, boolean param2){
		String ret = "";
		if (param1 == null || "Unknown".equalsIgnoreCase(param1)) {
			return ret;
	    }
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(param1));
			if (reader != null) {
				String tempLine = null;
				while ((tempLine = reader.readLine()) != null) {
					// Each line gets a leading newline; the trim below removes the first one,
					// along with any blank lines or whitespace at either end.
					ret += "\n" + tempLine;
				}
				
				if(ret != null){
				    ret = ret.trim();
				}
			}
		} catch (Exception e) {
			NVUtil.log_e(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					NVUtil.log_e(e);
				}
			}
		}
		if (param2) {
			NVUtil.log_d(CLASS_NAME, "readAllLine", "path=" + param1 + ", value=" + ret);
	    }
		return ret;
	}

	/**
	 * Replaces the file's contents with param2, encoded in the platform default charset, and syncs
	 * to storage. A null value is refused before the file is opened, so existing content stays
	 * intact.
	 */
	protected static boolean writeNsync(String param1, String param2) {
		boolean result = false;
		
		if(param2 == null){
		    NVUtil.log_d(CLASS_NAME, "writeNsync", "value=null");
		    return result;
		}
		FileOutputStream foStream = null;
		byte[] buffer = param2.getBytes();
		try {
			foStream = new FileOutputStream(param1);
			foStream.write(buffer);
			foStream.flush();
			foStream.getFD().sync();
			result = true;
		} catch (Exception e) {
			NVUtil.log_e(e);
		} finally {
			if (foStream != null) {
				try {
					foStream.close();
				} catch (IOException e) {
					NVUtil.log_e(e);
					result = false;
				}
			}
		}
		// Logs the full value on every call, whether or not the write succeeded.
		NVUtil.log_d(CLASS_NAME, "writeNsync", "path=" + param1 + ", res=" + result + ", value=" + param2);
		return result;
	}

	/**
	 * Same steps as writeNsync, but the stream opens in append mode, so existing content is kept
	 * and a missing file is created.
	 */
	protected static boolean writeNsyncContinuous(String param1, String param2) {
		byte[] buffer = param2.getBytes();
		boolean result = false;
		FileOutputStream foStream = null;
		try {
			foStream = new FileOutputStream(param1, true);
			foStream.write(buffer);
			foStream.flush();
			foStream.getFD().sync();
			result = true;
		} catch (Exception e) {
			NVUtil.log_e(e);
		} finally {
			if (foStream != null) {
				try {
					foStream.close();
				} catch (IOException e) {
					NVUtil.log_e(e);
					result = false;
				}
			}
		}
		NVUtil.log_d(CLASS_NAME, "writeNsyncContinuous", "path=" + param1 + ", res=" + result + ", value=" + param2);
		return result;
	}

	protected static String getCurrentTime() {
        long l1 = System.currentTimeMillis();
        Date tempDate = new Date(l1);
        // Zero-padded year-month-day-hour-minute-second-millisecond in the default time zone,
        // joined by hyphens.
        String tempStr = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(tempDate);
        return tempStr;
    }

	/**
	 * Accepts 1 through MAX_NUM_OF_NV; e.g. 0 or 501 is logged and rejected.
	 */
	protected static boolean isValidNVIndex(int index) {
		if (index < 1 || MAX_NUM_OF_NV < index) {
			NVUtil.log_d(CLASS_NAME, "isValidNVIndex", "index " + index + " is out of bound");
			return false;
		}
		return true;
	}
}
