package app.encoder

import android.os.SystemClock
import java.util.concurrent.Executor

/**
 * An encoder's core as its input buffers see it: the executor its callbacks run on, the clock
 * that stamps buffers, and its error report (errors keeps each code, message and cause, in order).
 */
class EncoderCore(val executor: Executor, val timeSource: TimeSource = TimeSource { SystemClock.uptimeMillis() * 1000 }) {
    val errors = ArrayList<Triple<Int, String?, Throwable?>>()

    fun handleEncodeError(error: Int, message: String?, throwable: Throwable?) {
        errors.add(Triple(error, message, throwable))
    }

    fun interface TimeSource {
        fun nowUs(): Long
    }
}
