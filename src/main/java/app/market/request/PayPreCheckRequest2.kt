/*
 * Previews an auction listing by GET before it is created, for a single asset. It takes the same
 * price, end time and coupon inputs that AuctionListingCreationRequest sends in its body. Prices
 * pass through formatPrice into query values. steamId is the accountKey and, when it is not blank,
 * also the steamid parameter.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.network.response.PayPreCheckResponse
import http.NameValuePair
import extensions.formatPrice

class PayPreCheckRequest2(
    goodsId: String, assetId: String, game: String, endTimeSeconds: Long,
    depositPrice: Double, startingPrice: Double, buyOutPrice: Double?,
    couponId: String?, steamId: String?
) : ApiRequest<PayPreCheckResponse>(
    method = Method.GET,
    endPoint = ApiEndpoints.auctionCreatePreview(),
    params = buildParams(
        goodsId,
        assetId,
        game,
        endTimeSeconds,
        depositPrice,
        startingPrice,
        buyOutPrice,
        couponId,
        steamId
    ),
    accountKey = steamId
) {
    companion object {
        private fun buildParams(
            goodsId: String, assetId: String, game: String, endTimeSeconds: Long,
            depositPrice: Double, startingPrice: Double, buyOutPrice: Double?,
            couponId: String?, steamId: String?
        ): Array<NameValuePair> {
            // buildList produces a read-only list, which is then converted to the array the base
            // expects.
            return buildList {
                add(NameValuePair("goods_id", goodsId))
                add(NameValuePair("assetid", assetId))
                add(NameValuePair("game", game))
                // num is always 1, matching the single assetId this request carries.
                add(NameValuePair("num", 1))
                add(NameValuePair("end_time", endTimeSeconds))
                // Deposit and starting prices are always sent, both formatted by formatPrice.
                add(NameValuePair("deposit_price", depositPrice.formatPrice()))
                add(NameValuePair("starting_price", startingPrice.formatPrice()))
                // The buy-out price is kept only when it is positive, so null, 0.0 and negative
                // values all leave buy_out_price out. For example, 0.0 is dropped while 12.5 is
                // sent.
                if (buyOutPrice != null && buyOutPrice > 0) {
                    add(NameValuePair("buy_out_price", buyOutPrice.formatPrice()))
                }
                // The coupon and steamid are omitted when null or blank.
                if (couponId != null && !couponId.isBlank()) {
                    add(NameValuePair("cdkey_id", couponId))
                }
                if (steamId != null && !steamId.isBlank()) {
                    add(NameValuePair("steamid", steamId))
                }
            }.toTypedArray()
        }
    }
}
