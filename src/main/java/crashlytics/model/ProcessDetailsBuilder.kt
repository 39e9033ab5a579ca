package crashlytics.model

/** Builds ProcessDetails; the process name must be set, the rest default to 0 and false. */
class ProcessDetailsBuilder {
    private var processName: String? = null
    private var pid = 0
    private var importance = 0
    private var defaultProcess = false

    fun setProcessName(processName: String) = apply { this.processName = processName }

    fun setPid(pid: Int) = apply { this.pid = pid }

    fun setImportance(importance: Int) = apply { this.importance = importance }

    fun setDefaultProcess(defaultProcess: Boolean) = apply { this.defaultProcess = defaultProcess }

    fun build(): ProcessDetails =
        ProcessDetails(checkNotNull(processName) { "Missing processName" }, pid, importance, defaultProcess)
}
