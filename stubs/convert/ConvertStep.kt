/* Stand-in for a conversion step of CameraX's image processing node (not on Maven Central), picked by kind. */
package convert

class ConvertStep(val kind: Int, val flag: Byte)
