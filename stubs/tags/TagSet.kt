/* Stand-in for Tink's MonitoringAnnotations: the annotations a primitive set is monitored with. */
package tags

class TagSet(val entries: Map<String, String>) {
    companion object {
        @JvmField
        val EMPTY = TagSet(emptyMap())
    }
}
