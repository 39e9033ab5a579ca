/* Stand-in for Firestore's patch: a write that merges its fields into the document already there. */
package mutation

import model.DocumentKey

class ObjectChange(key: DocumentKey, fields: Map<String, Any?>) : Mutation(key, fields)
