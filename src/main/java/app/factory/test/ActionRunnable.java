/*
 * Runs one of twenty numbered steps, chosen by the action code given at construction, so one
 * Runnable type can be posted for every step. Code 0 starts the qvrdatalogger command through
 * QvrTestController. Code 1 watches the thread stored in QvrTestController.qvrThread by polling
 * the lastMessageTime that OutputCallback refreshes on each output line. The other codes show,
 * hide, enable or restyle BaseTestlet.sharedState and drive PreviewManager.instance. Each step
 * rereads these shared static fields and skips any that are null, so it can run before or after
 * they are set.
 */
package app.factory.test;

import com.sec.android.app.camera.R;

import app.camera.PreviewManager;

import app.camera.sysfs.FactoryUtil;

import dispatch.CallbackDispatcher;

import camera.testlet.BaseTestlet;

import android.util.Log;
import android.widget.ImageButton;

public final class ActionRunnable implements Runnable {
  /**
   * Picks the switch branch in run; values outside 0 to 19 fall to the default branch, which does
   * what case 4 does.
   */
  public final int action;

  public ActionRunnable(int action) {
    this.action = action;
  }

  @Override
  public final void run() {
    switch(this.action) {
      case 0:
          // Runs the command on the calling thread and blocks until its output ends; the boolean
          // result is ignored, since runQvrDataLogger writes its own error to FactoryUtil.
          QvrTestController.runQvrDataLogger(QvrTestController.startCommand);
          return;
      case 1:
          if (QvrTestController.qvrThread != null) {
            // The baseline is the time of the latest logger output line; waitCount counts
            // consecutive one-second polls in which that time did not change.
            double lastUpdate = QvrTestController.lastMessageTime;
            int waitCount = 0;

            // waits while the thread runs, giving up after about 60 seconds without new output
            while(QvrTestController.qvrThread != null && waitCount <= 60 && (QvrTestController.qvrThread.getState() == Thread.State.RUNNABLE || QvrTestController.qvrThread.getState() == Thread.State.TIMED_WAITING)) {
              Log.i("FACAM/Ncamtest501XVstMulticalTester", "observeQvrThread qvr thread is running");
              double currentUpdate = QvrTestController.lastMessageTime;
              // A changed timestamp resets the counter, so the loop ends only after 61 quiet polls
              // in a row; with a new line every 10 seconds the counter peaks near 9 and the watch
              // goes on.
              if (lastUpdate == currentUpdate) {
                Log.i("FACAM/Ncamtest501XVstMulticalTester", "observeQvrThread no msg update, wait : " + waitCount);
                waitCount++;
              } else {
                Log.i("FACAM/Ncamtest501XVstMulticalTester", "observeQvrThread msg update : 0");
                waitCount = 0;
                lastUpdate = currentUpdate;
              }

              // An interrupted sleep is logged and the loop continues, so an interrupt does not
              // end the watch early.
              try {
                Thread.sleep(1000L);
              } catch (Exception e) {
                Log.e("FACAM/Ncamtest501XVstMulticalTester", "observeQvrThread exception during QVR Thread observe sleep " + e.getMessage());
              }
            }

            // The loop also ends when the thread leaves RUNNABLE and TIMED_WAITING; a terminated
            // thread ends the watch with no error recorded.
            if (QvrTestController.qvrThread != null) {
              Log.i("FACAM/Ncamtest501XVstMulticalTester", "observeQvrThread qvr thread state : " + QvrTestController.qvrThread.getState());
              if (QvrTestController.qvrThread.getState() == Thread.State.TERMINATED) {
                Log.i("FACAM/Ncamtest501XVstMulticalTester", "observeQvrThread target thread is done");
                return;
              }
            }

            // After a quiet timeout waitCount is 61 here; a thread that left the loop in another
            // state, such as WAITING, with fewer quiet polls falls through to the plain return.
            if (waitCount >= 60) {
              Log.e("FACAM/Ncamtest501XVstMulticalTester", "observeQvrThread force stop qvr thread");
              // Error 41000012 is recorded only while the slot's stored error still reads
              // "TESTING", so a code the output callback already wrote is kept.
              if ("TESTING".equals(FactoryUtil.getVstNorritraError(QvrTestController.slotId))) {
                QvrTestController.reportError(41000012);
              }

              // The field is copied to a local before the interrupt, then cleared so later watches
              // find no thread.
              Thread thread = QvrTestController.qvrThread;
              if (thread != null) {
                thread.interrupt();
                QvrTestController.qvrThread = null;
                return;
              }
            }
            return;
          }
          // Reached when no thread had been stored by the time this step ran.
          Log.e("FACAM/Ncamtest501XVstMulticalTester", "observeQvrThread no thread input");
          return;
      case 2:
          // Each later case null-checks the shared view and the preview manager before using them.
          // Several codes do the same work: 3 and 13, 7 and 14, 9 and 10, 11 and 15 to 17, 18 and
          // 19, and 4 and the default.
          CallbackDispatcher view = BaseTestlet.sharedState;
          if (view != null) {
            view.show();
          }

          PreviewManager preview = PreviewManager.instance;
          if (preview != null) {
            preview.resumeAll();
          }
          return;
      case 3:
          view = BaseTestlet.sharedState;
          if (view != null) {
            view.hide();
          }

          preview = PreviewManager.instance;
          if (preview != null) {
            preview.runOnAll();
          }
          return;
      case 4:
          preview = PreviewManager.instance;
          if (preview != null) {
            preview.runOnAll();
          }
          return;
      case 5:
          preview = PreviewManager.instance;
          if (preview != null) {
            preview.resumeAll();
          }
          return;
      case 6:
          view = BaseTestlet.sharedState;
          if (view != null) {
            view.show();
          }
          return;
      // The cast assumes primaryView is an ImageButton; any other type throws ClassCastException.
      case 7:
          view = BaseTestlet.sharedState;
          if (view != null) {
            ((ImageButton)view.primaryView).setEnabled(false);
          }
          return;
      case 8:
          view = BaseTestlet.sharedState;
          if (view != null) {
            view.enable();
          }
          return;
      case 9:
          preview = PreviewManager.instance;
          if (preview != null) {
            preview.hideAll();
          }

          view = BaseTestlet.sharedState;
          if (view != null) {
            view.show();
          }
          return;
      case 10:
          preview = PreviewManager.instance;
          if (preview != null) {
            preview.hideAll();
          }

          view = BaseTestlet.sharedState;
          if (view != null) {
            view.show();
          }
          return;
      case 11:
          view = BaseTestlet.sharedState;
          if (view != null) {
            view.hide();
          }
          return;
      case 12:
          view = BaseTestlet.sharedState;
          if (view != null) {
            view.enable();
            // Reads the static field again instead of the local, so it shows whatever sharedState
            // holds at this moment.
            BaseTestlet.sharedState.show();
          }

          preview = PreviewManager.instance;
          if (preview != null) {
            preview.hideAll();
          }
          return;
      case 13:
          view = BaseTestlet.sharedState;
          if (view != null) {
            view.hide();
          }

          preview = PreviewManager.instance;
          if (preview != null) {
            preview.runOnAll();
          }
          return;
      case 14:
          view = BaseTestlet.sharedState;
          if (view != null) {
            ((ImageButton)view.primaryView).setEnabled(false);
          }
          return;
      case 15:
          view = BaseTestlet.sharedState;
          if (view != null) {
            view.hide();
          }
          return;
      case 16:
          view = BaseTestlet.sharedState;
          if (view != null) {
            view.hide();
          }
          return;
      case 17:
          view = BaseTestlet.sharedState;
          if (view != null) {
            view.hide();
          }
          return;
      // Swaps the button image to the recording_stop drawable; the same ImageButton cast rule as
      // case 7 applies.
      case 18:
          view = BaseTestlet.sharedState;
          if (view != null) {
            ((ImageButton)view.primaryView).setImageResource(R.drawable.recording_stop);
          }
          return;
      case 19:
          view = BaseTestlet.sharedState;
          if (view != null) {
            ((ImageButton)view.primaryView).setImageResource(R.drawable.recording_stop);
          }
          return;
      default:
          preview = PreviewManager.instance;
          // Any unrecognised action code lands here and runs the previews just as case 4 does.
          if (preview != null) {
            preview.runOnAll();
          }
          return;
    }
  }
}
