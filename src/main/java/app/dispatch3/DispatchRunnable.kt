/*
 * Runs one of many small deferred tasks through a single Runnable. The integer kind picks a
 * branch, and the untyped slots first and second are cast to whatever that branch expects. A
 * caller builds the instance with a matching kind and payload pair and hands it to an executor,
 * handler or thread. A payload of the wrong type fails with ClassCastException only when run
 * executes. The class holds no state of its own, but many branches change the objects passed in,
 * such as latches, renderer surface maps and live-data source maps.
 */
package app.dispatch3

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.media.ImageWriter
import android.media.ImageWriter.OnImageReleasedListener
import android.util.Log
import android.view.Surface
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.util.Consumer
import androidx.lifecycle.E_2
import androidx.lifecycle.LiveData
import app.callback.MultiCallback
import app.download.model.DownloadStatus
import app.download.model.ResultCallback
import app.download.model.UpdateChannel
import app.download.model.UpdateResult
import app.download.pigeon.BackgroundExecutor
import app.download.pigeon.DeliverUpdateFailureLambda
import app.download.pigeon.DeliverUpdateSuccessLambda
import app.livedata.CombinedLiveData
import app.livedata.Preconditions
import app.runner.ConfigOptions
import app.runner.InputSurfaceRequest
import app.runner.OutputEvent
import app.runner.SessionConfig
import app.sync.FirestoreClient
import audio.AudioHolder
import auth.UserIdentity
import binding.ObserverAdapter
import binding.ObserverRegistry
import binding.SessionToken
import checks.GlChecks
import com.antonkarpenko.ffmpegkit.FFmpegKitFlutterMethodResultHandler
import com.google.common.util.concurrent.ListenableFuture
import com.torrodex.torrodex.GnssCallback
import com.torrodex.torrodex.MainActivity
import com.torrodex.torrodex.automotive.DiagnosticTelemetry
import com.torrodex.torrodex.automotive.MediaBridge
import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLRequest
import dual.DualStreamProcessor
import dual.DualSurfaceCallback
import errors.ErrorCode
import errors.StoreException
import events.EventPriority
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import java.io.InputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.launch
import local.FlagMessage
import local.StartupTask
import logging.Logger
import media.FrameDispatcher
import media.FrameEvent
import media.PlaybackController
import media.StateObserver
import media.SurfaceSink
import model.DocumentKey
import player.PlayerMessage
import processing.FrameTask
import processing.InitConfig
import processing.InputSurfaceCallback
import processing.StreamRenderer
import processing.SurfaceOutputHandle
import relay.RelayCallback
import session.SessionOptions
import sessions.support.DispatchFunction
import strictmode.PolicyViolation
import tasks.PendingTask
import transport.TransportScheduler

/**
 * The fields are immutable. One instance runs the same branch with the same payload each time run
 * is called.
 */
class DispatchRunnable(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : Runnable {
    override fun run() {
        // Any kind from 0 to 28 has its own branch, and every other value falls through to the
        // final else.
        when (kind) {
            // The upload goes through the transport context raised to HIGHEST priority, with
            // argument 1. Any exception is swallowed, so the latch is always counted down and a
            // thread awaiting it is released whether or not the upload worked.
            0 -> { val h = first as StatusCode; val l = second as CountDownLatch; try { val target = h.transport.context.withPriority(EventPriority.HIGHEST); TransportScheduler.getInstance().uploader.upload(target, 1) } catch (_: Exception) {}; l.countDown() }
            // Registers a source on the combined live data. putIfAbsent keeps the first entry for
            // a source, and a second entry for that source with a different observer throws. The
            // source is observed forever here only if the combined data already has active
            // observers.
            1 -> { val r = first as CombinedLiveData; val d = second as LiveData<*>?; val observer = ObserverAdapter(DispatchFunction(r, 2), 1); if (d == null) throw NullPointerException("source cannot be null"); val e = E_2(d, observer); val existing = r.sources.putIfAbsent(d, e) as E_2<*>?; if (existing != null && existing.b !== observer) throw IllegalArgumentException("This source was already added with the different observer"); if (existing == null && r.hasActiveObservers()) d.observeForever(e) }
            // The finally block counts the latch down even when the task throws, and the exception
            // still propagates to the caller of run.
            2 -> { val r = first as PendingTask; val l = second as CountDownLatch; try { r.run() } finally { l.countDown() } }
            // The completer is set to null before the future is cancelled with interruption
            // allowed.
            3 -> { val c = first as CallbackToFutureAdapter.Completer<Any?>; val p = second as ListenableFuture<*>; c.set(null); p.cancel(true) }
            4 -> { (first as OnImageReleasedListener).onImageReleased(second as ImageWriter) }
            5 -> {
                val (executor, channel) = first as Pair<BackgroundExecutor, UpdateChannel>
                val callback = second as ResultCallback<UpdateResult>
                try {
                    // The channel is mapped by enum name. A name missing from the library's
                    // UpdateChannel makes valueOf throw, and that reaches the failure delivery
                    // below.
                    val status = YoutubeDL.getInstance().updateYoutubeDL(executor.context, YoutubeDL.UpdateChannel.valueOf(channel.name))
                    // Stays "Latest" if the version query below fails.
                    var version = "Latest"
                    val result = when (status) {
                        YoutubeDL.UpdateStatus.DONE -> {
                            // Runs the tool with only --version and keeps its trimmed standard
                            // output. Any error is ignored and the default version is kept.
                            try { val request = YoutubeDLRequest(emptyList<String>()); request.addOption("--version"); version = YoutubeDL.getInstance().execute(request).out.trim() } catch (_: Exception) {}
                            UpdateResult(DownloadStatus.SUCCESS, version, null)
                        }
                        YoutubeDL.UpdateStatus.ALREADY_UP_TO_DATE -> {
                            try { val request = YoutubeDLRequest(emptyList<String>()); request.addOption("--version"); version = YoutubeDL.getInstance().execute(request).out.trim() } catch (_: Exception) {}
                            // Already being current still counts as SUCCESS, with an explanatory
                            // message in the third slot.
                            UpdateResult(DownloadStatus.SUCCESS, version, "Already up to date")
                        }
                        else -> UpdateResult(DownloadStatus.ERROR, null, "Update failed")
                    }
                    // Every status, including the ERROR result, is handed to the callback on the
                    // success path, in a coroutine on the executor's scope.
                    executor.scope.launch { DeliverUpdateSuccessLambda(callback, result).deliver() }
                } catch (e: Exception) {
                    executor.scope.launch { DeliverUpdateFailureLambda(callback, e).deliver() }
                }
            }
            // Queues the task on the config for later processing.
            6 -> { val c = first as InitConfig; val l = second as FrameTask; c.pendingItems.add(l) }
            // The surface is obtained on the config's executor with relay callback kind 2,
            // registered with the renderer, and recorded under its handle so the handle can find
            // it later.
            7 -> { val c = first as InitConfig; val h = second as SurfaceOutputHandle; val s = h.obtainSurface(c.executor, RelayCallback(2, c, h)); c.renderer.registerOutputSurface(s); c.outputSurfaces[h] = s }
            // The input count rises before the checks, which need an initialized renderer and the
            // renderer's GL thread. The texture's buffers match the requested resolution. The
            // transform listener and the surface callback run on the config's executor, and
            // frame-available events run on the config's handler.
            8 -> { val c = first as InitConfig; val r = second as InputSurfaceRequest; c.inputSurfaceCount++; val w = c.renderer; GlChecks.checkFlag(w.initialized as AtomicBoolean, true); GlChecks.checkThread(w.glThread as Thread); val st = SurfaceTexture(w.textureName); val sz = r.resolution; st.setDefaultBufferSize(sz.width, sz.height); val surf = Surface(st); val ex = c.executor; r.setTransformListener(ex, MultiCallback(9, c, r)); r.provideSurface(surf, ex, InputSurfaceCallback(c, r, st, surf)); st.setOnFrameAvailableListener(c, c.handler) }
            // The consumer is read from the reference at run time, so whichever consumer it holds
            // then gets the event.
            9 -> { val h = first as SurfaceOutputHandle; val ar = second as AtomicReference<*>; (ar.get() as Consumer<OutputEvent>).accept(OutputEvent(h)) }
            // Logs and then rethrows the violation, so the thread running this task fails.
            10 -> { val tag = first as String; val p = second as PolicyViolation; Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $tag", p); throw p }
            // The primary flag chooses which renderer texture backs the surface and which field
            // stores it. Only the secondary texture gets a frame-available listener.
            11 -> { val r = first as DualStreamProcessor; val req = second as InputSurfaceRequest; r.inputSurfaceCount++; val w = r.renderer; val isA = req.primary; val sz = req.resolution; GlChecks.checkFlag(w.initialized as AtomicBoolean, true); GlChecks.checkThread(w.glThread as Thread); val t = SurfaceTexture(if (isA) w.primaryTextureName else w.secondaryTextureName); t.setDefaultBufferSize(sz.width, sz.height); val surf = Surface(t); req.provideSurface(surf, r.executor, DualSurfaceCallback(r, t, surf)); if (isA) r.primaryTexture = t else { r.secondaryTexture = t; t.setOnFrameAvailableListener(r, r.handler) } }
            // Same flow as kind 7 for the dual processor, with relay callback kind 3.
            12 -> { val r = first as DualStreamProcessor; val h = second as SurfaceOutputHandle; val s = h.obtainSurface(r.executor, RelayCallback(3, r, h)); r.renderer.registerOutputSurface(s); r.outputSurfaces[h] = s }
            // Needs an initialized sync engine. On a real user change, every pending
            // waitForPendingWrites task fails and the map is cleared. Batches are read before and
            // after switching user, so views refresh for both users' keys: if the old user touched
            // A and B and the new one touches C, {A, B, C} are refreshed. Started streams restart
            // even when the user is unchanged.
            13 -> { val client = first as FirestoreClient; val user = second as UserIdentity; Preconditions.checkState(client.syncEngine != null, "SyncEngine not yet initialized"); Logger.log(1, "FirestoreClient", "Credential changed. Current user: %s", user.uid); val sync = client.syncEngine!!; val same = sync.currentUser.equals(user); sync.currentUser = user; if (!same) { val m = sync.pendingWriteTasks; for (takes in m.values) for (t in takes) { val code = ErrorCode.OK; t.setException(StoreException("'waitForPendingWrites' task is cancelled due to User change.")) }; m.clear(); val ch = sync.localStore; val lm = ch.persistence; val oh = ch.mutationQueue.getAllBatches(); ch.switchUser(user); lm.runTask("Start IndexManager", StartupTask(ch, 0)); lm.runTask("Start MutationQueue", StartupTask(ch, 1)); val nh = ch.mutationQueue.getAllBatches(); var upd = DocumentKey.EMPTY_KEY_SET; for (h in listOf(oh, nh)) for (batch in h) for (mutation in batch.mutations) upd = upd.insert(mutation.key); ch.localViews.refreshKeys(upd); sync.notifyUserChanged() }; val rs = sync.remoteStore; if (rs.started) { Logger.log(1, "RemoteStore", "Restarting streams for new credential."); rs.restartStreams() } }
            14 -> { val fo = first as SessionOptions?; val frame = second as SessionConfig; val read: MutableSet<Any?> = HashSet<Any?>(); fo?.let { read.addAll(it.entries) }; frame.settings as ConfigOptions }
            15 -> (first as Executor).execute(second as Runnable)
            16 -> { val h = first as FrameDispatcher; val c2 = second as FrameEvent; h.listener.accept(c2) }
            // Refreshes only when the token is still the controller's current session, so stale
            // tokens do nothing.
            17 -> { val v = first as PlaybackController; val h = second as SessionToken; if (h === v.currentSession) v.refresh() }
            // Removes the observer from both the parent's list and the pending set, so neither
            // still holds it.
            18 -> { val l = first as StateObserver; val fo = second as ObserverRegistry; (fo.parent.observers as ArrayList<Any?>).remove(l); fo.pending.remove(l) }
            19 -> { val p = first as StreamRenderer; val s = second as Surface; (p.outputSink as SurfaceSink).handle(s) }
            // The token is stored on the queue before persist is called.
            20 -> { val store = first as FlagMessage; val token = second as com.google.protobuf.ByteString; val queue = store.mutationQueue; queue.streamToken = token; queue.persist() }
            // The audio manager may be null, and it is assigned before initialize is called.
            21 -> { val c = first as Context; val l = second as PlayerMessage; AudioHolder.audioManager = c.getSystemService(Context.AUDIO_SERVICE) as AudioManager?; l.initialize() }
            22 -> FFmpegKitFlutterMethodResultHandler.d(first as EventChannel.EventSink, second)
            23 -> FFmpegKitFlutterMethodResultHandler.c(first as MethodChannel.Result, second)
            24 -> MainActivity.postObdEvent(first as MainActivity?, second as String)
            25 -> MainActivity.replyConnectError(first as MethodChannel.Result, second as Exception)
            26 -> MainActivity.readObdStream(first as InputStream, second as MainActivity)
            27 -> GnssCallback.sendSatelliteList(first as EventChannel.EventSink, second as ArrayList<*>)
            // Passes the map as telemetry for the event named by second.
            28 -> { val map = first as Map<String, Any?>; DiagnosticTelemetry.event(second as String, map) }
            else -> MediaBridge.markTvPlayed(first as MediaBridge?, second as String)
        }
    }
}
