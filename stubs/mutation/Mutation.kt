/* Stand-in for Firestore's local write of one document: the fields it sets, or null for a delete. */
package mutation

import model.DocumentKey

open class Mutation(val key: DocumentKey, val fields: Map<String, Any?>?)
