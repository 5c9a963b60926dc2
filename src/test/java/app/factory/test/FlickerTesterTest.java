/*
 * Sends FLICKERS commands through FactoryLine and checks each reply string, the levels written to
 * /efs/FactoryApp/flick_log.txt or /data/log/flick_log.txt, and whether FlickerTester still holds
 * its sensor listener. One test feeds sensor events straight into the listener to check the
 * averaging.
 */
package app.factory.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.sec.android.app.camera.receiver.FactoryLine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The light/flicker sensor job (AT FLICKERS and MULFUNCF 323x) on the phone's rear light sensor
 * and its als_rear nodes. Runs with the phone's device files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class FlickerTesterTest {
    private final FactoryLine line = new FactoryLine();

    @Before
    public void newProcess() {
        // FlickerTester keeps a static instance; clearing it gives each test a new one, so sensor
        // registration or averaging state does not carry over between tests.
        FlickerTester.instance = null;
    }

    private static String read(String path) throws Exception {
        // trim removes surrounding whitespace such as a final newline, so the comparison sees only
        // the values.
        return new String(Files.readAllBytes(Paths.get(path))).trim();
    }

    @Test
    public void eolTestRepliesTheSensorsLevelsAndKeepsThemInEfs() throws Exception {
        assertEquals("OK,100,120", line.send(3, "FLICKERS", "0", "0", "3"));
        assertEquals("100,120", read("/efs/FactoryApp/flick_log.txt"));
        assertFalse(FlickerTester.instance.isSensorRegistered());
    }

    @Test
    public void sensorOnAndAwbFollowTheEventsAndASecondOffFails() throws Exception {
        assertEquals("OK", line.send(2, "FLICKERS", "0", "0", "1"));
        assertEquals("OK,312.0", line.send(2, "FLICKERS", "0", "0", "2"));
        assertEquals("OK", line.send(1, "FLICKERS", "0", "0", "0"));
        // A second off, sent when the sensor is already off, replies NG.
        assertEquals("NG", line.send(1, "FLICKERS", "0", "0", "0"));
    }

    @Test
    public void nodeReadsTrimAndOscillatorCalibration() throws Exception {
        assertEquals("OK,2310,1520", line.send(1, "FLICKERS", "0", "0", "4"));
        assertEquals("312", line.send(1, "FLICKERS", "0", "0", "6"));
        assertEquals("TRIM", line.send(1, "FLICKERS", "1", "0", "0"));
        assertEquals("OK,1024", line.send(3, "FLICKERS", "0", "0", "7"));
    }

    @Test
    public void averageSkipsFiveEventsAndNegativeLevels() throws Exception {
        FlickerTester tester = FlickerTester.getInstance(RuntimeEnvironment.getApplication());
        // avgChecking is set before registering, as the events below must be taken for the
        // average.
        tester.avgChecking = true;
        tester.registerSensor();
        Sensor sensor = ((SensorManager) RuntimeEnvironment.getApplication().getSystemService("sensor")).getDefaultSensor(65577);
        for (int i = 0; i < 26; i++) {
            // Events 0 to 4 carry 9999 and event 12 carries -1; all six are skipped, leaving 26 -
            // 5 - 1 = 20 events of 100, so the mean is 100.00, while index 4 of every event holds
            // 200, logged as 200.00.
            float awb = i < 5 ? 9999f : i == 12 ? -1f : 100f;
            tester.sensorListener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor)
                    .setValues(new float[]{awb, 0, 0, 0, 200f, 0}).build());
        }
        assertTrue(tester.avgDone);
        assertEquals("OK,100.00,200.00,95.00,500.00", read("/data/log/flick_log.txt"));
        // Once the average is done the listener is unregistered.
        assertFalse(tester.isSensorRegistered());
    }
}
