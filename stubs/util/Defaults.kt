/* Stand-in for Firestore's default values: fallback is the empty document set. */
package util

object Defaults {
    @JvmField
    val fallback: Map<Any?, Any?> = emptyMap()
}
