/* Stand-in for a media library's read-only list of int values (the first count of values). */
package display

class DisplayInfo(private val values: IntArray, val count: Int) {
    fun valueAt(index: Int): Int = values[index]

    companion object {
        @JvmField
        val EMPTY = DisplayInfo(IntArray(0), 0)
    }
}
