/*
 * Reports whether initialisation succeeded, with an optional error message.
 */
package app.download.model

data class InitResult(
    val success: Boolean,
    val errorMessage: String?,
)
