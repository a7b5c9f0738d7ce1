/*
 * Builds the GET request that previews a rental payment, either for a new rental or for extending
 * an existing one. rentType picks both the endpoint and which extra parameters are sent. Both
 * helpers live in the companion because they run inside the superclass constructor call. steamId
 * is required and goes both into the query and into the base request.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import http.NameValuePair
import order.RentType
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.network.response.PayPreCheckResponse

class RentCreatePayOrderRequest(game: String, sellOrderId: String,
                                depositPrice: String, rentUnitPrice: String, rentalDays: String,
                                couponId: String?, rentType: RentType, rentDelayDay: Int?,
                                rentOrderId: String?, rentInformationFee: String?,
                                steamId: String) :
        ApiRequest<PayPreCheckResponse>(Method.GET, endpointFor(rentType),
                params = buildParams(game, sellOrderId, depositPrice, rentUnitPrice, rentalDays,
                        couponId, rentType, rentDelayDay, rentOrderId, rentInformationFee,
                        steamId),
                steamId = steamId) {

    companion object {

        /**
         * Like the when in buildParams, this one has no else branch, so each RentType value needs
         * a branch in both places.
         */
        private fun endpointFor(rentType: RentType) = when (rentType) {
            RentType.RENT_NEW -> ApiEndpoints.goodsRentPreview()
            RentType.RENT_RENEW -> ApiEndpoints.goodsRentDelayPreview()
        }

        private fun buildParams(game: String, sellOrderId: String,
                                depositPrice: String, rentUnitPrice: String, rentalDays: String,
                                couponId: String?, rentType: RentType, rentDelayDay: Int?,
                                rentOrderId: String?, rentInformationFee: String?,
                                    steamId: String): Array<NameValuePair> {

            // These five parameters are always sent, including allow_tradable_cooldown fixed at
            // "1".
            val list = mutableListOf(NameValuePair("sell_order_id", sellOrderId),
                    NameValuePair("game", game),
                    NameValuePair("rent_unit_price", rentUnitPrice),
                    NameValuePair("allow_tradable_cooldown", "1"),
                    NameValuePair("steamid", steamId))

            // The coupon is sent as cdkey_id for both rent types.
            if (couponId != null) {
                list.add(NameValuePair("cdkey_id", couponId))
            }
            // A new rental sends the deposit, days and information fee but never delay_day or
            // rent_order_id. A renewal ignores depositPrice, rentalDays and rentInformationFee,
            // and sends delay_day and rent_order_id only when they are non-null. For example, a
            // renewal with delay 3, order "r1" and no coupon yields the five fixed pairs, then
            // delay_day=3 and rent_order_id=r1.
            when (rentType) {
                RentType.RENT_NEW -> {
                    list.add(NameValuePair("security_price", depositPrice))
                    list.add(NameValuePair("rent_in_day", rentalDays))
                    list.add(NameValuePair("information_fee", rentInformationFee))
                }
                RentType.RENT_RENEW -> {
                    if (rentDelayDay != null) {
                        list.add(NameValuePair("delay_day", rentDelayDay))
                    }
                    if (rentOrderId != null) {
                        list.add(NameValuePair("rent_order_id", rentOrderId))
                    }
                }
            }

            return list.toTypedArray()
        }
    }
}
