// Stand-in for a supplier of one value.
package suppliers

interface ValueSupplier {
    fun get(): Any?
}
