/*
 * Runs one of six deferred actions chosen by mode, using up to five captured arguments. Mode 0
 * initializes the client once the first user task completes, mode 1 snapshots a view hierarchy and
 * releases a latch, and mode 2 forwards to a blocking session call. Modes 3 and 4 and the default
 * handle custom commands, child listing and search requests from a controller found by key. Those
 * three first look the controller up and answer the receiver with an error or a null result when
 * it is missing or lacks the command. Otherwise they start an asynchronous session call and reply
 * from a listener.
 */
package app.sync;

import app.auth.AuthUser;
import app.browse.ControllerKey;
import app.browse.ItemReceiver;
import app.browse.ResultReceiver;
import app.browse.SearchReceiver;
import app.callbacks.ResultCodeCompanion;
import app.futures.DirectExecutor;
import app.ops.Operation;
import app.remote.ConnectionOptions;

import android.content.Context;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.view.View;

import androidx.media3.common.util.ConditionVariable;
import androidx.media3.common.util.Util;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.common.util.concurrent.ListenableFuture;

import io.sentry.ILogger;
import io.sentry.SentryLevel;
import io.sentry.android.core.ViewHierarchyEventProcessor;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import app.session.ControllerBinder;
import app.session.ControllerInfo;
import app.session.ControllerRegistry;
import app.session.ControllerStub;
import app.session.FutureRunnable;
import app.session.LibraryParams;
import app.session.LibraryUtils;
import app.session.MediaSessionStub;
import app.session.ErrorCallback;
import app.session.ResultMapper;
import app.session.ResultRunnable;
import app.session.SearchRunnable;
import app.session.SessionCommand;
import app.session.SessionState;

/**
 * Runs one of several deferred actions on the captured arguments; {@code mode} selects the action.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Values 0 to 4 select the matching case, and any other value runs the search branch.
     */
    public final int mode;

    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    /**
     * Unlike the arguments, mode comes last here.
     */
    public DispatchRunnable(Object first, Object second, Object third, Object fourth, Object fifth, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                FirestoreClient client = (FirestoreClient) this.first;
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.second;
                Context context = (Context) this.third;
                ClientSettings settings = (ClientSettings) this.fourth;
                ConnectionOptions options = (ConnectionOptions) this.fifth;
                try {
                    // Tasks.await blocks this thread until the first user is delivered, and it
                    // throws IllegalStateException if called on the main thread.
                    client.initialize(context, (AuthUser) Tasks.await(taskCompletionSource.getTask()), settings, options);
                    return;
                } catch (InterruptedException | ExecutionException e) {
                    // Interruption or a failed user task is rethrown unchecked, so initialization
                    // does not run.
                    throw new RuntimeException(e);
                }
            case 1:
                // The snapshot of the view goes to the reference; a failure is logged. The latch opens
                // either way, so the waiting thread goes on.
                try {
                    ((AtomicReference) this.first).set(ViewHierarchyEventProcessor.snapshotViewHierarchy((View) this.second, (List) this.third));
                } catch (Throwable t) {
                    ((ILogger) this.fifth).log(SentryLevel.ERROR, "Failed to snapshot the view hierarchy.", t);
                }
                ((CountDownLatch) this.fourth).countDown();
                return;
            case 2:
                // All five fields are passed on in the same order they were captured.
                MediaSessionStub.runBlockingCall((MediaSessionStub) this.first, (ControllerKey) this.second, (Bundle) this.third, (AtomicReference) this.fourth, (ConditionVariable) this.fifth);
                return;
            case 3:
                MediaSessionStub mediaSessionStub = (MediaSessionStub) this.first;
                ControllerKey controllerKey = (ControllerKey) this.second;
                ItemReceiver itemReceiver = (ItemReceiver) this.third;
                String str = (String) this.fourth;
                Bundle bundle = (Bundle) this.fifth;
                // An unknown controller gets an error reply right away and no command is built.
                ControllerInfo controllerInfoH = mediaSessionStub.controllers.findController(controllerKey);
                if (controllerInfoH == null) {
                    itemReceiver.sendError();
                    return;
                }
                // The command is built from the string with empty extras, and only availability is
                // checked against it; the extras bundle goes separately to onCustomCommand.
                SessionCommand sessionCommand = new SessionCommand(str, Bundle.EMPTY);
                if (mediaSessionStub.controllers.isSessionCommandAvailable(controllerInfoH, sessionCommand)) {
                    ListenableFuture sListenableFutureT = mediaSessionStub.sessionImpl.onCustomCommand(controllerInfoH, new Operation(23), sessionCommand, bundle);
                    // The reply is sent by the listener when the command future completes, running
                    // directly on the completing thread.
                    sListenableFutureT.addListener(new FutureRunnable(2, sListenableFutureT, itemReceiver), DirectExecutor.INSTANCE);
                    return;
                }
                itemReceiver.sendError();
                return;
            case 4:
                DirectExecutor directExecutor = DirectExecutor.INSTANCE;
                MediaSessionStub mediaSessionStub2 = (MediaSessionStub) this.first;
                ControllerKey controllerKey2 = (ControllerKey) this.second;
                ResultReceiver resultReceiver = (ResultReceiver) this.third;
                Bundle bundle2 = (Bundle) this.fourth;
                String str2 = (String) this.fifth;
                SessionState sessionState = mediaSessionStub2.sessionImpl;
                ControllerRegistry controllerRegistry = mediaSessionStub2.controllers;
                ControllerInfo controllerInfoH2 = controllerRegistry.findController(controllerKey2);
                if (controllerInfoH2 == null) {
                    resultReceiver.sendResult(null);
                    return;
                }
                // The controller must have command code 50003 available, or it receives a null
                // result.
                if (!controllerRegistry.isCommandAvailable(controllerInfoH2, 50003)) {
                    resultReceiver.sendResult(null);
                    return;
                }
                // Paging extras are optional; invalid or unreadable ones fall back to a single full page
                LibraryParams libraryParamsH = null;
                if (bundle2 != null) {
                    // The class loader is set before any value is read, so parcelables in the
                    // extras can be resolved. A BadParcelableException falls through to the
                    // full-page request. getInt returns 0 for a missing key, so extras without
                    // PAGE_SIZE fail the size check. For example, PAGE=2 and PAGE_SIZE=20 request
                    // page 2 of 20 items.
                    bundle2.setClassLoader(sessionState.context.getClassLoader());
                    try {
                        int i = bundle2.getInt("android.media.browse.extra.PAGE");
                        int i2 = bundle2.getInt("android.media.browse.extra.PAGE_SIZE");
                        LibraryParams libraryParamsH2 = LibraryUtils.toLibraryParams(sessionState.context, bundle2);
                        // The parsed params are kept even when the paging values are rejected, so
                        // the fallback request still carries them.
                        libraryParamsH = libraryParamsH2;
                        if (i >= 0 && i2 > 0) {
                            ListenableFuture resultFutureE0 = Util.transformFutureAsync(mediaSessionStub2.sessionImpl.onGetChildren(controllerInfoH2, str2, i, i2, libraryParamsH2), new ResultMapper(mediaSessionStub2, 1));
                            resultFutureE0.addListener(new ResultRunnable(resultFutureE0, resultReceiver, 1), directExecutor);
                            return;
                        }
                    } catch (BadParcelableException unused) {
                    }
                }
                // Page 0 with Integer.MAX_VALUE items acts as a single full page, using the parsed
                // params or null if parsing failed or there were no extras.
                ListenableFuture resultFutureE02 = Util.transformFutureAsync(mediaSessionStub2.sessionImpl.onGetChildren(controllerInfoH2, str2, 0, Integer.MAX_VALUE, libraryParamsH), new ResultMapper(mediaSessionStub2, 1));
                resultFutureE02.addListener(new ResultRunnable(resultFutureE02, resultReceiver, 1), directExecutor);
                return;
            default:
                MediaSessionStub mediaSessionStub3 = (MediaSessionStub) this.first;
                ControllerKey key = (ControllerKey) this.second;
                SearchReceiver receiver = (SearchReceiver) this.third;
                String query = (String) this.fourth;
                Bundle extras = (Bundle) this.fifth;
                ControllerInfo controller = mediaSessionStub3.controllers.findController(key);
                if (controller == null) {
                    receiver.sendResult(null);
                    return;
                }
                ControllerBinder binder = controller.binder;
                // Search is answered only for controllers whose binder is a ControllerStub; other
                // controllers get a null result.
                if (!(binder instanceof ControllerStub)) {
                    receiver.sendResult(null);
                    return;
                }
                if (!mediaSessionStub3.controllers.isCommandAvailable(controller, 50005)) {
                    receiver.sendResult(null);
                    return;
                }
                binder.getClass();
                ControllerStub stub = (ControllerStub) binder;
                // A pending-call entry is added under the stub's lock before the search starts.
                synchronized (stub.lock) {
                    stub.pendingCalls.add(new ResultCodeCompanion(23));
                }
                LibraryParams params = LibraryUtils.toLibraryParams(mediaSessionStub3.sessionImpl.context, extras);
                SessionState session = mediaSessionStub3.sessionImpl;
                // The session callback receives the controller info resolved by the session rather
                // than the raw lookup result.
                ListenableFuture searchFuture = session.callback.onSearch(session.instance, session.resolveControllerInfo(controller), query, params);
                // The listener that handles the search result runs on the executor built from the
                // session.
                searchFuture.addListener(new SearchRunnable(session, searchFuture, controller, 1), new ErrorCallback(session, 0));
                return;
        }
    }
}
