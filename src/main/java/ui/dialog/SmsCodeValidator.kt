package ui.dialog

/** What is wrong with a typed mobile number or SMS code. */
sealed class SmsCodeError

/** Nothing (or only blanks) was typed. */
object SmsCodeEmptyError : SmsCodeError()

/** Checks of typed mobile numbers and SMS codes: each answers the error found, or null. */
object SmsCodeValidator {

    /** The check of a typed mobile number. */
    fun mobileValidator(): (String) -> SmsCodeError? = { if (it.isBlank()) SmsCodeEmptyError else null }
}
