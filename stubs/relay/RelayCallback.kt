/* Stand-in for a camera processor's output listener: a closed output leaves the processor (2 single, 3 dual). */
package relay

import androidx.core.util.Consumer
import app.runner.OutputEvent
import dual.DualStreamProcessor
import processing.InitConfig
import processing.SurfaceOutputHandle

class RelayCallback(private val kind: Int, private val processor: Any, private val output: SurfaceOutputHandle) : Consumer<OutputEvent> {
    override fun accept(event: OutputEvent) {
        val outputs = if (kind == 2) (processor as InitConfig).outputSurfaces else (processor as DualStreamProcessor).outputSurfaces
        outputs.remove(output)
    }
}
