package orderrequests

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/**
 * Changes the fee-discount coupon of bill order [billOrderId] to [couponId]; an empty or null id
 * takes the coupon off.
 */
class ChangeFeeDiscountRequest(billOrderId: String, couponId: String?, appId: String) : ApiRequest<BasicJsonResponse>(
    Method.POST,
    ApiEndpoints.billOrderChangeFeeDiscountCoupon(),
    body = FormEncoder.encode(mapOf("bill_order_id" to billOrderId, "coupon_id" to couponId.orEmpty(), "appid" to appId)).toByteArray()
)
