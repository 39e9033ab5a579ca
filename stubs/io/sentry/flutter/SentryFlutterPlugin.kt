/*
 * Stand-in for the sentry_flutter plugin (Flutter only, not on Maven Central): b() makes the
 * session replay recorder that reports to the callbacks the Dart side gave. Recording the screen is
 * left to the real plugin.
 */
package io.sentry.flutter

class SentryFlutterPlugin {
    companion object {
        @JvmStatic
        fun b(callbacks: SafeReplayRecorderCallbacks): ReplayRecorder = ReplayRecorder(callbacks)
    }

    class ReplayRecorder(@JvmField val callbacks: SafeReplayRecorderCallbacks)
}
