// Stand-in for CameraX's image reader proxy, the source an image listener is told about.
package imagecapture

interface ImageSource
