/*
 * Stand-in for Firebase components' container: the instance registered for a key, the set of all
 * registered for a key (empty when none is), and a provider that reads a key's instance when asked.
 */
package container

import components.ComponentFactory
import inject.ValueHolder

class ComponentContainer(
    private val instances: Map<ComponentFactory, Any?>,
    private val sets: Map<ComponentFactory, Set<Any?>> = emptyMap(),
) {
    operator fun get(type: Class<*>): Any? = instanceOf(ComponentFactory.dependencyOf(type))

    fun instanceOf(key: ComponentFactory): Any? = instances[key]

    fun setOf(key: ComponentFactory): Set<Any?> = sets[key] ?: emptySet()

    fun providerOf(type: Class<*>): ValueHolder = ValueHolder { get(type) }
}
