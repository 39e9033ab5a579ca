/*
 * Stand-in for a camera library's dual-stream GL processor: two input textures (primary and
 * secondary stream) rendered together to its outputs.
 */
package dual

import android.graphics.SurfaceTexture
import android.os.Handler
import android.view.Surface
import androidx.core.util.Consumer
import java.util.concurrent.Executor
import processing.StreamRenderer
import processing.SurfaceOutputHandle

open class DualStreamProcessor(val executor: Executor, val handler: Handler, val renderer: StreamRenderer) : SurfaceTexture.OnFrameAvailableListener {
    val outputSurfaces = LinkedHashMap<SurfaceOutputHandle, Surface>()
    var inputSurfaceCount = 0
    var primaryTexture: SurfaceTexture? = null
    var secondaryTexture: SurfaceTexture? = null

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
        renderer.render(outputSurfaces.values)
    }
}

/** When the camera is done with an input surface: its texture and surface are released. */
class DualSurfaceCallback(private val processor: DualStreamProcessor, private val texture: SurfaceTexture, private val surface: Surface) : Consumer<Surface> {
    override fun accept(released: Surface) {
        texture.setOnFrameAvailableListener(null)
        texture.release()
        surface.release()
        processor.inputSurfaceCount--
    }
}
