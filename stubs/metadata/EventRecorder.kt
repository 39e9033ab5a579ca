/* Stand-in for a crash reporter's user metadata: the store it writes to and the user id (marked when changed). */
package metadata

import java.util.concurrent.atomic.AtomicMarkableReference
import store.MetaStore

class EventRecorder(val metaDataStore: MetaStore, val userId: AtomicMarkableReference<String?> = AtomicMarkableReference(null, false))
