// Stand-in for CameraX's capture configuration: its options, read by key with a default.
package imagecapture

class CaptureItem(val options: Options) {
    class Options(private val values: Map<String, Any?>) {
        fun retrieve(key: String, default: Any?): Any? = if (values.containsKey(key)) values[key] else default
    }

    companion object {
        const val QUALITY_KEY = "camerax.core.captureConfig.jpegQuality"
        const val ROTATION_KEY = "camerax.core.captureConfig.rotation"
    }
}
