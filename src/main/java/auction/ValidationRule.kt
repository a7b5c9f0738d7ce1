/*
 * Pairs a check, run only when invoked, with the error type and messages it reports.
 */
package auction

data class ValidationRule(
    val condition: () -> Boolean,
    val errorType: InputErrorType,
    val message: String,
    val toastSpecialMsg: String? = null
)
