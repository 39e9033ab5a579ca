package app.session;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.ops.Operation;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * The inside of a library session: its context, the app's callback, the session it serves, and
 * the thread its calls run on.
 */
public final class SessionState {
    public final Context context;
    public final LibraryCallback callback;
    public final Handler handler;
    public MediaLibrarySession instance;

    public SessionState(Context context, LibraryCallback callback, Handler handler) {
        this.context = context;
        this.callback = callback;
        this.handler = handler;
    }

    /** Runs the task now when on the session's thread, else posts it there. */
    public void postOrRun(Runnable task) {
        if (Looper.myLooper() == handler.getLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    /** The controller the app's callback is told about. */
    public ControllerInfo resolveControllerInfo(ControllerInfo controller) {
        return controller;
    }

    public ListenableFuture<SessionResult> onCustomCommand(ControllerInfo controller, Operation progress, SessionCommand command, Bundle args) {
        return callback.onCustomCommand(instance, resolveControllerInfo(controller), command, args);
    }

    public ListenableFuture<LibraryResult> onGetChildren(ControllerInfo controller, String parentId, int page, int pageSize, LibraryParams params) {
        return callback.onGetChildren(instance, resolveControllerInfo(controller), parentId, page, pageSize, params);
    }

    /** Tells the controller, when it has a channel back, that the parent's children changed. */
    public void notifyChildrenChanged(ControllerInfo controller, String parentId, int itemCount, LibraryParams params) {
        if (controller.binder != null) controller.binder.onChildrenChanged(parentId, itemCount, params);
    }
}
