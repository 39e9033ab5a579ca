package app.download.model

/** The error of a callback channel that nobody answered on the Dart side. */
object ErrorMapper {
    fun map(channelName: String?): DownloadException =
        DownloadException("channel-error", "Unable to establish connection on channel: '$channelName'.", "")
}
