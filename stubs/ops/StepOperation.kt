/* Stand-in for a step of CameraX's image processing node (not on Maven Central), picked by kind. */
package ops

class StepOperation(val kind: Int)
