package sessions

import apps.AppHandle
import crashlytics.model.SettingsProvider
import installations.InstallationsApi
import kotlin.coroutines.CoroutineContext

/** The clock sessions are timed by. */
class SessionClock

/** Where session events are sent. */
class SessionEvents

/** Makes the id of each new session. */
class SessionGenerator

/** Starts sessions for the app, with its install id, settings, id maker and context. */
class SessionCoordinator(
    val app: AppHandle,
    val installations: InstallationsApi,
    val settingsProvider: SettingsProvider,
    val generator: SessionGenerator,
    val coroutineContext: CoroutineContext,
)
