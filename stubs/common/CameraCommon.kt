/*
 * Stand-in for CameraX's core types (androidx.camera.core.impl; CameraX is served on Google's
 * repository, not on Maven Central): a use case's options, the capture config built from them, the
 * camera, capture callbacks, image readers, and a surface's output config. Only what the image
 * pipeline and its builders read.
 */
package common

import android.view.Surface
import base.DynamicRangeSpec
import java.util.concurrent.Executor

/** A use case's options by key; a missing key gives the default. */
class CaptureConfig(private val options: Map<String, Any?>, private val inputFormat: Int) {
    fun retrieveOption(key: String, default: Any?): Any? = if (options.containsKey(key)) options[key] else default

    fun inputFormat(): Int = inputFormat

    override fun toString() = "CaptureConfig" + options.keys

    companion object {
        const val FORMAT_OVERRIDE = "camerax.core.imageCapture.bufferFormat.override"
        const val POST_PROCESSOR = "camerax.core.imageCapture.postProcessor"
    }
}

object UseCaseKeys {
    const val OPTION_UNPACKER = "camerax.core.useCase.captureConfigUnpacker"
}

object FormatKeys {
    const val DUAL_OUTPUT = "camerax.core.imageCapture.outputFormat"
    const val BUFFER_FORMAT = "camerax.core.imageCapture.bufferFormat"
}

/** Collects the options a use case puts into its capture requests. */
class CaptureConfigBuilder {
    val options = LinkedHashMap<String, Any?>()

    fun build(): Map<String, Any?> = LinkedHashMap(options)
}

interface CameraUnit

/** Told of a capture's progress. */
interface CaptureCallback

/** Where a camera's images arrive. */
interface ImageReaderProxy : AutoCloseable {
    val surface: Surface?

    fun setOnImageAvailableListener(listener: Any, executor: Executor)
}

/** A surface that is only there once asked for. */
interface DeferredSurface

/** A surface's output: the surface, those sharing it, mirror mode, group and dynamic range. */
data class OutputConfig(
    val surface: DeferredSurface,
    val sharedSurfaces: List<*>,
    val mirrorMode: Int,
    val surfaceGroupId: Int,
    val dynamicRange: DynamicRangeSpec,
)
