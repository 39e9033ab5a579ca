/* Stand-in for a player's holder of the system audio manager. */
package audio

import android.media.AudioManager

object AudioHolder {
    @JvmStatic
    @Volatile
    var audioManager: AudioManager? = null
}
