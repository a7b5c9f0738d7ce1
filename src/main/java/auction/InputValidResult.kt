/*
 * Carries one input check's result: whether it passed, the item's id and index, the error type and
 * messages.
 */
package auction

data class InputValidResult(
    val valid: Boolean,
    val uniqueId: String,
    val index: Int,
    val errorType: InputErrorType?,
    val msg: String?,
    val toastSpecialMsg: String?
)
