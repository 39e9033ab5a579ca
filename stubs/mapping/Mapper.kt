// Stand-in for a mapper of one value to another.
package mapping

interface Mapper {
    fun compute(input: Any?): Any?
}
