/*
 * Stand-ins for Firebase's component runtime (com.google.firebase.components; Firebase is not on
 * Maven Central): a component's qualified key, the container that gives a component's
 * dependencies, and the factory that makes a component from them.
 */
package component

/** An interface, with the annotation that qualifies it (null for none). */
data class QualifiedKey(val qualifier: Class<*>?, val type: Class<*>)

/** Gives the instance registered under a key. */
class ComponentContainer(private val instances: Map<QualifiedKey, Any>) {
    fun get(key: QualifiedKey): Any = instances[key] ?: throw IllegalArgumentException("Attempting to request an undeclared dependency $key.")
}

fun interface ComponentFactory {
    fun create(container: ComponentContainer): Any
}
