/*
 * Handles service centre camera requests. onCreate clears a set EEPROM reload property on
 * non-factory binaries, parses the page extra into an intent, and matches its testtype against the
 * decoder rules to pick a test code. When hasTestRequest accepts that code, a freshly parsed page
 * intent becomes resultIntent. onPauseHook repeats the reload property reset.
 */
package com.sec.android.app.camera;

import app.constraint.ResourceHolder;
import app.camera.service.TestMenuItem;
import app.camera.sysfs.CameraUtils;
import app.camera4.CameraBaseActivity;
import app.util.IntentDecoder;
import app.util.ServiceCenterCommandParser;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ServiceCenterSupportActivity extends CameraBaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logTag = "GARLEVEL/ServiceCenterSupportActivity:" + Integer.toHexString(System.identityHashCode(this));
        if (getIntent() == null) return;

        if (!CameraUtils.isFactoryBinary()) {
            // Only the value "1" triggers the reset; the property is logged again afterwards to
            // show its new value.
            if ("1".equals(CameraUtils.getEepromReloadProp())) {
                CameraUtils.setEepromReload(false);
                Log.i(logTag, "reload prop: " + CameraUtils.getEepromReloadProp());
            }
        }

        Intent intent = getIntent();
        Log.d("GARLEVEL/IntentDecoder", "getServiceCenterTestCode");
        Intent pageIntent = ServiceCenterCommandParser.parseIntent(intent.getStringExtra("page"));
        TestMenuItem testCode = TestMenuItem.NONE;
        if (pageIntent != null) {
            String testType = pageIntent.getStringExtra("testtype");
            if (testType != null) {
                ResourceHolder[] rules = IntentDecoder.rules;
                boolean found = false;
                // The first rule whose tags match wins, and its extra becomes the test code. The
                // code stays NONE when nothing matches, when the page has no testtype, or when the
                // page does not parse.
                for (ResourceHolder rule : rules) {
                    if (rule.matchesTags(testType)) {
                        testCode = (TestMenuItem) rule.extra;
                        Log.d("GARLEVEL/IntentDecoder", "getRule : " + testCode);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    Log.e("GARLEVEL/IntentDecoder",
                            "decodeServiceCenterTestCode: not found".concat(IntentDecoder.directRules == rules ? " in direct" : ""));
                    Log.e("GARLEVEL/IntentDecoder", "decodeServiceCenterTestCode: testType ".concat(testType));
                }
            } else {
                Log.e("GARLEVEL/IntentDecoder", "decodeServiceCenterTestCode testType empty");
            }
        }
        testRequest = testCode;
        Log.i(logTag, "onCreate: start " + testRequest);

        if (hasTestRequest()) {
            // The page is parsed a second time instead of reusing pageIntent, and a null result
            // leaves resultIntent as it was.
            Intent parsedIntent = ServiceCenterCommandParser.parseIntent(getIntent().getStringExtra("page"));
            if (parsedIntent != null) resultIntent = parsedIntent;
        }
    }

    @Override
    public final void onPauseHook() {
        if (!CameraUtils.isFactoryBinary()) {
            if ("1".equals(CameraUtils.getEepromReloadProp())) {
                CameraUtils.setEepromReload(false);
                Log.i(logTag, "reload prop: " + CameraUtils.getEepromReloadProp());
            }
        }
    }

    @Override
    public final boolean hasTestRequest() {
        // Exactly eight items are accepted. Any other code, including NONE from a failed decode,
        // means there is no test request.
        return testRequest == TestMenuItem.SERVICE_CENTER || testRequest == TestMenuItem.CS_QRCODE ||
                testRequest == TestMenuItem.CS_VIGNETTE_TEST || testRequest == TestMenuItem.CS_CAMERA_INFO ||
                testRequest == TestMenuItem.CS_NORRITRA || testRequest == TestMenuItem.CS_REPAIR_NORRITRA ||
                testRequest == TestMenuItem.CS_UDC_CAL || testRequest == TestMenuItem.CS_ALL_TEST;
    }
}
