/*
 * Parses lines streamed by QvrTestController.runShellCommand and turns them into shared static
 * state on QvrTestController. runQvrDataLogger reads that state after the command ends, and
 * ActionRunnable polls it while the command runs. The kind passed to the constructor fixes which
 * parser a callback uses for its whole life.
 */
package app.factory.test;

import android.text.TextUtils;
import android.util.Log;

import app.camera.sysfs.FactoryUtil;
import app.log.LogHelper;

/**
 * Handles output lines of shell commands: kind 0 parses a hash line, kind 1 watches a copy,
 * any other kind follows the qvrdatalogger output.
 */
public final class OutputCallback {
  /**
   * runQvrDataLogger creates kind 2, which falls to the default branch.
   */
  public final int kind;

  public OutputCallback(int kind) {
    this.kind = kind;
  }

  /**
   * Each call carries either a stdout line in output or a stderr line in error, with the other
   * null, as runShellCommand passes them.
   */
  public void onOutput(String output, String error) {
    switch(this.kind) {
      case 0:
        if (!TextUtils.isEmpty(output)) {
          String[] parts = output.split(" ");
          // The line must split on single spaces into exactly three pieces whose last equals
          // hashMarker, so hashMarker must be set beforehand; with marker M, "ab12 x M" stores
          // "ab12", while "ab12 M" has two pieces and is only logged.
          if (parts.length == 3 && QvrTestController.hashMarker.equals(parts[2])) {
            QvrTestController.hashValue = parts[0];
            LogHelper.appendAndLog(new StringBuilder("hash : "), QvrTestController.hashValue, "FACAM/Ncamtest501XVstMulticalTester");
          } else {
            Log.d("FACAM/Ncamtest501XVstMulticalTester", "shell : " + output);
          }
        }

        if (!TextUtils.isEmpty(error)) {
          LogHelper.logError("error : ", error, "FACAM/Ncamtest501XVstMulticalTester");
          return;
        }
        break;
      case 1:
        if (!TextUtils.isEmpty(output)) {
          LogHelper.logMessage("copy : ", output, "FACAM/Ncamtest501XVstMulticalTester");
        }

        if (!TextUtils.isEmpty(error)) {
          Log.e("FACAM/Ncamtest501XVstMulticalTester", "error : " + error);
          // A stderr line made of one space is logged but does not mark the copy as failed; any
          // other non-empty stderr line clears copyOk.
          if (!" ".equals(error)) {
            QvrTestController.copyOk = false;
            return;
          }
        }
        break;
      default:
        if (!TextUtils.isEmpty(output)) {
          Log.i("FACAM/Ncamtest501XVstMulticalTester", "QVR : " + output);
          // Each stdout line refreshes this timestamp, which ActionRunnable case 1 compares
          // between polls to detect a stalled logger.
          QvrTestController.lastMessageTime = (double)System.currentTimeMillis();
          if (output.contains("Failed to create VR client")) {
            Log.e("FACAM/Ncamtest501XVstMulticalTester", "runQvrDataLogger failed to run qvrdatalogger");
            QvrTestController.vrStarted = false;
          }

          if (output.contains("Not enough storage")) {
            Log.e("FACAM/Ncamtest501XVstMulticalTester", "runQvrDataLogger Not enough storage : " + output);
            QvrTestController.vrStarted = false;
            QvrTestController.reportError(41000011);
          }

          // The offsets 14, 12, 23 and 32 used below are the lengths of the matched prefixes, so
          // each substring is the text after its marker; "ErrorCode : 7" stores "7".
          if (output.contains("Fail Reason : ")) {
            LogHelper.logError("runQvrDataLogger Fail Reason : ", output.substring(output.indexOf("Fail Reason : ") + 14), "FACAM/Ncamtest501XVstMulticalTester");
          }

          if (output.contains("ErrorCode : ")) {
            String code = output.substring(output.indexOf("ErrorCode : ") + 12);
            LogHelper.logError("runQvrDataLogger Error : ", code, "FACAM/Ncamtest501XVstMulticalTester");
            QvrTestController.errorCode = code;
            FactoryUtil.setVstNorritraError(code, QvrTestController.slotId);
          }

          // Only the first matching line sets the folder, taking what follows the last slash:
          // "mFolderNameBase: /data/run1" gives "run1".
          if (TextUtils.isEmpty(QvrTestController.folderName) && output.contains("mFolderNameBase: ")) {
            int slashIndex = output.lastIndexOf("/");
            QvrTestController.folderName = output.substring(slashIndex + 1);
            LogHelper.appendAndLog(new StringBuilder("runQvrDataLogger base directory : "), QvrTestController.folderName, "FACAM/Ncamtest501XVstMulticalTester");
          }

          if (output.startsWith("StartVRMode returned = ")) {
            // Only an exact trailing "0" counts as started: "StartVRMode returned = 0" sets true,
            // "= -1" sets false. A later line can set the flag again after "Failed to create VR
            // client" cleared it.
            QvrTestController.vrStarted = "0".equals(output.substring(23));
          }

          // The !vrStarted guard keeps this line from undoing a start that was already reported.
          if (!QvrTestController.vrStarted && output.contains("Started qvrdatalogger VRsession ")) {
            QvrTestController.vrStarted = "0".equals(output.substring(output.indexOf("Started qvrdatalogger VRsession ") + 32));
          }
        }

        if (!TextUtils.isEmpty(error)) {
          LogHelper.logError("QVR Error : ", error, "FACAM/Ncamtest501XVstMulticalTester");
          return;
        }
    }

  }
}
