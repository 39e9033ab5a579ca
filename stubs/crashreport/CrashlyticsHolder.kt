/*
 * Stand-in for Firebase Crashlytics' core (not on Maven Central): it holds the controller that
 * writes this process's crash sessions.
 */
package crashreport

import crashlytics.internal.CrashlyticsController

class CrashlyticsHolder(@JvmField val controller: CrashlyticsController)
