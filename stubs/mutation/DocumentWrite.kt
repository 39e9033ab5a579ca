/* Stand-in for Firestore's local write of one document (key: model.DocumentKey): the fields it sets, or null for a delete. */
package mutation

import model.DocumentKey

open class DocumentWrite(val key: DocumentKey, val fields: Map<String, Any?>?)
