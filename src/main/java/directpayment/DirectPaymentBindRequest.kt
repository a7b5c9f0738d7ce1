/*
 * Builds a POST request that binds an account, sending a form-encoded body made from the account
 * and whichever identity fields are given.
 */
package directpayment

import com.netease.buff.core.network.ApiRequest
import com.netease.buff.directPayment.response.DirectPaymentBindResponse
import paymentapi.DirectPaymentUrls
import ui.dialog.FormEncoder

class DirectPaymentBindRequest(
    alipayAccount: String,
    idCard: String?,
    realName: String?,
    mobile:String?
) : ApiRequest<DirectPaymentBindResponse>(
    // 1 = POST
    1,
    DirectPaymentUrls.bindUrl(),
    body = buildBody(alipayAccount,idCard,realName,mobile)
) {

    companion object {
        /**
         * Lives in the companion because it runs while the superclass constructor arguments are
         * evaluated, before any instance exists.
         */
        private fun buildBody(alipayAccount: String, idCard: String?,
                              realName: String?,mobile:String?): ByteArray {
            val parameters = mutableMapOf<String,String>()
            parameters["alipay_account"] = alipayAccount
            // Null or blank optional values are left out of the form entirely; alipay_account is
            // always sent, even when blank.
            if (idCard!=null && !idCard.isBlank()){
                parameters["id_card"] = idCard
            }
            if (realName!=null && !realName.isBlank()){
                parameters["realname"] = realName
            }
            if (mobile!=null&&(!mobile.isBlank())){
                parameters["mobile"] = mobile
            }
            return FormEncoder.encode(parameters).toByteArray()
        }
    }
}
