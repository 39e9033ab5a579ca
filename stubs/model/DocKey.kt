// Stand-in for Firestore's document key: the document's path.
package model

import firestore.core.ItemSource

data class DocKey(val path: ItemSource)
