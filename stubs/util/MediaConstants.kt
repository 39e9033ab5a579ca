/*
 * Stand-in for media3's player constants (R8-merged there): the log tag of the player.
 */
package util

object MediaConstants {
    @JvmField
    val tag = "ExoPlayerImpl"
}
