package cw

import android.util.Log

/**
 * Checks of the fields of parsed API responses. Each check returns whether the field is valid and
 * logs the field name when it is not, so that a rejected response can be traced to its field.
 */
object Validator {

    private const val TAG = "Validator"

    /** Logs that field [name] is invalid, with [reason]. */
    fun logInvalid(name: String, reason: String) {
        Log.w(TAG, "invalid field $name: $reason")
    }

    private fun result(name: String, valid: Boolean, reason: String): Boolean {
        if (!valid) logInvalid(name, reason)
        return valid
    }

    /** Field [name] is present. */
    fun validate(name: String, value: Any?): Boolean = result(name, value != null, "missing")

    /** Field [name] is present and not empty. */
    fun checkString(name: String, value: String?): Boolean = result(name, !value.isNullOrEmpty(), "missing or empty")

    /** Field [name] is present and not empty. */
    fun notEmpty(name: String, value: String?): Boolean = checkString(name, value)

    /** Field [name] is present and not empty. */
    fun validateNotEmpty(name: String, value: String?): Boolean = checkString(name, value)

    /** List field [name] is present. */
    fun checkList(name: String, value: List<*>?): Boolean = result(name, value != null, "missing")

    /** Number field [name] lies in [range]. */
    fun checkInRange(name: String, value: Int, range: IntRange): Boolean = result(name, value in range, "$value not in $range")

    /** Number field [name] lies in [range]. */
    fun validateRange(name: String, value: Int, range: IntRange): Boolean = checkInRange(name, value, range)

    /** Number field [name] lies in [range]. */
    fun checkRange(name: String, value: Long, range: LongRange): Boolean = result(name, value in range, "$value not in $range")

    /** Index [name] lies in 0..[lastIndex]. */
    fun checkRange(name: String, index: Int, lastIndex: Int): Boolean = result(name, index in 0..lastIndex, "$index not in 0..$lastIndex")

    /** Field [name] is one of [allowed]. */
    fun validateOneOf(name: String, value: Any?, allowed: Collection<Any?>): Boolean =
        result(name, value in allowed, "$value not one of $allowed")

    /** Field [name] is one of [allowed]. */
    fun validateOneOf(name: String, value: Any?, allowed: Array<out Any?>): Boolean = validateOneOf(name, value, allowed.asList())

    /** Logs that field [name] was rejected, with [reason]. */
    fun report(name: String, reason: String) = logInvalid(name, reason)

    /** Field [name] is present. */
    fun isValid(name: String, value: Any?): Boolean = validate(name, value)

    /** Field [name] is present. */
    fun checkField(name: String, value: Any?): Boolean = validate(name, value)

    /** Field [name] is present and not blank. */
    fun isNotBlank(name: String, value: String?): Boolean = result(name, !value.isNullOrBlank(), "missing or blank")

    /** Field [name] is present and not empty. */
    fun validateString(name: String, value: String?): Boolean = checkString(name, value)

    /** List field [name] is present. */
    fun validateList(name: String, value: List<*>?): Boolean = checkList(name, value)

    /** Map field [name] is present. */
    fun validateMap(name: String, value: Map<*, *>?): Boolean = result(name, value != null, "missing")

    /** Field [name] is one of [allowed]. */
    fun checkOneOf(name: String, value: Any?, allowed: Array<out Any?>): Boolean = validateOneOf(name, value, allowed)

    /** Enum field [name], sent as [raw], maps to a known constant ([parsed] is not null). */
    fun checkEnum(name: String, raw: Any?, parsed: Any?): Boolean = result(name, parsed != null, "unknown value $raw")
}
