/*
 * Copies each source path it is given to one fixed destination with a cp -v shell command run
 * through QvrTestController, and appends the source to the caller's failedPaths list when the
 * command returns false or copyOk is false afterwards.
 */
package app.factory.test;

import java.util.ArrayList;
import java.util.function.Consumer;

import app.log.LogHelper;

public final class CalFileCopier implements Consumer {

    public final ArrayList failedPaths;
    public final String path;

    public CalFileCopier(ArrayList failedPaths, String dest) {
        path = dest;
        this.failedPaths = failedPaths;
    }

    @Override
    public final void accept(Object source) {
        String command = LogHelper.buildMessage("cp -v ", (String) source, " ") + path;
        // Reset before every run so a failure flag left by an earlier copy is not counted against
        // this path.
        QvrTestController.copyOk = true;

        if (QvrTestController.hashCallback == null) {
            QvrTestController.hashCallback = new OutputCallback(1);
        }

        OutputCallback callback = QvrTestController.hashCallback;
        boolean result = QvrTestController.runShellCommand(command, callback);

        if (!result || !QvrTestController.copyOk) {
            failedPaths.add((String) source);
        }
    }
}
