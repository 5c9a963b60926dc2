/*
 * Empty-cal-mode processor that deletes calibration files for every supported temperature and
 * replies "OK".
 */
package udc;

import android.util.Log;

public final class UdcEraseCalFilesProcessor extends UdcCalProcessor2 {
    public UdcEraseCalFilesProcessor(String command) {
        super(command);
    }

    @Override
    public final int[] getAlternativeTemperatures() {
        return supportedTemperatures;
    }

    @Override
    public final String processCommand(String commandPrefix, String commandName, String commandVar) {
        String result = null;
        Log.i("GARLEVEL/UdcSubProcessorUdcEraseCalFiles", "processCommand");
        // Deletion results are not checked, so the reply is "OK" even if no file was removed.
        for (int i = 0; i < supportedTemperatures.length; i++) {
            deleteLogFiles(supportedTemperatures[i]);
        }
        result = "OK";
        return result;
    }
}
