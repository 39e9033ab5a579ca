/*
 * A function object whose kind picks one of three uses of its two stored values: forwarding to a
 * recognizer helper, a one-time match test, or removing a scheduled callback.
 */
package app.core

import com.google_mlkit_text_recognition.TextRecognizer
import config.InitConfig
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref
import operation.OperationStatus
import scheduling.ScheduledHandler

class TaskFunction(val kind: Int, val first: Any?, val second: Any?) : (Any?) -> Any? {
    override fun invoke(p: Any?): Any? = when (kind) {
        0 -> TextRecognizer.a(first as MethodChannel.Result, second as TextRecognizer, p as InitConfig)
        // Returns false only for the first argument equal to `second`, setting the shared flag;
        // every other call returns true.
        1 -> (first as Ref.BooleanRef).let { if (!it.element && p == second) { it.element = true; false } else true }
        else -> {
            val handler = first as ScheduledHandler
            val status = second as OperationStatus
            val e = p as Throwable
            handler.handler.removeCallbacks(status)
            Unit
        }
    }
}
