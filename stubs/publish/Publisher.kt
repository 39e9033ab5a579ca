/* Stand-in for Firebase's user agent publisher. */
package publish

fun interface Publisher {
    fun userAgent(): String
}
