/*
 * Immutable holder for one bitrate value stored per height in VideoProfile.
 */
package app.camera;

public final class BitrateInfo {
    public final int bitrate;

    public BitrateInfo(int bitrate) {
        this.bitrate = bitrate;
    }
}
