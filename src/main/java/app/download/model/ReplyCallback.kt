package app.download.model

import io.flutter.plugin.common.BasicMessageChannel

/**
 * The result of one host call, answered to Dart on reply: a success as the one-element list of its
 * value, a failure as wrapError's list. kind names the call, as
 * ApiMessageHandler numbers them.
 */
class ReplyCallback(val reply: BasicMessageChannel.Reply<Any>, val kind: Int) : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {
        val error = result.exceptionOrNull()
        reply.reply(if (error != null) wrapError(error) else listOf(result.getOrNull()))
    }
}
