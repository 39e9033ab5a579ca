package app.session;

import android.os.Bundle;

import androidx.media3.common.util.ConditionVariable;

import app.browse.ControllerKey;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A library session as legacy browsers reach it: their controllers and the session.
 */
public final class MediaSessionStub {
    public final ControllerRegistry controllers;
    public final SessionState sessionImpl;

    public MediaSessionStub(ControllerRegistry controllers, SessionState sessionImpl) {
        this.controllers = controllers;
        this.sessionImpl = sessionImpl;
    }

    /**
     * The session-thread half of a browser's blocking root request: puts the callback's root future
     * in result (nothing for an unknown browser), then opens the condition the browser's thread
     * waits on.
     */
    public static void runBlockingCall(MediaSessionStub stub, ControllerKey key, Bundle rootHints, AtomicReference result, ConditionVariable done) {
        ControllerInfo controller = stub.controllers.findController(key);
        if (controller != null) {
            SessionState session = stub.sessionImpl;
            result.set(session.callback.onGetLibraryRoot(session.instance, session.resolveControllerInfo(controller),
                    LibraryUtils.toLibraryParams(session.context, rootHints)));
        }
        done.open();
    }
}
