/*
 * Stand-in for the sentry_flutter plugin's replay recorder callbacks (Flutter only, not on Maven
 * Central), which report recorder events to the Dart side without letting a failure escape.
 */
package io.sentry.flutter

open class SafeReplayRecorderCallbacks
