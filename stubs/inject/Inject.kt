/*
 * Stand-ins for the dependency injection that Firebase's generated factories use (dagger's
 * Provider, InstanceFactory and lazy provider): what gives a dependency when asked.
 */
package inject

/** A provider: get gives the dependency. */
fun interface ProviderFactory {
    fun get(): Any
}

/** Holds an instance given up front. */
class InstanceHolder(val instance: Any)

/** Makes its value on the first get, then gives the same one. */
class LazyInstance(private val make: () -> Any) : ProviderFactory {
    private val value by lazy(make)

    override fun get(): Any = value
}
