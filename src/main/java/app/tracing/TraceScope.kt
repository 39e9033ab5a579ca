package app.tracing

import android.os.Trace
import java.io.Closeable

/** A trace section that stays open until closed. */
class TraceScope private constructor() : Closeable {
    override fun close() = Trace.endSection()

    companion object {
        @JvmStatic
        fun begin(): TraceScope {
            Trace.beginSection("OutboundStream.writeHeaders")
            return TraceScope()
        }
    }
}
