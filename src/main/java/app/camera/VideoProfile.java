/*
 * Immutable video settings (width, height, bitrate) copied from a VideoProfileBuilder, plus static
 * lookup tables keyed by frame height. Only heights 2160, 1080 and 720 have entries, and the
 * builder rejects any other height.
 */
package app.camera;

import android.util.SparseArray;
import android.util.SparseIntArray;

public final class VideoProfile {
    public final int bitrate;
    public final int width;
    public final int height;

    /**
     * Maps frame height to its BitrateInfo; for example, 1080 maps to 17000000.
     */
    public static final SparseArray bitrateByHeight;
    /**
     * Per-height file size interval; a height with no entry reads as 0 through the builder's
     * default.
     */
    public static final SparseIntArray fileSizeByHeight;

    static {
        SparseArray _b = new SparseArray();
        _b.put(2160, new BitrateInfo(48000000));
        _b.put(1080, new BitrateInfo(17000000));
        _b.put(720 , new BitrateInfo(12000000));
        bitrateByHeight = _b;

        SparseIntArray _fs = new SparseIntArray();
        _fs.put(2160, 1500);
        _fs.put(1080, 700);
        _fs.put(720 , 500);
        fileSizeByHeight = _fs;
    }

    public VideoProfile(VideoProfileBuilder builder) {
        this.width = builder.width;
        this.height = builder.height;
        this.bitrate = builder.bitrate;
    }

    public final int getBitrate() {
        return this.bitrate;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }
}
