/*
 * Stand-ins for the steps of CameraX's image processing node (not on Maven Central), each a lambda
 * class picked by kind, and the reader listener that hands a node its images.
 */
package task

import android.media.ImageReader

class BoundStep(val quirks: Any, val kind: Int)

class ReaderListener(val node: Any, val kind: Int) : ImageReader.OnImageAvailableListener {
    /** The last image each reader gave, taken off the reader. */
    @Volatile
    var lastTimestamp = -1L

    override fun onImageAvailable(reader: ImageReader) {
        reader.acquireLatestImage()?.use { lastTimestamp = it.timestamp }
    }
}
