/* Stand-in for an outside library's observer whose events are combined. */
package collect

class EventObserver(val name: String)
