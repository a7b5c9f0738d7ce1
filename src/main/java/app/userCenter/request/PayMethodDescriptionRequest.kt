package app.userCenter.request

import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.userCenter.network.response.PayMethodDescriptionResponse
import http.NameValuePair

/**
 * The current description of one pay method, read from the description URL the pay method names.
 * [splitPay] tells that the payment is one part of a split payment.
 */
class PayMethodDescriptionRequest(descriptionUrl: String, splitPay: Boolean) : ApiRequest<PayMethodDescriptionResponse>(
    Method.GET,
    ApiUrlBuilder.build(descriptionUrl),
    arrayOf(NameValuePair("split_pay", if (splitPay) "1" else "0"))
)
