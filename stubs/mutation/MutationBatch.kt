// Stand-in for Firestore's batch of writes sent together.
package mutation

import model.DocKey

class MutationBatch(val batchId: Int, val mutations: List<Mutation>) {
    fun keys(): Set<DocKey> = mutations.mapTo(LinkedHashSet()) { it.key }
}
