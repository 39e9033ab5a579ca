// Stand-in for a function applied to one input.
package transforms

interface Transform {
    fun compute(input: Any?): Any?
}
