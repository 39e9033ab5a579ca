/* Stand-in for Firestore's exception and its status codes. */
package errors

enum class ErrorCode { OK, CANCELLED }

class StoreException(message: String, val code: ErrorCode = ErrorCode.CANCELLED) : Exception(message)
