package app.prefs

/** A preferences key, told apart by its name. */
data class PrefKey(val name: String)

/** Preferences being edited: values by key, in the order they were first set. */
class MutablePreferences {
    private val values = LinkedHashMap<PrefKey, Any>()

    /** A copy, so the caller may set and remove while it walks the entries. */
    fun asMap(): Map<PrefKey, Any> = LinkedHashMap(values)

    operator fun set(key: PrefKey, value: Any) {
        values[key] = value
    }

    fun remove(key: PrefKey): Any? = values.remove(key)
}
