/*
 * Models one item from the user's game inventory, decoded from JSON by a generated Moshi adapter,
 * and derives the values its card and pages need: the state icon, the remark, the tags, the price
 * text and which pages may list it. Most derived values are lazy and read only constructor vals,
 * so each is worked out once per instance and holds for the instance's life. The fold fields are
 * wrapped in an InventoryFoldInfo, which changes the rules for page eligibility and for lowering
 * the buy price. Client-side state (goods, price, buyMaxPrice, noticeHidden, tagsAndColors) is
 * kept in mutable properties that JSON does not fill.
 */
package com.netease.buff.market.model

import qe.AppSession
import app.paging.UniqueIdProvider
import app.listing.router.InventoryRouter
import xe.InventoryPriceSource
import ui.dialog.FieldValidator
import cw.Validator
import com.netease.buff.market.view.goodsList.AssetStateIcon
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.buff.market.view.goodsList.TagColorMode
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ue.UniqueIdentifiable
import order.OrderMode
import price.PriceFormatter
import util.parseLong

/**
 * The JSON names are mapped onto Kotlin names, some of which differ in meaning from the key, such
 * as fraudwarnings to nameTag; non-null fields without a default must be present in the JSON for
 * decoding to succeed.
 */
@JsonClass(generateAdapter = true)
data class Inventory(
    @Json(name = "appid") val appId: String,
    @Json(name = "game") val game: String,
    @Json(name = "assetid") val assetId: String,
    @Json(name = "classid") val classId: String,
    @Json(name = "contextid") val contextId: String,
    @Json(name = "equipped") val equipped: Boolean? = false,
    @Json(name = "goods_id") val goodsId: String?,
    @Json(name = "icon_url") val iconUrl: String,
    @Json(name = "instanceid") val instanceId: String,
    @Json(name = "market_hash_name") val marketHashName: String,
    @Json(name = "name") val name: String,
    @Json(name = "progress") val progress: String?,
    @Json(name = "progress_text") val progressText: String? = null,
    @Json(name = "sell_min_price") val buffMarketSellMinPrice: String? = null,
    @Json(name = "sell_order_id") val sellOrderId: String? = null,
    @Json(name = "state") val state: String = "3",
    @Json(name = "state_text") val stateText: String? = null,
    @Json(name = "state_toast") val stateToast: String? = null,
    @Json(name = "steam_price") val steamPriceOnInventoryPageUsd: String? = null,
    @Json(name = "asset_info") val originalAssetInfo: AssetInfo? = null,
    @Json(name = "tags") val tags: MutableMap<String, GoodsTag>,
    @Json(name = "tradable_text") val tradableTextInternal: String? = null,
    @Json(name = "market_min_price") val marketMinPrice: String? = null,
    @Json(name = "fraudwarnings") val nameTag: String? = null,
    @Json(name = "asset_extra") val assetExtraRemark: AssetExtraRemark? = null,
    @Json(name = "buff163_price") val buff163PriceUsdForOVS: String? = null,
    @Json(name = "allow_bundle_inventory") val allowBundleSell: Boolean = false,
    @Json(name = "sell_order_mode") val sellOrderMode: String? = null,
    @Json(name = "fold_asset_count") val rawFoldAssetCount: Int? = null,
    @Json(name = "fold_asset_tradable_count") val rawFoldAssetTradableCount: Int? = null,
    @Json(name = "fold_unique_key") val foldUniqueId: String? = null,
    @Json(name = "buy_max_price") val originalBuyMaxPrice: String?,
    @Json(name = "buy_max_price_auto_accept") val originalBuyMaxPriceAutoAccept: Boolean?,
    @Json(name = "is_renting") val isRentIn: Boolean = false,
    /** A notice on the item's card (a state the user should act on), shown where the page's flag below allows. */
    @Json(name = "notice_text") val noticeText: String? = null,
    /** Whether the Steam inventory page shows [noticeText]. */
    @Json(name = "show_notice") val showSteamNotice: Boolean = false,
    /** Whether the fast supply page shows [noticeText]. */
    @Json(name = "show_fast_supply_notice") val showBrasaViaNotice: Boolean = false,
    /** Whether the item is exempt from the deposit on the Steam inventory page; its card then carries [depositExemptText]. */
    @Json(name = "deposit_exempt") val isSteamDepositExempt: Boolean = false,
    /** Whether the item is exempt from the deposit on the fast supply page. */
    @Json(name = "fast_supply_deposit_exempt") val isBrasaViaDepositExempt: Boolean = false,
    /** The label of an item exempt from the deposit. */
    @Json(name = "deposit_exempt_text") val depositExemptText: String? = null
) : UniqueIdentifiable, UniqueIdProvider {
    // Unlike the client-side properties below, this one is not marked ignore, so it can be read
    // from and written to JSON under its own key.
    @Json(name = "__android_goods")
    var goods: Goods? = null

    /** The price the user entered to sell this item; null until one is entered. */
    @Json(ignore = true)
    var price: String? = null

    /** Like a package sell order, a package item is not reported as browsed on its detail page. */
    val forceNotUploadBrowse: Boolean
        get() = isPackageItem

    // The getter falls back to originalBuyMaxPrice whenever the field is null, so a reader never
    // sees null while the server sent a value.
    @Json(ignore = true)
    var buyMaxPrice: String? = originalBuyMaxPrice
        get() = field ?: originalBuyMaxPrice
        set(value) {
            // A null or non-numeric value is dropped without changing the field, so clearing the
            // price through this setter is not possible.
            val newDoubleValue = value?.toDoubleOrNull()
            if (newDoubleValue != null) {
                // 满足条件时只接受比当前更低的价格
                if (foldInfo.isFoldable) {
                    // The comparison is against the stored field, not the getter, so with no
                    // stored number any value is taken. For example, with field "12.5", setting
                    // "15" is ignored while "10" is stored.
                    val userValue = field?.toDoubleOrNull()
                    if (userValue != null && newDoubleValue >= userValue) {
                        return
                    }
                }
                field = value
            }
        }

    // Like buyMaxPrice, a null field reads as the server's value; the setter here has no checks.
    @Json(ignore = true)
    var buyMaxPriceAutoAccept: Boolean? = originalBuyMaxPriceAutoAccept
        get() = field ?: originalBuyMaxPriceAutoAccept

    // Lazy because the fold counts are constructor vals; foldInfo and count both read this single
    // instance.
    private val foldInfoLazy = lazy { InventoryFoldInfo(rawFoldAssetCount, rawFoldAssetTradableCount, foldUniqueId) }

    val foldInfo: InventoryFoldInfo
        get() = foldInfoLazy.value

    /** How many items the card stands for: those of its fold, as a folded sell order counts them. */
    val count: Int
        get() = foldInfo.foldAssetCountValue

    /** Set once the user put the card's notice away; it then shows no more. */
    @Json(ignore = true)
    var noticeHidden: Boolean = false

    // Derived once from game; a change of game would need a new instance.
    val tagColorMode by lazy { TagColorMode.fromGame(game) }

    // Filled only by updateTagsAndColors; reading it before that call throws
    // UninitializedPropertyAccessException.
    @Transient
    lateinit var tagsAndColors: List<Pair<String, Int>>
    // Card tags from the item's own tags map, worked out on first read; goodsTagsAndColors instead
    // prefers the tags of goods.
    val computedTagsAndColors by lazy {
        GoodsTag.getCardTags(game, tags)
    }

    // The value named tagCount is the result of getRarityColor and is passed on as such to
    // buildTagLabels.
    val tagCount: Int? by lazy {
        GoodsTag.getRarityColor(game, tags)
    }

    // Built from the top-level ids when the JSON carries no usable asset_info; a null goodsId
    // becomes an empty string here.
    private val fallbackAssetInfoLazy = lazy { AssetInfo(appId, contextId, assetId, classId, instanceId, goodsId ?: "") }

    val fallbackAssetInfo: AssetInfo
        get() = fallbackAssetInfoLazy.value

    // Both null and blank text collapse to null, so callers test only for null.
    private val tradableTextLazy = lazy {
        tradableTextInternal.takeIf { !it.isNullOrBlank() }
    }

    val tradableTextOrNull: String?
        get() = tradableTextOrNullLazy.value

    val nonBlankTradableText: String?
        get() = tradableTextLazy.value

    // Reads nonBlankTradableText, so its value matches that property's.
    private val tradableTextOrNullLazy = lazy {
        nonBlankTradableText
    }

    // The tradable text is kept only when state is "1"; for every other state this is null.
    private val tradableTextIfSellingLazy = lazy {
        if (state == "1") nonBlankTradableText else null
    }

    val tradableTextIfSelling: String?
        get() = tradableTextIfSellingLazy.value

    private val stateToastLazy = lazy { stateToast.takeIf { !it.isNullOrBlank() } }

    val validStateToast: String?
        get() = stateToastLazy.value

    // An item is not sellable only when it has non-blank tradable text and its state is "1"; any
    // other combination counts as sellable.
    private val sellableLazy = lazy { nonBlankTradableText == null || state != "1" }

    val isSellable: Boolean
        get() = sellableLazy.value

    // Both conditions are needed: progress "1" with any other sell order mode gives SELLING, not
    // PACKING_SELLING, in the icon below.
    private val packageItemLazy = lazy { progress == "1" && sellOrderMode == OrderMode.PACKAGE.value }

    val isPackageItem: Boolean
        get() = packageItemLazy.value

    // The branches are tried in order, so a package item shows PACKING_SELLING even though its
    // progress is also "1". A non-sellable item gets no icon at all.
    private val assetStateIconLazy = lazy {
        if (isSellable) {
            when {
                isPackageItem -> AssetStateIcon.PACKING_SELLING
                progress == "1" -> AssetStateIcon.SELLING
                state == "1" -> AssetStateIcon.UNTRADABLE
                // With progress "0" and state "3", no branch matches and the icon is null, which
                // lets displayRemark show text.
                progress == "4" || state != "3" -> AssetStateIcon.UNSELLABLE
                else -> null
            }
        } else {
            null
        }
    }

    val assetStateIcon: AssetStateIcon?
        get() = assetStateIconLazy.value

    // A remark is shown only when no icon is; progressText wins over stateText, and empty strings
    // are skipped like null. For example, progress "2", state "3" and empty progressText give
    // stateText.
    private val displayRemarkLazy = lazy {
        if (isSellable && assetStateIcon == null && progress != "0") {
            progressText?.takeIf { it.isNotEmpty() } ?: stateText?.takeIf { it.isNotEmpty() }
        } else {
            null
        }
    }

    val displayRemark: String?
        get() = displayRemarkLazy.value

    // Each call reads the current user's price source again, so the result follows a change of
    // setting rather than being cached.
    fun getDisplayPrice(): String {
        // With no user, or a source string matching no enum value, the source is null and the
        // price shows as "?".
        val currentUserMarket = AppSession.currentUser()?.inventoryPriceSource?.let { marketType -> InventoryPriceSource.values().firstOrNull { it.value == marketType } }
        var result: String
        when (currentUserMarket) {
            null -> result = "?"
            InventoryPriceSource.BUFF -> {
                result = ""
                // A price of "0" is treated like a missing one, so the text stays empty rather
                // than showing a zero price.
                val minPrice = buffMarketSellMinPrice?.let { s ->
                    s.parseLong()
                }?.takeIf { it != 0L }
                if (minPrice != null) {
                    result = PriceFormatter.formatPrice(minPrice)
                }
            }
            InventoryPriceSource.BUFF_FOR_OVS -> {
                result = ""
                val minPrice = buff163PriceUsdForOVS?.let { s ->
                    s.parseLong()
                }?.takeIf { it != 0L }
                if (minPrice != null) {
                    result = PriceFormatter.formatPrice(minPrice)
                }
            }
            InventoryPriceSource.STEAM -> {
                result = ""
                val steamPrice = steamPriceOnInventoryPageUsd?.let { s ->
                    s.parseLong()
                }?.takeIf { it != 0L }
                if (steamPrice != null) {
                    // Only the Steam source goes through formatSteamPrice; both BUFF sources use
                    // formatPrice.
                    result = PriceFormatter.formatSteamPrice(steamPrice)
                }
            }
        }
        return result
    }

    // Must run before tagsAndColors is read; it measures labels against the given view and uses
    // assetInfo, so a valid asset_info takes part over the fallback.
    fun updateTagsAndColors(assetViewForMeasure: AssetView) {
        tagsAndColors = GoodsTag.buildTagLabels(
            game, tags, assetInfo, tradableTextOrNull, tagCount, null, null, assetViewForMeasure = assetViewForMeasure
        )
    }

    // Not cached: each read rebuilds the list, using the tags of goods once goods is set and the
    // item's own tags before that.
    val goodsTagsAndColors: List<Pair<String, Int>>
        get() = GoodsTag.getCardTags(game, goods?.tags ?: tags)

    // asset_info is used only if its own isValid passes; otherwise the ids from the item's top
    // level stand in.
    val assetInfo: AssetInfo
        get() = originalAssetInfo?.takeIf { it.isValid() } ?: fallbackAssetInfo

    // A foldable item is listed on either page if at least one asset in its fold is tradable,
    // whatever its own state or progress.
    fun isEligibleForPage(pageType: InventoryRouter.PageType): Boolean {
        return when {
            // 处于折叠项中，不依赖固有的状态来决定是否展示
            foldInfo.isFoldable -> {
                // 有可交易的资产的折叠项
                foldInfo.foldAssetTradableCountValue > 0
            }
            // 非折叠项
            else -> {
                when (pageType) {
                    InventoryRouter.PageType.STEAM_INVENTORY -> {
                        state == "3" && progress == "0"
                    }
                    InventoryRouter.PageType.FAST_SUPPLY -> {
                        state == "3" && (progress == "0" || progress == "1")
                    }
                }
            }
        }
    }

    // Same as isEligibleForPage, except that progress "4" is also let through on both pages for
    // items that are not folded.
    fun isEligibleForExtendedPage(pageType: InventoryRouter.PageType): Boolean {
        return when {
            // 处于折叠项中，不依赖固有的状态来决定是否展示
            foldInfo.isFoldable -> {
                // 有可交易的资产的折叠项
                foldInfo.foldAssetTradableCountValue > 0
            }
            // 非折叠项
            else -> {
                when (pageType) {
                    InventoryRouter.PageType.STEAM_INVENTORY -> {
                        state == "3" && (progress == "0" || progress == "4")
                    }
                    InventoryRouter.PageType.FAST_SUPPLY -> {
                        state == "3" && (progress == "0" || progress == "1" || progress == "4")
                    }
                }
            }
        }
    }

    // Besides checking fields, this call has side effects: it runs the asset_info check and may
    // empty tags, so it changes the object it checks.
    override fun isValid(): Boolean {
        return when {
            // With state "3" a valid goods_id is required; other states skip this check.
            state == "3" && !FieldValidator.validate("goods_id", goodsId) -> false
            else -> {
                // 内嵌资产信息也做一次校验，其结果不参与这里的判断
                originalAssetInfo?.isValid()
                // For these app ids the tags map is emptied, and checkMap below allows an empty
                // map, so their tags never fail validation.
                when (appId) {
                    "578080", "433850", "-578080" -> tags.clear()
                }
                // A fold with a key but only the tradable count is rejected; for example, a
                // non-blank foldUniqueId, a null fold count and a tradable count of 2 make the
                // item invalid.
                val validFoldAssetCountExp = !(!foldUniqueId.isNullOrBlank() && rawFoldAssetCount == null && rawFoldAssetTradableCount != null)
                validFoldAssetCountExp && FieldValidator.validate("appid", appId) &&
                    FieldValidator.validate("assetid", assetId) &&
                    FieldValidator.validate("classid", classId) &&
                    FieldValidator.validate("contextId", contextId) &&
                    FieldValidator.validate("icon_url", iconUrl) &&
                    FieldValidator.validate("instanceid", instanceId) &&
                    FieldValidator.validate("market_hash_name", marketHashName) &&
                    FieldValidator.validate("name", name) &&
                    Validator.checkOneOf("state", state, arrayOf("1", "3", "2")) &&
                    FieldValidator.checkMap("tags", tags, allowEmpty = true)
            }
        }
    }

    // The asset id serves as the paging key, so two items with the same asset id count as one.
    override val uniqueId: String
        get() = assetId
}
