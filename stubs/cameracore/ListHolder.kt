/*
 * Stand-ins for CameraX's session config builder (camera-core, not on Maven Central): the capture
 * callbacks its capture config holds (parent.surfaces) and those of the session (pending). A
 * callback is removed from both when its surface update is cancelled.
 */
package cameracore

open class ListHolder(
    @JvmField
    val parent: Parent = Parent(),

    @JvmField
    val pending: MutableSet<Any?> = LinkedHashSet(),
) {
    class Parent {
        @JvmField
        val surfaces = ArrayList<Any?>()
    }
}

open class SurfaceListHolder(parent: Parent = Parent(), pending: MutableSet<Any?> = LinkedHashSet()) : ListHolder(parent, pending)
