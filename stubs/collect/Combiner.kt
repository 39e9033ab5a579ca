/* Stand-in for an outside library's combination of items with the callback that folds them: it keeps both. */
package collect

object Combiner {
    @JvmStatic
    fun combineAll(callback: Any, items: List<*>): Combined = Combined(callback, items.toList())

    class Combined(val callback: Any, val items: List<Any?>)
}
