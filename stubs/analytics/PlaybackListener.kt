// Stand-in for media3's analytics listener with the events that the collector sends; each does
// nothing unless a listener overrides it.
package analytics

import androidx.media3.common.AudioAttributes
import androidx.media3.common.DeviceInfo
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.CueGroup
import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime
import androidx.media3.exoplayer.analytics.AnalyticsListener.Events
import drm.KeyLoadInfo

/**
 * Receives playback events as callbacks, each with an empty default body, so an implementer
 * overrides only the ones it handles; onCues, onVideoSizeChanged and onDrmKeysLoaded each have two
 * overloads, and overriding one leaves the other empty.
 */
interface PlaybackListener {
    fun onEvents(player: Player, events: Events) {}
    fun onAudioAttributesChanged(eventTime: EventTime, audioAttributes: AudioAttributes) {}
    fun onMetadata(eventTime: EventTime, metadata: Metadata) {}
    fun onPlaybackParametersChanged(eventTime: EventTime, playbackParameters: PlaybackParameters) {}
    fun onCues(eventTime: EventTime, cues: List<*>) {}
    fun onCues(eventTime: EventTime, cueGroup: CueGroup) {}
    fun onDeviceInfoChanged(eventTime: EventTime, deviceInfo: DeviceInfo) {}
    fun onTracksChanged(eventTime: EventTime, tracks: Tracks) {}
    fun onVideoSizeChanged(eventTime: EventTime, videoSize: VideoSize) {}
    fun onVideoSizeChanged(eventTime: EventTime, width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {}
    fun onTrackSelectionParametersChanged(eventTime: EventTime, trackSelectionParameters: TrackSelectionParameters) {}
    fun onDrmKeysLoaded(eventTime: EventTime) {}
    fun onDrmKeysLoaded(eventTime: EventTime, loadInfo: KeyLoadInfo) {}
    fun onAvailableCommandsChanged(eventTime: EventTime, availableCommands: Player.Commands) {}
}
