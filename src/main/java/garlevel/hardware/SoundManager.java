package garlevel.hardware;

import com.sec.android.app.camera.R;
import android.content.Context;
import android.media.SoundPool;
import android.util.Log;

public final class SoundManager {
    public SoundPool soundPool;
    /**
     * init fills slots 0 to 3, so soundIndex passed to playSound must be within 0..3.
     */
    public int[] soundIds;

    public final void init(Context context) {
        if (context == null) {
            Log.e("GARLEVEL/SoundManager", "initSound: null context");
            return;
        }
        if (soundPool == null) {
            // At most 5 sounds can play at the same time.
            soundPool = new SoundPool.Builder().setMaxStreams(5).build();

            // The vendor stream-type calls (semGetStreamType, semSetStreamType) do not exist on
            // this host: as on a phone without them, the pool keeps its default stream.
            // SoundPool loads asynchronously, so playing immediately after init may be silent.
            soundIds[0] = soundPool.load(context, R.raw.camera_swipe, 1);
            soundIds[1] = soundPool.load(context, R.raw.camera_successed, 2);
            soundIds[2] = soundPool.load(context, R.raw.camera_failed, 3);
            soundIds[3] = soundPool.load(context, R.raw.camera_click, 4);
        }
    }

    public final void playSound(Context context, int soundIndex) {
        if (soundPool == null) {
            init(context);
        }
        Log.i("GARLEVEL/SoundManager", "playSound");
        soundPool.play(soundIds[soundIndex], 1.0f, 1.0f, 1, 0, 1.0f);
    }
}
