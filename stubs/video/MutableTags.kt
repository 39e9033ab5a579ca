/* Stand-in for CameraX's mutable tag bundle: values by key that capture results carry back. */
package video

class MutableTags {
    val tags = HashMap<String, Any?>()
}
