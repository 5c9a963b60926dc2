/*
 * Default UDC processor that always allows processing and hands each command to
 * processUdcCalibration with its prefix and name.
 */
package udc;

import android.util.Log;

import com.sec.android.app.camera.processor.udccal.UdcCalProcessor;
import app.log.LogHelper;

public final class UdcDefaultProcessor extends UdcCalProcessor {
    public UdcDefaultProcessor(String command) {
        super(command);
    }

    @Override
    public final boolean checkAllowProcessing2(boolean readUdcVersion) {
        Log.i(logTag, "checkAllowProcessing(" + readUdcVersion + "), always true as default");
        return true;
    }

    @Override
    public final String processCommand(String commandPrefix, String commandName, String commandVar) {
        LogHelper.appendAndLogInfo(new StringBuilder("processCommand for "), this.command, logTag);
        // commandVar is not passed on, so only prefix and name reach the calibration.
        return processUdcCalibration(commandPrefix, commandName);
    }
}
