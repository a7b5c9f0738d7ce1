package com.netease.buff.market.model

import com.netease.buff.core.SessionManager
import com.netease.buff.market.view.goodsList.AssetStateIcon
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.buff.market.view.goodsList.TagColorMode
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import config.InventoryConfig
import config.MarketConfig
import ue.UniqueIdentifiable
import order.OrderMode
import payment.Payable
import price.PriceFormatter
import text.TextUtils
import validation.ValidationUtils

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
    @Json(name = "is_renting") val isRentIn: Boolean = false
) : UniqueIdentifiable, Payable {
    @Json(name = "__android_goods")
    var goods: Goods? = null

    @Json(ignore = true)
    var buyMaxPrice: String? = originalBuyMaxPrice
        get() = field ?: originalBuyMaxPrice
        set(value) {
            // Values that don't parse as a double are dropped and the stored price stays as it
            // was.
            val newDoubleValue = TextUtils.parseDouble(value)
            if (newDoubleValue != null) {
                // 满足条件时只接受比当前更低的价格
                if (foldInfo.isMerged) {
                    val userValue = TextUtils.parseDouble(field)
                    if (userValue != null && newDoubleValue >= userValue) {
                        return
                    }
                }
                field = value
            }
        }

    @Json(ignore = true)
    var buyMaxPriceAutoAccept: Boolean? = originalBuyMaxPriceAutoAccept
        get() = field ?: originalBuyMaxPriceAutoAccept

    // Built on first read, so later reads keep the fold values seen then.
    private val foldInfoLazy = lazy { InventoryFoldInfo(rawFoldAssetCount, rawFoldAssetTradableCount, foldUniqueId) }

    val foldInfo: InventoryFoldInfo
        get() = foldInfoLazy.value

    val tagColorMode by lazy { TagColorMode.fromGame(game) }

    @Transient
    lateinit var tagsAndColors: List<Pair<String, Int>>
    val computedTagsAndColors by lazy {
        GoodsTag.buildTagsAndColors(game, tags)
    }

    val tagCount: Int? by lazy {
        GoodsTag.countTags(game, tags)
    }

    private val fallbackAssetInfoLazy = lazy { AssetInfo(appId, contextId, assetId, classId, instanceId, goodsId) }

    val fallbackAssetInfo: AssetInfo
        get() = fallbackAssetInfoLazy.value

    private val tradableTextLazy = lazy {
        tradableTextInternal.takeIf { !it.isNullOrBlank() }
    }

    val tradableTextOrNull: String?
        get() = tradableTextOrNullLazy.value

    val nonBlankTradableText: String?
        get() = tradableTextLazy.value

    private val tradableTextOrNullLazy = lazy {
        nonBlankTradableText
    }

    private val tradableTextIfSellingLazy = lazy {
        // Non-null only in state "1", the same case in which isSellable treats the text as
        // blocking.
        if (state == "1") nonBlankTradableText else null
    }

    val tradableTextIfSelling: String?
        get() = tradableTextIfSellingLazy.value

    private val stateToastLazy = lazy { stateToast.takeIf { !it.isNullOrBlank() } }

    val validStateToast: String?
        get() = stateToastLazy.value

    // True unless there is non-blank tradable text and the state is "1". When false, both the icon
    // and the remark are null.
    private val sellableLazy = lazy { nonBlankTradableText == null || state != "1" }

    val isSellable: Boolean
        get() = sellableLazy.value

    private val packageItemLazy = lazy { progress == "1" && sellOrderMode == OrderMode.PACKAGE.value }

    val isPackageItem: Boolean
        get() = packageItemLazy.value

    private val assetStateIconLazy = lazy {
        if (isSellable) {
            when {
                // Package items also have progress "1", so this check must come before the plain
                // selling one.
                isPackageItem -> AssetStateIcon.PACKING_SELLING
                progress == "1" -> AssetStateIcon.SELLING
                state == "1" -> AssetStateIcon.UNTRADABLE
                progress == "4" || state != "3" -> AssetStateIcon.UNSELLABLE
                else -> null
            }
        } else {
            null
        }
    }

    val assetStateIcon: AssetStateIcon?
        get() = assetStateIconLazy.value

    private val displayRemarkLazy = lazy {
        // The remark shows only when no icon applies and progress isn't "0". Non-empty
        // progressText wins over stateText.
        if (isSellable && assetStateIcon == null && progress != "0") {
            progressText?.takeIf { it.isNotEmpty() } ?: stateText?.takeIf { it.isNotEmpty() }
        } else {
            null
        }
    }

    val displayRemark: String?
        get() = displayRemarkLazy.value

    fun getDisplayPrice(): String {
        // "?" means there is no user or the market value matches no known market. An empty string
        // means the price for that market is missing, unparseable or zero.
        val currentUserMarket = SessionManager.currentUser()?.market?.let { marketType -> MarketConfig.Market.values().firstOrNull { it.value == marketType } }
        var result: String
        when (currentUserMarket) {
            null -> result = "?"
            MarketConfig.Market.BUFF -> {
                result = ""
                val minPrice = buffMarketSellMinPrice?.let { s ->
                    TextUtils.parseLong(s)
                }?.takeIf { it != 0L }
                if (minPrice != null) {
                    result = PriceFormatter.formatPrice(minPrice)
                }
            }
            MarketConfig.Market.BUFF_FOR_OVS -> {
                result = ""
                val minPrice = buff163PriceUsdForOVS?.let { s ->
                    TextUtils.parseLong(s)
                }?.takeIf { it != 0L }
                if (minPrice != null) {
                    result = PriceFormatter.formatPrice(minPrice)
                }
            }
            MarketConfig.Market.STEAM -> {
                result = ""
                val steamPrice = steamPriceOnInventoryPageUsd?.let { s ->
                    TextUtils.parseLong(s)
                }?.takeIf { it != 0L }
                if (steamPrice != null) {
                    result = PriceFormatter.formatSteamPrice(steamPrice)
                }
            }
        }
        return result
    }

    fun updateTagsAndColors(assetViewForMeasure: AssetView) {
        tagsAndColors = GoodsTag.measureTagsAndColors(
            game, tags, assetInfoOrDefault, tradableTextOrNull, tagCount, null, null, assetViewForMeasure
        )
    }

    val goodsTagsAndColors: List<Pair<String, Int>>
        get() = GoodsTag.buildGoodsTags(
            game = game,
            showTags = goods?.showTags ?: false,
            tagInfo = assetInfoOrDefault.extraInfo?.tagInfo
        )

    val assetInfoOrDefault: AssetInfo
        get() = AssetInfo.fromCache(appId, assetId) ?: originalAssetInfo?.takeIf { it.isValid() } ?: fallbackAssetInfo

    fun isEligibleForPage(pageType: InventoryConfig.PageType): Boolean {
        return when {
            // 处于折叠项中，不依赖固有的状态来决定是否展示
            foldInfo.isFolded -> {
                // 有可交易的资产的折叠项
                foldInfo.tradableCount > 0
            }
            // 非折叠项
            else -> {
                when (pageType) {
                    InventoryConfig.PageType.STEAM_INVENTORY -> {
                        state == "3" && progress == "0"
                    }
                    InventoryConfig.PageType.FAST_SUPPLY -> {
                        state == "3" && (progress == "0" || progress == "1")
                    }
                }
            }
        }
    }

    fun isEligibleForExtendedPage(pageType: InventoryConfig.PageType): Boolean {
        return when {
            // 处于折叠项中，不依赖固有的状态来决定是否展示
            foldInfo.isFolded -> {
                // 有可交易的资产的折叠项
                foldInfo.tradableCount > 0
            }
            // 非折叠项
            else -> {
                when (pageType) {
                    InventoryConfig.PageType.STEAM_INVENTORY -> {
                        // The extended pages also admit progress "4", on top of what
                        // isEligibleForPage allows.
                        state == "3" && (progress == "0" || progress == "4")
                    }
                    InventoryConfig.PageType.FAST_SUPPLY -> {
                        state == "3" && (progress == "0" || progress == "1" || progress == "4")
                    }
                }
            }
        }
    }

    override fun isValid(): Boolean {
        return when {
            // A missing goods_id invalidates the item only in state "3".
            state == "3" && !ValidationUtils.validateNotNull("goods_id", goodsId) -> false
            else -> {
                // 内嵌资产信息也做一次校验，其结果不参与这里的判断
                originalAssetInfo?.isValid()
                // These app ids have their tags cleared here. Tag-derived lazies such as
                // computedTagsAndColors and tagCount keep whatever they saw on first read, so read
                // them only after validation.
                when (appId) {
                    "578080", "433850", "-578080" -> tags.clear()
                }
                // Fails only when a fold key is present, the total count is missing and the
                // tradable count is given.
                val validFoldAssetCountExp = !(!foldUniqueId.isNullOrBlank() && rawFoldAssetCount == null && rawFoldAssetTradableCount != null)
                validFoldAssetCountExp && ValidationUtils.validateNotNull("appid", appId) &&
                    ValidationUtils.validateNotNull("assetid", assetId) &&
                    ValidationUtils.validateNotNull("classid", classId) &&
                    ValidationUtils.validateNotNull("contextId", contextId) &&
                    ValidationUtils.validateNotNull("icon_url", iconUrl) &&
                    ValidationUtils.validateNotNull("instanceid", instanceId) &&
                    ValidationUtils.validateNotNull("market_hash_name", marketHashName) &&
                    ValidationUtils.validateNotNull("name", name) &&
                    ValidationUtils.validateOneOf("state", state, arrayOf("1", "3", "2")) &&
                    ValidationUtils.validateMap("tags", tags, allowEmpty = true)
            }
        }
    }

    override val uniqueId: String
        get() = assetId
}
