/*
 * Fills the result table of an OisGyroTest on the UI thread. Action 0 checks the self test and
 * initial values stored on the test, writes each axis, decides pass or fail, and on failure shows
 * an error dialog and sets the test's result to -1. Any other action builds a new
 * ResultTableHolder on the test's container, binds its cells and blanks them. That action must run
 * before action 0, which writes into those cells. Both actions end by making the table visible (0,
 * View.VISIBLE).
 */
package app.hwtest;

import com.sec.android.app.camera.R;

import app.log.LogHelper;

import app.camera.ui.ResultTableHolder;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

public final class OisGyroTableRunnable implements Runnable {
    public final int action;
    public final OisGyroTest owner;

    public OisGyroTableRunnable(OisGyroTest oisGyroTest, int action) {
        this.action = action;
        this.owner = oisGyroTest;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0: {
                OisGyroTest oisGyroTest = this.owner;
                ResultTableHolder table = oisGyroTest.listener2;
                String[] initialValues = oisGyroTest.initialValues;
                String[] selfTestValues = oisGyroTest.selfTestValues;
                table.getClass();
                String[] selfTestTrimmed = new String[3];
                String[] initialTrimmed = new String[3];
                double[] diffs = new double[3];
                Log.i("GARLEVEL/OisGyroSelfTestTableView", "updateTestResult");
                boolean passed = false;
                boolean displayed = false;
                // Valid input has both arrays non-empty, at least two initial and three self test
                // values, and exactly one more self test value than initial values; anything else
                // leaves displayed false.
                if (initialValues == null || initialValues.length == 0 || selfTestValues == null || selfTestValues.length == 0) {
                    Log.e("GARLEVEL/OisGyroSelfTestTableView", "checkValidData null data");
                } else if (initialValues.length < 2 || selfTestValues.length < 3) {
                    Log.e("GARLEVEL/OisGyroSelfTestTableView", "checkValidData unsupported data input - " + initialValues.length + ", " + selfTestValues.length);
                } else if (selfTestValues.length - initialValues.length != 1) {
                    Log.e("GARLEVEL/OisGyroSelfTestTableView", "checkValidData invalid data input - " + initialValues.length + ", " + selfTestValues.length);
                } else {
                    displayed = true;
                    // Two-axis data (three self test values and two initial values) calls
                    // clearRows before filling.
                    if (selfTestValues.length < 4 && initialValues.length < 3) {
                        table.clearRows();
                    }
                    // The first self test value is the hardware result code, the rest are per axis
                    for (int i = 0; i < selfTestValues.length - 1; i++) {
                        selfTestTrimmed[i] = selfTestValues[i + 1].trim();
                        table.nameCells[i].setText(selfTestTrimmed[i]);
                    }
                    for (int i2 = 0; i2 < initialValues.length; i2++) {
                        initialTrimmed[i2] = initialValues[i2].trim();
                        table.valueCells[i2].setText(initialTrimmed[i2]);
                        // Each diff is the initial value minus the self test value for the same
                        // axis, shown with three decimals; for example, initial "1.2" and self
                        // test "1.0" give 0.200.
                        diffs[i2] = Double.parseDouble(initialTrimmed[i2]) - Double.parseDouble(selfTestTrimmed[i2]);
                        table.statusCells[i2].setText(String.format("%.3f", Double.valueOf(diffs[i2])));
                    }
                    // The hardware code is compared untrimmed, so only exactly "0" passes; PASS is
                    // drawn blue (-16776961, Color.BLUE) and FAIL red (-65536, Color.RED).
                    boolean hwPassed = "0".equals(selfTestValues[0]);
                    table.valueLabel.setText(hwPassed ? R.string.global_pass : R.string.global_fail);
                    table.valueLabel.setTextColor(hwPassed ? -16776961 : -65536);
                    if (!hwPassed) {
                        LogHelper.logError(new StringBuilder("updateTestResult hw test is failed. - "), selfTestValues[0], "GARLEVEL/OisGyroSelfTestTableView");
                    }
                    // With a passing code, the final result also needs every initial value within
                    // -35 to 35 inclusive, and Double.parseDouble ignores surrounding whitespace.
                    // Example: 12.5 and -40.1 fail because -40.1 is out of range.
                    if (hwPassed) {
                        int length = initialValues.length;
                        Double[] parsedValues = new Double[length];
                        for (int i3 = 0; i3 < initialValues.length; i3++) {
                            parsedValues[i3] = Double.valueOf(Double.parseDouble(initialValues[i3]));
                        }
                        boolean specIn = true;
                        for (int i4 = 0; i4 < length; i4++) {
                            if (parsedValues[i4].doubleValue() < -35.0d || parsedValues[i4].doubleValue() > 35.0d) {
                                Log.i("GARLEVEL/OisGyroSelfTestTableView", LogHelper.newBuilder("checkSpecIn spec out for data(", i4, ") - ").append(parsedValues[i4]).toString());
                                specIn = false;
                            }
                        }
                        Log.i("GARLEVEL/OisGyroSelfTestTableView", "checkSpecIn result : " + specIn);
                        if (specIn) {
                            passed = true;
                        } else {
                            Log.e("GARLEVEL/OisGyroSelfTestTableView", "updateTestResult final result is failed");
                        }
                    } else {
                        Log.e("GARLEVEL/OisGyroSelfTestTableView", "updateTestResult final result is failed");
                    }
                    table.statusLabel.setText(passed ? R.string.global_pass : R.string.global_fail);
                    table.statusLabel.setTextColor(passed ? -16776961 : -65536);
                    table.statusLabel.setTextSize(40.0f);
                }
                // Invalid input still gets a large red FAIL in the final result field.
                if (!displayed) {
                    Log.e("GARLEVEL/OisGyroSelfTestTableView", "updateTestResult failed to display result");
                    table.statusLabel.setText(R.string.global_fail);
                    table.statusLabel.setTextColor(-65536);
                    table.statusLabel.setTextSize(40.0f);
                }
                // Invalid input, a failing hardware code and an out-of-range value all end here,
                // with the error dialog and a result of -1.
                if (!passed) {
                    oisGyroTest.showErrorDialog(R.string.warning_msg, R.string.ois_gyro_fail, 2, true, null);
                    oisGyroTest.result = -1;
                }
                oisGyroTest.listener2.rootView.setVisibility(0);
                return;
            }
            default: {
                OisGyroTest oisGyroTest3 = this.owner;
                // The x and y cells are always bound; the z row label and cells are bound only on
                // the sem platform, so only then may row index 2 be used.
                ResultTableHolder resultTableHolder3 = new ResultTableHolder(oisGyroTest3.container);
                oisGyroTest3.listener2 = resultTableHolder3;
                boolean semPlatform = resultTableHolder3.isSemPlatform;
                Log.i("GARLEVEL/OisGyroSelfTestTableView", "initView - " + semPlatform);
                View view = resultTableHolder3.rootView;
                TextView[] nameCells = resultTableHolder3.nameCells;
                nameCells[0] = (TextView) view.findViewById(R.id.ois_selftest_x);
                nameCells[1] = (TextView) view.findViewById(R.id.ois_selftest_y);
                TextView[] valueCells = resultTableHolder3.valueCells;
                valueCells[0] = (TextView) view.findViewById(R.id.ois_initial_x);
                valueCells[1] = (TextView) view.findViewById(R.id.ois_initial_y);
                TextView[] statusCells = resultTableHolder3.statusCells;
                statusCells[0] = (TextView) view.findViewById(R.id.ois_diff_x);
                statusCells[1] = (TextView) view.findViewById(R.id.ois_diff_y);
                if (semPlatform) {
                    resultTableHolder3.nameLabel = (TextView) view.findViewById(R.id.ois_z_label);
                    nameCells[2] = (TextView) view.findViewById(R.id.ois_selftest_z);
                    statusCells[2] = (TextView) view.findViewById(R.id.ois_diff_z);
                    valueCells[2] = (TextView) view.findViewById(R.id.ois_initial_z);
                }
                resultTableHolder3.valueLabel = (TextView) view.findViewById(R.id.ois_hw_result);
                resultTableHolder3.statusLabel = (TextView) view.findViewById(R.id.ois_final_result);
                ResultTableHolder table = oisGyroTest3.listener2;
                table.getClass();
                Log.i("GARLEVEL/OisGyroSelfTestTableView", "initTable");
                boolean tableSemPlatform = table.isSemPlatform;
                // Blanks three rows on the sem platform and two otherwise, then the hardware and
                // final result fields; tables not on the sem platform also call clearRows.
                int rowCount = tableSemPlatform ? 3 : 2;
                for (int i = 0; i < rowCount; i++) {
                    table.nameCells[i].setText("");
                    table.valueCells[i].setText("");
                    table.statusCells[i].setText("");
                }
                table.valueLabel.setText("");
                table.statusLabel.setText("");
                table.statusLabel.setTextSize(40.0f);
                if (!tableSemPlatform) {
                    table.clearRows();
                }
                oisGyroTest3.listener2.rootView.setVisibility(0);
                return;
            }
        }
    }
}
