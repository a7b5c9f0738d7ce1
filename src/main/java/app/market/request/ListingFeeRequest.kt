/*
 * Asks the batch fee endpoint for the fees of listing several items. Each per-item field is sent
 * as one comma-joined list in item order, so position n in every list belongs to the same item.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import http.NameValuePair
import price.PriceFormatter
import android.text.TextUtils
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market.network.response.ListingFeeResponse

class ListingFeeRequest(items: List<ListingFeeRequestItem>, changePrice: Boolean, checkPrice: Boolean, isAuction: Boolean = false) :
    GameApiRequest<ListingFeeResponse>(Method.GET,
        ApiEndpoints.batchFeeV2(),
        FeeParamBuilder.buildParams(items, changePrice, checkPrice, isAuction)) {

    /**
     * One item of the request. A null price, rent price or coupon leaves an empty slot in its
     * list.
     */
    data class ListingFeeRequestItem(val price: Double?, val goodsId: String, val assetId: String, val couponId: String?, val rentUnitPrice: Double?)

    companion object FeeParamBuilder {
        fun buildParams(items: List<ListingFeeRequestItem>, changePrice: Boolean, checkPrice: Boolean, isAuction: Boolean): Array<NameValuePair> {
            val params = mutableListOf<NameValuePair>()

            // prices is sent only if some item has a price. Items without one keep an empty slot,
            // so positions stay aligned: prices 1.5 and null give the formatted 1.5, a comma, then
            // nothing.
            if (items.any { it.price != null }) {
                params.add(NameValuePair("prices", TextUtils.join(",", items.map { item -> item.price?.let { PriceFormatter.format(it) } ?: "" })))
            }
            // rent_unit_prices follows the same rule, independently of prices.
            if (items.any { it.rentUnitPrice != null }) {
                params.add(NameValuePair("rent_unit_prices", TextUtils.join(",", items.map { item -> item.rentUnitPrice?.let { PriceFormatter.format(it) } ?: "" })))
            }

            // These three lists are always sent with one slot per item; an empty items list sends
            // them as empty strings.
            params.addAll(arrayOf(
                NameValuePair("goods_ids", TextUtils.join(",", items.map { it.goodsId })),
                NameValuePair("asset_ids", TextUtils.join(",", items.map { it.assetId })),
                NameValuePair("cdkey_ids", TextUtils.join(",", items.map { it.couponId ?: "" })),

                NameValuePair("is_change", if (changePrice) 1 else 0),
                NameValuePair("check_price", if (checkPrice) "1" else "0"),
                NameValuePair("is_auction", if (isAuction) "1" else "0"))
            )

            return params.toTypedArray()
        }
    }
}
