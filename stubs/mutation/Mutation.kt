// Stand-in for a Firestore write of one document: set its fields, or delete it when they are null.
package mutation

import model.DocumentKey
import model.MutableDoc

open class Mutation(val key: DocumentKey, val fields: Map<String, Any?>?) {
    /** Applies the acknowledged write to the remote document: its fields at the result's version. */
    fun applyResult(document: MutableDoc, result: MutationResult) {
        document.version = result.version
        document.data = fields
    }
}
