/*
 * Stand-in for CameraX's video quirks (camera-video, not on Maven Central): the workarounds that
 * apply to this device. The real list is a device database; here it starts empty and a quirk is
 * added where it applies.
 */
package quirks

import java.util.concurrent.CopyOnWriteArrayList

object VideoQuirks {
    @JvmField
    val quirks = Quirks()
}

class Quirks {
    private val items = CopyOnWriteArrayList<Any>()

    fun add(quirk: Any) {
        items += quirk
    }

    fun <T> get(type: Class<T>): T? = items.firstOrNull { type.isInstance(it) }?.let { type.cast(it) }
}
