// Stand-in for one metadata row of a stored datatransport event.
package eventstore

data class MetadataEntry(val name: String, val value: String)
