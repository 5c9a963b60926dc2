/*
 * Callback pair that receives one IO check result: success, or failure with a reason string and an
 * optional detail string.
 */
package com.sec.android.app.camera.tester;

public interface CameraIOTestResultListener {
  public void onTestSuccess();
  public void onTestFail(String failedData1, String failedData2);
}
