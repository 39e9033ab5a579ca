/*
 * Stand-in for CameraX's pipeline base types (androidx.camera.core; not on Maven Central): the
 * surface of a given size and format and when it is done, image readers and their wrapper, a node's
 * capture callback, a camera input's geometry, and a dynamic range.
 */
package base

import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.ImageReader
import android.util.Size
import android.view.Surface
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import common.CameraUnit
import common.CaptureCallback
import common.ImageReaderProxy
import java.util.concurrent.Executor

/** A surface of a size and format; its termination future completes when it is closed. */
class SizedSurface(val surface: Surface?, val size: Size, val format: Int) {
    private val terminated = SettableFuture.create<Any>()
    val terminationFuture: ListenableFuture<Any> get() = terminated

    fun close() {
        terminated.set(Unit)
    }
}

/** An image reader with room for maxImages images, and the capture callback it follows. */
class QueuedImageReader(width: Int, height: Int, format: Int, maxImages: Int) : ImageReaderProxy {
    private val reader = ImageReader.newInstance(width, height, if (format == 32) ImageFormat.RAW_SENSOR else format, maxImages)
    val captureCallback: CaptureCallback = object : CaptureCallback {}
    override val surface: Surface? get() = reader.surface

    override fun setOnImageAvailableListener(listener: Any, executor: Executor) {
        reader.setOnImageAvailableListener({ executor.execute { (listener as ImageReader.OnImageAvailableListener).onImageAvailable(it) } }, null)
    }

    override fun close() = reader.close()
}

/** Keeps a reader so that it can be closed once its surface is done. */
class ReaderWrapper(val reader: ImageReaderProxy)

/** The capture callback of a node; kind tells which node role it plays. */
class NodeConsumer(val node: Any, val kind: Int) : CaptureCallback

/** A camera input's size, crop, camera (null without a camera transform), rotation and mirroring. */
data class CameraInputInfo(val size: Size, val cropRect: Rect, val camera: CameraUnit?, val rotationDegrees: Int, val mirroring: Boolean)

data class DynamicRangeSpec(val encoding: Int, val bitDepth: Int)
