// Stand-in for concurrent-futures' resolver: given the completer of a new future, it starts the
// work that settles it and returns a label for the future.
package futures

interface CompleterResolver {
    fun attach(newEdge: Completer): Any
}
