/* Stand-in for Firebase transport's BackendRegistry (not on Maven Central): backends by name. */
package backends

class BackendLookup(private val backends: Map<String, Backend>) {
    fun get(name: String): Backend? = backends[name]
}
