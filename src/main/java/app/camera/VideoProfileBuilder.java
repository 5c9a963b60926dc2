/*
 * Takes a video size, looks up its bitrate in VideoProfile's height tables and fails at
 * construction for unsupported heights; build then copies the values into a VideoProfile.
 */
package app.camera;

import android.util.Size;

public final class VideoProfileBuilder {
    public final int width;
    public final int height;
    public int bitrate;

    public VideoProfileBuilder(Size size) {
        bitrate = 0;
        width = size.getWidth();
        height = size.getHeight();

        BitrateInfo bitrateInfo = (BitrateInfo) VideoProfile.bitrateByHeight.get(size.getHeight());
        if (bitrateInfo != null) {
            bitrate = bitrateInfo.bitrate;
        }

        int fileSizeInterval = VideoProfile.fileSizeByHeight.get(size.getHeight(), 0);
        // Only the height is checked: 1920x1080 gets bitrate 17000000 and interval 700, while
        // height 480 finds neither and throws.
        if (bitrate == 0 || fileSizeInterval == 0) {
            throw new RuntimeException("not found bitrate and file size interval");
        }
    }

    public final VideoProfile build() {
        return new VideoProfile(this);
    }
}
