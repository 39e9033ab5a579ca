/*
 * The four calls a library session forwards to the app. Each answers with a future, so the app may
 * finish later, and each receives the session and the controller that asked.
 */
package app.session;

import android.os.Bundle;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * The app's answers to a library session's calls.
 */
public interface LibraryCallback {
    ListenableFuture<LibraryResult> onGetLibraryRoot(MediaLibrarySession session, ControllerInfo controller, LibraryParams params);

    ListenableFuture<LibraryResult> onGetChildren(MediaLibrarySession session, ControllerInfo controller, String parentId, int page, int pageSize, LibraryParams params);

    ListenableFuture<LibraryResult> onSearch(MediaLibrarySession session, ControllerInfo controller, String query, LibraryParams params);

    ListenableFuture<SessionResult> onCustomCommand(MediaLibrarySession session, ControllerInfo controller, SessionCommand command, Bundle args);
}
