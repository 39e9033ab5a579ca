/* Stand-in for an outside library's function of a nullable long. */
package resolve

fun interface LongResolver {
    fun resolve(value: Long?): Any?
}
