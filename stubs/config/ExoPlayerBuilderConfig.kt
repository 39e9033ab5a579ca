/*
 * Stand-in for Firebase Crashlytics' custom keys map (not on Maven Central; R8-merged under this
 * name): at most maxEntries keys, keys and values trimmed and cut to maxLength. A new key past the
 * limit is dropped; an existing one is updated.
 */
package config

import android.util.Log

class ExoPlayerBuilderConfig(private val maxEntries: Int, private val maxLength: Int) {
    private val keys = LinkedHashMap<String, String>()

    @Synchronized
    fun setValue(key: String?, value: String?): Boolean {
        if (key == null) throw IllegalArgumentException("Custom attribute key must not be null.")
        val k = sanitize(key)!!
        if (keys.size >= maxEntries && !keys.containsKey(k)) {
            Log.w("FirebaseCrashlytics", "Ignored entry \"$key\" when adding custom keys. Maximum allowable: $maxEntries")
            return false
        }
        val v = sanitize(value)
        if (keys[k] == v) return false
        keys[k] = v ?: ""
        return true
    }

    @Synchronized
    fun getKeys(): Map<String, String> = LinkedHashMap(keys)

    private fun sanitize(text: String?): String? = text?.trim()?.let { if (it.length > maxLength) it.substring(0, maxLength) else it }
}
