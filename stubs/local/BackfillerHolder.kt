/* Stand-in for Firestore's index backfiller: where indexes and documents come from, and the most documents one pass indexes. */
package local

class BackfillerHolder(val indexSource: IndexSource, val documentSource: DocumentSource, val maxDocuments: Int) {
    class IndexSource(val persistence: Persistence)

    class Persistence(val indexRegistry: IndexRegistry)

    class DocumentSource(val store: Store)

    class Store(val localDocuments: LocalDocuments)
}
