package com.netease.buff.market.search.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import common.AppInstallChecker
import cw.Validator

import appcontext.AppContextHolder

import com.netease.buff.R

import app.market.filterconfig.FilterCategoryWrapper
import com.netease.buff.market.search.model.FilterCategoryConfig as FilterConfig

import sv.ValueProvider

import ue.UniqueIdentifiable

/**
 * @property pages page key (see [ListingPage]) to key in [configPool].
 * @property data category key to [FilterCategory].
 * @property configPool pool key to the filters of the pages using it.
 * @property stickers Stickers group.
 * @property patches Patches group.
 * @property esports Esports group.
 * @property searchGroup the csgo search tabs' group; [altGroup] and [tertiaryGroup] the other csgo groups
 * @property auctionConfig the auction zone's sort keys (none: the app's fixed defaults)
 */
@JsonClass(generateAdapter = true)
data class GameFilters(

        @Json(name = "pages")
        val pages: Map<String, String>,

        @Json(name = "data")
        val data: Map<String, FilterCategory>,

        @Json(name = "pool")
        val configPool: MutableMap<String, List<Filter>>,

        @Json(name = "stickers")
        val stickers: FilterGroup?,

        @Json(name = "patches")
        val patches: FilterGroup?,

        @Json(name = "esports")
        val esports: FilterGroup?,

        @Json(name = "synchronizer")
        val synchronizer: FilterSynchronizerConfig?,

        @Json(name = "search_group")
        val searchGroup: FilterGroup? = null,

        @Json(name = "alt_group")
        val altGroup: FilterGroup? = null,

        @Json(name = "tertiary_group")
        val tertiaryGroup: FilterGroup? = null,

        @Json(name = "auction_config")
        val auctionConfig: AuctionFilterConfig? = null,

) : UniqueIdentifiable {

    /** Same as [data]: the categories by key. */
    val categories: Map<String, FilterCategory> get() = data

    /** Same as [synchronizer]. */
    val synchronizerConfig: FilterSynchronizerConfig? get() = synchronizer

    // Only filters whose version range contains the running app's version
    fun filtersForPage(pageKey: String): List<Filter>? {
        // Null if the page or its pool key is unknown. The version range is inclusive, and a
        // filter with minVersion above maxVersion is always dropped.
        return pages[pageKey]?.let { key ->
            configPool[key]?.filter {
                AppInstallChecker.versionCode() in it.minVersion..it.maxVersion
            }
        }
    }

    //region types
    enum class ListingPage(override val value: String) : ValueProvider {
        /**
         * Each value is a key looked up in pages.
         */
        BACKPACK("backpack"),
        INVENTORY("inventory.1050"),
        INVENTORY_FAST_SUPPLY("fast.supply"),

        BARGAINS_RECEIVED("bargains.received"),
        BARGAINS_RECEIVED_HISTORY("bargains.received.history"),
        BARGAINS_REQUESTED("bargains.requested"),

        BUY_ORDER_PENDING("buyOrder.pending"),
        BUY_ORDER_SELECTOR("buyOrder.selector"),
        BUY_ORDER_HISTORY("buyOrder.history"),

        MARKET_SELLING("market.selling.570"),
        MARKET_BUYING_FAST_SUPPLY("market.buying"),
        MARKET_POPULAR("market.popular"),
        MARKET_TRENDS("market.trends"),
        MARKET_TRENDS_V2("market.trends_v2"),
        MARKER_GOODS_PACK("market.goods.pack"),
        MARKER_SPECULATION("market.speculation"),
        MARKET_SHOP_SELLING("market.shop.selling"),
        MARKET_SHOP_BUNDLE("market.shop.bundle"),
        MARKET_SINGLE_GOODS_RENTING("market.goods.renting"),

        SHELF_PACK("shelf.pack"),
        SHELF_AUTO("shelf.auto"),
        SHELF_MANUAL("shelf.manual.1050"),
        SHELF_RENT_LISTING("shelf.rent.listing"),
        SHELF_RENT_RENTING("shelf.rent.renting"),
        AUCTION_ONGOING("auction.ongoing"),

        DELIVERY("delivery"),

        SELL_PENDING("sell.pending"),
        SELL_SETTLING("sell.settling"),

        PURCHASE_HISTORY("purchaseHistory"),
        BUY_PENDING("buy.pending"),
        BUY_ONGOING("buy.ongoing"),
        SELL_HISTORY("sellHistory"),
        RENT_IN_HISTORY("rentIn.history"),
        RENT_OUT_HISTORY("rentOut.history"),
        HISTORY_AUCTION("history.auction"),
        HISTORY_BIDDING("history.bidding"),
        HISTORY_BID_END("history.bidEnd"),
        USER_SHOW_PICKER("userShow.picker"),
        TRADE_UP_CONTRACT_PICKER("brameDorContract.picker"),
        TRADE_UP_CONTRACT_COMMUNITY("brameDorContract.community"),
        WIKI("wiki"),

        BOOKMARK_SELL_ORDERS("bookmark.sellOrders"),
        BOOKMARK_GOODS("bookmark.goods"),

        PUBLISH_SELECTOR_GOODS("publish.selector.goods"),

        ZONE_PACKAGE_DEAL("zone.bundle"),
        BATCH_BUY("batch.buy")
    }

    /** The filter pages of the auction zone's tabs ([com.netease.buff.core.model.config.ZoneAuctionTabConfig.ZoneAuctionTab.filterSource]). */
    enum class TabFilter(override val value: String) : ValueProvider {
        ZONE_AUCTION_TAB_TERMINATE("zone.auction.toEnd"),
        ZONE_AUCTION_TAB_HOTTEST("zone.auction.hottest"),
        ZONE_AUCTION_TAB_NEWEST("zone.auction.newest"),
        ZONE_AUCTION_TAB_FOLLOW("zone.auction.bookmark")
    }
    //endregion

    override fun isValid(): Boolean {
            // This getter rewrites configPool: blank keys are dropped and each list is validated.
            // The entries are gathered into a list before clear(), since clearing first would
            // leave nothing to put back.
            val childrenValid = configPool.mapNotNull {
                if (it.key.isNotBlank()) {
                    Validator.validateList("pool:value", it.value)
                    it.key to it.value
                } else null
            }
            configPool.clear()
            configPool.putAll(childrenValid)


            for ((_, category) in data) {
                for (group in category.groups) {
                    for (choice in group.choices) {
                        // A missing id becomes "attribute=value", falling back to the group key
                        // and an empty value. For example, a null attribute in group "rarity" with
                        // value "ancient" gives "rarity=ancient". Ids that are already set are
                        // kept, and all ids are filled before the data is validated.
                        choice.id = choice.id ?: "${choice.key ?: group.key}=${choice.value ?: ""}"
                    }
                }
            }

            return Validator.validateMap("data", data)
                    && (stickers == null || stickers.isValid())
        }

    //region Filter To View
    fun isSpecialFloat(game: String, filter: Filter) =
            game == "csgo" && filter.type == FilterConfig.Type.SPECIAL_FLOAT.value

    fun addSpecialFloatChoice(game: String, filter: Filter, category: FilterCategory) {

        if (!isSpecialFloat(game, filter)) {
            return
        }

        category.groups.firstOrNull()?.choices?.add(Choice(AppContextHolder.get().getString(R.string.market_special_floats__date_choice), "", "valid_number"))
    }

    // Copies the groups with their own choice lists, then drops the groups and choices the filter excludes
    fun applyExclusions(groups: List<FilterGroup>, filterConfig: Filter): List<FilterGroup> {
        // The groups and their choice lists are copied so the removals below never touch the
        // categories held in data.
        val result = groups.mapTo(ArrayList()) { group -> group.copy(choices = group.choices.toMutableList()) }
        if (filterConfig.excludeGroups.isNotEmpty()) {
            for (excluded in filterConfig.excludeGroups) {
                result.removeAll { it.id == excluded }
            }
        }
        if (filterConfig.excludeChoices.isNotEmpty()) {
            for (group in result) {
                val excludedIds = filterConfig.excludeChoices[group.id]
                if (!excludedIds.isNullOrEmpty()) {
                    // Matches are collected first so the list is not changed while it is being
                    // iterated.
                    val toRemove = group.choices.filter { it.id in excludedIds }
                    for (choice in toRemove) {
                        group.choices.remove(choice)
                    }
                }
            }
        }
        return result
    }

    fun executeFilterChoices(game: String, pageValue: String, mutate: Boolean) : List<FilterCategoryWrapper>?{
        // Filters whose category is missing are skipped. An empty result becomes null.
        return filtersForPage(pageValue)?.mapNotNull { filter ->
            var category = data[filter.categoryKey] ?: return@mapNotNull null
            // Without a copy, the shared category from data is returned as it is, so callers
            // passing mutate = false must not change it.
            val copyNeeded = mutate || isSpecialFloat(game, filter)
                    || filter.excludeChoices.isNotEmpty() || filter.excludeGroups.isNotEmpty()
            val groups = if (copyNeeded) applyExclusions(category.groups, filter) else category.groups
            if (copyNeeded) {
                // Groups left with no choices are dropped. The special-float choice is added after
                // this, so it lands in the first remaining group, or nowhere if none remain.
                category = category.copy(groups = groups.filter { it.choices.isNotEmpty() }.toMutableList())
                addSpecialFloatChoice(game, filter, category)
            }
            return@mapNotNull FilterCategoryWrapper(
                    filterCategory = category,
                    filterCategoryConfig = FilterConfig.from(filter)
            )
        }?.takeIf { it.isNotEmpty() }
    }
    //endregion
}
