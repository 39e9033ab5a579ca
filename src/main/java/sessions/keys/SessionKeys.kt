package sessions.keys

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey

/** The preference key under which the current session id is kept. */
object SessionKeys {
  val KEY: Preferences.Key<String> = stringPreferencesKey("session_id")

  fun writeKey(preferences: MutablePreferences, sessionId: String) {
    preferences[KEY] = sessionId
  }
}
