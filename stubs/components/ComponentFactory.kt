/* Stand-in for Firebase components' key of a dependency: its type and, for a qualified one, its qualifier. */
package components

data class ComponentFactory(val qualifier: Class<*>?, val type: Class<*>) {
    companion object {
        @JvmStatic
        fun dependencyOf(type: Class<*>): ComponentFactory = ComponentFactory(null, type)
    }
}
