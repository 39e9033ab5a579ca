/*
 * Serves one incoming Flutter channel call, chosen by the operation number given at construction,
 * against the objects held in api. Operations 0 to 6 unpack positional arguments from the message
 * list, wrap reply in a ReplyCallback and hand the work to a handler, a coroutine scope or an
 * executor, so onMessage returns before the reply is sent. Any other operation replies at once on
 * the calling thread.
 */
package app.download.model

import app.dispatch.TaskRunnable
import app.dispatch3.DispatchRunnable
import app.download.pigeon.BackgroundExecutor
import app.download.pigeon.DownloadManager
import app.download.pigeon.LibraryInfoLoader
import app.runner.DispatchTask
import io.flutter.plugin.common.BasicMessageChannel
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import share.SharePlusHandler

/**
 * api is read through its second to fifth members, and each is cast to the type the chosen
 * operation expects. A mismatched cast throws inside onMessage before any work is scheduled.
 */
class ApiMessageHandler(
    val api: SharePlusHandler,
    val operation: Int
) : BasicMessageChannel.MessageHandler<Any> {
    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any>) {
        when (operation) {
            0 -> {
                // The message must be a list whose first element is already an InitOptions object.
                // Otherwise the cast throws here.
                val args = message as List<Any?>
                val configArg = args[0] as InitOptions
                val wrappedListResult = ReplyCallback(reply, 2)
                val initializer = api.second as DownloadManager
                // The task is posted to the initializer's handler rather than run inline, and its
                // result goes back through the wrapped reply.
                initializer.handler.post(TaskRunnable(initializer, configArg, wrappedListResult, 9))
            }

            1 -> {
                val wrappedListResult = ReplyCallback(reply, 0)
                val initializer = api.second as DownloadManager
                // The message is ignored, and LibraryInfoLoader.load runs as a coroutine launched
                // in the initializer's scope.
                initializer.scope.launch { LibraryInfoLoader(wrappedListResult).load() }
            }

            2 -> {
                val args = message as List<Any?>
                val channelArg = args[0] as UpdateChannel
                val wrappedListResult = ReplyCallback(reply, 5)
                val updater = api.third as BackgroundExecutor
                // The updater and the channel travel to the task together as one Pair.
                updater.executor.execute(DispatchRunnable(5, updater to channelArg, wrappedListResult))
            }

            3 -> {
                val args = message as List<Any?>
                val urlArg = args[0] as String
                val wrappedListResult = ReplyCallback(reply, 4)
                val extractor = api.fourth as BackgroundExecutor
                // Operations 3 and 4 both submit to the executor taken from api.fourth.
                extractor.executor.execute(TaskRunnable(urlArg, extractor, wrappedListResult, 8))
            }

            4 -> {
                val args = message as List<Any?>
                val urlArg = args[0] as String
                // The options map is cast unchecked, so its keys and values are not verified to be
                // strings here.
                val optionsArg = args[1] as Map<String?, String?>
                val wrappedListResult = ReplyCallback(reply, 1)
                val extractor = api.fourth as BackgroundExecutor
                extractor.executor.execute(DispatchTask(4, urlArg, optionsArg, extractor, wrappedListResult))
            }

            5 -> {
                val args = message as List<Any?>
                val requestArg = args[0] as DownloadRequest
                val wrappedListResult = ReplyCallback(reply, 6)
                // The id is marked true in downloader.fourth before the task is queued, so the
                // entry already exists when the worker starts. A repeated id overwrites the same
                // entry. A generated id looks like download_<millis>_42, with the suffix drawn
                // from 0 to 9999.
                val downloader = api.fifth as SharePlusHandler
                // Requests without a process id get a generated one
                val processId = requestArg.processId
                    ?: "download_${System.currentTimeMillis()}_${(0..9999).random(Random)}"
                (downloader.fourth as ConcurrentHashMap<String, Boolean>)[processId] = true
                (downloader.third as ExecutorService).execute(DispatchTask(3, downloader, requestArg, processId, wrappedListResult))
            }

            6 -> {
                val args = message as List<Any?>
                val processIdArg = args[0] as String
                // Runs on the same ExecutorService, taken from api.fifth.third, that operation 5
                // uses for downloads.
                val wrappedListResult = ReplyCallback(reply, 3)
                val downloader = api.fifth as SharePlusHandler
                (downloader.third as ExecutorService).execute(TaskRunnable(downloader, processIdArg, wrappedListResult, 7))
            }

            else -> {
                // Reports whether the extractor has been initialized
                val wrapped: List<Any?> = try {
                    // Any throw, including a failed cast of api.second, is caught and turned into
                    // wrapError's list so it does not escape onMessage.
                    listOf((api.second as DownloadManager).initialized)
                } catch (exception: Throwable) {
                    wrapError(exception)
                }
                // On success the reply is a one-element list holding the flag.
                reply.reply(wrapped)
            }
        }
    }

}
