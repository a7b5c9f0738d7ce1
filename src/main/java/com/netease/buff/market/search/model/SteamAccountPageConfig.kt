/*
 * Holds, per listing-page key, which Steam account data a page offers and whether its search view
 * is full width or a drop-down, plus two keep flags tied to permission state. A parsed config
 * carries the map read from the "config" JSON field, and the companion also builds a fallback map
 * from the ListingPage entries. That fallback is built once, on the first read of default, and the
 * same instance is returned afterwards.
 */
package com.netease.buff.market.search.model

import com.netease.buff.market.search.model.GameFilters.ListingPage as Type
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import searchview.SearchViewMode
import steamdata.SteamAccountDataType

@JsonClass(generateAdapter = true)
data class SteamAccountPageConfig(
    @Json(name = "config")
    val config: Map<String, SteamAccountPageConfigItem>
) {

    /**
     * Both keep flags fall back to false when their JSON keys are absent, while data and ui have
     * no default.
     */
    @JsonClass(generateAdapter = true)
    data class SteamAccountPageConfigItem(
        @Json(name = "data")
        val dataType: SteamAccountDataType,
        @Json(name = "ui")
        val viewMode: SearchViewMode,
        @Json(name = "keep_when_has_permission")
        val keepWhenHavePermission: Boolean = false,
        @Json(name = "keep_when_has_no_permission")
        val keepWhenHaveNoPermission: Boolean = false
    )

    companion object {

        /**
         * Kotlin's lazy is synchronized by default, so concurrent first reads still build the map
         * only once.
         */
        private val DEFAULT_HOLDER = lazy {
            SteamAccountPageConfig(LinkedHashMap<String, SteamAccountPageConfigItem>().apply {
                // LinkedHashMap keeps the order of Type.entries. Types matched by no branch get no
                // entry, so a lookup for them returns null.
                for (type in Type.entries) {
                    when (type) {
                        // Inventory-style pages get EXCLUDE_ALL and are the only group with both
                        // keep flags set.
                        Type.BACKPACK, Type.INVENTORY, Type.TRADE_UP_CONTRACT_PICKER, Type.INVENTORY_FAST_SUPPLY -> {
                            put(type.value, SteamAccountPageConfigItem(SteamAccountDataType.EXCLUDE_ALL, SearchViewMode.FULL_WIDTH, true, true))
                        }
                        Type.SHELF_RENT_LISTING, Type.SHELF_RENT_RENTING, Type.SELL_PENDING, Type.SELL_SETTLING, Type.SHELF_PACK, Type.SHELF_MANUAL -> {
                            // These pages and the two bargain pages below set only the permission
                            // keep flag; the two groups differ only in view mode.
                            put(type.value, SteamAccountPageConfigItem(SteamAccountDataType.INCLUDE_ALL, SearchViewMode.FULL_WIDTH, true, false))
                        }
                        Type.BARGAINS_RECEIVED, Type.BARGAINS_RECEIVED_HISTORY -> {
                            put(type.value, SteamAccountPageConfigItem(SteamAccountDataType.INCLUDE_ALL, SearchViewMode.DROP_DOWN, true, false))
                        }
                        Type.PURCHASE_HISTORY, Type.RENT_IN_HISTORY, Type.RENT_OUT_HISTORY, Type.BUY_PENDING, Type.BUY_ONGOING, Type.SELL_HISTORY, Type.BARGAINS_REQUESTED, Type.BUY_ORDER_PENDING, Type.BUY_ORDER_SELECTOR, Type.BUY_ORDER_HISTORY, Type.HISTORY_AUCTION, Type.HISTORY_BIDDING, Type.HISTORY_BID_END -> {
                            // History, pending and order pages use a drop-down with both keep
                            // flags false.
                            put(type.value, SteamAccountPageConfigItem(SteamAccountDataType.INCLUDE_ALL, SearchViewMode.DROP_DOWN, false, false))
                        }
                        else -> {
                        }
                    }
                }
            })
        }

        val default: SteamAccountPageConfig
            get() = DEFAULT_HOLDER.value

    }
}
