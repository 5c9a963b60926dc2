/*
 * Reports a camera IO test outcome by broadcasting the Intent handed to the constructor, carrying
 * a "result" extra of "OK" on success or "NG" on failure. On failure, non-empty extra data is
 * appended after a comma. Both callbacks go through prepareResponse, which writes the extra and
 * sets the status action on that same Intent before the stored Context sends it. The one Intent
 * object is therefore changed and re-sent on every callback.
 */
package com.sec.android.app.camera.testerlistener;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.sec.android.app.camera.tester.CameraIOTestResultListener;

public class AtCameraIOTestResultListenerImpl implements CameraIOTestResultListener {
    private static final String TAG = "GARLEVEL/" + AtCameraIOTestResultListenerImpl.class.getSimpleName();

    private static final String RESPONSE_INTENT_EXTRA_KEY = "result";
    private static final String RESPONSE_INTENT_EXTRA_VALUE_OK = "OK";
    private static final String RESPONSE_INTENT_EXTRA_VALUE_NG = "NG";
    private static final String RESPONSE_INTENT_ACTION = "com.sec.factory.camera.ACTION_TEST_STATUS";

    private Context mContext = null;
    private Intent mResultIntent = null;

    public AtCameraIOTestResultListenerImpl(Context context, Intent intent){
        mContext = context;
        mResultIntent = intent;
    }

    @Override
    public void onTestFail(String replyData, String extraData) {
        Log.d(TAG, "onTestFail " + replyData);
        // Example: extraData "timeout" gives "NG,timeout", while null or empty extraData gives
        // plain "NG". replyData is only logged and never reaches the broadcast.
        StringBuffer resultValueBuffer = new StringBuffer(RESPONSE_INTENT_EXTRA_VALUE_NG);
        if (!TextUtils.isEmpty(extraData)) {
            Log.d(TAG, "onTestFail : " + extraData);
            resultValueBuffer.append(",");
            resultValueBuffer.append(extraData);
        }

        prepareResponse(mResultIntent, resultValueBuffer.toString());
        mContext.sendBroadcast(mResultIntent);
    }

    @Override
    public void onTestSuccess() {
        Log.d(TAG, "onTestSuccess");
        prepareResponse(mResultIntent, RESPONSE_INTENT_EXTRA_VALUE_OK);
        mContext.sendBroadcast(mResultIntent);
    }

    /**
     * Both callers here pass a non-empty value ("OK" or a string starting with "NG"), so the extra
     * is always written. An empty value would keep whatever "result" extra the reused Intent
     * already held.
     */
    private void prepareResponse(Intent intentResponse, String resultValue) {
        // add extra
        if (!TextUtils.isEmpty(resultValue)) {
            intentResponse.putExtra(RESPONSE_INTENT_EXTRA_KEY, resultValue);
        }

        // set action
        intentResponse.setAction(RESPONSE_INTENT_ACTION);
        Log.d(TAG, "prepareResponse : " + intentResponse.getStringExtra(RESPONSE_INTENT_EXTRA_KEY));
    }

}
