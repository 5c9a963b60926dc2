/*
 * Runs the qvrdatalogger command as a child process and judges the run from what its output left
 * in static fields. runQvrDataLogger marks the slot as TESTING through FactoryUtil, then runs the
 * command through runShellCommand. That method feeds every output line to an OutputCallback, which
 * fills vrStarted, folderName and errorCode, and runQvrDataLogger then checks those fields in
 * turn. All state is static and shared with OutputCallback and ActionRunnable, which watches
 * qvrThread and lastMessageTime during a run.
 */
package app.factory.test;

import android.text.TextUtils;
import android.util.Log;

import app.camera.sysfs.FactoryUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class QvrTestController {
   public static final String[] trackingModes = new String[]{"tracking", "ctrl-tracking", "face-tracking", "rgb:capture_fps=15"};
   public static final String[] eyeNames = new String[]{"eye-left", "eye-right"};
   public static final String[] displayConfigPaths = new String[]{"/mnt/vendor/efs/left_display.textproto", "/mnt/vendor/efs/right_display.textproto"};
   public static boolean running = false;
   /**
    * Epoch milliseconds of the latest logger stdout line, stored as a double; zero means no line
    * yet in the current run.
    */
   public static double lastMessageTime = 0.0D;
   public static String startCommand;
   /**
    * ActionRunnable case 1 watches this thread and, after a quiet timeout, interrupts it and sets
    * the field to null.
    */
   public static Thread qvrThread;
   public static int retryCount;
   /**
    * Passed to every FactoryUtil call to pick the slot; it stays -1 until assigned.
    */
   public static int slotId = -1;
   public static String displayMode = "off";
   public static boolean vrStarted = false;
   public static String statusText;
   public static String errorCode;
   public static String folderName;
   public static String hashMarker;
   public static String hashValue;
   public static boolean copyOk;
   public static OutputCallback commandCallback;
   public static OutputCallback copyCallback;
   public static OutputCallback hashCallback;

   /**
    * Only lastMessageTime is reset here; vrStarted, folderName and errorCode are read as the
    * callback and any earlier run left them.
    */
   public static boolean runQvrDataLogger(String command) {
      boolean result = false;
      FactoryUtil.setVstNorritraStateOnGoing("TESTING", slotId);
      lastMessageTime = 0.0D;
      boolean success;
      if (commandCallback == null) {
         commandCallback = new OutputCallback(2);
      }

      // Blocks until the child's stdout closes and its stderr has been replayed, so the checks
      // below see every line.
      if (!runShellCommand(command, commandCallback)) {
         Log.e("FACAM/Ncamtest501XVstMulticalTester", "runQvrDataLogger failed to run command");
         errorCode = String.valueOf(41000005);
         success = false;
      } else {
         success = true;
      }

      // Each check fills errorCode only while it is still empty, so the first cause wins,
      // including one the callback stored; a missing VR start is reported ahead of a missing
      // folder.
      if (TextUtils.isEmpty(errorCode) && !vrStarted) {
         Log.e("FACAM/Ncamtest501XVstMulticalTester", "runQvrDataLogger VR is not started");
         errorCode = String.valueOf(41000006);
         success = false;
      }

      if (TextUtils.isEmpty(errorCode) && TextUtils.isEmpty(folderName)) {
         Log.e("FACAM/Ncamtest501XVstMulticalTester", "runQvrDataLogger capture folder is not detected");
         errorCode = String.valueOf(41000008);
         success = false;
      }

      if (success && TextUtils.isEmpty(errorCode)) {
         FactoryUtil.setVstNorritraStateOnGoing("none", slotId);
         result = success;
      } else {
         // The code is written only while the stored error still reads "TESTING", which leaves in
         // place any code the callback already wrote.
         if ("TESTING".equals(FactoryUtil.getVstNorritraError(slotId))) {
            FactoryUtil.setVstNorritraError(errorCode, slotId);
         }
      }

      return result;
   }

   /**
    * Returns true once both streams have been read, whatever the exit status. It returns false
    * only for an empty command or any Throwable, including an interrupted join.
    */
   public static boolean runShellCommand(String command, OutputCallback callback) {
      if (TextUtils.isEmpty(command)) {
         Log.e("FACAM/Ncamtest501XVstMulticalTester", "runShellCommand no command input");
         return false;
      } else {
         try {
            Log.i("FACAM/Ncamtest501XVstMulticalTester", "runShellCommand : " + command);
            InputStream[] streams = new InputStream[2];
            // Runtime.exec splits the string on whitespace and starts the program directly,
            // without a shell, so quotes and pipes are not interpreted.
            Process process = Runtime.getRuntime().exec(command);
            streams[0] = process.getInputStream();
            final InputStream errorStream = process.getErrorStream();
            final ByteArrayOutputStream errorBytes = new ByteArrayOutputStream();
            // Stderr is collected in the background so the child never blocks on a full pipe.
            Thread errorDrain = new Thread(() -> {
               byte[] buffer = new byte[4096];
               try {
                  int count;
                  while ((count = errorStream.read(buffer)) != -1) {
                     errorBytes.write(buffer, 0, count);
                  }
               } catch (IOException e) {
                  Log.e("FACAM/Ncamtest501XVstMulticalTester", "runShellCommand stderr read exception " + e.getMessage());
               }
            });
            errorDrain.start();

            // Stdout is read to its end on this thread first; only then is the finished stderr
            // buffer replayed, so every stderr line reaches the callback after all stdout lines.
            for(int streamIndex = 0; streamIndex < 2; ++streamIndex) {
               if (streamIndex == 1) {
                  // join waits until the drain thread reaches end of stream, so errorBytes is
                  // complete before it is copied.
                  errorDrain.join();
                  streams[1] = new ByteArrayInputStream(errorBytes.toByteArray());
               }
               BufferedReader reader = new BufferedReader(new InputStreamReader(streams[streamIndex]));

               while(true) {
                  String line = reader.readLine();
                  if (line == null) {
                     break;
                  }

                  if (callback != null) {
                     // stdout lines go to the first argument, stderr lines to the second
                     String output = streamIndex == 0 ? line : null;
                     String error = streamIndex == 0 ? null : line;
                     callback.onOutput(output, error);
                  } else {
                     Log.i("FACAM/Ncamtest501XVstMulticalTester", "runShellCommand no msg callback");
                  }
               }
            }

            // The child is stopped after its output ends; destroyForcibly follows only if the
            // plain destroy left it running.
            process.destroy();
            if (process.isAlive()) {
               process.destroyForcibly();
            }

            return true;
         } catch (Throwable e) {
            Log.e("FACAM/Ncamtest501XVstMulticalTester", "runShellCommand process exception " + e.getMessage());
            e.printStackTrace();
            return false;
         }
      }
   }

   /**
    * Stores the code as text and writes it to the slot at once, without the "TESTING" check that
    * runQvrDataLogger makes.
    */
   public static void reportError(int code) {
      errorCode = String.valueOf(code);
      FactoryUtil.setVstNorritraError(errorCode, slotId);
   }
}
