/*
 * Stand-in for CameraX's camera compat identifier (camera-core, not on Maven Central): the id a
 * camera compat layer gives a camera set. Two ids are equal when their values are.
 */
package cameracompat

data class CompatId(val value: String) {
    override fun toString(): String = value
}
