package app.iris;

import android.content.Context;
import android.os.Binder;

import androidx.emoji2.text.i_2;
import androidx.emoji2.text.k_2;

import app.camera.sysfs.FoldHandler;
import app.factory.test.CameraIoTestHandler;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class IrisManager implements i_2 {
    public static IrisManager instance;
    public Context context;

    /**
     * Returns null without the iris feature; otherwise one shared instance, created under the
     * class lock.
     */
    public static synchronized IrisManager getInstance(Context context) {
        if (context.getPackageManager().hasSystemFeature("com.samsung.android.camera.iris")) {
            if (instance == null) {
                IrisManager manager = new IrisManager();
                new Binder();
                new FoldHandler();
                new IrisReceiver();
                // Set before CameraIoTestHandler receives the manager, so the handler can use the
                // context.
                manager.context = context;
                new CameraIoTestHandler(manager, context);
                // Published last, so a throw above leaves instance null and the next call retries.
                instance = manager;
            }
            return instance;
        } else {
            return null;
        }
    }

    @Override
    public void a(android.support.v4.media.session.a_2 callback) {
        androidx.emoji2.text.a_2 threadFactory = new androidx.emoji2.text.a_2("EmojiCompatInitializer");
        // Zero core threads, at most one, plus core timeout: the lone worker exits after 15 idle
        // seconds.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque(), threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        threadPoolExecutor.execute(new k_2(this, callback, threadPoolExecutor));
    }
}
