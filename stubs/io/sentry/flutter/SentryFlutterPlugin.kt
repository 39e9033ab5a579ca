/*
 * Stand-in for the Android side of the Sentry Flutter plugin, which Maven Central does not serve:
 * only its filter over the native SDK's integrations.
 */
package io.sentry.flutter

import io.sentry.Integration
import io.sentry.ReplayController

class SentryFlutterPlugin {
    companion object {
        /** True for the native session-replay integration, which the Flutter side replaces with its own recorder. */
        @JvmStatic
        fun a(integration: Integration): Boolean = integration is ReplayController
    }
}
