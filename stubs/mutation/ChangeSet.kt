/* Stand-in for Firestore's overlay: a document's pending local write and the batch id it came from. */
package mutation

class ChangeSet(val largestBatchId: Int, val documentsLockup: Mutation)
