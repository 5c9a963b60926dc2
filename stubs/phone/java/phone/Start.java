/*
 * Runs the program in Robolectric as the phone would around it. It reads the start.* properties,
 * delivers one intent, then loops: it pumps the main looper, launches the activities that get
 * started, feeds the timed inputs and closes the activities that have finished. At the end it
 * prints what the program sent, started, set and wrote.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;
import java.util.zip.CRC32;

/**
 * The host's part of a run: what the phone does around the program. It delivers one intent, given
 * on the command line, to an activity, a receiver or the service of the manifest, follows the
 * activities of the program that get started, presses the operator's keys and buttons at their
 * times, pumps the main looper in step with the real clock (each step once the program's own threads
 * have caught up) and prints what came back. Not a test: it asserts nothing; tests use its launch and
 * run.
 *
 * mvn test -Dtest=Start -Dstart.component=activity:.CameraTestActivity -Dstart.extras=testtype=HW,arg1=rear
 * Properties (start.*): component (activity:|receiver:|service: and a class, ".X" in the app's
 * package; none: the receivers of the manifest that match the intent), action, data, extras
 * (k=v,k2=v2; k:int=1, k:bool=true), seconds (10), keys (VOLUME_UP@2,...), clicks (view id name or
 * text, or number @ second; "id name=text" types into a text field), next (further intents to the
 * same component: extras@second;...),
 * transact (service: code:arg,arg;...), packages (other apps installed on the phone: a,b), props
 * (system properties before the run: k=v,...), log (app, all, none), out (copy of the files written).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static final String[] DEVICE_DIRS = {"/efs", "/mnt/vendor", "/data", "/sys/class/camera",
            "/sys/class/sensors", "/sys/class/sec", "/sys/class/lcd"};

    final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> launched = new ArrayList<>();
    final List<Activity> finishedInCreate = new ArrayList<>();
    final List<Intent> otherStarts = new ArrayList<>();
    final long t0 = SystemClock.uptimeMillis();
    String lastScreen = "";
    Map<String, String> propsBefore = new TreeMap<>();

    @Test
    public void start() throws Exception {
        String log = System.getProperty("start.log", "app");
        ShadowLog.setTimeSupplier(() -> String.format("[%7.3f]", seconds()));
        ShadowLog.stream = "none".equals(log) ? null : new LogFilter("all".equals(log));
        System.setErr(new ShortTraces());
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> System.out.println(
                "== thread " + t.getName() + " died: " + trace(e)));
        if (!new File("/sys/class/camera/rear/supported_cameraIds").exists()) {
            System.out.println("== no device files here: the program's writes to /efs, /data ... land on this machine;"
                    + " run it through stubs/device/on-phone.sh");
        }
        for (String name : System.getProperty("start.packages", "").split(",")) {
            if (!name.isEmpty()) {
                install(name);
            }
        }
        for (String pair : System.getProperty("start.props", "").split(",")) {
            if (pair.contains("=")) {
                SystemProperties.set(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        propsBefore = properties();
        Map<String, String> before = snapshot();
        System.setSecurityManager(new ExitTrap());
        try {
            deliver(intent(), System.getProperty("start.component", ""));
            run(Double.parseDouble(System.getProperty("start.seconds", "10")));
        } catch (ProcessExit e) {
            System.out.println("== the program ended its process: " + e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        report(before);
    }

    double seconds() {
        return (SystemClock.uptimeMillis() - t0) / 1000.0;
    }

    Intent intent() {
        return intent(System.getProperty("start.extras", ""));
    }

    /** The intent of the command line with these extras ("k=v,k2=v2"). */
    Intent intent(String extras) {
        Intent intent = new Intent(System.getProperty("start.action"));
        String data = System.getProperty("start.data");
        if (data != null) {
            intent.setData(Uri.parse(data));
            if (intent.getAction() == null && "android_secret_code".equals(intent.getScheme())) {
                intent.setAction("android.provider.Telephony.SECRET_CODE");
            }
        }
        for (String pair : extras.split(",(?=[\\w.:]+=)")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            if (key.endsWith(":int")) {
                intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            } else if (key.endsWith(":bool")) {
                intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        return intent;
    }

    Class<?> componentClass(String name) throws ClassNotFoundException {
        return Class.forName(name.startsWith(".") ? app.getPackageName() + name : name);
    }

    void deliver(Intent intent, String component) throws Exception {
        String kind = component.contains(":") ? component.substring(0, component.indexOf(':')) : "receiver";
        String name = component.substring(component.indexOf(':') + 1);
        System.out.println("== start " + (name.isEmpty() ? "broadcast" : kind + " " + name) + ": " + describe(intent));
        if ("activity".equals(kind)) {
            intent.setComponent(new ComponentName(app, componentClass(name)));
            launch(intent);
        } else if ("service".equals(kind)) {
            // The service is only created and then bound by a direct onBind call. No
            // ServiceConnection receives the binder and onStartCommand never runs; the binder is
            // called in-process by transact below.
            Service service = Robolectric.buildService(componentClass(name).asSubclass(Service.class), intent).create().get();
            IBinder binder = service.onBind(intent);
            System.out.println("== bound: " + (binder == null ? "null" : binder.getClass().getName() + " " + binder.getInterfaceDescriptor()));
            pump(300);
            for (String call : System.getProperty("start.transact", "").split(";")) {
                if (binder != null && !call.isEmpty()) {
                    try {
                        transact(binder, call);
                    } catch (Exception e) {
                        exitOr(e, "transact " + call + " threw");
                    }
                }
            }
        } else {
            List<String> receivers = new ArrayList<>();
            if (!name.isEmpty()) {
                receivers.add(componentClass(name).getName());
            } else {
                for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                    receivers.add(info.activityInfo.name);
                }
            }
            if (receivers.isEmpty()) {
                System.out.println("== no receiver of the manifest takes it; sent as a broadcast");
                app.sendBroadcast(intent);
            }
            for (String receiver : receivers) {
                // Each receiver is built here and its onReceive runs at once on this thread with
                // its own copy of the intent, not through the phone's broadcast queue.
                System.out.println("== onReceive " + receiver);
                ((BroadcastReceiver) Class.forName(receiver).getDeclaredConstructor().newInstance())
                        .onReceive(app, new Intent(intent));
            }
        }
    }

    public void launch(Intent intent) {
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("== not in the program: " + e.getMessage());
            return;
        }
        System.out.println(String.format("== %.1fs launch %s: %s", seconds(), cls.getSimpleName(), describe(intent)));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        launched.add(controller);
        try {
            controller.create();
            // An activity that finishes in onCreate is neither started nor resumed: the phone
            // destroys it at once.
            if (controller.get().isFinishing()) {
                finishedInCreate.add(controller.get());
            } else {
                controller.start().postCreate(null).resume().visible().topActivityResumed(true);
            }
        } catch (Throwable e) {
            exitOr(e, cls.getSimpleName() + " failed to start");
        }
    }

    /** Transaction "code:arg,arg[,value]" on the service's binder; code 5 sends its value as bytes. */
    void transact(IBinder binder, String call) throws Exception {
        int code = Integer.parseInt(call.split(":")[0]);
        String[] args = call.contains(":") ? call.substring(call.indexOf(':') + 1).split(",", code == 3 || code == 5 ? 3 : 2) : new String[0];
        Parcel data = Parcel.obtain(), reply = Parcel.obtain();
        data.writeInterfaceToken(binder.getInterfaceDescriptor());
        for (int i = 0; i < args.length; i++) {
            if (code == 5 && i == args.length - 1) {
                data.writeByteArray(args[i].getBytes());
            } else {
                data.writeString(args[i]);
            }
        }
        binder.transact(code, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
        Object value = code == 3 || code == 5 ? reply.readInt() : code == 4 ? show(reply.createByteArray()) : reply.readString();
        System.out.println("== transact " + call + " -> " + value);
        pump(100);
    }

    void run(double limit) throws InterruptedException {
        run(limit, System.getProperty("start.keys", ""), System.getProperty("start.clicks", ""),
                System.getProperty("start.next", ""));
    }

    /**
     * Runs the launched activities until they have all finished or limit seconds have passed,
     * giving the operator's keys and clicks ("name@second,...") at their times.
     */
    public void run(double limit, String keys, String clicks) throws InterruptedException {
        run(limit, keys, clicks, "");
    }

    /**
     * As above, and delivers the next intents ("extras@second;...", start.next) to the command
     * line's component with its action at their times, as the factory line sends its next code.
     */
    void run(double limit, String keys, String clicks, String next) throws InterruptedException {
        Map<Double, String> inputs = new TreeMap<>();
        for (String kind : new String[]{"keys", "clicks", "next"}) {
            String list = kind.equals("keys") ? keys : kind.equals("clicks") ? clicks : next;
            for (String item : list.split(kind.equals("next") ? ";" : ",")) {
                if (item.contains("@")) {
                    double at = Double.parseDouble(item.substring(item.lastIndexOf('@') + 1));
                    while (inputs.containsKey(at)) {
                        at += 1e-6;
                    }
                    inputs.put(at, kind + ":" + item.substring(0, item.lastIndexOf('@')));
                }
            }
        }
        double lastLook = 0, doneAt = -1;
        while (seconds() < limit) {
            pump(50);
            followStarts();
            Activity top = top();
            runningTask(top);
            while (!inputs.isEmpty() && inputs.keySet().iterator().next() <= seconds()) {
                input(top, inputs.remove(inputs.keySet().iterator().next()));
            }
            if (seconds() - lastLook >= 0.5) {
                lastLook = seconds();
                look(top);
            }
            for (ActivityController<? extends Activity> controller : launched) {
                Activity activity = controller.get();
                if (activity.isFinishing() && !activity.isDestroyed()) {
                    look(activity);
                    System.out.println(String.format("== %.1fs %s finished: %s", seconds(),
                            activity.getClass().getSimpleName(), result(activity)));
                    try {
                        if (!finishedInCreate.contains(activity)) {
                            controller.pause().stop();
                        }
                        controller.destroy();
                    } catch (Throwable e) {
                        exitOr(e, activity.getClass().getSimpleName() + " failed to close");
                    }
                }
            }
            if (!launched.isEmpty() && top() == null && doneAt < 0) {
                doneAt = seconds();
            }
            if (top() != null) {
                doneAt = -1;
            }
            // An activity that the last intent started is launched in the next round.
            if (doneAt >= 0 && seconds() - doneAt > 0.5 && !inputs.values().stream().anyMatch(i -> i.startsWith("next:"))
                    && shadowOf(app).peekNextStartedActivity() == null) {
                return;
            }
        }
        System.out.println(String.format("== %.1fs time is up (%s s, -Dstart.seconds)", seconds(), limit));
    }

    /**
     * Runs the main looper for ms of real time, in small steps, so the fake clock keeps pace with the
     * program's threads: a step waits until they have done what the last one let them do.
     */
    void pump(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            settle();
            try {
                // Each 10 ms of real sleep moves the fake clock by 10 ms, and settle can add
                // waits, so the fake clock never runs faster than real time and may run slower.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            } catch (Throwable e) {
                exitOr(e, "main thread threw");
            }
        }
    }

    /**
     * Waits, at most a second, until no thread of the program (the threads of the app's class loader,
     * but this one) is running: all wait, sleep or are blocked. The phone's threads keep up with its
     * clock; here the fake clock waits for them, however busy the host is.
     */
    void settle() throws InterruptedException {
        ClassLoader program = Thread.currentThread().getContextClassLoader();
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        while (root.getParent() != null) {
            root = root.getParent();
        }
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            Thread[] threads = new Thread[root.activeCount() + 8];
            int count = root.enumerate(threads);
            boolean running = false;
            for (int i = 0; i < count && !running; i++) {
                // A thread blocked in native I/O still reports RUNNABLE, so such a thread makes
                // each settle wait its full second.
                running = threads[i] != Thread.currentThread() && threads[i].getContextClassLoader() == program
                        && threads[i].getState() == Thread.State.RUNNABLE;
            }
            if (!running) {
                return;
            }
            Thread.sleep(1);
        }
    }

    /** Activities of the program that something started are launched, as the phone would; others are only noted. */
    void followStarts() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = started.getComponent();
            // Only components of the program's own package are launched. An intent with no
            // component, or with another package's component, is only recorded in otherStarts,
            // where the phone would resolve and start it.
            if (component != null && app.getPackageName().equals(component.getPackageName())) {
                launch(started);
            } else {
                System.out.println(String.format("== %.1fs started: %s", seconds(), describe(started)));
                otherStarts.add(started);
            }
        }
    }

    Activity top() {
        for (int i = launched.size() - 1; i >= 0; i--) {
            Activity activity = launched.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /** The phone's task list shows the program's top activity, as CameraUtils.getTopActivityName reads it. */
    void runningTask(Activity top) {
        // The task list is rebuilt each round and holds at most the program's top activity, unlike
        // the phone's list of all running tasks.
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (top != null) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = top.getComponentName();
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    void input(Activity top, String input) {
        String what = input.substring(input.indexOf(':') + 1);
        if (input.startsWith("next:")) {
            try {
                deliver(intent(what), System.getProperty("start.component", ""));
            } catch (Exception e) {
                exitOr(e, "next intent failed");
            }
        } else if (top == null) {
            System.out.println(String.format("== %.1fs %s: no activity on screen", seconds(), input));
        } else if (input.startsWith("keys:")) {
            int code;
            try {
                code = what.matches("\\d+") ? Integer.parseInt(what) : KeyEvent.class.getField("KEYCODE_" + what).getInt(null);
            } catch (ReflectiveOperationException e) {
                System.out.println("== unknown key " + what);
                return;
            }
            System.out.println(String.format("== %.1fs key %s (%d) to %s", seconds(), what, code, top.getClass().getSimpleName()));
            long now = SystemClock.uptimeMillis();
            whileClockRuns(() -> {
                top.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
                top.dispatchKeyEvent(new KeyEvent(now, now + 100, KeyEvent.ACTION_UP, code, 0));
            });
        } else if (what.contains("=")) {
            // Typing into a text field: "view id name=text".
            String name = what.substring(0, what.indexOf('='));
            int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
            View view = null;
            for (View root : roots(top)) {
                view = view != null ? view : find(root, id, name);
            }
            System.out.println(String.format("== %.1fs type %s: %s", seconds(), what,
                    view instanceof TextView ? view.getClass().getSimpleName() : "no such text field on screen"));
            if (view instanceof TextView) {
                TextView field = (TextView) view;
                whileClockRuns(() -> field.setText(what.substring(what.indexOf('=') + 1)));
            }
        } else {
            int id = what.matches("\\d+") ? Integer.parseInt(what) : app.getResources().getIdentifier(what, "id", app.getPackageName());
            View view = null;
            for (View root : roots(top)) {
                view = view != null ? view : find(root, id, what);
            }
            System.out.println(String.format("== %.1fs click %s: %s", seconds(), what,
                    view == null ? "no such view on screen" : view.getClass().getSimpleName() + " " + text(view)));
            if (view != null) {
                // performClick does not check isEnabled, so a disabled view's listener still runs,
                // where a tap on the phone would do nothing.
                whileClockRuns(view::performClick);
            }
        }
    }

    /**
     * Runs the operator's input on the main thread while the phone's clock runs on: a click or key
     * handler of the program may hold the main thread (waiting for a focus or a capture, say), and
     * meanwhile the phone's cameras keep delivering frames. A helper thread moves the clock on in
     * step with the program's threads until the handler returns.
     */
    public void whileClockRuns(Runnable handler) {
        AtomicBoolean held = new AtomicBoolean(true);
        Thread clock = new Thread(() -> {
            try {
                while (held.get()) {
                    Thread.sleep(10);
                    settle();
                    if (held.get()) {
                        // Under Robolectric, SystemClock.sleep moves the fake clock on instead of
                        // waiting; that is how time passes while the main thread is held by the
                        // handler.
                        SystemClock.sleep(10);
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, "phone-clock");
        clock.start();
        try {
            handler.run();
        } finally {
            held.set(false);
            try {
                clock.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        // Only the latest dialog is searched, ahead of the activity's decor view; other dialogs
        // and popup windows are not.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (activity != null) {
            roots.add(activity.getWindow().getDecorView());
        }
        return roots;
    }

    /** The view that a tap would reach: shown, and the topmost (last drawn) of the views that match. */
    View find(View view, int id, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A match needs only visibility and an equal id or text, not the view's bounds or whether
        // another view covers it, so it can find a view that a real tap would not reach.
        if ((id != 0 && view.getId() == id) || (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText())))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Prints the visible texts of the screen when they changed. */
    void look(Activity activity) {
        StringBuilder screen = new StringBuilder();
        for (View root : roots(activity)) {
            texts(root, screen);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            screen.append(" | toast: ").append(ShadowToast.getTextOfLatestToast());
        }
        String now = (activity == null ? "" : activity.getClass().getSimpleName() + ":") + screen;
        if (!now.equals(lastScreen)) {
            lastScreen = now;
            System.out.println(String.format("== %.1fs screen %s", seconds(), now));
        }
    }

    void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(text(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    String text(View view) {
        String name = "";
        if (view.getId() >>> 24 == 0x7f || view.getId() >>> 24 == 0x01) {
            name = app.getResources().getResourceEntryName(view.getId()) + "=";
        } else if (view.getId() > 0) {
            name = view.getId() + "=";
        }
        String kind = view instanceof android.widget.Button ? "[" : "\"";
        String end = view instanceof android.widget.Button ? "]" : "\"";
        return name + kind + (view instanceof TextView ? String.valueOf(((TextView) view).getText()).replace('\n', ' ') : "") + end;
    }

    String result(Activity activity) {
        int code = shadowOf(activity).getResultCode();
        Intent data = shadowOf(activity).getResultIntent();
        return "result " + (code == Activity.RESULT_OK ? "RESULT_OK" : code == Activity.RESULT_CANCELED ? "RESULT_CANCELED" : "")
                + " (" + code + ")" + (data == null ? "" : " " + describe(data));
    }

    void report(Map<String, String> before) throws IOException {
        System.out.println(String.format("== outcome after %.1fs", seconds()));
        for (ActivityController<? extends Activity> controller : launched) {
            Activity activity = controller.get();
            System.out.println("activity " + activity.getClass().getSimpleName() + ": "
                    + (activity.isFinishing() || activity.isDestroyed() ? "finished, " : "still running, ") + result(activity));
        }
        System.out.println("broadcasts sent:");
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            System.out.println(("com.sec.factory.camera.ACTION_TEST_STATUS".equals(intent.getAction()) ? "  STATUS " : "  ") + describe(intent));
        }
        System.out.println("activities started outside the program:");
        for (Intent intent : otherStarts) {
            System.out.println("  " + describe(intent));
        }
        System.out.println("services started:");
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            System.out.println("  " + describe(intent));
        }
        System.out.println("system properties set:");
        for (Map.Entry<String, String> prop : properties().entrySet()) {
            String old = propsBefore.get(prop.getKey());
            if (!prop.getValue().equals(old)) {
                System.out.println("  " + prop.getKey() + "=" + prop.getValue() + (old == null ? "" : " (was " + old + ")"));
            }
        }
        System.out.println("files written:");
        Map<String, String> after = snapshot();
        String out = System.getProperty("start.out");
        for (Map.Entry<String, String> file : after.entrySet()) {
            String old = before.get(file.getKey());
            if (!file.getValue().equals(old)) {
                System.out.println("  " + file.getKey() + " (" + file.getValue().split(" ")[0] + " bytes"
                        + (old == null ? ", new)" : ", changed)") + preview(file.getKey()));
                if (out != null) {
                    Path copy = Paths.get(out, file.getKey());
                    Files.createDirectories(copy.getParent());
                    Files.copy(Paths.get(file.getKey()), copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        for (String gone : new TreeSet<>(before.keySet())) {
            if (!after.containsKey(gone)) {
                System.out.println("  " + gone + " (deleted)");
            }
        }
        lastScreen = "";
        look(top());
    }

    /** Another app on the phone (start.packages), as the program's package lookups find it. */
    public void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        System.out.println("== installed: " + packageName);
    }

    /** The phone's system properties (start.props sets some before the run). */
    static Map<String, String> properties() {
        SystemProperties.get("ro.product.model");
        Map<String, String> props = new TreeMap<>();
        java.util.Properties all = org.robolectric.util.ReflectionHelpers.getStaticField(
                org.robolectric.shadows.ShadowSystemProperties.class, "buildProperties");
        for (String name : all.stringPropertyNames()) {
            props.put(name, all.getProperty(name));
        }
        return props;
    }

    /** Path -> "size crc" of the files under the device directories and the app's storage. */
    Map<String, String> snapshot() throws IOException {
        List<String> dirs = new ArrayList<>(Arrays.asList(DEVICE_DIRS));
        dirs.add(Environment.getExternalStorageDirectory().getPath());
        dirs.add(app.getDataDir().getPath());
        Map<String, String> files = new TreeMap<>();
        for (String dir : dirs) {
            if (!Files.isDirectory(Paths.get(dir))) {
                continue;
            }
            try (Stream<Path> walk = Files.walk(Paths.get(dir), 12)) {
                walk.filter(Files::isRegularFile).forEach(path -> {
                    try {
                        byte[] bytes = Files.readAllBytes(path);
                        CRC32 crc = new CRC32();
                        crc.update(bytes);
                        files.put(path.toString(), bytes.length + " " + crc.getValue());
                    } catch (IOException e) {
                        files.put(path.toString(), "? unreadable");
                    }
                });
            }
        }
        return files;
    }

    String preview(String path) {
        try {
            byte[] bytes = Files.readAllBytes(Paths.get(path));
            return bytes.length == 0 ? "" : ": " + show(bytes);
        } catch (IOException e) {
            return "";
        }
    }

    static String show(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        String text = new String(bytes, 0, Math.min(bytes.length, 120), java.nio.charset.StandardCharsets.ISO_8859_1);
        return text.matches("[\\p{Print}\\s]*") ? text.trim().replace("\n", "\\n") + (bytes.length > 120 ? "..." : "")
                : bytes.length + " bytes";
    }

    static String describe(Intent intent) {
        StringBuilder out = new StringBuilder();
        if (intent.getAction() != null) {
            out.append(intent.getAction()).append(' ');
        }
        if (intent.getComponent() != null) {
            out.append(intent.getComponent().flattenToShortString()).append(' ');
        }
        if (intent.getData() != null) {
            out.append(intent.getData()).append(' ');
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (String key : new TreeSet<>(extras.keySet())) {
                Object value = extras.get(key);
                values.put(key, value instanceof byte[] ? show((byte[]) value)
                        : value != null && value.getClass().isArray() ? Arrays.deepToString(new Object[]{value}) : value);
            }
            out.append(values);
        }
        return out.toString().trim();
    }

    /** Rethrows the program's System.exit (wrapped or not); prints any other failure. */
    static void exitOr(Throwable e, String what) {
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (cause instanceof ProcessExit) {
                throw (ProcessExit) cause;
            }
        }
        System.out.println("== " + what + ": " + trace(e));
    }

    static String trace(Throwable e) {
        StringBuilder out = new StringBuilder(e.toString());
        StackTraceElement[] frames = e.getStackTrace();
        for (int i = 0; i < Math.min(frames.length, 8); i++) {
            out.append("\n      at ").append(frames[i]);
        }
        if (e.getCause() != null && e.getCause() != e) {
            out.append("\n    caused by ").append(trace(e.getCause()));
        }
        return out.toString();
    }

    /** The program's log lines (tags GARLEVEL*, FACAM*), and warnings and errors of the others, unless all are asked for. */
    static final class LogFilter extends PrintStream {
        final boolean all;
        boolean shown;

        LogFilter(boolean all) {
            super(System.out, true);
            this.all = all;
        }

        @Override
        public void println(String line) {
            String rest = line.replaceFirst("^\\[[ .\\d]+\\]\\s*", "");
            shown = all || rest.matches("(?s)./(GARLEVEL|FACAM).*") || rest.matches("(?s)[WEA]/.*");
            if (shown) {
                super.println(line);
            }
        }

        @Override
        public void println(Object line) {
            if (shown) {
                super.println(line);
            }
        }
    }

    /** The stack traces that the program prints on its error stream, cut after a few frames. */
    static final class ShortTraces extends PrintStream {
        int frames;

        ShortTraces() {
            super(System.err, true);
        }

        @Override
        public void println(Object line) {
            println(String.valueOf(line));
        }

        @Override
        public void println(String line) {
            // Frame lines of a trace are counted: the first three pass, the fourth prints as a
            // lone tab and "...", and later ones are dropped; any other line sets the count back
            // to zero.
            frames = line.startsWith("\tat ") || line.startsWith("\t...") ? frames + 1 : 0;
            if (frames <= 4) {
                super.println(frames == 4 ? "\t..." : line);
            }
        }
    }

    /** System.exit ends the phone's process: here it ends the run, and the report is still printed. */
    static final class ProcessExit extends SecurityException {
        ProcessExit(int status) {
            super("System.exit(" + status + ")");
        }
    }

    static final class ExitTrap extends SecurityManager {
        /**
         * Every other permission check passes, so this manager restricts nothing but exit.
         */
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkPermission(Permission permission, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // Only an exit on the main looper's thread becomes ProcessExit. On any other thread
            // checkExit returns and the exit goes ahead, ending the host JVM, where on the phone
            // it would end only the program's process.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                throw new ProcessExit(status);
            }
        }
    }
}
