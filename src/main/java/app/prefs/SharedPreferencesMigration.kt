/*
 * Decides whether stored SharedPreferences data needs migrating. The caller's shouldRunMigration
 * check runs first. Only if it passes is the preferences file opened and checked for the keys of
 * interest.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import app.function.ContextFunction

class SharedPreferencesMigration(val context: Context, val sharedPreferencesName: String, keysToMigrate: Set<String>, val shouldRunMigration: suspend (Any?) -> Boolean, val migrate: suspend (MigrationPrefs, Any?) -> Any?) {
    // The sentinel set stands for every key; null then means "check all preferences".
    val keysToMigrate: Set<String>? = if (keysToMigrate === MigrationDefaults.allKeys) null else keysToMigrate.toSet()
    /**
     * The value is created on first access, so the preferences are never opened when
     * shouldRunMigration returns false.
     */
    val sharedPrefs: Lazy<SharedPreferences> = lazy(ContextFunction(1, context, sharedPreferencesName))

    suspend fun shouldMigrate(currentData: Any?): Boolean {
        if (!shouldRunMigration.invoke(currentData)) return false

        val prefs = sharedPrefs.value
        val keys = keysToMigrate
        if (keys == null) {
            return prefs.getAll().isNotEmpty()
        }
        // An empty set never migrates. For example, with keys {"a","b"} and only "b" stored, the
        // loop below returns true at "b".
        if (keys.isEmpty()) return false
        val iterator = keys.iterator()
        while (true) {
            if (!iterator.hasNext()) return false
            val key = iterator.next()
            if (prefs.contains(key)) return true
        }
    }
}
