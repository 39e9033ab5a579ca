/* Stand-in for CameraX's CaptureConfig.OptionUnpacker (not on Maven Central). */
package unpack

import common.CaptureConfig
import common.CaptureConfigBuilder

/** Puts a use case's options into the capture config being built. */
fun interface OptionUnpacker {
    fun unpack(config: CaptureConfig, builder: CaptureConfigBuilder)
}
