package crashlytics.model

/**
 * Provides the settings that crash reports and sessions work under. No caller in the tree reads
 * one yet, so it has no members.
 */
interface SettingsProvider
