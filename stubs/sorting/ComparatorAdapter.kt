/* Stand-in for an outside library's comparator adapter. Kind 4: map entries ordered by their values. */
package sorting

class ComparatorAdapter(private val comparator: Comparator<Any?>, val kind: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int =
        comparator.compare((a as Map.Entry<*, *>).value, (b as Map.Entry<*, *>).value)
}
