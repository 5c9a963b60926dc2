/*
 * Runs a NorritraDataTestlet in mode 1 and reads the comma-separated "result_details" string it
 * leaves on its own status intent. That string is cut into records of a pair id followed by eight
 * values. Each pair listed in NorritraManager.calSpecs is then checked field by field against its
 * lower and upper limits. Every failure path records FactoryUtil.lastErrorCode as the result
 * detail before returning -1.
 */
package app.norritra.testlet;

import app.camera.CameraController;
import app.log.LogHelper;
import app.camera.sysfs.FactoryUtil;
import com.sec.android.app.camera.processor.norritra.NorritraManager;
import app.listener.TestletListener;
import camera.testlet.BaseTestlet;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.sec.android.app.camera.feature.CameraFeature;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Checks disparity results against the per-pair limits in NorritraManager.calSpecs. It returns 4
 * on a pass and -1 otherwise.
 */
public final class NorritraCalSpecTestlet extends BaseTestlet {
    /**
     * Held in a field so that stopTest can stop the child while executeImpl is still waiting on
     * it.
     */
    public NorritraDataTestlet resultTestlet;

    @Override
    public final void stopTest() {
        if (this.resultTestlet != null) {
            this.resultTestlet.stopTest();
        }

        super.stopTest();
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        TestletListener listener = this.listener;
        Intent intent = this.statusIntent;
        CameraController controller = this.cameraContext;
        ViewGroup container = this.container;
        this.resultTestlet = new NorritraDataTestlet(controller, container, listener, intent, 1);
        // A failing child has already set FactoryUtil.lastErrorCode, so it is passed on as is and
        // no new error is reported.
        if (this.resultTestlet.execute2() < 0) {
            this.setResultDetail(FactoryUtil.lastErrorCode, -1);
            return -1;
        } else {
            String result = this.resultTestlet.statusIntent.getStringExtra("result_details");
            if (TextUtils.isEmpty(result)) {
                // The child succeeded but gave no details to check, so this is reported as error A
                // 10012.
                FactoryUtil.reportError("A", 10012);
                this.setResultDetail(FactoryUtil.lastErrorCode, -1);
                return -1;
            } else {
                NorritraManager manager = NorritraManager.instance;
                // A missing manager and an empty spec map both lead to error A 10013 further down.
                Map specs = manager == null ? null : manager.calSpecs;
                if (specs != null && !specs.isEmpty()) {
                    ConcurrentHashMap resultMap = new ConcurrentHashMap();
                    String[] parameterIds = result.split(",");

                    // each record is a pair id followed by 8 values
                    int spec;
                    // Only whole records of nine fields are kept, and a shorter tail is dropped.
                    // For example, 20 fields give two records, fields 0–8 and 9–17, and fields 18
                    // and 19 are ignored. A repeated pair id keeps its last record.
                    for(spec = 0; spec + 9 <= parameterIds.length; spec += 9) {
                        String k = parameterIds[spec];
                        String[] v = new String[8];
                        System.arraycopy(parameterIds, spec + 1, v, 0, 8);
                        resultMap.put(k, v);
                    }

                    // From here on, spec is a pass flag: 1 means pass and 0 means fail. It is
                    // never reset to 1, so a single failure fails the whole run, while every pair
                    // is still checked and logged.
                    spec = 1;

                    for (Object o : specs.keySet()) {
                        String k = (String) o;
                        // The spec text is split on commas into triples. The n-th triple is
                        // compared with the n-th of the eight result values, which is tracked by
                        // offset.
                        String s = ((CameraFeature.CAL_SPEC)specs.get(k)).toString();
                        String[] specValue = s.split(",");
                        LogHelper.logPair("###PAIR : ", k, this.tag);
                        int offset = 0;
                        int j = 0;

                        // spec entries are triples: id, lower limit, upper limit
                        while (j < specValue.length) {
                            try {
                                String paramId = specValue[j];
                                float ll = Float.parseFloat(specValue[j + 1]);
                                float ul = Float.parseFloat(specValue[j + 2]);
                                String[] value = (String[])resultMap.get(k);
                                if (value == null) {
                                    spec = 0;
                                    Log.e(this.tag, k + " result missing");
                                    // With no result record for this pair, its remaining triples
                                    // are skipped and the outer loop moves on to the next pair.
                                    break;
                                }
                                float resultValue = Float.parseFloat(value[offset]);
                                Log.i(this.tag, paramId + " spec : " + ll + " ~ " + ul + " / result : " + resultValue);
                                // Both limits are inclusive. For example, with limits 0.5 ~ 1.5, a
                                // result of 1.5 passes and 1.7 fails.
                                if (ll > resultValue || ul < resultValue) {
                                    spec = 0;
                                    Log.e(this.tag, paramId + " spec out!!!");
                                }
                            } catch (NumberFormatException e) {
                                // A field without limits prints as blanks and is skipped; an
                                // unreadable result against given limits fails.
                                if (!TextUtils.isEmpty(specValue[j + 1].trim())) {
                                    spec = 0;
                                }
                                Log.e(this.tag, "executeImpl: " + e);
                            }

                            // Moves to the next triple in the spec and to the next value in the
                            // result record together.
                            j += 3;
                            ++offset;
                        }
                    }

                    if (spec == 0) {
                        Log.e(this.tag, "###CAL SPEC OUT!!!");
                        // Any out-of-range, missing or unparsable value ends here as error M
                        // 10014.
                        FactoryUtil.reportError("M", 10014);
                        this.setResultDetail(FactoryUtil.lastErrorCode, -1);
                        return -1;
                    }
                } else {
                    FactoryUtil.reportError("A", 10013);
                    this.setResultDetail(FactoryUtil.lastErrorCode, -1);
                    return -1;
                }

                // Reached only when every checked field passed.
                this.setResultCode(4);
                return 4;
            }
        }
    }

    public NorritraCalSpecTestlet(CameraController controller, ViewGroup container, TestletListener listener, Intent intent) {
        super(controller, container, listener, intent);
    }
}
