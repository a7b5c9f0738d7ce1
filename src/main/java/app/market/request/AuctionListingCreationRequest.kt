/*
 * Creates an auction listing by POSTing a form-encoded body that is built once, at construction,
 * from the listing's prices, end time, payment choice and assets. buildBody starts with the fields
 * that are always sent and then adds each optional field only when its argument is non-null. The
 * steamid travels only in the body; unlike PayPreCheckRequest2, no accountKey is passed to the
 * base.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.model.auction.AuctionListingAsset
import com.netease.buff.market.network.response.AuctionListingCreationResponse
import ui.dialog.FormEncoder

class AuctionListingCreationRequest(
    gameId: String,
    goodsId: String,
    endTimeSeconds: Long,
    depositPrice: Double,
    startingPrice: Double,
    buyOutPrice: Double?,
    payMethodId: String,
    payPassword: String?,
    couponId: String?,
    foldContainsNonEpay: Boolean,
    payChannelValue: PayMethodInfo.ChannelValue?,
    assets: List<AuctionListingAsset>,
    steamId: String?
) : ApiRequest<AuctionListingCreationResponse>(
    method = Method.POST,
    endPoint = ApiEndpoints.auctionCreate(),
    bodyParams = buildBody(
        gameId,
        goodsId,
        endTimeSeconds,
        depositPrice,
        startingPrice,
        buyOutPrice,
        payMethodId,
        payPassword,
        couponId,
        foldContainsNonEpay,
        payChannelValue,
        assets,
        steamId
    )
) {
    companion object {
        private fun buildBody(
            gameId: String,
            goodsId: String,
            endTimeSeconds: Long,
            depositPrice: Double,
            startingPrice: Double,
            buyOutPrice: Double?,
            payMethodId: String,
            payPassword: String?,
            couponId: String?,
            foldContainsNonEpay: Boolean,
            payChannelValue: PayMethodInfo.ChannelValue?,
            assets: List<AuctionListingAsset>,
            steamId: String?
        ): ByteArray {
            // These are the required fields. Prices stay raw Doubles, and the assets list is
            // handed to FormEncoder as it is, whereas the preview request formats prices with
            // formatPrice before sending them.
            val body: MutableMap<String, Any> = mutableMapOf(
                "game" to gameId,
                "goods_id" to goodsId,
                "end_time" to endTimeSeconds,
                "starting_price" to startingPrice,
                "deposit_price" to depositPrice,
                "pay_method" to payMethodId,
                "hide_non_epay" to foldContainsNonEpay,
                "assets" to assets
            )
            // Optional fields use plain null checks, so an empty string is still sent; only null
            // leaves a key out.
            if (payPassword != null) {
                body["password"] = payPassword
            }
            // pay_channel is sent only when both the channel and its id are non-null.
            payChannelValue?.id?.let {
                body["pay_channel"] = it
            }

            // A buy-out price of 0.0 is still sent here, while PayPreCheckRequest2 drops any
            // buy-out price that is not above zero.
            if (buyOutPrice != null) {
                body["buy_out_price"] = buyOutPrice
            }

            // The coupon goes under the cdkey_id key, the same name the preview request uses.
            if (couponId != null) {
                body["cdkey_id"] = couponId
            }

            if (steamId != null) {
                body["steamid"] = steamId
            }

            return FormEncoder.encode(body).toByteArray(Charsets.UTF_8)
        }
    }

    init {
        // The retry policy comes from TimeoutRetryPolicy.create() instead of a fixed value as in
        // the check-state requests.
        this.retryPolicy = TimeoutRetryPolicy.create()
    }
}
