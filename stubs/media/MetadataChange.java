/* Stand-in for a player's playback state change as its listeners see it: the new state's media metadata. */
package media;

import androidx.media3.common.MediaMetadata;

public final class MetadataChange {
    public final State state;

    public MetadataChange(State state) {
        this.state = state;
    }

    public static final class State {
        public final MediaMetadata metadata;

        public State(MediaMetadata metadata) {
            this.metadata = metadata;
        }
    }
}
