/*
 * Stand-in for a coroutine-internal latch holder (R8-merged): the latch a waiter blocks on.
 */
package sync

import java.util.concurrent.CountDownLatch

class AwaitableLatch(@JvmField val latch: CountDownLatch)
