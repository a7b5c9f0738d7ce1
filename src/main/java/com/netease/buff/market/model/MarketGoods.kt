/*
 * Holds one market goods as the server sends it, parsed by Moshi through the `@Json` names, and
 * derives from it what the listing rows and filters read. Tag lists, rarity colour and tag colour
 * mode come from `GoodsTag` and `TagColorMode` on first read and are reused afterwards. Search
 * state is set on the instance after parsing, and `hasEsportsFilter` and `toFilterItemMap` then
 * turn it into filter items. `isValid` checks the required fields. `toJsonBytes` and
 * `fromJsonBytes` carry a goods as gzipped JSON.
 */
package com.netease.buff.market.model

import app.paging.UniqueIdProvider
import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.core.model.ShareData
import com.netease.buff.market.activity.market.util.MarketFilterItem
import com.netease.buff.market.search.model.FilterCategory
import com.netease.buff.market.view.goodsList.TagColorMode
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import compression.gzip
import compression.ungzip
import java.nio.charset.Charset
import ui.dialog.FieldValidator
import ui.dialog.FormEncoder
import ue.UniqueIdentifiable

/**
 * Constructor parameters with a default may be absent from the JSON. The three sort filters are
 * `var` so that `isValid` can drop an invalid one.
 */
@JsonClass(generateAdapter = true)
data class MarketGoods(
    @Json(name = "appid")
    val appId: String,
    @Json(name = "bookmarked")
    val bookmarked: Boolean = false,
    @Json(name = "buy_max_price")
    val buyMaxPrice: String,
    @Json(name = "buy_num")
    val buyNum: Int,
    @Json(name = "game")
    val game: String,
    @Json(name = "goods_info")
    val goodsInfo: MarketGoodsBasicInfo,
    @Json(name = "id")
    val id: String,
    @Json(name = "market_hash_name")
    val marketHashName: String,
    @Json(name = "name")
    val name: String,
    @Json(name = "relative_goods")
    val relatedGoods: List<MarketGoodsRelative>? = null,
    @Json(name = "sell_min_price")
    val sellMinPrice: String,
    @Json(name = "sell_max_price")
    val sellMaxPrice: String? = null,
    @Json(name = "sell_num")
    val sellNum: Int,
    @Json(name = "auction_num")
    val auctionNum: Int = 0,
    @Json(name = "steam_market_url")
    val steamMarketUrl: String,
    @Json(name = "sort_by_fields")
    var sortFilter: FilterCategory? = null,
    @Json(name = "rent_sort_by_fields")
    var rentSortFilter: FilterCategory? = null,
    @Json(name = "auction_sort_by_fields")
    var auctionSortFilter: FilterCategory? = null,
    @Json(name = "has_buff_price_history")
    val buffPriceChartEnabled: Boolean = true,
    @Json(name = "asset_tags")
    val assetTags: List<AssetTag>? = null,
    @Json(name = "wiki_link")
    val wikiLink: String? = null,
    @Json(name = "has_paintwear_rank")
    val hasRank: Boolean = false,
    @Json(name = "rank_types")
    val rankTypes: List<RankType>? = null,
    @Json(name = "asset_tags_history")
    val historyFilterByAssetTags: List<AssetTag>? = null,
    @Json(name = "asset_tags_buy_order")
    val historyFilterByAssetTagsBuyOrder: List<AssetTag>? = null,
    @Json(name = "paintseed_filters_history")
    val historyFilterByPaintSeed: List<PaintSeedFilterGroup>? = null,
    @Json(name = "paintseed_filters_buy_order")
    val historyFilterByPaintSeedBuyOrder: List<PaintSeedFilterGroup>? = null,
    @Json(name = "paintseed_filters")
    val paintSeedFilters: List<PaintSeedFilterGroup>? = null,
    @Json(name = "sell_reference_price")
    val sellRefPrice: String? = null,
    @Json(name = "quick_price")
    val quickPrice: String? = null,
    @Json(name = "market_min_price")
    val biddingGoodsMinSellPrice: String? = null,
    @Json(name = "description")
    val biddingGoodsDesc: String? = null,
    @Json(name = "share_data")
    val shareData: ShareData? = null,
    @Json(name = "paintwear_choices")
    val paintWearChoices: List<List<Double>>? = null,
    @Json(name = "paintwear_range")
    val paintWearRange: List<Double>? = null,
    @Json(name = "containers")
    val containers: List<String>? = null,
    @Json(name = "is_container")
    val isContainer: Boolean? = null,
    @Json(name = "container_type")
    val containerType: String? = null,
    @Json(name = "can_search_by_tournament")
    val canSearchByESports: Boolean = false,
    @Json(name = "has_fade_name")
    val isFade: Boolean? = false,
    @Json(name = "fade_choices")
    val fadeChoices: List<List<String>>? = null,
    @Json(name = "support_name_tag")
    val canSearchByNameTag: Boolean = false,
    @Json(name = "buy_min_price_limit")
    val buyOrderMinPrice: String? = null,
    @Json(name = "can_bargain")
    val canBargain: Boolean? = null,
    @Json(name = "allow_bundle_inventory")
    val allowPackageSelling: Boolean = false,
    @Json(name = "has_bundle_inventory_order")
    val hasPackageSelling: Boolean = false,

    @Json(name = "rent_unit_reference_price")
    val rentUnitRefPrice: String? = null,
    @Json(name = "has_rent_order")
    val hasRentOrder: Boolean? = null,
    @Json(name = "min_security_price")
    val rentMinDepositPrice: String? = null,
    @Json(name = "min_rent_unit_price")
    val rentMinPrice: String? = null,
    @Json(name = "rent_num")
    val rentNumRaw: Int? = null,
    @Json(name = "rent_day_choices")
    val rentOutDayChoices: List<String>? = null,
    @Json(name = "support_charm")
    val supportCharm: Boolean = false,
    @Json(name = "is_charm")
    val isCharm: Boolean? = null,

    @Json(name = "keychain_color_img")
    val keychainColorImg: String? = null
) : UniqueIdentifiable, UniqueIdProvider {

    /** Same as [goodsInfo]. */
    val basicInfo: MarketGoodsBasicInfo
        get() = goodsInfo

    /** The goods' feature flags (card mode, the filters its lists offer); same as [goodsInfo]. */
    val features: MarketGoodsBasicInfo
        get() = goodsInfo

    /** Whether the goods' items are special ones (the server's flag on [goodsInfo]). */
    val specialFlag: Boolean
        get() = goodsInfo.specialFlag

    /** A price a list chooses to show in place of [sellMinPrice]; not part of the JSON. */
    @Transient
    var displayPrice: String? = null

    // Evaluated once, at construction. A value such as "0.00" parses to 0.0, so it counts as
    // having no minimum sell price.
    @Transient
    val hasMinSellPrice = biddingGoodsMinSellPrice != null && biddingGoodsMinSellPrice.toDouble() != 0.0

    // A missing `rent_num` reads as 0, so callers never handle null.
    @Transient
    val rentNum: Int = rentNumRaw ?: 0

    // This and the four fields below are not constructor parameters. They are set on the instance
    // after it exists, and only `hasEsportsFilter` and `toFilterItemMap` read them.
    var extraTagIds: String? = null

    var wearlessSticker: String? = null

    var proplayer: String? = null

    var tournament: String? = null

    var tournamentTeam: String? = null

    // Each lazy below runs its computation on the first read of its getter and caches the result
    // for the instance's lifetime.
    @Transient
    private val goodsTagsLazy = lazy {
        GoodsTag.getCardTags(game, goodsInfo.info.tags)
    }

    @Transient
    private val goodsTagsCountLazy = lazy {
        GoodsTag.getPlainTags(game, goodsInfo.info.tags)
    }

    @Transient
    private val tagCountLazy = lazy {
        GoodsTag.getRarityColor(game, goodsInfo.info.tags)
    }

    @Transient
    private val tagColorModeLazy = lazy {
        TagColorMode.fromGame(game)
    }

    // Built eagerly when the instance is created. It copies the constructor values at that moment.
    // Its `quickPrice` slot gets `biddingGoodsMinSellPrice` (`market_min_price`), not the
    // `quickPrice` field.
    @Transient
    val goods: Goods = Goods(appId, game, id, goodsInfo.iconUrl, marketHashName, name, goodsInfo.originalIconUrl, goodsInfo.info.tags, buyMaxPrice, sellMinPrice, quickPrice = biddingGoodsMinSellPrice, isCharm = isCharm, keyChainColorImg = keychainColorImg)

    // The goods as the rows of the listing page read it.

    /** The tags of the goods (rarity, exterior, ...). */
    val tagInfo: Map<String, GoodsTag> get() = goodsInfo.info.tags

    /** The goods' exterior (its wear class), when it has one. */
    val wear: String? get() = goodsInfo.info.tags["exterior"]?.name

    /** The colour behind the goods' icon. */
    val iconBackground: String? get() = goodsInfo.iconBorderColor

    /** Whether buyers may bargain on the goods' orders; null when the market doesn't say. */
    val allowBargain: Boolean? get() = canBargain

    /** The reference price of a goods listed for the first time. */
    val price: String? get() = sellRefPrice

    /** The lowest deposit of the goods' rent orders. */
    val rentDeposit: String? get() = rentMinDepositPrice

    /** The owner of the goods being listed: the signed-in user. */
    val ownerId: String? get() = com.netease.buff.core.PersistentConfig.currentUserId

    // The server id doubles as the paging identity, so two entries with the same id are treated as
    // the same item.
    override val uniqueId: String
        get() = id

    // Auction listings count toward the total only when auctions are enabled for the game.
    fun getTotalSellNum(): Int {
        // Only an exact `true` enables the sum; false or null leaves `sellNum` alone. Example:
        // `sellNum` 5 and `auctionNum` 2 give 7 when enabled, else 5.
        return if (UserInfoConfigStore.allowAuctionConfig.isEnabled(game) == true) sellNum + auctionNum else sellNum
    }

    // Card tags, computed from `goodsInfo.info.tags` once per instance via the lazy above.
    val goodsTags: List<Pair<String, Int>>
        get() = goodsTagsLazy.value

    // Plain tags from the same tag map, also computed only once.
    val goodsTagsWithoutCount: List<Pair<String, Int>>
        get() = goodsTagsCountLazy.value

    // The rarity colour value that `GoodsTag.getRarityColor` returns for the tags; null when it
    // returns none.
    val tagCount: Int?
        get() = tagCountLazy.value

    // Derived only from `game`, so every goods of one game gets the same mode.
    val tagColorMode: TagColorMode
        get() = tagColorModeLazy.value

    // `&&` binds tighter than `||`. The result is true when `extraTagIds` is non-blank, or when a
    // pro player, tournament or team is set and the goods allows e-sports search. A
    // `wearlessSticker` alone never makes it true.
    fun hasEsportsFilter(): Boolean {
        return this.hasExtraTagIds() || this.hasProOrTournament() && this.canSearchByESports || this.hasExtraTagIds()
    }

    // Besides returning the verdict, this mutates the goods. An invalid `sortFilter` is cleared
    // but does not fail the check. The rent and auction sort filters are not looked at.
    override fun isValid(): Boolean {
        // Copied to a local because the property is a `var`, which Kotlin cannot smart-cast.
        val sortFilter = this.sortFilter
        if (sortFilter != null) {
            if (!sortFilter.isValid()) {
                this.sortFilter = null
            }
        }
        // Required strings go through `validateString`. `buy_num` and `sell_num` must lie in
        // 0..`Int.MAX_VALUE`. `relative_goods` is checked only when present. The nested
        // `goodsInfo` must also be valid.
        return FieldValidator.validateString("appid", appId) && FieldValidator.validateString("buy_max_price", buyMaxPrice) && FieldValidator.validateInt("buy_num", buyNum, IntRange(0, Int.MAX_VALUE)) && FieldValidator.validateString("game", game) && (relatedGoods == null || FieldValidator.validateList("relative_goods", relatedGoods)) && goodsInfo.isValid() && FieldValidator.validateString("id", id) && FieldValidator.validateString("market_hash_name", marketHashName) && FieldValidator.validateString("name", name) && FieldValidator.validateString("sell_min_price", sellMinPrice) && FieldValidator.validateInt("sell_num", sellNum, IntRange(0, Int.MAX_VALUE)) && FieldValidator.validateString("steam_market_url", steamMarketUrl)
    }

    // Serializes this goods to JSON and compresses the UTF-8 bytes.
    fun toJsonBytes(): ByteArray {
        // The Moshi adapter writes the `@Json` names, so the bytes use the server's field names
        // and skip the `@Transient` fields.
        val json = FormEncoder.instance().moshi().adapter(MarketGoods::class.java).toJson(this)
        return json.toByteArray(Charsets.UTF_8).gzip(-1, 512)
    }

    // Blank counts as absent, so an empty string does not enable the e-sports filter.
    fun hasExtraTagIds() = !extraTagIds.isNullOrBlank()

    /** Same as [canSearchByNameTag]. */
    val isCanSearchByNameTag: Boolean get() = canSearchByNameTag

    /** Same as [supportCharm]. */
    val isSupportCharm: Boolean get() = supportCharm

    // True when at least one of the three fields holds non-blank text.
    fun hasProOrTournament() = !proplayer.isNullOrBlank() || !tournament.isNullOrBlank() || !tournamentTeam.isNullOrBlank()

    // Returns null, not an empty map, when `hasEsportsFilter` is false. Otherwise the map has one
    // entry per non-null field, keyed by its query name. Example: `extraTagIds`="5" and
    // `tournament`="x" give keys "extra_tag_ids" and "tournament". Blank but non-null values still
    // get an entry once the filter applies.
    fun toFilterItemMap(): Map<String, MarketFilterItem>? {
        var result: MutableMap<String, MarketFilterItem>? = null
        if (hasEsportsFilter()) {
            result = mutableMapOf()
            extraTagIds?.let {
                result["extra_tag_ids"] = MarketFilterItem(it)
            }

            wearlessSticker?.let {
                result["wearless_sticker"] = MarketFilterItem(it)
            }

            proplayer?.let {
                result["proplayer"] = MarketFilterItem(it)
            }

            tournament?.let {
                result["tournament"] = MarketFilterItem(it)
            }

            tournamentTeam?.let {
                result["tournamentteam"] = MarketFilterItem(it)
            }
        }
        return result

    }

    // Lets a goods be rebuilt from bytes without an instance.
    companion object {
        // Inverse of toJsonBytes: decompresses the bytes and parses the JSON.
        fun fromJsonBytes(byteArray: ByteArray): MarketGoods? {
            // When decompression gives null, the method returns null without parsing anything.
            val ungzip = byteArray.ungzip(512)
            if (ungzip != null) {
                val json = String(ungzip, Charset.defaultCharset())
                // Parsing goes through `FormEncoder.fromJson`, the counterpart of the Moshi
                // adapter that `toJsonBytes` uses.
                return FormEncoder.fromJson(json, MarketGoods::class.java)
            }
            return null
        }
    }
}
