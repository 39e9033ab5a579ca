/* Stand-in for the Firestore client: what it is built from, kept as given. */
package client

import info.ConnectionSettings
import util.Scheduler

class SyncEngine(
    val context: Any?,
    val databaseInfo: ConnectionSettings,
    val authProvider: Any?,
    val appCheckProvider: Any?,
    val scheduler: Scheduler,
    val metadataProvider: Any?,
    val componentProvider: ComponentProvider,
)
