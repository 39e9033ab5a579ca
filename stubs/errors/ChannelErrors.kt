// Stand-in for pigeon's connection error: the channel did not answer with a reply list.
package errors

import bridge.ReplyError

object ChannelErrors {
    fun forChannel(channelName: String?): ReplyError =
        ReplyError("channel-error", "Unable to establish connection on channel: '$channelName'.", "")
}
