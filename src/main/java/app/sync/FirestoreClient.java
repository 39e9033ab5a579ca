package app.sync;

import android.content.Context;

import app.auth.AuthUser;
import app.remote.ConnectionOptions;

import client.ComponentProvider;
import info.ConnectionSettings;
import local.SyncEngine;
import util.Scheduler;

/**
 * A database client, built from its context, database info, auth and App Check providers, queue,
 * metadata provider and component provider. It starts with initialize, once the first user is
 * known; syncEngine keeps local and remote state in step once it is built, and is null until then.
 */
public final class FirestoreClient {
    public Context context;
    public AuthUser user;
    public ClientSettings settings;
    public ConnectionOptions options;
    public SyncEngine syncEngine;
    public ConnectionSettings databaseInfo;
    public Object authProvider;
    public Object appCheckProvider;
    public Scheduler asyncQueue;
    public Object metadataProvider;
    public ComponentProvider componentProvider;

    public FirestoreClient() {}

    public FirestoreClient(Context context, ConnectionSettings databaseInfo, Object authProvider, Object appCheckProvider, Scheduler asyncQueue, Object metadataProvider, ComponentProvider componentProvider) {
        this.context = context;
        this.databaseInfo = databaseInfo;
        this.authProvider = authProvider;
        this.appCheckProvider = appCheckProvider;
        this.asyncQueue = asyncQueue;
        this.metadataProvider = metadataProvider;
        this.componentProvider = componentProvider;
    }

    public FirestoreClient(SyncEngine syncEngine) {
        this.syncEngine = syncEngine;
    }

    public void initialize(Context context, AuthUser user, ClientSettings settings, ConnectionOptions options) {
        this.context = context;
        this.user = user;
        this.settings = settings;
        this.options = options;
    }
}
