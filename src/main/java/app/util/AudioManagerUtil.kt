package app.util

import app.prefs.MigrationPrefs

/** Migrates the current data with the given preferences view, returning the new data. */
typealias AudioManagerUtil = suspend (MigrationPrefs, Any?) -> Any?
