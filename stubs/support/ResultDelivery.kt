// Stand-in for the helper that hands a successful value to a Result callback.
package support

object ResultDelivery {
    fun <T> success(value: T, callback: (Result<T>) -> Unit) = callback(Result.success(value))
}
