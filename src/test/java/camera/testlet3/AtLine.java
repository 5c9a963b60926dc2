package camera.testlet3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.sec.android.app.camera.receiver.AtBroadcastReceiver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.Collectors;

import phone.Start;

/**
 * The factory line as the AT jobs see it: each code is an ACTION_CAMERATEST broadcast to the
 * program's AtBroadcastReceiver (the first one starts the test screen, the next ones reach it
 * through its internal broadcast), and its answer is the next broadcast of the program that carries
 * a result extra. The phone runs through the start command's runner.
 */
final class AtLine {
    final Start phone = new Start();
    final Application app = RuntimeEnvironment.getApplication();
    private double clock;

    /** Sends NCAMTEST arg1..arg4 (and extra key/value pairs) and returns the answer, or null after limit s. */
    Intent send(double limit, String arg1, String arg2, String arg3, String arg4, String... extras) throws InterruptedException {
        Intent intent = new Intent("com.sec.samsungtest.ACTION_CAMERATEST").putExtra("testtype", "NCAMTEST")
                .putExtra("arg1", arg1).putExtra("arg2", arg2).putExtra("arg3", arg3).putExtra("arg4", arg4);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        int before = answers().size();
        new AtBroadcastReceiver().onReceive(app, intent);
        for (double end = clock + limit; answers().size() == before && clock < end; ) {
            clock += 0.2;
            phone.run(clock, "", "");
        }
        List<Intent> answers = answers();
        return answers.size() > before ? answers.get(answers.size() - 1) : null;
    }

    /** The result extra of the answer to the code. */
    String result(double limit, String arg1, String arg2, String arg3, String arg4, String... extras) throws InterruptedException {
        Intent answer = send(limit, arg1, arg2, arg3, arg4, extras);
        return answer == null ? null : answer.getStringExtra("result");
    }

    /** Starts the program's screen with the intent and returns the result extra it finishes with (null: not finished in 30 s). */
    String screen(Intent intent) throws InterruptedException {
        phone.launch(intent);
        Activity activity = phone.launched.get(phone.launched.size() - 1).get();
        for (double end = clock + 30; !activity.isFinishing() && clock < end; ) {
            clock += 0.2;
            phone.run(clock, "", "");
        }
        return activity.isFinishing() ? shadowOf(activity).getResultIntent().getStringExtra("result") : null;
    }

    /**
     * Closes the screens still open when the line is done, as the phone does: each one's pause takes
     * its receiver out of the program's local broadcast manager, which outlives a test.
     */
    void close() {
        for (ActivityController<? extends Activity> controller : phone.launched) {
            if (!controller.get().isDestroyed()) {
                controller.get().finish();
                controller.pause().stop().destroy();
            }
        }
    }

    List<Intent> answers() {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> i.hasExtra("result")).collect(Collectors.toList());
    }
}
