// Stand-in for the result of a Firestore garbage collection run.
package local

class CollectionResult
