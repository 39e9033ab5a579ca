package crashlytics.process

import crashlytics.model.SettingsProvider
import java.io.File

/** Where crash reporting keeps its files, and its settings; any of them may be absent. */
interface PathProvider {
    val filesDirectory: File?
    val cacheDirectory: File?
    val sessionsDirectory: File?
    val settingsProvider: SettingsProvider?
    val reportsDirectory: File?
    val crashDirectory: File?
    val nativeReportsDirectory: File?
}
