/* Stand-in for an outside library's timed callback: the runnable posted while an operation runs. */
package operation

fun interface OperationStatus : Runnable
