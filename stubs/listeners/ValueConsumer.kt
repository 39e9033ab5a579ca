// Stand-in for a consumer of one value.
package listeners

interface ValueConsumer {
    fun accept(value: Any?)
}
