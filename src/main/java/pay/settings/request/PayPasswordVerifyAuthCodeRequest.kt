/*
 * Posts the SMS code, auth key, real name and last six ID digits from a PasswordVerifyInfo to the
 * pay-password auth-code verify URL as a UTF-8 form.
 */
package pay.settings.request

import app.asset.payment.PaymentUrls
import ui.dialog.FormEncoder
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.pay_settings.network.response.PayPasswordVerifyAuthCodeResponse

class PayPasswordVerifyAuthCodeRequest(
    passwordVerifyInfo: PasswordVerifyInfo
) : ApiRequest<PayPasswordVerifyAuthCodeResponse>(
    Method.POST,
    PaymentUrls.verifyPayPasswordAuthcodeUrl,
    body = mapOf(
        "authcode" to passwordVerifyInfo.smsAuthCode,
        "auth_key" to passwordVerifyInfo.authKey,
        "name" to passwordVerifyInfo.realName,
        "id_card" to passwordVerifyInfo.lastSixDigitsNumber
    ).let {
        /**
         * Every key stays in the map even when its value is null, so how null values are written
         * is left to FormEncoder.encode.
         */
        FormEncoder.encode(it).toByteArray(Charsets.UTF_8)
    }
)
