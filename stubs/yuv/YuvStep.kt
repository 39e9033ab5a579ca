/* Stand-in for a step of CameraX's image processing node (not on Maven Central), picked by kind. */
package yuv

class YuvStep(val kind: Int)
