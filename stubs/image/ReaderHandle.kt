/* Stand-ins for CameraX's image reader factory (not on Maven Central): a platform reader of a size and format. */
package image

import android.media.ImageReader

class ReaderHandle(val reader: ImageReader)
