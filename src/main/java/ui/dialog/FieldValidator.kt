package ui.dialog

import android.util.Log

/**
 * Checks the fields of parsed server models. A field is valid when present (not null), a number
 * also when within its range, and a list or map when present and each element valid: an element
 * with an `isValid()` method must answer true. Each failed check is logged with the field's name.
 * The other names below are the same checks under the names callers use.
 */
object FieldValidator {

    private const val TAG = "FieldValidator"

    fun validate(name: String, value: Any?): Boolean = check(name, value != null)

    fun validateString(name: String, value: String?): Boolean = validate(name, value)

    fun validateInt(name: String, value: Int?, range: IntRange): Boolean = check(name, value != null && value in range)

    fun validateList(name: String, list: List<*>?): Boolean = check(name, list != null && list.all { isElementValid(it) })

    /** Whether none of [list] is invalid; a missing list has none. */
    fun noneInvalid(name: String, list: List<*>?): Boolean = check(name, list == null || list.all { isElementValid(it) })

    /** A map is valid when present, non-empty unless [allowEmpty], and its values valid. */
    fun checkMap(name: String, map: Map<*, *>?, allowEmpty: Boolean): Boolean =
        check(name, map != null && (allowEmpty || map.isNotEmpty()) && map.values.all { isElementValid(it) })

    fun isValid(name: String, value: Any?): Boolean = validate(name, value)
    fun isValidField(name: String, value: Any?): Boolean = validate(name, value)
    fun checkField(name: String, value: Any?): Boolean = validate(name, value)
    fun checkString(name: String, value: String?): Boolean = validate(name, value)
    fun checkList(name: String, list: List<*>?): Boolean = validateList(name, list)
    fun isValidList(name: String, list: List<*>?): Boolean = validateList(name, list)
    fun isListValid(name: String, list: List<*>?): Boolean = validateList(name, list)

    /** Logs that [label] is missing from a response. */
    fun reportMissing(label: String, message: String) {
        Log.w(TAG, "missing $label: $message")
    }

    /** Logs a problem with [label]. */
    fun report(label: String, message: String) {
        Log.w(TAG, "$label: $message")
    }

    /** Logs an error. */
    fun e(label: String, message: String) {
        Log.e(TAG, "$label: $message")
    }

    private fun check(name: String, valid: Boolean): Boolean {
        if (!valid) {
            Log.w(TAG, "invalid field $name")
        }
        return valid
    }

    private fun isElementValid(element: Any?): Boolean {
        element ?: return false
        val method = try {
            element.javaClass.getMethod("isValid")
        } catch (e: NoSuchMethodException) {
            return true
        }
        return method.invoke(element) != false
    }
}
