/* Stand-in for an outside library's supplier of one result. */
package util

interface ResultListener {
    fun get(): Any?
}
