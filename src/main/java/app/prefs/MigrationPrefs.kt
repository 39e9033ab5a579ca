/*
 * Holds a SharedPreferences instance together with an optional set of key names.
 */
package app.prefs

import android.content.SharedPreferences

class MigrationPrefs(
    val prefs: SharedPreferences,
    val keys: Set<String>?
)
