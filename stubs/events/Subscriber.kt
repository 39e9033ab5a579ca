/* Stand-in for an outside library's marker of an event subscriber; it declares no member. */
package events

interface Subscriber
