// Stand-in for Firestore's document key: the document's path.
package model

data class DocKey(val path: DocPath)
