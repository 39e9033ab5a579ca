/* Stand-in for a transport library's event priorities. */
package events

enum class EventPriority { DEFAULT, VERY_LOW, HIGHEST }
