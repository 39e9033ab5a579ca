/* Stand-in for Firebase components' handler of a deferred dependency, told once it is available. */
package inject

fun interface ProviderCallback {
    fun onUpdate(holder: ValueHolder)
}
