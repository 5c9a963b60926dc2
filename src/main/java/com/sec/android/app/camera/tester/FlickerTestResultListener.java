/*
 * Callback pair for a flicker test: success carries two data strings, failure carries one reason
 * string.
 */
package com.sec.android.app.camera.tester;

public interface FlickerTestResultListener {
  public void onTestSuccess(String flickerData1, String flickerData2);
  public void onTestFail(String failedReason);
}
