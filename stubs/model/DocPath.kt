// Stand-in for Firestore's resource path: its segments.
package model

data class DocPath(val segments: List<String>) {
    companion object {
        val EMPTY = DocPath(emptyList())
    }
}
