/*
 * Stand-in for CameraX's config option (camera-core, not on Maven Central): the key under which a
 * config keeps a value of valueClass. Options are equal when their ids are, so a lookup matches on
 * the id alone.
 */
package config

class ConfigOption<T>(val id: String, val valueClass: Class<T>, val token: Any?) {
    override fun equals(other: Any?): Boolean = other is ConfigOption<*> && other.id == id

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = "Option{id=$id}"
}
