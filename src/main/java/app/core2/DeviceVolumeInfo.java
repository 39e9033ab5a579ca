/*
 * An immutable record of the playback type and the volume range, with one bundle key per field.
 */
package app.core2;

/**
 * The playback device: local or remote playback, and its volume range.
 */
public final class DeviceVolumeInfo {
    /**
     * Integer.toString(n, 36) is n in base 36, which gives "0", "1" and "2" here.
     */
    public static final String FIELD_PLAYBACK_TYPE = Integer.toString(0, 36);
    public static final String FIELD_MIN_VOLUME = Integer.toString(1, 36);
    public static final String FIELD_MAX_VOLUME = Integer.toString(2, 36);

    public final int playbackType;
    public final int minVolume;
    public final int maxVolume;

    public DeviceVolumeInfo(int playbackType, int minVolume, int maxVolume) {
        this.playbackType = playbackType;
        this.minVolume = minVolume;
        this.maxVolume = maxVolume;
    }
}
