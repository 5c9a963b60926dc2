package com.sec.android.app.camera.receiver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import phone.Start;

/**
 * The factory line's side of an AT command: the broadcast to the program's AtBroadcastReceiver,
 * then the phone runs (Start's runner) until the status broadcast with the reply comes.
 */
public final class FactoryLine {
    public static final String STATUS = "com.sec.factory.camera.ACTION_TEST_STATUS";
    public final Start phone = new Start();
    private final long t0 = SystemClock.uptimeMillis();

    public static Intent at(String testtype, String... args) {
        Intent intent = new Intent("com.sec.samsungtest.ACTION_CAMERATEST").putExtra("testtype", testtype);
        for (int i = 0; i < args.length; i++) {
            intent.putExtra("arg" + (i + 1), args[i]);
        }
        return intent;
    }

    public static List<Intent> statuses() {
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (STATUS.equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    /** Sends the code ("NCAMTEST", "1", "0", "4", "RW1") and returns the reply, null when none came within seconds. */
    public String send(double seconds, String testtype, String... args) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        int before = statuses().size();
        new AtBroadcastReceiver().onReceive(app, at(testtype, args));
        double end = now() + seconds;
        while (statuses().size() == before && now() < end) {
            phone.run(now() + 0.05, "", "");
        }
        return statuses().size() == before ? null : statuses().get(before).getStringExtra("result");
    }

    private double now() {
        return (SystemClock.uptimeMillis() - t0) / 1000.0;
    }
}
