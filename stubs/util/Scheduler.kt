/* Stand-in for Firestore's async queue: the executor its client work runs on. */
package util

import java.util.concurrent.Executor

class Scheduler(val executor: Executor)
