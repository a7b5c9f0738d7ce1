/*
 * Asks for the selling fees of several items at once with one GET whose list parameters are
 * comma-joined. The class is open, so it can be subclassed.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import http.NameValuePair
import extensions.formatPrice as formatGoodsPrice
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market.network.response.SellingFeeResponse

open class SellingFeeRequest(items: List<SellingFeeRequestItem>, changePrice: Boolean, checkPrice: Boolean) : GameApiRequest<SellingFeeResponse>(Method.GET, ApiEndpoints.batchFee(), params = buildParams(items, changePrice, checkPrice)) {

    /**
     * One item to price; a null couponId means the item uses no coupon.
     */
    data class SellingFeeRequestItem(val price: Double, val goodsId: String, val assetId: String, val couponId: String?)

    companion object {
        /**
         * Each list keeps item order, so position i in prices, goods_ids, asset_ids and cdkey_ids
         * always refers to the same item. A missing coupon becomes an empty slot, so coupons "c1",
         * null, "c3" give cdkey_ids=c1,,c3. An empty item list sends four empty strings.
         */
        private fun buildParams(items: List<SellingFeeRequestItem>, changePrice: Boolean, checkPrice: Boolean): Array<NameValuePair> {
            val params = arrayListOf<NameValuePair>()
            params.add(NameValuePair("prices", items.joinToString(",") { it.price.formatGoodsPrice() }))
            params.add(NameValuePair("goods_ids", items.joinToString(",") { it.goodsId }))
            params.add(NameValuePair("asset_ids", items.joinToString(",") { it.assetId }))
            params.add(NameValuePair("cdkey_ids", items.joinToString(",") { it.couponId.orEmpty() }))
            // is_change is passed as a number, while check_price is passed as the string "1" or
            // "0".
            params.add(NameValuePair("is_change", if (changePrice) 1 else 0))
            params.add(NameValuePair("check_price", if (checkPrice) "1" else "0"))
            return params.toTypedArray()
        }
    }
}
