// Stand-in for the resolver of CameraX's surface processor snapshot: it queues a pending snapshot
// (quality, rotation and the completer) on the processor's GL executor, where the next drawn frame
// settles it.
package render

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import androidx.concurrent.futures.CallbackToFutureAdapter.Resolver
import processing.FrameTask
import processing.InitConfig

class CaptureTask(val jpegQuality: Int, val rotationDegrees: Int, val processor: InitConfig) : Resolver<Any?> {
    override fun attachCompleter(newEdge: Completer<Any?>): Any {
        val snapshot = FrameTask(jpegQuality, rotationDegrees, newEdge)
        processor.executor.execute { processor.pendingItems.add(snapshot) }
        return "DefaultSurfaceProcessor#snapshot"
    }
}
