/* Stand-in for CameraX's AudioSpec (androidx.camera.video; not on Maven Central). */
package audioformat

import android.util.Range

data class BitrateSpec(val bitrate: Range<Int>, val sourceFormat: Int?, val source: Int?, val sampleRate: Range<Int>, val channelCount: Int?)
