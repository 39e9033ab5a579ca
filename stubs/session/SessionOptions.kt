/* Stand-in for a camera session's options: the entries it was built with. */
package session

class SessionOptions(val entries: Collection<Any?>)
