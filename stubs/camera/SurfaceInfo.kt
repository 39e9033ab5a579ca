// Stand-in for CameraX's transformation info of a surface request: whether the camera transform
// applies, which asks for YUV input.
package camera

class SurfaceInfo(val wantsYuv: Boolean)
