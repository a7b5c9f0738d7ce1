/*
 * Carries the optional fields that PayPasswordVerifyAuthCodeRequest sends as its form body.
 */
package pay.settings.request

data class PasswordVerifyInfo(
    val smsAuthCode: String? = null,
    val authKey: String? = null,
    val realName: String? = null,
    val lastSixDigitsNumber: String? = null
)
