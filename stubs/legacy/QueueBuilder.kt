/* Stand-in for a legacy session's queue update: the stub whose session gets the queue. */
package legacy

class QueueBuilder(val stub: Any)
