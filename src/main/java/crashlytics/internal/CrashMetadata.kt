package crashlytics.internal

import config.ExoPlayerBuilderConfig

/** The custom keys of the reports: at most 64, each key and value cut to 1024 characters. */
class CrashMetadata {
    val customKeys = ExoPlayerBuilderConfig(64, 1024)
}
