/* Stand-in for Firestore's path encoding in its local database: the segments joined by "/". */
package paths

import firestore.core.ItemSource

object ResourcePath {
    @JvmStatic
    fun encode(path: ItemSource): String = path.segments.joinToString("/")

    @JvmStatic
    fun decode(encoded: String): ItemSource = ItemSource(encoded.split('/').filter { it.isNotEmpty() })
}
