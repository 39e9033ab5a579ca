/*
 * Stand-in for the Android side of the Sentry Flutter plugin (Flutter only, not on Maven Central):
 * its filter over the native SDK's integrations, and b(), which makes the session replay recorder
 * that reports to the callbacks the Dart side gave. Recording the screen is left to the real plugin.
 */
package io.sentry.flutter

import io.sentry.Integration
import io.sentry.ReplayController

class SentryFlutterPlugin {
    companion object {
        /** True for the native session-replay integration, which the Flutter side replaces with its own recorder. */
        @JvmStatic
        fun a(integration: Integration): Boolean = integration is ReplayController

        @JvmStatic
        fun b(callbacks: SafeReplayRecorderCallbacks): ReplayRecorder = ReplayRecorder(callbacks)
    }

    class ReplayRecorder(@JvmField val callbacks: SafeReplayRecorderCallbacks)
}
