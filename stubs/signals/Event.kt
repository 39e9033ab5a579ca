/* Stand-in for an outside library's event, by its name. */
package signals

class Event(val name: String)
