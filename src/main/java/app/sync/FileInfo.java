package app.sync;

import android.content.Context;

import app.auth.AuthUser;
import app.remote.ConnectionOptions;

import local.SyncEngine;

/**
 * A database client. It starts with initialize, once the first user is known; syncEngine keeps
 * local and remote state in step once it is built, and is null until then.
 */
public final class FileInfo {
    public Context context;
    public AuthUser user;
    public ClientSettings settings;
    public ConnectionOptions options;
    public SyncEngine syncEngine;

    public FileInfo() {}

    public FileInfo(SyncEngine syncEngine) {
        this.syncEngine = syncEngine;
    }

    public void initialize(Context context, AuthUser user, ClientSettings settings, ConnectionOptions options) {
        this.context = context;
        this.user = user;
        this.settings = settings;
        this.options = options;
    }
}
