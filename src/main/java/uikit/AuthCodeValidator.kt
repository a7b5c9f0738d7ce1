package uikit

import com.netease.buff.R

/** What [AuthCodeValidator.validate] found. */
sealed class AuthCodeResult

/** The code may be sent. */
object ValidCode : AuthCodeResult()

/** The code can't be right; [messageRes] tells why. */
class InvalidCode(val messageRes: Int) : AuthCodeResult()

/**
 * Checks an SMS code as typed before it is sent: it must not be empty and holds only digits.
 */
object AuthCodeValidator {

    fun validate(code: String): AuthCodeResult = when {
        code.isEmpty() -> InvalidCode(R.string.withdraw_auth_code_empty)
        !code.all { it.isDigit() } -> InvalidCode(R.string.error_code_sms_authcode_verify_error)
        else -> ValidCode
    }
}
