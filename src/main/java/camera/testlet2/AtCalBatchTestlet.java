/*
 * Deletes the stored AT calibration files and, in non-zero modes, writes fresh ones, either for
 * one camera type and distance or for every pair. executeImpl picks the targets from the "arg4"
 * extra and calls processCalFile for each pair. The file name, error slot and lens code come from
 * AtCalUtil. The record written here is the text that CameraTestlet's read mode later splits into
 * four fields.
 */
package camera.testlet2;

import app.camera.CameraController;

import app.camera2.DeviceTotalInfo;

import app.listener.TestletListener;

import camera.testlet.BaseTestlet;

import app.camera.sysfs.FactoryUtil;

import app.util.AtCommandParameterParser;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AtCalBatchTestlet extends BaseTestlet {
    /**
     * Mode 0 only deletes the files; any other value deletes and then writes a new record.
     */
    public final int mode;
    /**
     * executeImpl compares arg4 with this value, and a match selects every pair.
     */
    public String lastArg4;

    public AtCalBatchTestlet(CameraController cameraContext, ViewGroup container, TestletListener listener, Intent intent, int mode) {
        super(cameraContext, container, listener, intent);
        this.mode = mode;
        tag = "GARLEVEL/ATCalBatchTestlet";
    }

    /**
     * Receives a camera type such as "RW1" first and a distance such as "18" second, as
     * executeImpl passes them. Returns false when the delete or the save fails.
     */
    public boolean processCalFile(String type, String camera) {
        switch (mode) {
            case 0: {
                boolean deleted = FactoryUtil.deleteCalibrationInfo(AtCalUtil.calFileName(type, camera));
                if (!deleted) Log.e(tag, "Fail to delete cal file!");
                return deleted;
            }
            default: {
                // Resets this pair's error slot to "none" before rewriting.
                FactoryUtil.setAtCalError("none", AtCalUtil.calIndex(type, camera));
                if (!FactoryUtil.deleteCalibrationInfo(AtCalUtil.calFileName(type, camera))) {
                    Log.e(tag, "Fail to delete cal file!");
                    return false;
                }

                String lensCode = AtCalUtil.computeLensCode(type, camera);
                if (TextUtils.isEmpty(lensCode)) {
                    Log.e(tag, "Invalid module ref lens code!");
                    // A missing lens code is written as "0" rather than stopping the run.
                    lensCode = "0";
                }

                // The record holds the distance, the lens code, a fixed 0 and the sensor id,
                // separated by spaces, as in "18 512 0 <sensor id>". These are the four tokens
                // that CameraTestlet checks.
                String calData = camera + " " + lensCode + " 0 " + DeviceTotalInfo.getCameraSensorId(type);
                return FactoryUtil.saveCalibrationString(AtCalUtil.calFileName(type, camera), calData);
            }
        }
    }

    @Override
    public final int executeImpl() {
        String arg = statusIntent.getStringExtra("arg4");
        ArrayList<String> targetType = new ArrayList<>();
        ArrayList<String> targetCamera = new ArrayList<>();

        if (!lastArg4.equals(arg)) {
            arg = AtCommandParameterParser.normalize(arg);
            Log.i(tag, "arg4 = " + arg);
            String[] obj = arg.split(",");

            // Expects a command followed by exactly two values, as in "CMD,RW1,18"; the command is
            // dropped just below.
            if (obj.length != 3) {
                setResultCode(-3);
                return -3;
            }

            List<String> param = Arrays.asList(obj).subList(1, obj.length);
            String selectedCamera = param.get(0);
            String selectedCalType = param.get(1);

            // Both values must be in AtCalUtil's lists, otherwise the result is -3.
            if (!AtCalUtil.validTypes.contains(selectedCamera) || !AtCalUtil.validDistances.contains(selectedCalType)) {
                setResultCode(-3);
                return -3;
            }

            targetType.add(selectedCamera);
            targetCamera.add(selectedCalType);
        } else {
            // Processes all 2 × 2 pairs of camera type and distance.
            targetType.addAll(AtCalUtil.validTypes);
            targetCamera.addAll(AtCalUtil.validDistances);
        }

        for (String camera : targetType) {
            for (String type : targetCamera) {
                // Stops at the first failure, and pairs already handled keep their changes.
                if (!processCalFile(camera, type)) {
                    setResultCode(-3);
                    return -3;
                }
            }
        }

        setResultCode(3);
        return 3;
    }
}
