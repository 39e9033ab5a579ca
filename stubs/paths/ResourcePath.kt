/* Stand-in for Firestore's path encoding in its local database: the segments joined by "/" (a key's path is that text already). */
package paths

import firestore.core.ItemSource

object ResourcePath {
    @JvmStatic
    fun encode(path: Any): String = path.toString()

    @JvmStatic
    fun decode(encoded: String): ItemSource = ItemSource(encoded.split('/').filter { it.isNotEmpty() })
}
