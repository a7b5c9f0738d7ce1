/*
 * Places a purchase or rent order as a POST. The endpoint and the form body are both chosen from
 * the rent type and the two auction flags. getEndpoint and buildBody run as superclass constructor
 * arguments, so they take only parameters. After construction the request gets its own timeout
 * retry policy. One error code is also kept away from global handling.
 */
package app.market.request

import api.BaseResponse
import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.network.response.BillOrderResponse
import order.RentType
import ui.dialog.FormEncoder

class BillOrderRequest(game: String, sellOrderId: String, price: String,
                       payMethodId: String,
                       allowCDGoods: Boolean = true,
                       couponId: String?, payPassword: String?,
                       passwordToken: String?,
                       batchMode: Boolean, batchBuyId: String?,
                       foldContainsNonEpay: Boolean,
                       batchId: String? = null,
                       rentType: RentType? = null,
                       rentDepositPrice: String? = null,
                       rentUnitPrice: String? = null,
                       rentalDays: String? = null,
                       rentOrderId: String? = null,
                       rentDelayDay: Int? = null,
                       rentGoodsId: String? = null,
                       rentInformationFee: String? = null,
                       payChannelValue: PayMethodInfo.ChannelValue?,
                       buyForAuctionBuyout: Boolean,
                       isAuctionBuy: Boolean,
                       auctionBillOrderId: String? = null,
                       steamId: String) :
    ApiRequest<BillOrderResponse>(Method.POST,
        endpoint = getEndpoint(rentType, isAuctionBuy, buyForAuctionBuyout),
        postData = buildBody(game, sellOrderId, price, payMethodId, allowCDGoods, couponId, payPassword, passwordToken, batchMode, batchBuyId, foldContainsNonEpay,
            batchId, rentType, rentDepositPrice, rentUnitPrice, rentalDays, rentOrderId, rentDelayDay, rentGoodsId, rentInformationFee, payChannelValue, buyForAuctionBuyout, isAuctionBuy, auctionBillOrderId, steamId),
        steamId = steamId,
    ) {
    companion object {
        /**
         * A non-null rent type selects a rent endpoint whatever the auction flags say. Without
         * one, isAuctionBuy is checked before buyForAuctionBuyout, so when both are true the
         * bill-order pay endpoint wins.
         */
        private fun getEndpoint(rentType: RentType?, isAuctionBuy: Boolean, buyForAuctionBuyout: Boolean): String {
            return when (rentType) {
                null -> when {
                    isAuctionBuy -> ApiEndpoints.auctionBillOrderCreatePay()
                    buyForAuctionBuyout -> ApiEndpoints.auctionBuyOut()
                    else -> ApiEndpoints.goodsBuy()
                }
                RentType.RENT_NEW -> ApiEndpoints.goodsRent()
                RentType.RENT_RENEW -> ApiEndpoints.goodsRentDelay()
            }
        }

        /**
         * The body has to agree with getEndpoint. The same flags decide which order-id key is sent
         * and which rent fields are included.
         */
        private fun buildBody(game: String, sellOrderId: String, price: String,
                              payMethodId: String,
                              allowCDGoods: Boolean,
                              couponId: String?, payPassword: String?,
                              passwordToken: String?,
                              batchMode: Boolean, batchBuyId: String?,
                              foldContainsNonEpay: Boolean,
                              batchId: String?,
                              rentType: RentType?,
                              rentDepositPrice: String?,
                              rentUnitPrice: String?,
                              rentalDays: String?,
                              rentOrderId: String?,
                              rentDelayDay: Int?,
                              rentGoodsId: String?,
                              rentInformationFee: String?,
                              payChannelValue: PayMethodInfo.ChannelValue?,
                              buyForAuctionBuyout: Boolean, isAuctionBuy: Boolean,
                              auctionBillOrderId: String?,
                              steamId: String): ByteArray {
            // The three flags use different encodings. batch_buy is the Int 1 or 0,
            // allow_tradable_cooldown is the string "1" or "0", and hide_non_epay stays a Boolean,
            // all passed through FormEncoder.
            val data = mutableMapOf(
                "batch_buy" to (if (batchMode) 1 else 0),
                "game" to game,
                "price" to price,
                "pay_method" to payMethodId,
                "allow_tradable_cooldown" to (if (allowCDGoods) "1" else "0"),
                "hide_non_epay" to foldContainsNonEpay,
                "steamid" to steamId)
            if (couponId != null) {
                data["cdkey_id"] = couponId
            }
            if (batchBuyId != null) {
                data["batch_buy_id"] = batchBuyId
            }
            if (payPassword != null) {
                data["password"] = payPassword
            }
            if (passwordToken != null) {
                data["password_token"] = passwordToken
            }
            if (batchId != null) {
                data["batch_id"] = batchId
            }
            // pay_channel is added only when the channel and its id are both non-null.
            if (payChannelValue != null) {
                payChannelValue.id?.let { data["pay_channel"] = it }
            }
            // Exactly one order-id key is sent. A buyout sends sellOrderId as auction_order_id. An
            // auction buy that has a bill order id sends that id as bill_order_id. Every other
            // case, including an auction buy whose bill order id is null, sends sell_order_id. For
            // example, isAuctionBuy true with a null auctionBillOrderId posts to the bill-order
            // pay endpoint with sell_order_id.
            if (buyForAuctionBuyout) {
                data["auction_order_id"] = sellOrderId
            } else {
                if (isAuctionBuy && auctionBillOrderId != null) {
                    data["bill_order_id"] = auctionBillOrderId
                } else {
                    data["sell_order_id"] = sellOrderId
                }
            }
            // Each rent type sends its own subset of fields. rent_unit_price appears for both
            // types. rentalDays and rentInformationFee are ignored on a renewal, and rentGoodsId,
            // rentOrderId and rentDelayDay are ignored on a new rent.
            when (rentType) {
                RentType.RENT_NEW -> {
                    if (rentDepositPrice != null) {
                        data["security_price"] = rentDepositPrice
                    }
                    if (rentUnitPrice != null) {
                        data["rent_unit_price"] = rentUnitPrice
                    }
                    if (rentalDays != null) {
                        data["rent_in_day"] = rentalDays
                    }
                    if (rentInformationFee != null) {
                        data["information_fee"] = rentInformationFee
                    }
                }
                RentType.RENT_RENEW -> {
                    if (rentGoodsId != null) {
                        data["goods_id"] = rentGoodsId
                    }
                    if (rentOrderId != null) {
                        data["rent_order_id"] = rentOrderId
                    }
                    if (rentUnitPrice != null) {
                        data["rent_unit_price"] = rentUnitPrice
                    }
                    if (rentDelayDay != null) {
                        // delay_day is put in as an Int, not a string.
                        data["delay_day"] = rentDelayDay
                    }
                }
                // Without a rent type no rent fields are added, even if rent arguments were
                // passed.
                null -> {
                }
            }
            return FormEncoder.encode(data).toByteArray()
        }
    }

    init {
        // Replaces the inherited retry policy with TimeoutRetryPolicy(30000) for every bill order.
        setRetryPolicy(TimeoutRetryPolicy(30000))
    }

    // A response with code "Zft Need Account Force" is excluded from global handling, leaving it
    // to this request's own callers. Every other code defers to the superclass.
    override fun shouldHandleGlobally(response: BaseResponse): Boolean {
        if (response.code == "Zft Need Account Force") {
            return false
        }
        return super.shouldHandleGlobally(response)
    }
}
