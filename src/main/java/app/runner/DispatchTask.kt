/*
 * Runs one of many deferred actions chosen by taskId, with four untyped slots cast back to
 * whatever types that branch expects. The actions include writing session metadata files,
 * scheduling transport events, running YoutubeDL downloads and info lookups, completing futures
 * after applying constants, forwarding to library helpers, and many media-session steps such as
 * subscription, connection and command dispatch. Several instances can share one counter, bitmap
 * future list and result holder: each finished bitmap triggers one run, and only the last run
 * builds the result. The secondary constructors fix the taskId and slot order for some branches.
 */
package app.runner

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.graphics.Bitmap
import androidx.media3.session.MediaController
import android.graphics.Canvas
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import androidx.car.app.IOnDoneCallback
import androidx.car.app.utils.RemoteUtils
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.Lifecycle
import androidx.media3.common.MediaItem
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService.LibraryParams
import androidx.media3.session.MediaSession.ControllerInfo
import androidx.media3.session.legacy.MediaDescriptionCompat
import androidx.media3.session.legacy.MediaSessionCompat.QueueItem
import androidx.media3.session.legacy.MediaSessionManager.RemoteUserInfo
import app.download.model.DownloadRequest
import app.download.model.DownloadResult
import app.download.model.ResultCallback
import app.download.model.VideoInfo as VideoInfo2
import app.download.pigeon.CompletedCallbackCoroutine
import app.download.pigeon.DeliverFailureLambda
import app.download.pigeon.DeliverSuccessLambda
import app.download.pigeon.BackgroundExecutor
import app.download.pigeon.DownloadProgressHandler
import app.download.pigeon.ErrorCallbackCoroutine
import app.download.pigeon.StartedCallbackCoroutine
import backend.EventBackend
import backends.Backend
import cleanup.Releaser
import com.antonkarpenko.ffmpegkit.FFmpegKitFlutterMethodResultHandler
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.google.common.util.concurrent.SettableFuture
import com.torrodex.torrodex.MainActivity
import com.torrodex.torrodex.SzkMediaService
import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLRequest
import com.yausername.youtubedl_android.mapper.VideoInfo
import commands.CustomCommandTask
import common.StreamUtils
import compat.BrowserResult
import config.ConfigApplier
import connect.ConnectTask
import executors.PostingExecutor
import io.flutter.plugin.common.MethodChannel
import io.sentry.ILogger
import io.sentry.IScopes
import io.sentry.SentryOptions
import io.sentry.android.core.BuildInfoProvider
import io.sentry.android.core.EnvelopeFileObserverIntegration
import io.sentry.android.core.ScreenshotEventProcessor
import io.sentry.android.core.internal.util.FirstDrawDoneListener
import io.sentry.android.core.internal.util.ScreenshotUtils
import io.sentry.android.replay.capture.b_2
import legacy.QueueBuilder
import listeners.FutureCallbackTask
import mapping.StatusCodeCompanion
import mediasession.AcceptedConnection
import mediasession.ConnectionRequest
import mediasession.ControllerCommand
import mediasession.ControllerConnector
import mediasession.ControllerFuture
import mediasession.ControllerListener
import mediasession.LegacyStub
import mediasession.LibraryResultTask
import mediasession.LibraryServiceStub
import mediasession.MediaConversions
import mediasession.MediaSession2
import mediasession.NotificationController
import mediasession.ResultSenderTask
import mediasession.SessionController
import mediasession.SessionExecutor
import mediasession.SessionState
import mediasession.StubTransform
import mediautil.FutureConsumer
import mediautil.MediaUtil
import mediautil.ResultConsumer
import metadata.EventRecorder
import options.OptionsApplier
import persistence.EventStore
import schedule.ScheduleCallback
import scheduler.EventScheduler
import share.SharePlusHandler
import store.MetaStore
import tasks.CallbackTask
import transport.TransportEvent
import transport.TransportRoute
import work.SchedulerTask
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference
import java.util.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The constructor does no checking. A creator must put each value in exactly the slot and type
 * that its branch casts to, otherwise run() throws ClassCastException when it executes.
 */
class DispatchTask(
    @JvmField val taskId: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?,
    @JvmField val extra: Any?,
    @JvmField val callback: Any?
) : Runnable {

    /**
     * Needed because generic types such as Map<String, String> and Completer<Any?> are recovered
     * from plain Any? slots, where the compiler cannot check the casts.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // taskId is not validated. Values 0 to 27 select explicit branches, and any other value
        // falls into the final branch, which reads the slots as session, result future, consumer
        // and source future.
        when (taskId) {
            0 -> {
                val dispatcher: ObserverDispatcher = target as ObserverDispatcher
                val entry: ObserverEntry = argument as ObserverEntry
                val executor: Executor = extra as Executor
                val value: ObservedValue = callback as ObservedValue
                // This branch passes entry, executor and value straight to dispatch and adds no
                // logic of its own.
                dispatcher.dispatch(entry, executor, value)
            }
            // Writes the user ID, custom keys and rollouts for one session into the metadata
            // store.
            1 -> {
                val recorder: EventRecorder = target as EventRecorder
                val sessionId: String = argument as String
                val keys: Map<String, String> = extra as Map<String, String>
                val rollouts: List<*> = callback as List<*>
                val metaStore: MetaStore = recorder.metaDataStore as MetaStore
                val userIdRef = recorder.userId as AtomicMarkableReference<*>
                // User data is written only when the marked reference currently holds a non-null
                // ID. The mark bit is not consulted.
                if (userIdRef.reference as String? != null) {
                    metaStore.writeUserData(sessionId, userIdRef.reference as String?)
                }
                // An empty key map or an empty rollouts list skips its write, so nothing is
                // written for that part.
                if (keys.isNotEmpty()) metaStore.writeKeyData(sessionId, keys, false)
                if (rollouts.isNotEmpty()) {
                    // The rollouts file is resolved from the session ID and the name
                    // rollouts-state through the store's file area.
                    val file: File = metaStore.fileStore.getSessionFile(sessionId, "rollouts-state")
                    if (rollouts.isEmpty()) MetaStore.deleteWithReason(file, "Rollout state is empty for session: $sessionId")
                    else {
                        var writer: BufferedWriter? = null
                        try {
                            // Serialization runs inside the try, so a JSON failure ends up in the
                            // same catch as a file failure.
                            val serializedRolloutsState: String = MetaStore.rolloutsToJson(rollouts)
                            // writer stays null if the stream cannot be opened, and the finally
                            // block hands it to closeOrLog in every case.
                            writer = BufferedWriter(
                                OutputStreamWriter(
                                    FileOutputStream(file), MetaStore.UTF_8))
                            writer.write(serializedRolloutsState)
                            writer.flush()
                        } catch (exception: Exception) {
                            Log.w("FirebaseCrashlytics", "Error serializing rollouts state.", exception)
                            // After any failure the file is deleted, so partial content is not
                            // left behind for this session.
                            MetaStore.deleteFile(file)
                        } finally { StreamUtils.closeOrLog(writer, "Failed to close rollouts state file.") }
                    }
                }
            }
            // Looks up the backend by the route's name, decorates the event, stores it inside the
            // guard's critical section, and then reports to scheduleCallback: null for success, or
            // the error.
            2 -> {
                val scheduler = target as EventScheduler
                val route = argument as TransportRoute
                val backendName: String = route.backendName
                val scheduleCallback = extra as ScheduleCallback
                val event = callback as TransportEvent
                val logger: Logger = EventScheduler.LOGGER
                try {
                    val transportBackend: Backend? = scheduler.backendRegistry.get(backendName)
                    // An unregistered backend name is reported through the callback as
                    // IllegalArgumentException instead of being thrown.
                    if (transportBackend == null) {
                        val msg = "Transport backend '$backendName' is not registered"
                        logger.warning(msg)
                        scheduleCallback.onSchedule(IllegalArgumentException(msg))
                    } else {
                        // The cast assumes every registered backend is an EventBackend. If it is
                        // not, the resulting exception reaches the catch and the callback.
                        val decorated: TransportEvent = (transportBackend as EventBackend).decorate(event)
                        (scheduler.guard as EventStore).runCriticalSection(
                            SchedulerTask(scheduler, route, decorated, 1)
                        )
                        // Success is reported only after the critical section has returned.
                        scheduleCallback.onSchedule(null)
                    }
                } catch (e: Exception) {
                    logger.warning("Error scheduling event " + e.message)
                    scheduleCallback.onSchedule(e)
                }
            }
            3 -> {
                val handler = target as SharePlusHandler
                val downloadRequest = argument as DownloadRequest
                val processId = extra as String
                val resultCallback = callback as ResultCallback<DownloadResult>
                // The processId entry is removed from handler.fourth on both the success path and
                // the failure path. The error coroutine receives the exception together with the
                // same resultCallback.
                try {
                    val request: YoutubeDLRequest = SharePlusHandler.buildYoutubeDlRequest(downloadRequest)
                    // handler.second is the scope for the started, completed and error coroutines,
                    // so those callbacks run there rather than on the thread running this task.
                    val downloadScope = handler.second as CoroutineScope
                    downloadScope.launch { StartedCallbackCoroutine(handler, processId).invoke(this) }
                    // The download runs on the current thread with progress reported per
                    // processId, and the completion coroutine is launched only after execute
                    // returns.
                    YoutubeDL.getInstance().execute(request, processId, DownloadProgressHandler(handler, processId))
                    (handler.fourth as ConcurrentHashMap<String, Any?>).remove(processId)
                    // Without a template, the default %(title)s.%(ext)s is used. The reported path
                    // joins outputPath with the template text as it stands, so /sdcard/dl gives
                    // /sdcard/dl/%(title)s.%(ext)s, with the placeholders left unexpanded.
                    val outputTemplate = downloadRequest.outputTemplate ?: "%(title)s.%(ext)s"
                    val filePath = File(downloadRequest.outputPath, outputTemplate).absolutePath
                    downloadScope.launch { CompletedCallbackCoroutine(handler, processId, resultCallback, filePath).invoke(this) }
                } catch (e: Exception) {
                    (handler.fourth as ConcurrentHashMap<String, Any?>).remove(processId)
                    (handler.second as CoroutineScope).launch { ErrorCallbackCoroutine(handler, processId, e, resultCallback).invoke(this) }
                }
            }
            4 -> {
                val url = target as String
                val extraOptions = argument as Map<*, *>
                val manager = extra as BackgroundExecutor
                val resultCallback = callback as ResultCallback<VideoInfo2>
                try {
                    // Builds the info request from the URL, fetches the info on this thread, and
                    // delivers success or failure through the manager's scope.
                    val request = YoutubeDLRequest(url)
                    // --no-update is added before any caller options.
                    request.addOption("--no-update")
                    // A non-null key with a non-null value becomes a key/value option, so
                    // {--format: best} adds --format best. A key with a null value becomes a bare
                    // flag, and a null key is skipped. A non-String key or value throws
                    // ClassCastException, which the catch turns into a failure delivery.
                    for (entry in extraOptions.entries) {
                        val key = entry.key as String?
                        val value = entry.value as String?
                        if (key != null && value != null) {
                            request.addOption(key, value)
                            continue
                        }
                        if (key != null) request.addOption(key)
                    }
                    val info: VideoInfo = YoutubeDL.getInstance().getInfo(request)
                    // The library's VideoInfo is mapped to the app's own VideoInfo type before
                    // delivery.
                    val videoInfo: VideoInfo2 = StatusCodeCompanion.toVideoInfo(info)
                    manager.scope.launch { DeliverSuccessLambda(resultCallback, videoInfo).deliver() }
                } catch (e: Exception) {
                    manager.scope.launch { DeliverFailureLambda(resultCallback, e).deliver() }
                }
            }
            // Applies the constants through the applier's target and completes the future with
            // null. Only a RuntimeException is passed to the completer; any other Throwable
            // escapes run() with the completer still unset here.
            5 -> {
                val applier = target as ConfigApplier
                val constants = argument as ColorSpaceConstants
                val completer = callback as CallbackToFutureAdapter.Completer<Any?>
                try {
                    applier.target.apply(constants)
                    completer.set(null)
                } catch (e: RuntimeException) {
                    completer.setException(e)
                }
            }
            // Same steps as branch 5, but for an OptionsApplier.
            6 -> {
                val applier = target as OptionsApplier
                val constants = argument as ColorSpaceConstants
                val completer = callback as CallbackToFutureAdapter.Completer<Any?>
                try {
                    applier.target.apply(constants)
                    completer.set(null)
                } catch (e: RuntimeException) {
                    completer.setException(e)
                }
            }
            7 -> {
                // The four slots are forwarded unchanged, and the Lifecycle slot may be null.
                RemoteUtils.dispatchCallFromHost(target as Lifecycle?, argument as IOnDoneCallback, extra as String, callback as RemoteUtils.HostCall)
            }
            8 -> {
                // Two nullable strings and the result go to b, and the fourth slot is passed on
                // without a cast.
                FFmpegKitFlutterMethodResultHandler.b(target as MethodChannel.Result, argument as String?, extra as String?, callback)
            }
            9 -> {
                // Forwards the activity, adapter, string and channel result as they are, so the
                // outcome is reported through that result.
                MainActivity.connectObdSocket(target as MainActivity, argument as BluetoothAdapter, extra as String, callback as MethodChannel.Result)
            }
            10 -> {
                // The player future and the function taking a MediaController are forwarded
                // unchanged together with the string.
                SzkMediaService.withPlayerCallback(target as SzkMediaService, argument as ListenableFuture<MediaController>, extra as String, callback as Function1<MediaController, Unit>)
            }
            11 -> {
                // Passes the scopes, options and string through to a on the given integration.
                EnvelopeFileObserverIntegration.a(target as EnvelopeFileObserverIntegration, argument as IScopes, extra as SentryOptions, callback as String)
            }
            12 -> {
                // The reference, activity and latch are forwarded to b on the given processor.
                ScreenshotEventProcessor.b(target as ScreenshotEventProcessor, argument as AtomicReference<*>, extra as Activity, callback as CountDownLatch)
            }
            13 -> {
                // The window, its callback, a Runnable and the build info provider are passed
                // through to b.
                FirstDrawDoneListener.b(target as Window, argument as Window.Callback, extra as Runnable, callback as BuildInfoProvider)
            }
            14 -> {
                // The view, canvas, logger and latch are handed to a unchanged.
                ScreenshotUtils.a(target as View, argument as Canvas, extra as ILogger, callback as CountDownLatch)
            }
            // One of several tasks that share the counter, bitmapFutures and resultFuture, one run
            // per finished bitmap future. Only the run whose increment reaches items.size builds
            // the list. For example, with 3 items, the third run converts all three and the first
            // two do nothing.
            15 -> {
                val counter: AtomicInteger = target as AtomicInteger
                val items: ImmutableList<*> = argument as ImmutableList<*>
                val bitmapFutures: ArrayList<*> = extra as ArrayList<*>
                val resultFuture: SettableFuture<Any?> = callback as SettableFuture<Any?>
                if (counter.incrementAndGet() == items.size) {
                    val converted: ArrayList<Any?> = ArrayList()
                    // bitmapFutures is walked by index and items is read with the same i, so the
                    // two lists must line up and bitmapFutures must not be longer than items.
                    for (i in 0 until bitmapFutures.size) {
                        // A null entry means there is no artwork for that item. A cancelled or
                        // failed future is logged and also yields a null bitmap, so one bad image
                        // does not fail the whole list.
                        val future = bitmapFutures[i] as ListenableFuture<*>?
                        var bitmap: Bitmap? = null
                        if (future != null)
                            try {
                                // getDone does not wait and throws if the future is still pending,
                                // so this step relies on every bitmap future being finished once
                                // the counter reaches items.size.
                                bitmap = Futures.getDone(future) as Bitmap?
                            } catch (e: CancellationException) {
                                Log.w("MLSLegacyStub", "Failed to get bitmap", e)
                                bitmap = null
                            } catch (e: ExecutionException) {
                                Log.w("MLSLegacyStub", "Failed to get bitmap", e)
                                bitmap = null
                            }
                        converted.add(MediaConversions.toBrowserItem(items[i] as MediaItem, bitmap))
                    }
                    // The converted list is set on the shared future by the single run that
                    // reached the count.
                    resultFuture.set(converted)
                }
            }
            // Subscribes only when the remote user maps to a known controller that has command
            // 50001 available. Otherwise nothing is done and nothing is reported.
            16 -> {
                val stub: LibraryServiceStub = target as LibraryServiceStub
                val remoteUserInfo: RemoteUserInfo = argument as RemoteUserInfo
                val bundle: Bundle? = extra as Bundle?
                val parentId: String = callback as String
                val librarySession: SessionState = stub.librarySession
                val controllersManager = stub.controllersManager
                val controller: ControllerInfo? = controllersManager.getController(remoteUserInfo)
                if (controller != null && controllersManager.isCommandAvailable(controller, 50001)) {
                    // The optional bundle is turned into library params using the session's
                    // context before subscribing.
                    librarySession.subscribe(controller, parentId, MediaConversions.toLibraryParams(librarySession.context, bundle))
                    val debugInfo: String = MediaUtil.DEVICE_DEBUG_INFO
                }
            }
            // An unknown controller, or a controller without command 50004, is answered with null
            // immediately. Otherwise the answer is sent later, once the item future has been
            // transformed.
            17 -> {
                val stub: LibraryServiceStub = target as LibraryServiceStub
                val remoteUserInfo: RemoteUserInfo = argument as RemoteUserInfo
                val browserResult: BrowserResult = extra as BrowserResult
                val mediaId: String = callback as String
                val controllersManager = stub.controllersManager
                val controller: ControllerInfo? = controllersManager.getController(remoteUserInfo)
                if (controller == null) browserResult.sendResult(null)
                else if (!controllersManager.isCommandAvailable(controller, 50004)) browserResult.sendResult(null)
                else {
                    val librarySession: SessionState = stub.librarySession
                    // The item future comes from the session callback, with the controller info
                    // resolved by the session.
                    val itemFuture: ListenableFuture<*> = librarySession.callback.onGetItem(
                        librarySession.instance, librarySession.resolveControllerInfo(controller), mediaId)
                    // LibraryResultTask is attached to the raw item future and runs on a
                    // SessionExecutor, separately from the transformed chain that answers the
                    // browser.
                    itemFuture.addListener(
                        LibraryResultTask(librarySession, itemFuture, controller, 0),
                        SessionExecutor(librarySession, 0)
                    )
                    // StubTransform is chained onto the item future. The sender runs on the direct
                    // executor, meaning on whichever thread completes the transformed future.
                    val transformed: SettableFuture<*> = MediaUtil.transformFutureAsync(itemFuture, StubTransform(stub, 0))
                    transformed.addListener(ResultSenderTask(transformed, browserResult, 0), MoreExecutors.directExecutor())
                }
            }
            // Undoes the subscription when the future yields no LibraryResult or yields any result
            // code other than 0. For example, a code of -3 unsubscribes the controller from
            // parentId.
            18 -> {
                val librarySession: SessionState = target as SessionState
                val future: ListenableFuture<*> = argument as ListenableFuture<*>
                val controller: ControllerInfo = extra as ControllerInfo
                val parentId: String = callback as String
                val libraryResult = SessionState.getLibraryResult(future) as LibraryResult<*>?
                if (libraryResult == null || libraryResult.resultCode != 0) librarySession.unsubscribe(controller, parentId)
            }
            // Uses the app.session types rather than the mediasession imports used by the nearby
            // branches, and passes Integer.MAX_VALUE as the third argument.
            19 -> {
                val librarySession: app.session.SessionState = target as app.session.SessionState
                val controller: app.session.ControllerInfo = argument as app.session.ControllerInfo
                val parentId: String = extra as String
                val params: app.session.LibraryParams? = callback as app.session.LibraryParams?
                librarySession.notifyChildrenChanged(controller, parentId, Integer.MAX_VALUE, params)
            }
            // Reposts the custom command onto the notification controller's mainExecutor, so this
            // task itself can run on any thread.
            20 -> {
                val notificationController: NotificationController = target as NotificationController
                val commandName: String = argument as String
                val args: Bundle = extra as Bundle
                val controller: SessionController = callback as SessionController
                notificationController.mainExecutor.execute(CustomCommandTask(notificationController, controller, commandName, args))
            }
            // Attaches the listener to a controller whose future must already be finished.
            21 -> {
                val notificationController: NotificationController = target as NotificationController
                val controllerFuture: ControllerFuture = argument as ControllerFuture
                val listener: ControllerListener = extra as ControllerListener
                val session: MediaSession2 = callback as MediaSession2
                try {
                    // A zero timeout means get does not wait: a pending future throws
                    // TimeoutException. Every failure to obtain the controller, including
                    // cancellation and interruption, removes the session from the service.
                    val controller: SessionController = controllerFuture.get(0L, TimeUnit.MILLISECONDS) as SessionController
                    // The notification is refreshed with false before the listener is attached.
                    if (notificationController.shouldShowNotification(session)) {
                        listener.service.onUpdateNotificationInternal(listener.session, false)
                    }
                    controller.addControllerListener(listener)
                } catch (e: CancellationException) {
                    notificationController.service.removeSession(session)
                } catch (e: ExecutionException) {
                    notificationController.service.removeSession(session)
                } catch (e: InterruptedException) {
                    notificationController.service.removeSession(session)
                } catch (e: TimeoutException) {
                    notificationController.service.removeSession(session)
                }
            }
            // Completes pendingResult with the command's return value. A RuntimeException
            // completes it exceptionally instead, so waiters see the error rather than a future
            // that stays pending.
            22 -> {
                val librarySession: SessionState = target as SessionState
                val pendingResult: SettableFuture<Any?> = argument as SettableFuture<Any?>
                val controller: ControllerInfo = extra as ControllerInfo
                val command: b_2 = callback as b_2
                try {
                    pendingResult.set(librarySession.dispatchCommand(controller, command))
                } catch (e: RuntimeException) {
                    pendingResult.setException(e)
                }
            }
            // Follows the same last-run-builds pattern as branch 15, but produces legacy
            // QueueItems instead of browser items.
            23 -> {
                val queueBuilder: QueueBuilder = target as QueueBuilder
                val counter: AtomicInteger = argument as AtomicInteger
                val mediaItems: ArrayList<*> = extra as ArrayList<*>
                val bitmapFutures: ArrayList<*> = callback as ArrayList<*>
                if (counter.incrementAndGet() == mediaItems.size) {
                    val queueItems: ArrayList<QueueItem> = ArrayList()
                    for (i in 0 until bitmapFutures.size) {
                        val future = bitmapFutures[i] as ListenableFuture<*>?
                        var bitmap: Bitmap? = null
                        if (future != null)
                            try {
                                bitmap = Futures.getDone(future) as Bitmap?
                            } catch (e: CancellationException) {
                                Log.w("MediaSessionLegacyStub", "Failed to get bitmap", e)
                                bitmap = null
                            } catch (e: ExecutionException) {
                                Log.w("MediaSessionLegacyStub", "Failed to get bitmap", e)
                                bitmap = null
                            }
                        val description: MediaDescriptionCompat = MediaConversions.toMediaDescription(mediaItems[i] as MediaItem, bitmap)
                        // Queue IDs are the list positions, so the third item gets id 2.
                        val id: Long = if (i == -1) -1L else i.toLong()
                        queueItems.add(QueueItem(description, id))
                    }
                    // The whole queue is replaced in one setQueue call, made only after every
                    // bitmap future has finished.
                    LegacyStub.setQueue((queueBuilder.stub as LegacyStub).sessionCompat, queueItems)
                }
            }
            // Starts connecting the controller. When that future completes, CallbackTask runs with
            // the reference and consumer on the direct executor.
            24 -> {
                val stub: LibraryServiceStub = target as LibraryServiceStub
                val controller: ControllerInfo = argument as ControllerInfo
                val reference: AtomicReference<*> = extra as AtomicReference<*>
                val consumer: ResultConsumer = callback as ResultConsumer
                val future: ListenableFuture<*> = stub.sessionImpl.connectController(controller)
                val callbackTask = CallbackTask(28, reference, consumer)
                future.addListener(FutureCallbackTask(7, future, callbackTask), MoreExecutors.directExecutor())
            }
            // Registers the controller with its granted session and player commands, unless the
            // session has already been released.
            25 -> {
                val stub: LibraryServiceStub = target as LibraryServiceStub
                val remoteUserInfo: RemoteUserInfo = argument as RemoteUserInfo
                val controller: ControllerInfo = extra as ControllerInfo
                val connection: AcceptedConnection = callback as AcceptedConnection
                if (!stub.sessionImpl.isReleased())
                    stub.controllersManager.addController(remoteUserInfo, controller, connection.sessionCommands, connection.playerCommands)
            }
            // Skips the command on a released session. Otherwise prepareForCommand runs before
            // perform, so that preparation happens before the player wrapper is used.
            26 -> {
                val librarySession: SessionState = target as SessionState
                val command: ControllerCommand = argument as ControllerCommand
                val controller: ControllerInfo = extra as ControllerInfo
                val items: List<*> = callback as List<*>
                if (!librarySession.isReleased()) {
                    librarySession.prepareForCommand()
                    command.perform(librarySession.playerWrapper, controller, items)
                }
            }
            // On a released session the controller is removed from pendingControllers and the
            // request is released. Otherwise the connection proceeds, and ConnectTask runs on a
            // PostingExecutor built from the connector.
            27 -> {
                val connector: ControllerConnector = target as ControllerConnector
                val librarySession: SessionState = argument as SessionState
                val controller: ControllerInfo = extra as ControllerInfo
                val request: ConnectionRequest = callback as ConnectionRequest
                if (librarySession.isReleased()) {
                    connector.pendingControllers.remove(controller)
                    Releaser.release(request)
                } else {
                    val future: ListenableFuture<*> = librarySession.connectController(controller)
                    val connectTask = ConnectTask(connector, controller, librarySession, request)
                    val executor = PostingExecutor(connector, 5)
                    future.addListener(FutureCallbackTask(7, future, connectTask), executor)
                }
            }
            else -> {
                // Used for every other taskId. On a released session the result future is set to
                // null without calling the consumer. Otherwise the consumer receives the source
                // future, and any Throwable, including an Error, is stored in resultFuture.
                val librarySession: SessionState = target as SessionState
                val resultFuture: SettableFuture<Any?> = argument as SettableFuture<Any?>
                val consumer: FutureConsumer = extra as FutureConsumer
                val future: ListenableFuture<*> = callback as ListenableFuture<*>
                if (librarySession.isReleased()) resultFuture.set(null)
                else try {
                    consumer.accept(future)
                    resultFuture.set(null)
                } catch (e: Throwable) {
                    resultFuture.setException(e)
                }
            }
        }
    }

    /**
     * The extra slot gets an empty map, which branch 5 does not read.
     */
    constructor(t: ConfigApplier, c1: ColorSpaceConstants, e1: CallbackToFutureAdapter.Completer<*>) : this(5, t, c1, Collections.emptyMap<Any, Any>(), e1)
    /**
     * As above, the empty map is a filler for the extra slot, which branch 6 does not read.
     */
    constructor(u: OptionsApplier, c1: ColorSpaceConstants, e1: CallbackToFutureAdapter.Completer<*>) : this(6, u, c1, Collections.emptyMap<Any, Any>(), e1)

    // The stub is accepted but not stored.
    constructor(stub: LibraryServiceStub, counter: AtomicInteger, items: ImmutableList<*>, bitmapFutures: ArrayList<*>, resultFuture: SettableFuture<*>) :
        this(15, counter, items, bitmapFutures, resultFuture)

    // The session is accepted but not stored.
    constructor(notificationController: NotificationController, session: MediaSession2, commandName: String, args: Bundle, controller: SessionController) :
        this(20, notificationController, commandName, args, controller)
}
