/*
 * Handles a launch that is not a valid camera test call: it shows the main layout, logs the
 * intent, sets RESULT_CANCELED and finishes within onCreate.
 */
package com.sec.android.app.camera;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import kotlinx.coroutines.scheduling.TestResultUtils;

public class FactoryCameraActivity extends FragmentActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.e("GARLEVEL/FCamActivity", "wrong camera test call");
        TestResultUtils.printIntent(getIntent());
        setResult(RESULT_CANCELED);
        finish();
    }
}
