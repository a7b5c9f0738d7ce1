package directpayment

import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import paymentapi.DirectPaymentUrls

// 1 = POST
class DirectPaymentActionRequest : ApiRequest<BasicJsonResponse>(Method.POST,DirectPaymentUrls.actionUrl())
