package com.sec.android.app.camera.processor.norritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.camera.sysfs.FactoryUtil;
import app.camera2.DeviceTotalInfo;

import com.sec.android.app.camera.feature.Feature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.TreeSet;

/**
 * What a tilt calibration session takes from the phone's feature file (feature/<device>/feature.json)
 * and from its dual-cal EEPROM. Runs with the phone's device files mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class NorritraManagerFeatureTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private NorritraManager manager() {
        // The testlets that run a calibration have set up the phone's device info.
        new DeviceTotalInfo(context);
        NorritraManager manager = new NorritraManager();
        manager.context = context;
        manager.tiltCal = new MultiCameraTiltCalibrator(context);
        return manager;
    }

    @Test
    public void eachCalTypeTakesItsCamerasPairsAndSpecsFromTheDevicesFeatureFile() {
        assertEquals(Feature.FEATURE_SUPPORTED, Feature.isFeatureSupported(context, "norritra"));
        // no cal2 entry: one calibration step
        assertEquals(1, NorritraManager.getCalCameraCount(context));
        NorritraManager serviceCentre = manager();
        assertTrue(serviceCentre.initialize("CS_NORRITRA_1", true, true, null));
        // four captures of each of the four cameras, a spec per read pair
        assertEquals(16, serviceCentre.numCaptures);
        assertEquals(new TreeSet<>(Arrays.asList("RD1_RW1", "RW1_RS1", "RW1_RT1")), new TreeSet<>(serviceCentre.calSpecs.keySet()));
        NorritraManager factory = manager();
        assertTrue(factory.initialize("NORRITRA", true, true, null));
        assertEquals(4, factory.numCaptures);
        assertEquals("1", NorritraManager.getChartCode(context, "cal1"));
    }

    @Test
    public void aCalTypeThePhoneHasNoEntryForIsRefused() {
        FactoryUtil.resetErrorState();
        assertFalse(manager().initialize("NORRITRA_2", true, true, null));
        assertTrue(FactoryUtil.lastErrorCode, FactoryUtil.lastErrorCode.contains("10001"));
    }

    @Test
    public void theEepromGivesACalibrationMapForEachPairOfTheFeatureFile() {
        MultiCameraTiltCalibrator calibrator = new MultiCameraTiltCalibrator(context);
        assertTrue(calibrator.loadEeprom());
        assertEquals(4, calibrator.getEepromVersion());
        assertEquals(new TreeSet<>(Arrays.asList(1, 12, 13)), new TreeSet<>(calibrator.mCalDataMap.keySet()));
        for (Object map : calibrator.mCalDataMap.values()) {
            assertEquals(760, ((byte[]) map).length);
        }
    }
}
