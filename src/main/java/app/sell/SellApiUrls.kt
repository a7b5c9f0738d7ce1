/*
 * Groups the sell and rent endpoint paths in one object. Each function passes a fixed path to
 * ApiUrlBuilder.buffUrl and returns the full URL, building it anew on every call.
 */
package app.sell

import com.netease.buff.core.ApiUrlBuilder

object SellApiUrls {

    /**
     * Used by the bidding-sell preview GET, which sends incomes and goods ids as query parameters.
     */
    fun pricesFromIncomesUrl(): String {
        return ApiUrlBuilder.buffUrl("/api/market/get_prices_from_incomes")
    }

    fun batchSetReservePriceUrl(): String {
        return ApiUrlBuilder.buffUrl("/api/market/sell_order/seller_reserve_price/set/batch")
    }

    fun rentPreferUrl(): String {
        return ApiUrlBuilder.buffUrl("/api/market/rent_order/get_prefer")
    }

    fun autoCreateSellOrderUrl(): String {
        return ApiUrlBuilder.buffUrl("/api/market/sell_order/create/auto")
    }

    fun manualCreateSellOrderUrl(): String {
        return ApiUrlBuilder.buffUrl("/api/market/sell_order/create/manual")
    }

    fun manualPlusCreateSellOrderUrl(): String {
        return ApiUrlBuilder.buffUrl("/api/market/sell_order/create/manual_plus")
    }

    /**
     * The inventory-based create request uses the plain manual-plus path for MANUAL_P2P, while the
     * listing-based one uses this v2 path.
     */
    fun manualPlusV2CreateSellOrderUrl(): String {
        return ApiUrlBuilder.buffUrl("/api/market/sell_order/create/manual_plus/v2")
    }

    /** Lists several assets together as one package. */
    fun packageCreateSellOrderUrl(): String {
        return ApiUrlBuilder.buffUrl("/api/market/sell_order/create/bundle_inventory")
    }

    fun setRentPreferUrl(): String {
        return ApiUrlBuilder.buffUrl("/api/market/rent_order/set_prefer")
    }
}
