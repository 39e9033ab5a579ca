package share

import android.hardware.camera2.CameraCharacteristics
import base.ReaderWrapper
import edge.Edge
import java.util.concurrent.Executor
import node.CaptureNode

/**
 * The image pipeline's processing node: runs its steps on executor. Quirks come from the camera's
 * characteristics; a camera that only gives YUV needs the conversion step.
 */
class ProcessingNode(val executor: Executor?, characteristics: CameraCharacteristics?) {
    val quirks: Any = characteristics?.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) ?: -1
    val needsYuvConversion: Boolean =
        characteristics?.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)?.contains(
            CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_YUV_REPROCESSING) == true
    var inputEdge: CaptureOutputSpec? = null
    var inputStep: Any? = null
    var quirkStep: Any? = null
    var encodeStep: Any? = null
    var convertStep: Any? = null
    var decodeStep: Any? = null
    var secondConvertStep: Any? = null
    var outputStep: Any? = null
    var yuvStep: Any? = null

    @Volatile
    var released = false
        private set

    /** Ends the node: its steps take no more input. */
    fun release() {
        released = true
    }
}

/** What the capture node hands on: the request and error edges, and the formats. */
class CaptureOutputSpec(val requestEdge: Edge, val errorEdge: Edge, val inputFormat: Int, val outputFormats: List<Int>)

/** A listener of the capture node's edges: 0 image with metadata, 1 without, 2 postview. */
class NodeCallback(val node: CaptureNode, val kind: Int)

/** A listener of the processing node's edges: 0 requests, 1 errors. */
class ProcessingCallback(val node: ProcessingNode, val kind: Int)

/** Closes a reader once its surface is done: 0 the primary, 1 postview (none), 2 the secondary. */
class ReaderCloser(val reader: ReaderWrapper?, val kind: Int) : Runnable {
    override fun run() {
        reader?.reader?.close()
    }
}
