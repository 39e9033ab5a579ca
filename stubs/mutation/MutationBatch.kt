// Stand-in for Firestore's batch of writes sent together.
package mutation

import model.DocumentKey

class MutationBatch(val batchId: Int, val mutations: List<Mutation>) {
    fun keys(): Set<DocumentKey> = mutations.mapTo(LinkedHashSet()) { it.key }
}
