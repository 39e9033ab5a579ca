// Stand-in for CameraX's listener of a surface request's transformation info.
package camera

interface SurfaceInfoListener {
    fun onInfo(info: SurfaceInfo)
}
