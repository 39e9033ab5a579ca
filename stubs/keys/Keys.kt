/*
 * Stand-ins for Tink's keyset key as the merged PrimitiveSet builder reads it (Tink's own is a
 * protobuf with other accessors): status, id, output prefix, key data, and the serialization a key
 * is parsed from.
 */
package keys

enum class KeyState { UNKNOWN_STATUS, ENABLED, DISABLED, DESTROYED }

/** Output prefix types, in Tink's order: the builder picks the prefix by ordinal. */
enum class PrefixKind { UNKNOWN_PREFIX, TINK, LEGACY, RAW, CRUNCHY }

class KeyData(private val typeUrl: String, private val value: ByteArray, private val materialType: Int) {
    fun typeUrl() = typeUrl
    fun value() = value
    fun materialType() = materialType
}

class KeysetKey(private val keyData: KeyData, private val status: KeyState, private val keyId: Int, private val prefixKind: PrefixKind) {
    fun keyData() = keyData
    fun status() = status
    fun keyId() = keyId
    fun prefixKind() = prefixKind
}

/** A key as stored: type, value, material type, prefix kind and the id it needs (null for RAW). */
data class KeySerialization(val typeUrl: String, val value: ByteArray, val materialType: Int, val prefixKind: PrefixKind, val idRequirement: Int?) {
    companion object {
        @JvmStatic
        fun create(typeUrl: String, value: ByteArray, materialType: Int, prefixKind: PrefixKind, idRequirement: Int?) =
            KeySerialization(typeUrl, value, materialType, prefixKind, idRequirement)
    }
}
