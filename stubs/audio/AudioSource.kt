/*
 * Stand-ins for CameraX's audio capture (camera-video, not on Maven Central): the audio source
 * (state stored as ordinal + 1: CONFIGURED, STARTED, RELEASED) with the callback its user set, the
 * stream over an AudioRecord and its controller, and the recording callback that tells the source
 * whether the platform silences its recording.
 */
package audio

import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioRecordingConfiguration
import android.os.Build
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import session.ConnectionSettings

class AudioSource(@JvmField @Volatile var state: Int) {
    @JvmField
    var callbackExecutor: Executor? = null

    @JvmField
    var callback: ConnectionSettings? = null

    @JvmField
    @Volatile
    var silenced = false
}

class AudioStreamController(@JvmField val stream: AudioStream)

class AudioStream(@JvmField val audioRecord: AudioRecord) {
    @JvmField
    val started = AtomicBoolean(false)

    @JvmField
    val released = AtomicBoolean(false)

    @JvmField
    var callback: AudioSource? = null

    @JvmField
    var callbackExecutor: Executor? = null

    @JvmField
    var recordingCallback: RecordingCallback? = null

    fun checkNotReleased() {
        check(!released.get()) { "AudioStream has been released." }
    }
}

class RecordingCallback(private val stream: AudioStream) : AudioManager.AudioRecordingCallback() {
    override fun onRecordingConfigChanged(configs: List<AudioRecordingConfiguration>) {
        if (Build.VERSION.SDK_INT < 29) return
        val config = configs.firstOrNull { it.clientAudioSessionId == stream.audioRecord.audioSessionId } ?: return
        val silenced = config.isClientSilenced
        val source = stream.callback ?: return
        stream.callbackExecutor?.execute { source.silenced = silenced }
    }
}
