/*
 * Stand-ins for CameraX's CaptureNode (androidx.camera.core.imagecapture; not on Maven Central), the
 * node that owns a capture's readers and specs, and for Tink's global key parser registry.
 */
package node

import common.ImageReaderProxy
import keys.KeySerialization

/** Its specs and readers are the image pipeline's, set while the pipeline is built. */
class CaptureNode {
    var pending: Any? = null
    var noMetadataReader: ImageReaderProxy? = null
    var inputSpec: Any? = null
    var outputSpec: Any? = null
    var primaryReader: Any? = null
    var secondaryReader: Any? = null
}

/** Turns a key's serialization into its parsed key. */
class KeyParserRegistry {
    fun parseKey(serialization: KeySerialization): KeySerialization = serialization

    companion object {
        @JvmField
        val GLOBAL = KeyParserRegistry()
    }
}
