/*
 * Serves three roles built from the same name and type: it turns a Flutter channel reply into a
 * Result<Unit> for a stored callback, it splits text through SplitIterator, and it passes media
 * session requests to the session callback. For session requests it also attaches a follow-up
 * runnable to the returned future. name is passed along in every path, and type picks the session
 * branch.
 */
package app.download.model

import io.flutter.plugin.common.BasicMessageChannel
import runnables.UnsubscribeRunnable
import androidx.media3.session.MediaSession.ControllerInfo
import session.RequestHandler
import session.SessionExecutor
import session.SessionResultRunnable
import session.SessionState
import stream.StreamHolder
import text.SplitIterator
import text.Splitter

/**
 * Both properties are fixed at construction; callback is the only mutable state.
 */
class ResultCallbackReply(
    val name: String,
    val type: Int,
) :
    BasicMessageChannel.Reply<Any?>,
    Splitter,
    RequestHandler {

    /** Gets each reply turned into a result. */
    var callback: Function1<*, *>? = null

    /**
     * The primary constructor runs first, then the callback is stored; without a callback, reply
     * still builds the result but notifies no one.
     */
    constructor(name: String, type: Int, callback: Function1<*, *>) : this(name, type) {
        this.callback = callback
    }

    /**
     * A list with more than one element is read as code, message and optional details; a shorter
     * list means success; any non-list reply, null included, maps an error from name.
     */
    override fun reply(reply: Any?) {
        // The mapping does not depend on type: each branch applies the same list rules.
        val result = when (type) {
            0 ->
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        // For listOf("E1", "bad input"), getOrNull(2) yields null, giving
                        // DownloadException("E1", "bad input", null); a non-String first or second
                        // element throws ClassCastException here.
                        Result.failure<Unit>(DownloadException(reply[0] as String, reply[1] as String, reply.getOrNull(2) as String?))
                    } else {
                        Result.success(Unit)
                    }
                } else {
                    // A non-list reply carries no code or message, so the failure is derived from
                    // name alone.
                    Result.failure<Unit>(ErrorMapper.map(name))
                }

            1 ->
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        Result.failure<Unit>(DownloadException(reply[0] as String, reply[1] as String, reply.getOrNull(2) as String?))
                    } else {
                        Result.success(Unit)
                    }
                } else {
                    Result.failure<Unit>(ErrorMapper.map(name))
                }

            else ->
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        Result.failure<Unit>(DownloadException(reply[0] as String, reply[1] as String, reply.getOrNull(2) as String?))
                    } else {
                        Result.success(Unit)
                    }
                } else {
                    Result.failure<Unit>(ErrorMapper.map(name))
                }
        }
        (callback as ((Result<Unit>) -> Any?)?)?.invoke(result)
    }

    /**
     * Splitting is delegated to SplitIterator, which receives the registry, the input and name.
     */
    override fun split(extensionRegistry: StreamHolder, input: CharSequence): Iterator<String> =
        SplitIterator(extensionRegistry, input, name, 1)

    /**
     * The future returned by the session callback is itself the result, via also, after a listener
     * is attached that runs on a SessionExecutor for the same task.
     */
    override fun handleRequest(task: SessionState, manager: ControllerInfo, action: Int): Any =
        when (type) {
            4 ->
                task.callback.onUnsubscribe(
                    task.session,
                    task.controllerOf(manager),
                    name,
                ).also {
                    // UnsubscribeRunnable is queued to run once the unsubscribe future completes.
                    it.addListener(
                        UnsubscribeRunnable(
                            task,
                            manager,
                            name,
                            18,
                        ),
                        SessionExecutor(task, 0),
                    )
                }

            else ->
                task.callback.onGetItem(
                    task.session,
                    task.controllerOf(manager),
                    name,
                ).also {
                    // SessionResultRunnable is given the future itself, so it can read the item
                    // result after completion.
                    it.addListener(
                        SessionResultRunnable(
                            task,
                            it,
                            manager,
                            0,
                        ),
                        SessionExecutor(task, 0),
                    )
                }
        }
}
