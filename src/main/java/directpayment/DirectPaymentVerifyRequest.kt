/*
 * Sends a GET to a caller-given verify URL, expanded by ApiUrlBuilder, and parses the reply like
 * the info request; the init block sets a TimeoutRetryPolicy on the request.
 */
package directpayment

import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.directPayment.response.DirectPaymentInfoResponse

class DirectPaymentVerifyRequest(verifyUrl: String) : ApiRequest<DirectPaymentInfoResponse>(
    // 0 = GET
    0,
    ApiUrlBuilder.build(verifyUrl)
) {

    init {
        setRetryPolicy(TimeoutRetryPolicy(2000))
    }
}
