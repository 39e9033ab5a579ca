/*
 * Stand-in for media3's renderer event forwarding (R8-merged there, not public): the player a
 * renderer's events are for, whose analytics collector they go to.
 */
package player

import androidx.media3.exoplayer.ExoPlayer

class RequestHolder(@JvmField val player: Host) {
    class Host(@JvmField val owner: ExoPlayer)
}
