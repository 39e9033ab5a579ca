/*
 * Stand-ins for Firebase Sessions' settings (not on Maven Central): the settings this app sets, the
 * ones fetched from the server (none here), and the two together, with the sessions' clock and
 * event sink.
 */
package settings

import installations.InstallationsApi

class LocalSettings(val sessionsEnabled: Boolean? = null)

class RemoteSettings(val sessionsEnabled: Boolean? = null)

class SessionsSettings(
    val clock: Any,
    val installations: InstallationsApi,
    val events: Any,
    val localSettings: LocalSettings,
    val remoteSettings: RemoteSettings,
) {
    /** The app's setting first, then the server's; on when neither says. */
    val sessionsEnabled: Boolean get() = localSettings.sessionsEnabled ?: remoteSettings.sessionsEnabled ?: true
}
