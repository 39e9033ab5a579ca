/*
 * Stand-in for a camera library's GL surface processor: it takes frames on an input surface
 * texture and renders each to its output surfaces. The renderer is the GL engine, played plainly:
 * it keeps its textures and output surfaces and counts what it would draw.
 */
package processing

import android.graphics.SurfaceTexture
import android.os.Handler
import android.view.Surface
import androidx.core.util.Consumer
import app.runner.InputSurfaceRequest
import app.runner.OutputEvent
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

open class InitConfig(val executor: Executor, val handler: Handler, val renderer: StreamRenderer) : SurfaceTexture.OnFrameAvailableListener {
    /** Snapshot requests waiting for the next frame. */
    val pendingItems = ArrayList<FrameTask>()
    val outputSurfaces = LinkedHashMap<SurfaceOutputHandle, Surface>()
    var inputSurfaceCount = 0

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
        renderer.render(outputSurfaces.values)
        pendingItems.forEach { it.completer.set(null) }
        pendingItems.clear()
    }
}

/** A request for a snapshot of the next frame, settled once the frame is drawn. */
class FrameTask(val jpegQuality: Int, val rotationDegrees: Int, val completer: androidx.concurrent.futures.CallbackToFutureAdapter.Completer<Any?>)

/** The GL renderer. init binds it to the calling thread, which is then its GL thread. */
open class StreamRenderer(val textureName: Int = 1, val primaryTextureName: Int = 1, val secondaryTextureName: Int = 2) {
    val initialized = AtomicBoolean()
    var glThread: Thread? = null
    var outputSink: Any? = null
    val outputs = ArrayList<Surface>()
    var framesRendered = 0
    var inputFormat = gl.InputFormat.DEFAULT

    /** Builds the drawing program anew for the current input format, on the given texture. */
    fun rebuild(textureName: Int) {
        check(textureName == this.textureName) { "Unknown texture $textureName" }
        framesRendered = 0
    }

    fun init() {
        glThread = Thread.currentThread()
        initialized.set(true)
    }

    fun registerOutputSurface(surface: Surface) {
        outputs += surface
    }

    fun render(surfaces: Collection<Surface>) {
        framesRendered += surfaces.size
    }
}

/** An output of the processor: its surface, got with a listener for its close request. */
open class SurfaceOutputHandle(private val surface: Surface) {
    private var listener: Pair<Executor, Consumer<OutputEvent>>? = null

    fun obtainSurface(executor: Executor, listener: Consumer<OutputEvent>): Surface {
        this.listener = executor to listener
        return surface
    }

    fun requestClose() {
        val (executor, consumer) = listener ?: return
        executor.execute { consumer.accept(OutputEvent(this)) }
    }
}

/** When the camera is done with the input surface: the texture and surface are released. */
class InputSurfaceCallback(
    private val processor: InitConfig,
    private val request: InputSurfaceRequest,
    private val texture: SurfaceTexture,
    private val surface: Surface,
) : Consumer<Surface> {
    override fun accept(released: Surface) {
        texture.setOnFrameAvailableListener(null)
        texture.release()
        surface.release()
        processor.inputSurfaceCount--
    }
}
