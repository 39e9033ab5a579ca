/*
 * Stand-in for CameraX's surface request (camera-core, not on Maven Central): a use case's request
 * for a surface of a size, dynamic range (quality) and frame rate range, serviced once a surface
 * is given.
 */
package camera

import android.util.Range
import android.util.Size

class SurfaceRequestHandle(
    @JvmField val resolution: Size,
    @JvmField val quality: Any?,
    @JvmField val frameRateRange: Range<Int>,
) {
    @Volatile
    private var serviced = false

    fun isServiced(): Boolean = serviced

    fun markServiced() {
        serviced = true
    }
}
