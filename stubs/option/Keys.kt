/* Stand-in for CameraX's option keys (not on Maven Central): a target's name and its I/O executor. */
package option

object TargetKeys {
    const val TARGET_NAME = "camerax.core.target.name"
}

object IoKeys {
    const val IO_EXECUTOR = "camerax.core.io.ioExecutor"
}
