package app.sync

import local.SyncEngine

/** A Firestore client's parts; syncEngine is null until the client has started. */
class FileInfo(var syncEngine: SyncEngine? = null)
