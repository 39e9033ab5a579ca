package app.dispatch

import android.graphics.Rect
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.camera.video.internal.compat.quirk.MediaCodecDefaultDataSpaceQuirk
import androidx.car.app.IOnDoneCallback
import androidx.car.app.utils.RemoteUtils
import androidx.fragment.app.E0_2
import androidx.fragment.app.f_2
import androidx.fragment.app.n_2
import androidx.fragment.app.t0_2
import androidx.fragment.app.y0_2
import androidx.lifecycle.Observer
import androidx.lifecycle.Lifecycle
import audio.AudioSource
import audio.AudioStreamController
import audio.RecordingCallback
import bridge.WorkerHost
import callbacks.Consumer
import camera.CameraInfo
import app.runner.SslContexts
import camera.SurfaceRequestHandle
import app.camera.CameraInfoInternal
import cameracore.ListHolder
import cameracore.RecorderListener
import cameracore.ResultHolder
import cameracore.SurfaceListHolder
import channels.ChannelHost
import app.dispatch4.Assertions
import com.google.android.gms.tasks.TaskCompletionSource
import com.torrodex.torrodex.automotive.MediaBridge
import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLRequest
import config.ExoPlayerBuilderConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import crashreport.CrashlyticsHolder
import app.download.model.InitOptions
import app.download.model.InitResult
import app.download.model.VideoInfo
import app.download.pigeon.BackgroundExecutor
import app.download.model.ResultCallback
import app.download.pigeon.CancelCallbackCoroutine
import app.download.pigeon.DownloadManager
import app.download.pigeon.ExceptionResultCoroutine
import app.download.pigeon.FailureResultCoroutine
import app.download.pigeon.FalseResultCoroutine
import app.download.pigeon.LibraryInitializer
import app.download.pigeon.ValueResultCoroutine
import emoji.CompletionCallback
import encoder.EncoderSession
import encoder.ProgressEntry
import encoder.ProgressHolder
import encoderconfig.EncoderFactory
import encoderconfig.SurfaceEncoder
import errors.CancelTask
import errors.SessionError
import crashlytics.events.EventRecord
import executors.CallbackExecutor
import androidx.media3.exoplayer.DecoderReuseEvaluation
import app.mutation.Change
import fontloading.FontLoader
import fontloading.FontProviderState
import fontloading.LoadCallback
import futures.BaseFuture
import futures.CancelledFuture
import futures.CompleterFuture
import com.google.common.util.concurrent.ListenableFuture
import futures.TransformFunction
import futureutil.ErrorFuture
import com.google.common.util.concurrent.Futures
import holders.FontRequestHolder
import holders.ReleaseHolder
import io.flutter.plugin.common.MethodChannel
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean
import lambdas.LambdaHolder
import logging.Logger
import mapping.StatusCodeCompanion
import androidx.media3.common.Format
import player.RequestHolder
import quirks.VideoQuirks
import recorder.ConfigHolder
import recorder.FutureCallback
import recorder.RecorderSurface
import recorder.VideoRecorder
import recorder.VideoRecordingState
import recording.EventRecorder
import session.ChannelState
import session.ConnectionSettings
import share.SharePlusHandler
import states.Cursor2
import app.local.WriteResult
import app.sync.CallbackAdapter
import sync.SyncWriter
import app.sync.TextConcat
import androidx.concurrent.futures.CallbackToFutureAdapter
import threads.Threads
import app.time.LocalTimestamp
import util.MediaConstants
import videoconfig.DataSpaceMode
import videoconfig.EncoderController
import videoconfig.ErrorResult
import videoconfig.VideoEncoderConfig

/**
 * Runnable that performs one of several small tasks, chosen by [kind],
 * on the three values it holds.
 */
class TaskRunnable(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int
) : Runnable {

    /**
     * Fills third with an empty map and selects kind 3, so running this records the throwable as a
     * non-fatal event. Branch 3 takes its map from Collections.EMPTY_MAP itself, so third only
     * fills the slot.
     */
    constructor(holder: CrashlyticsHolder?, throwable: Throwable?) : this(holder, throwable, Collections.EMPTY_MAP, 3)

    /**
     * Reorders the arguments so that first is the completer, second the transform and third the
     * source future. Branch 27 casts them in that order.
     */
    constructor(future: ListenableFuture<*>?, completer: CompleterFuture?, transform: TransformFunction?) : this(completer, transform, future, 27)

    /**
     * The code argument is not stored. Kind 29 has no branch of its own, so it reaches the else
     * branch, which reads controller, message and cause from first, second and third.
     */
    constructor(controller: EncoderController?, code: Int, message: String?, cause: Throwable?) : this(controller, message, cause, 29)

    /**
     * Picks a branch by kind and casts first, second and third to the types that branch expects. A
     * kind paired with values of other types fails with ClassCastException when run, not when
     * built. Kinds 0 to 28 have their own branches, and every other kind falls to else.
     */
    override fun run() {
        when (kind) {
            0 -> {
                // Logs which listener finished, then drops the request future from the monitor's
                // list. MutableList.remove compares with equals and only returns false when the
                // future is absent, so a second run leaves the list unchanged.
                val requestMonitor = first as RequestMonitor
                val requestListener = second as RequestListener
                val request = third as ListenableFuture<*>?
                Log.d("RequestMonitor", "RequestListener " + requestListener + " done " + requestMonitor)
                (requestMonitor.requests as MutableList<Any?>).remove(request)
            }
            1 -> {
                val requestHolder = first as RequestHolder
                val format = second as Format
                val decoderReuseEvaluation = third as DecoderReuseEvaluation
                // Only the player's owner is used, to reach its analytics collector. The collector
                // is given the new video input format together with the decoder reuse evaluation
                // that came with it.
                val playerHost = requestHolder.player
                val tag = MediaConstants.tag
                val collector = playerHost.owner.analyticsCollector
                // The collector reads one event time and uses it both for dispatch and inside the event.
                collector.onVideoInputFormatChanged(format, decoderReuseEvaluation)
            }
            2 -> {
                val holder = first as CrashlyticsHolder
                val value = second as String
                val value2 = third as String
                // Stores a custom key and value pair in the Crashlytics metadata. An
                // IllegalArgumentException from setValue is either rethrown or logged, depending
                // on how the app was built.
                val crashlyticsController = holder.controller
                try {
                    (crashlyticsController.metadata.customKeys as ExoPlayerBuilderConfig).setValue(value, value2)
                } catch (e: IllegalArgumentException) {
                    val context = crashlyticsController.context
                    // Bit 2 of ApplicationInfo.flags is FLAG_DEBUGGABLE. A debuggable build
                    // rethrows so the bad key surfaces at once, while any other build, or a null
                    // context, logs and ignores it.
                    if (context != null && (context.applicationInfo.flags and 2) != 0) {
                        throw e
                    }
                    Log.e("FirebaseCrashlytics", "Attempting to set custom attribute with null key, ignoring.", null)
                }
            }
            3 -> {
                val holder = first as CrashlyticsHolder
                val throwable = second as Throwable
                val map = Collections.EMPTY_MAP
                val crashlyticsController2 = holder.controller
                // The thread and the time are taken at run time, so they describe the moment this
                // runnable executes, not the moment it was built.
                val thread = Thread.currentThread()
                val currentTimeMillis = System.currentTimeMillis()
                val dataCollectionState = crashlyticsController2.crashHandler
                // Nothing is recorded while the crash handler reports that it is handling an
                // exception. A null handler counts as not handling, so the event is written.
                if (dataCollectionState == null || !dataCollectionState.handlingException.get()) {
                    // Whole seconds by integer division, for example 12345 ms gives 12.
                    val seconds = currentTimeMillis / 1000
                    val sessionId = crashlyticsController2.currentSessionId()
                    // Without an open session the throwable is dropped after a warning, and no
                    // event is built.
                    if (sessionId == null) {
                        Log.w("FirebaseCrashlytics", "Tried to write a non-fatal exception while no session was open.", null)
                    } else {
                        val eventRecord = EventRecord(sessionId, seconds, map)
                        val eventRecorder = crashlyticsController2.eventRecorder
                        val message = "Persisting non-fatal event for session " + sessionId
                        // Level 2 is Log.VERBOSE, so this line is only logged when verbose logging
                        // is enabled for the tag.
                        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                            Log.v("FirebaseCrashlytics", message, null)
                        }
                        // The throwable, the current thread, the type "error" and the session
                        // event are passed on together to the event recorder.
                        eventRecorder.recordEvent(throwable, thread, "error", eventRecord, false)
                    }
                }
            }
            4 -> {
                val error = first as Throwable?
                val resultHolder = second as ResultHolder
                val list = third as List<*>?
                if (error != null) {
                    resultHolder.callback.onError(error)
                } else {
                    resultHolder.callback.onResult(list)
                }
            }
            5 -> {
                val arrayList = first as ArrayList<*>
                val liveDataObserver = second as Observer<Any?>
                val value = third as String
                try {
                    // Takes the first camera whose id equals value; the break stops the search at
                    // that match. Each element must be a CameraInfoInternal, or the cast throws a
                    // ClassCastException that the catch below does not handle.
                    var found: Any? = null
                    for (next in arrayList) {
                        if ((next as CameraInfoInternal).cameraId() == value) {
                            found = next
                            break
                        }
                    }
                    val cameraInfo: CameraInfo? = found as CameraInfoInternal?
                    if (cameraInfo != null) {
                        val liveData = cameraInfo.stateData()
                        if (liveData != null) {
                            liveData.removeObserver(liveDataObserver)
                        }
                    }
                } catch (e: IllegalArgumentException) {
                }
            }
            6 -> {
                val fontRequestHolder = first as FontRequestHolder
                val completionCallback = second as CompletionCallback
                val threadPoolExecutor = third as ThreadPoolExecutor
                try {
                    // A null result means no font provider config could be built for this context.
                    // The RuntimeException thrown for it is caught below like any other failure.
                    val fontResult = SslContexts.createConfig(fontRequestHolder.context)
                    if (fontResult == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    val fontProviderState = fontResult.loader as FontProviderState
                    // The executor is assigned while holding the provider state's lock, and before
                    // load() is called, so it is in place when loading starts.
                    synchronized(fontProviderState.lock) {
                        fontProviderState.executor = threadPoolExecutor
                    }
                    (fontResult.loader as FontLoader).load(LoadCallback(completionCallback, threadPoolExecutor))
                } catch (failure: Throwable) {
                    completionCallback.onFailed(failure)
                    threadPoolExecutor.shutdown()
                }
            }
            7 -> {
                val sharePlusHandler = first as SharePlusHandler
                val channelMessage = second as String
                val replyCallback = third as ResultCallback<Boolean>
                try {
                    // The map holds the ids of running download processes. The scope stored as
                    // second is where every reply to the caller is launched.
                    val concurrentHashMap = sharePlusHandler.fourth as ConcurrentHashMap<Any, Any>
                    val methodChannel = sharePlusHandler.second as CoroutineScope
                    // Only an id found in the map gets its process destroyed. An unknown id is
                    // answered with a false result, and no process is touched.
                    if (concurrentHashMap.containsKey(channelMessage)) {
                        YoutubeDL.getInstance().destroyProcessById(channelMessage)
                        (sharePlusHandler.fourth as ConcurrentHashMap<Any, Any>).remove(channelMessage)
                        methodChannel.launch(block = CancelCallbackCoroutine(sharePlusHandler, channelMessage, replyCallback))
                    } else {
                        methodChannel.launch(block = FalseResultCoroutine(replyCallback))
                    }
                } catch (e: Exception) {
                    (sharePlusHandler.second as CoroutineScope).launch(block = FailureResultCoroutine(replyCallback, e))
                }
            }
            8 -> {
                val url = first as String
                val downloadManager = second as BackgroundExecutor
                val replyCallback2 = third as ResultCallback<VideoInfo?>
                try {
                    // Asks for the video's info with the "--no-update" option. getInfo runs on
                    // whatever thread runs this runnable, and the result is converted before the
                    // reply is launched.
                    val youtubeDLRequest = YoutubeDLRequest(url)
                    youtubeDLRequest.addOption("--no-update")
                    val videoInfo = YoutubeDL.getInstance().getInfo(youtubeDLRequest)
                    val info = StatusCodeCompanion.toVideoInfo(videoInfo)
                    downloadManager.scope.launch(block = ValueResultCoroutine(replyCallback2, info))
                } catch (e: Exception) {
                    downloadManager.scope.launch(block = ExceptionResultCoroutine(replyCallback2, e))
                }
            }
            9 -> {
                val downloadManager2 = first as DownloadManager
                val downloadRequest = second as InitOptions
                val replyCallback3 = third as ResultCallback<InitResult>
                // Only launches the initialization. This runnable returns before it finishes, and
                // the result reaches replyCallback3 from inside the coroutine.
                downloadManager2.scope.launch { LibraryInitializer(downloadManager2, downloadRequest, replyCallback3).initialize() }
            }
            10 -> {
                val progressHolder = first as ProgressHolder
                val runnable = second as Runnable
                val runnable2 = third as Runnable
                // The flag is read when the runnable runs, not when it was built. Exactly one of
                // the two runnables runs.
                if (progressHolder.active) {
                    runnable.run()
                } else {
                    runnable2.run()
                }
            }
            11 -> {
                val downloadManager3 = first as WorkerHost
                val progressEntry = second as ProgressEntry
                val entry = third as Map.Entry<*, *>
                // Hands the progress entry and the map entry to the host, which does all the work.
                downloadManager3.handleEntry(progressEntry, entry)
            }
            12 -> {
                val kptChannelState = first as ChannelState
                val runnable3 = second as Runnable
                val runnable4 = third as Runnable
                // Same choice as kind 10, keyed on the channel state's enabled flag at run time.
                if (kptChannelState.enabled) {
                    runnable3.run()
                } else {
                    runnable4.run()
                }
            }
            13 -> {
                val channelHost = first as ChannelHost
                val method = second as String
                val methodCall = third as HashMap<String, Any>
                val methodChannel2 = channelHost.channel
                // A null channel is treated as closed. The method name is then logged at level 3
                // instead of being invoked, and the call is lost.
                if (methodChannel2 != null) {
                    methodChannel2.invokeMethod(method, methodCall)
                } else {
                    channelHost.log(3, "invokeMethodUIThread: tried to call method on closed channel: " + method)
                }
            }
            14 -> {
                val syncWriter = first as SyncWriter
                val mutations = second as List<Change>
                val taskCompletionSource = third as TaskCompletionSource<*>
                val syncCoordinator = syncWriter.coordinator
                syncCoordinator.checkCallback("writeMutations")
                val localStore = syncCoordinator.localStore
                // One timestamp is taken for the whole batch, so all mutations in it share the
                // same local write time.
                val timestamp = LocalTimestamp(Date())
                // Collects each mutation's key. A HashSet drops duplicate keys, so two changes to
                // the same key give one entry.
                val hashSet = HashSet<Any?>()
                for (mutationEntry in mutations) {
                    hashSet.add(mutationEntry.key)
                }
                // The local write runs inside a named persistence transaction. The batch id of its
                // WriteResult becomes the key under which the completion source is kept.
                val batch = (localStore.persistence.runTransaction("Locally write mutations", CallbackAdapter(1, localStore, hashSet, mutations, timestamp)) as WriteResult).batchId
                val callbacks = syncCoordinator.mutationCallbacks
                // Callbacks are grouped per current user. The first write for a user creates that
                // user's map.
                var map2 = callbacks.get(syncCoordinator.currentUser) as MutableMap<Any, Any>?
                if (map2 == null) {
                    map2 = HashMap<Any, Any>()
                    callbacks.put(syncCoordinator.currentUser, map2)
                }
                // A batch id already in the map would replace its earlier completion source.
                map2.put(batch, taskCompletionSource)
                // Snapshots are emitted only after the completion source is registered, and the
                // remote store is asked to fill its pipeline last.
                syncCoordinator.emitSnapshots()
                syncCoordinator.remoteStore.fillPipeline()
            }
            15 -> {
                val videoRecorder = first as VideoRecorder
                val surfaceRequestHandle = second as SurfaceRequestHandle
                val recorderListener = third as RecorderListener
                // A request that is already serviced skips straight to the warning at the end.
                if (!surfaceRequestHandle.isServiced()) {
                    val recorderFactory = videoRecorder.recorder.encoderSession
                    // Ordinal 0 or 2 or 4 builds a new session. Ordinal 1 or 3 keeps the current
                    // one only when it already holds this same request and the recorder cannot
                    // reconfigure. Any other ordinal throws.
                    val sessionState = Cursor2.ordinal(recorderFactory.state)
                    // A session that already serves this request is kept while it cannot be reconfigured
                    var keepSession = false
                    if (sessionState != 0) {
                        if (sessionState == 1 || sessionState == 3) {
                            keepSession = recorderFactory.surfaceRequest === surfaceRequestHandle && !videoRecorder.recorder.canReconfigure()
                        } else if (sessionState != 2 && sessionState != 4) {
                            throw IllegalStateException("State " + TextConcat.stateName(recorderFactory.state) + " is not handled")
                        }
                    }
                    if (!keepSession) {
                        val recordingState = videoRecorder.recorder
                        // The new session uses the recorder's encoder factory and its two
                        // executors.
                        val encoderSession = EncoderSession(recordingState.encoderFactory, recordingState.executor, recordingState.encoderExecutor)
                        val configHolder = VideoRecordingState.videoSpecOf(videoRecorder.recorder.mediaSpec) as ConfigHolder
                        val quality = surfaceRequestHandle.quality
                        // Resolves the mime type and an optional encoder profile from the
                        // requested quality, the video spec and the recorder's encoder profiles.
                        val create = EncoderFactory.resolve(quality, configHolder, videoRecorder.recorder.encoderProfiles)
                        val seconds = configHolder.spec
                        val encoder = create.encoderProfile
                        // With a resolved encoder profile, the config supplier is built from that
                        // profile. Without one, SurfaceEncoder derives the config from the
                        // resolution, the quality and the frame-rate range alone.
                        val encoderEventCallback = if (encoder != null) EventRecorder(create.mimeType, recorderListener, seconds, surfaceRequestHandle.resolution, encoder, quality, surfaceRequestHandle.frameRateRange, 5) else SurfaceEncoder(create.mimeType, recorderListener, seconds, surfaceRequestHandle.resolution, quality, surfaceRequestHandle.frameRateRange)
                        var videoEncoderConfig = encoderEventCallback.get() as VideoEncoderConfig
                        val quirkEnabled = videoRecorder.recorder.quirkEnabled
                        // Only a config whose data space is UNSPECIFIED is rewritten, and only
                        // when the recorder has the quirk enabled and the quirk is present.
                        if (videoEncoderConfig.dataSpace == DataSpaceMode.UNSPECIFIED) {
                            val quirk = VideoQuirks.quirks.get(MediaCodecDefaultDataSpaceQuirk::class.java) as MediaCodecDefaultDataSpaceQuirk?
                            if (quirkEnabled && quirk != null) {
                                val standard: DataSpaceMode = DataSpaceMode.STANDARD
                                val builder = ReleaseHolder()
                                builder.mimeType = videoEncoderConfig.mimeType
                                builder.profile = videoEncoderConfig.profile
                                builder.inputTimebase = videoEncoderConfig.inputTimebase
                                builder.resolution = videoEncoderConfig.resolution
                                builder.colorFormat = videoEncoderConfig.colorFormat
                                // Every field is copied as it stands, data space included. The
                                // next-to-last assignment then replaces UNSPECIFIED with STANDARD,
                                // so the rebuilt config differs from the original only in its data
                                // space.
                                builder.dataSpace = videoEncoderConfig.dataSpace
                                builder.frameRate = videoEncoderConfig.frameRate
                                builder.captureFrameRate = videoEncoderConfig.captureFrameRate
                                builder.iFrameInterval = videoEncoderConfig.iFrameInterval
                                builder.bitrate = videoEncoderConfig.bitrate
                                builder.dataSpace = standard
                                videoEncoderConfig = builder.build()
                            }
                        }
                        // The chosen config is stored on the recorder before the session is
                        // configured.
                        videoRecorder.recorder.encoderConfig = videoEncoderConfig
                        // configure is only allowed from state ordinal 0. In any other state the
                        // result is a future that has already failed with IllegalStateException,
                        // and the session is left unchanged.
                        val configureFuture = if (Cursor2.ordinal(encoderSession.state) != 0) {
                            ErrorFuture(IllegalStateException("configure() shouldn't be called in " + TextConcat.stateName(encoderSession.state)), 1)
                        } else {
                            // Moves the session out of ordinal 0 before any futures are created,
                            // so a second configure on it takes the failure path.
                            encoderSession.state = 2
                            encoderSession.surfaceRequest = surfaceRequestHandle
                            Logger.debug("VideoEncoderSession", "Create VideoEncoderSession: " + encoderSession)
                            // The ready and release futures are made up front, so callers can wait
                            // on them while the encoder is still being created.
                            encoderSession.readyFuture = CallbackToFutureAdapter.getFuture(FutureCallback(encoderSession, 0))
                            encoderSession.releaseFuture = CallbackToFutureAdapter.getFuture(FutureCallback(encoderSession, 1))
                            val encoderFuture = CallbackToFutureAdapter.getFuture(LambdaHolder(encoderSession, surfaceRequestHandle, videoEncoderConfig, 9))
                            // Consumer kind 28 observes the encoder future on the session's own
                            // executor.
                            Futures.addCallback(encoderFuture, Consumer(encoderSession, 28), (encoderSession.executor as Executor))
                            // The caller gets a wrapper, so cancelling the returned future does
                            // not cancel the encoder future.
                            Futures.nonCancellationPropagating(encoderFuture)
                        }
                        val currentState = videoRecorder.recorder
                        // The recorder holds the new session before the configure result arrives.
                        // The callback, ConnectionSettings kind 18, runs later on the recorder's
                        // executor with both objects.
                        currentState.encoderSession = encoderSession
                        Futures.addCallback(configureFuture, ConnectionSettings(18, videoRecorder, encoderSession), currentState.executor)
                        // Returning here skips the warning, which is reached only when the request
                        // was already serviced or the current session is kept.
                        return
                    }
                }
                Logger.warn("Recorder", "Ignore the SurfaceRequest " + surfaceRequestHandle + " isServiced: " + surfaceRequestHandle.isServiced() + " VideoEncoderSession: " + videoRecorder.recorder.encoderSession + " has been configured with a persistent in-progress recording.")
            }
            16 -> {
                val atomicBoolean = first as AtomicBoolean
                val listHolder: ListHolder = second as SurfaceListHolder
                val surface = third as RecorderSurface
                // Asserts that this runs on the main thread, where the surface lists are changed.
                Assertions.checkState("Surface update cancellation should only occur on main thread.", Threads.isMainThread())
                // The flag is set first, then the surface leaves both the parent's list and the
                // pending set.
                atomicBoolean.set(true)
                (listHolder.parent.surfaces as ArrayList<Any?>).remove(surface)
                listHolder.pending.remove(surface)
            }
            17 -> {
                val lifecycleOwner = first as Lifecycle
                val hostCall = second as RemoteUtils.HostCall
                val value3 = third as String
                // Kinds 17 and 18 store their arguments in different orders. Here the host call is
                // second and the name third, while kind 18 keeps the name second and the host call
                // third.
                RemoteUtils.dispatchCallFromHost(lifecycleOwner, value3, hostCall)
            }
            18 -> {
                val iOnDoneCallback = first as IOnDoneCallback
                val value4 = second as String
                val hostCall2 = third as RemoteUtils.HostCall
                RemoteUtils.dispatchCallFromHost(iOnDoneCallback, value4, hostCall2)
            }
            19 -> {
                val viewGroup = first as ViewGroup
                val view = second as View
                val fragmentRecord = third as f_2
                // The view's transition is ended before the record is handed on.
                viewGroup.endViewTransition(view)
                fragmentRecord.c.a.c(fragmentRecord)
            }
            20 -> {
                val fragmentTransitionPair = first as E0_2
                val fragmentTransitionPair2 = second as E0_2
                val fragmentManagerImpl = third as n_2
                val fragment = fragmentTransitionPair.c
                val fragment2 = fragmentTransitionPair2.c
                val useOutFragment = fragmentManagerImpl.o
                val sharedElements = fragmentManagerImpl.n
                val fragmentTransitionImpl = t0_2.a
                // Chooses which fragment's enter transition callback is told the shared elements.
                val callback = if (useOutFragment) {
                    fragment2.getEnterTransitionCallback()
                } else {
                    fragment.getEnterTransitionCallback()
                }
                // The names and views are copied into new lists in the map's iteration order, so
                // the callback cannot change the map through them.
                callback?.onSharedElementEnd(ArrayList(sharedElements.keys), ArrayList(sharedElements.values), null)
            }
            21 -> {
                val transitionImpl = first as y0_2
                val view2 = second as View
                val rect = third as Rect
                // Only the view and the rect are used; they go to y0_2.b.
                y0_2.b(view2, rect)
            }
            22 -> {
                val mediaBridge = first as MediaBridge
                val result = second as MethodChannel.Result
                val value5 = third as String
                // Passes the bridge, the Flutter result and the string to the bridge's error-reply
                // helper.
                MediaBridge.replyTvError(mediaBridge, result, value5)
            }
            23 -> {
                val function0 = first as Function0<Unit>
                val mediaBridge2 = second as MediaBridge
                val result2 = third as MethodChannel.Result
                // The function, the bridge and the result are all handed to runTvTask, which
                // decides how the result is answered.
                MediaBridge.runTvTask(function0, mediaBridge2, result2)
            }
            24 -> {
                val mediaBridge3 = first as MediaBridge
                val result3 = second as MethodChannel.Result
                val payload = third
                // The payload is passed on uncast and may be null.
                MediaBridge.replyTvResult(mediaBridge3, result3, payload)
            }
            25 -> {
                val audioSource = first as AudioSource
                val executor = second as Executor
                val connectionSettings = third as ConnectionSettings
                // Ordinal 0 stores the executor and the callback. Ordinals 1 and 2 throw
                // AssertionError, since the callback must come before the source starts. Any other
                // ordinal returns without doing anything.
                val sourceState: Int = Cursor2.ordinal(audioSource.state)
                if (sourceState != 0) {
                    if (sourceState == 1 || sourceState == 2) {
                        throw AssertionError("The audio recording callback must be registered before the audio source is started.")
                    }
                } else {
                    audioSource.callbackExecutor = executor
                    audioSource.callback = connectionSettings
                }
            }
            26 -> {
                val audioStreamController = first as AudioStreamController
                val audioSourceHolder = second as AudioSource
                val audioSource2 = third as CallbackExecutor
                val audioStream = audioStreamController.stream
                // The stream must not be started and must not be released before its callback and
                // executor are replaced.
                Assertions.checkState("AudioStream can not be started when setCallback.", !audioStream.started.get())
                audioStream.checkNotReleased()
                audioStream.callback = audioSourceHolder
                audioStream.callbackExecutor = audioSource2
                // Audio recording callbacks exist from API 29. On older versions only the callback
                // and the executor are stored.
                if (Build.VERSION.SDK_INT >= 29) {
                    val audioDeviceCallback = audioStream.recordingCallback
                    if (audioDeviceCallback != null) {
                        // An existing recording callback is unregistered before it is registered
                        // again, so the AudioRecord never holds it twice. The same object is
                        // reused, and one is created only when none exists.
                        audioStream.audioRecord.unregisterAudioRecordingCallback(audioDeviceCallback)
                    }
                    if (audioStream.recordingCallback == null) {
                        audioStream.recordingCallback = RecordingCallback(audioStream)
                    }
                    // Recording callbacks are delivered on the same executor that was given for
                    // the audio callback.
                    audioStream.audioRecord.registerAudioRecordingCallback(audioSource2, audioStream.recordingCallback!!)
                }
            }
            27 -> {
                val completerFuture: BaseFuture = first as CompleterFuture
                val transformFunction = second as TransformFunction
                val listenableFuture = third as ListenableFuture<*>
                val value: Any?
                try {
                    // Futures.getDone expects the future to be finished already. On an unfinished
                    // one it throws IllegalStateException, which the RuntimeException branch turns
                    // into a failure of the completer.
                    value = Futures.getDone(listenableFuture)
                } catch (cancelled: CancellationException) {
                    // A cancelled source cancels the completer without interrupting it, and the
                    // transform is never called.
                    completerFuture.cancel(false)
                    return
                } catch (executionException: ExecutionException) {
                    val cause = executionException.cause
                    // The completer fails with the source's own cause, falling back to the wrapper
                    // when the cause is null. For example, a source that failed with an
                    // IOException makes the completer fail with that IOException.
                    completerFuture.setException(cause ?: executionException)
                    return
                } catch (runtimeException: RuntimeException) {
                    completerFuture.setException(runtimeException)
                    return
                } catch (error: Error) {
                    completerFuture.setException(error)
                    return
                }
                try {
                    // The transform runs only on a value that arrived successfully. Anything it
                    // throws, Errors included, fails the completer instead of escaping the
                    // runnable.
                    completerFuture.set(transformFunction.apply(value))
                } catch (failure: Throwable) {
                    completerFuture.setException(failure)
                }
            }
            28 -> {
                val completerFuture2 = first as CompleterFuture
                val cancelTask = second as CancelTask
                val sessionError = third as SessionError
                try {
                    val state = completerFuture2.state
                    // A completer that is already cancelled is left alone. Otherwise the cancel
                    // task runs first, and then the completer follows the session error future.
                    if (state !is CancelledFuture) {
                        cancelTask.run()
                        completerFuture2.setFuture(sessionError)
                    }
                } catch (failure: Throwable) {
                    // If the cancel task or setFuture throws, that Throwable becomes the
                    // completer's failure.
                    completerFuture2.setException(failure)
                }
            }
            else -> {
                val errorCompleter = first as EncoderController
                val message = second as String
                val cause = third as Throwable
                // Wraps the message and the cause in one ErrorResult and reports it to the
                // controller. Kind 29 from the four-argument constructor comes here.
                errorCompleter.reportError(ErrorResult(message, cause))
            }
        }
    }
}
