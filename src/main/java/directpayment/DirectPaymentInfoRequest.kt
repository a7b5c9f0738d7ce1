/*
 * Sends a parameterless GET to the info URL and parses the reply as DirectPaymentInfoResponse.
 */
package directpayment

import com.netease.buff.core.network.ApiRequest
import com.netease.buff.directPayment.response.DirectPaymentInfoResponse
import paymentapi.DirectPaymentUrls

class DirectPaymentInfoRequest : ApiRequest<DirectPaymentInfoResponse>(
    // 0 = GET
    0,
    DirectPaymentUrls.infoUrl()
)
