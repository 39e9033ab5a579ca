package crashlytics.internal

/** Whether crash reports may be handed on. */
class DataCollection(@Volatile var enabled: Boolean) {
    fun isEnabled(): Boolean = enabled
}
