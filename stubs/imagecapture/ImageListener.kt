// Stand-in for CameraX's listener of a new image on an image source.
package imagecapture

interface ImageListener {
    fun onImage(edge: ImageSource?)
}
