package app.camera

import android.util.Size
import camera.CameraInfo

/**
 * The camera info the camera pieces read: the camera's id and the output sizes it supports for an
 * image format (34 is ImageFormat.PRIVATE, the format of preview and video surfaces).
 */
interface CameraInfoInternal : CameraInfo {
    fun cameraId(): String

    fun queryInt(format: Int): List<Size>
}
