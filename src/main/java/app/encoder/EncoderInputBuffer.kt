package app.encoder

import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import java.util.concurrent.atomic.AtomicBoolean

/**
 * An input buffer taken from an encoder. It is submitted once, with its time and end-of-stream
 * flag; terminationFuture completes then.
 */
class EncoderInputBuffer {
    val done = AtomicBoolean(false)
    var endOfStream = false
    var presentationTimeUs = 0L
        private set
    private val termination = SettableFuture.create<Boolean>()
    val terminationFuture: ListenableFuture<Boolean> get() = termination

    fun setPresentationTimeUs(timeUs: Long) {
        presentationTimeUs = timeUs
    }

    fun submit(): Boolean {
        if (!done.compareAndSet(false, true)) return false
        termination.set(true)
        return true
    }
}
