/* Stand-in for a collections library's map entry whose value the handler transforms when read. */
package collect

class EntryNode(private val entry: Map.Entry<*, *>, private val handler: transforms.ValueListener) : Map.Entry<Any?, Any?> {
    override val key: Any? get() = entry.key
    override val value: Any? get() = handler.transform(entry.value)
}
