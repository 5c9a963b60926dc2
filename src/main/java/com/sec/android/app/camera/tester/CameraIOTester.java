/*
 * Callers get the shared instance and call testCameraIOTest, which only queues a message and
 * returns. The main-thread handler then handles that message. It picks a sysfs path by option,
 * reads one line, splits it on underscores, and makes exactly one listener call. Reasons for
 * failure, such as a bad option, an empty read, an IOException or an unknown format, all reach the
 * listener as onTestFail strings and are never thrown. Results therefore always arrive
 * asynchronously on the main thread.
 */
package com.sec.android.app.camera.tester;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.sec.android.app.camera.util.Utils;

import java.io.IOException;

/*
 * Reads the rear camera IO check result from sysfs and reports it to a listener on the main thread.
 */
public class CameraIOTester {
  private static final String CAMERA_IO_TEST_PATH_1 =
      "/sys/class/camera/rear/rear_rev_check_with_retention_setting";
  private static final String CAMERA_IO_TEST_PATH_2 =
      "/sys/class/camera/rear/rear_rev_check_without_retention_setting";
  
  public static final int TEST_OPTION_1 = 1;
  public static final int TEST_OPTION_2 = 2;

  private static final int MSG_TRIGGER_TEST = 1;

  /**
   * Created lazily by getInstance. After the first call, the context passed on later calls is
   * ignored.
   */
  private static CameraIOTester mInstance = null;
  /**
   * Static, so each CameraIOTester constructed overwrites this value for every instance.
   */
  private static Context mContext = null;
  private static final String TAG = "GARLEVEL/"+CameraIOTester.class.getSimpleName();

  public static CameraIOTester getInstance(Context context) {
    if (mInstance == null) {
      mInstance = new CameraIOTester(context);
    }
    return mInstance;
  }

  /*
   * Posts the test request; TEST_OPTION_1 reads the check with retention setting,
   * TEST_OPTION_2 the check without it.
   */ 
  public boolean testCameraIOTest(int testOption, CameraIOTestResultListener listener) {
    // A null listener is rejected here, so the caller gets false at once instead of waiting for a
    // callback that can never come.
    if (listener == null) {
      Log.e(TAG, "testCameraIOTest invalid listener is passed");
      return false;
    }
    // arg1 carries the option and obj carries the listener. The option is not validated here, so
    // true only means the request was queued; even a call from the main thread gets its result
    // later.
    Message msg = mHandler.obtainMessage(MSG_TRIGGER_TEST, testOption, 0, listener);
    mHandler.sendMessage(msg);
    return true;
  }

  public CameraIOTester(Context context) {
    mContext = context;

  }
  /**
   * Bound to the main looper, so listener callbacks run on the main thread whatever thread queued
   * the request.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper()) {
    int mSensorCheckCount = 0;
    @Override
    public void handleMessage(Message msg) {
      Log.d(TAG, "handleMessage : " + msg.what);
      switch (msg.what) {
        case MSG_TRIGGER_TEST: {
          int testOption = msg.arg1;
          CameraIOTestResultListener listener = (CameraIOTestResultListener)msg.obj;
          Log.d(TAG, "MSG_TRIGGER_TEST : " + testOption);
          if (listener == null) {
            Log.e(TAG, "null listener is passed");
            break;
          }
          // Any other option value still gets a callback, reported as "unsurpported test option".
          if (testOption == TEST_OPTION_1 || testOption == TEST_OPTION_2) {
            try {
              String sysfsValue;
              String syfsPath;
              String [] parseResult;
              if (testOption == TEST_OPTION_1) {
                syfsPath = CAMERA_IO_TEST_PATH_1;
              }else {
                syfsPath = CAMERA_IO_TEST_PATH_2;
              }
              Log.d(TAG, "read data path : " + syfsPath);
              // An IOException from this read is caught below and reported as "read sysfs fail".
              sysfsValue = Utils.readLine(syfsPath);
              // Both null and "" count as no data.
              if (TextUtils.isEmpty(sysfsValue)) {
                sendTestFail("no data from sysfs", null, listener);
              } else {
                /* split result */
                parseResult = sysfsValue.split("_");
                // Worked cases: "OK" gives success, and "NG_3" gives onTestFail("get result fail",
                // "3"). "NG_" splits to just ["NG"] because trailing empty strings are dropped, so
                // it falls to unsupported, as do "OK_1" and "NG_a_b".
                if (parseResult.length == 1 && "OK".equals(parseResult[0])) {
                  sendTestSuccess(listener);
                }else if (parseResult.length == 2 && "NG".equals(parseResult[0])) {
                  sendTestFail("get result fail", parseResult[1], listener);
                }else {
                  Log.e(TAG, "unsupported results : "+ sysfsValue);
                  sendTestFail("unsupported results", null, listener);
                }
              }
            }catch (IOException e) {
              e.printStackTrace();
              sendTestFail("read sysfs fail", null, listener);
            }
          }else {
            sendTestFail("unsurpported test option", null, listener);
          }
          break;
        }

        default: {
          Log.e(TAG, "unsupported msg");
          break;
        }
      }

    }
    // Each of these helpers checks for a null listener again and logs instead of throwing.
    private void sendTestFail(String failedData1, String failedData2, CameraIOTestResultListener listener) {
      if (listener == null) {
        Log.e(TAG, "sendTestFail can't send test result, there is no listener passed");
        return;
      }
      listener.onTestFail(failedData1, failedData2);
    }
    private void sendTestSuccess(CameraIOTestResultListener listener) {
      if (listener == null) {
        Log.e(TAG, "sendTestSuccess can't send test result, there is no listener passed");
        return;
      }
      listener.onTestSuccess();
    }
  };
}
