/*
 * Stand-ins for Tink's PrimitiveSet parts (private to Tink): an entry of the set, the prefix its
 * entries are looked up by, and the empty prefix of RAW keys.
 */
package primitives

import keys.KeyState
import keys.PrefixKind

object ParsedKey {
    @JvmField
    val EMPTY_PREFIX = ByteArray(0)
}

class PrimitiveEntry(
    val fullPrimitive: Any?,
    val primitive: Any?,
    val prefix: ByteArray?,
    val status: KeyState,
    val prefixKind: PrefixKind,
    val keyId: Int,
    val typeUrl: String,
    val key: Any?,
)

/** A prefix compared by its bytes. */
class PrefixKey(val prefix: ByteArray?) {
    override fun equals(other: Any?) = other is PrefixKey && prefix.contentEquals(other.prefix)

    override fun hashCode() = prefix.contentHashCode()
}
