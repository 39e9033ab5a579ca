package app.runner

import android.util.Size
import android.view.Surface
import androidx.core.util.Consumer
import camera.SurfaceInfo
import camera.SurfaceInfoListener
import java.util.concurrent.Executor

/**
 * A camera's request for an input surface of the given resolution; primary tells which stream of
 * a dual camera it is. The processor provides the surface; release hands it back to the
 * processor's listener once the camera is done with it. Surface info updates go to the transform
 * listener on its executor.
 */
class InputSurfaceRequest(val resolution: Size, val primary: Boolean = true, val spec: StreamSpec = StreamSpec()) {
    /** The stream's dynamic range: YUV input is offered for 10-bit HDR streams only. */
    class StreamSpec(val tenBitHdr: Boolean = false) {
        fun supportsYuv() = tenBitHdr
    }

    var surface: Surface? = null
        private set
    private var releaseListener: Pair<Executor, Consumer<Surface>>? = null
    private var transformListener: Pair<Executor, SurfaceInfoListener>? = null

    fun provideSurface(surface: Surface, executor: Executor, listener: Consumer<Surface>) {
        check(this.surface == null) { "A surface was already provided" }
        this.surface = surface
        releaseListener = executor to listener
    }

    fun release() {
        val provided = surface ?: return
        val (executor, listener) = releaseListener ?: return
        surface = null
        releaseListener = null
        executor.execute { listener.accept(provided) }
    }

    fun setTransformListener(executor: Executor, listener: SurfaceInfoListener) {
        transformListener = executor to listener
    }

    fun updateInfo(info: SurfaceInfo) {
        val (executor, listener) = transformListener ?: return
        executor.execute { listener.onInfo(info) }
    }
}
