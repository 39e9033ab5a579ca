/* Stand-in for CameraX's ImageReader factory (not on Maven Central). */
package images

import android.media.ImageReader
import image.ReaderHandle

object Readers {
    @JvmStatic
    fun create(width: Int, height: Int, format: Int, maxImages: Int): ReaderHandle =
        ReaderHandle(ImageReader.newInstance(width, height, format, maxImages))
}
