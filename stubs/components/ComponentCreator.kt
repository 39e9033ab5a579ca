/* Stand-in for Firebase components' factory of one component from its container. */
package components

import container.ComponentContainer

fun interface ComponentCreator {
    fun createComponent(container: ComponentContainer): Any?
}
