/*
 * Provides the endpoint URLs for payment-related account features: agreement binding, agreement
 * info and unbinding, ejzb auth request and verification, and pay-password preferences, authcodes
 * and setup. Each property has a custom getter, so ApiUrlBuilder.build runs on every read instead
 * of the URL being stored once.
 */
package app.asset.payment

import com.netease.buff.core.ApiUrlBuilder

object PaymentUrls {

    val alipayAgreementBindUrl: String
        get() = ApiUrlBuilder.build("/api/asset/alipay/agreement/bind/")

    val alipayAgreementInfoUrl: String
        get() = ApiUrlBuilder.build("/api/asset/alipay/agreement/info/")

    val alipayAgreementUnbindUrl: String
        get() = ApiUrlBuilder.build("/api/asset/alipay/agreement/unbind/")

    val ejzbAuthRequestUrl: String
        get() = ApiUrlBuilder.build("/api/asset/ejzb_auth/request/")

    val ejzbAuthVerifyUrl: String
        get() = ApiUrlBuilder.build("/api/asset/ejzb_auth/verify/")

    /**
     * The account/api paths have no trailing slash, unlike the /api/asset paths above, and are
     * passed to the builder exactly as written.
     */
    val allowPayPasswordUrl: String
        get() = ApiUrlBuilder.build("/account/api/prefer/allow_pay_password")

    val allowFreePayPasswordUrl: String
        get() = ApiUrlBuilder.build("/account/api/prefer/allow_free_pay_password")

    val sendPayPasswordAuthcodeUrl: String
        get() = ApiUrlBuilder.build("/account/api/pay_password/send_authcode")

    val setPayPasswordUrl: String
        get() = ApiUrlBuilder.build("/account/api/pay_password/set")

    val verifyPayPasswordAuthcodeUrl: String
        get() = ApiUrlBuilder.build("/account/api/pay_password/verify_authcode")
}
