/*
 * Reports a flicker test outcome by broadcasting the Intent handed to the constructor, with a
 * "result" extra set on that same object. Failure sends "NG". Success sends "OK", followed by a
 * comma and the frequency string when one is given. prepareResponse stores the value and sets the
 * status action, then the stored Context broadcasts the Intent, so each callback changes and
 * re-sends one shared Intent.
 */
package com.sec.android.app.camera.testerlistener;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.sec.android.app.camera.TestCode;
import com.sec.android.app.camera.tester.FlickerTestResultListener;

public class AtFlickerTestResultListenerImpl implements FlickerTestResultListener {
	private static final String TAG = "GARLEVEL/" + AtFlickerTestResultListenerImpl.class.getSimpleName();

	private static final String EOL_TEST_RESULT_FAIL = "FAIL";
    private static final String RESPONSE_INTENT_EXTRA_KEY = "result";
    private static final String RESPONSE_INTENT_EXTRA_VALUE_OK = "OK";
    private static final String RESPONSE_INTENT_EXTRA_VALUE_NG = "NG";
    private static final String RESPONSE_INTENT_ACTION = "com.sec.factory.camera.ACTION_TEST_STATUS";

	private Context mContext = null;
	private Intent mResultIntent = null;
	private TestCode mTestCode = null;

	public AtFlickerTestResultListenerImpl(Context context, Intent intent){
		mContext = context;
		mResultIntent = intent;
	}

    public AtFlickerTestResultListenerImpl(Context context, Intent intent, TestCode testCode){
        mContext = context;
        mResultIntent = intent;
        mTestCode = testCode;
    }

	@Override
	public void onTestFail(String reason) {
		Log.d(TAG, "onTestFail " + reason);
		prepareResponse(mResultIntent, RESPONSE_INTENT_EXTRA_VALUE_NG);
		mContext.sendBroadcast(mResultIntent);
	}

	@Override
	public void onTestSuccess(String freq, String integration) {
		Log.d(TAG, "onTestSuccess");
        // Example: freq "60" gives "OK,60" and a null freq gives "OK". Only null is checked, so an
        // empty freq gives "OK,". The integration argument does not affect the result.
        StringBuffer resultValueBuffer = new StringBuffer(RESPONSE_INTENT_EXTRA_VALUE_OK);
		if ( freq != null ) {
			Log.d(TAG, "onTestSuccess : " + freq);
				resultValueBuffer.append(",");
			resultValueBuffer.append(freq);
		}
		prepareResponse(mResultIntent, resultValueBuffer.toString());
		mContext.sendBroadcast(mResultIntent);
	}

	/**
	 * A null or empty value falls back to "NG", so every broadcast sent from this class carries a
	 * "result" extra.
	 */
	private void prepareResponse(Intent intentResponse, String resultValue) {
		// add extra
		if (TextUtils.isEmpty(resultValue)) {
			intentResponse.putExtra(RESPONSE_INTENT_EXTRA_KEY, RESPONSE_INTENT_EXTRA_VALUE_NG);
		} else {
			intentResponse.putExtra(RESPONSE_INTENT_EXTRA_KEY, resultValue);
		}

		// set action
		intentResponse.setAction(RESPONSE_INTENT_ACTION);
		Log.d(TAG, "prepareResponse : " + intentResponse.getStringExtra(RESPONSE_INTENT_EXTRA_KEY));
	}

}
