// Stand-in for Firestore's write result: the commit version of the document and its transform results.
package mutation

import firestore.core.SnapshotVersion

class MutationResult(val version: SnapshotVersion, val transformResults: List<Any?>)
