/* Stand-in for a media library's listener event: what to call on one listener. */
package events

fun interface ListenerAdapter {
    fun invoke(p0: Any?)
}
