/* Stand-in for CameraX's AudioSettings (androidx.camera.video.internal.audio; not on Maven Central). */
package audiorecord

data class AudioRecordConfig(val audioSource: Int, val captureSampleRate: Int, val encodeSampleRate: Int, val channelCount: Int, val audioFormat: Int)
