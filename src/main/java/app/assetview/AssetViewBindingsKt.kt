package app.assetview

import app.endpoints.OkResult
import app.like.formatCurrencyFromDefaultString
import app.like.formatDefaultCurrencyString
import com.netease.buff.R
import app.sell2.SellOrderAgeFormatter
import app.userinfo.config.UserConfig.ViewConfigs
import extensions.formatString
import app.util.loadImageFromUrl
import extensions.resolveColor
import app.evdenia.review.SortType
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.GoodsTag
import com.netease.buff.market.model.Inventory
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.network.response.InventoryResponse
import com.netease.buff.market.network.response.SellingOrdersResponse
import com.netease.buff.market.view.goodsList.AssetView

fun AssetView.bindSellOrder(
    item: SellOrder,
    showShotTag: Boolean = false,
    limitShortTagsNum: Int? = null,
    showCharmPatternTags: Boolean = true,
    nameTagText: String? = null
) {

    // An order with no remaining time, or a null one, counts as invalid. Its name, price and tags
    // are then greyed out, and its tags are disabled.
    val isInvalid = (item.remainingTime ?: 0L) <= 0L

    setupIcon(
        item.game,
        item.goods?.iconUrl.orEmpty(),
        item.assetInfo,
        ViewConfigs.isInspectionEnabled(),
    )

    nameText = item.goods?.name.orEmpty()
    nameTagText = nameTagText.orEmpty()
    nameColor = if (isInvalid) resolveColor(R.color.text_secondary) else resolveColor(R.color.text_primary)

    // A display price of exactly "0" is treated as missing. The price falls back to the plain
    // price, and shows "-" when both are absent.
    val displayPrice = item.displayPrice
    priceText = if (displayPrice != null && displayPrice != "0") formatDefaultCurrencyString(displayPrice)
        else item.price?.let { formatDefaultCurrencyString(it) } ?: "-"
    priceTextColor = if (isInvalid) resolveColor(R.color.text_secondary) else resolveColor(R.color.text_price)

    moreText = ""

    setStickerPremiumText(item.stickerPremium)

    item.goods?.apply {
        setupTags(
            tagColorMode,
            with(item) {
                // When short tags are shown, an optional limit keeps only the first
                // limitShortTagsNum of them. Without the flag, the full tag list is used.
                if (showShotTag) {
                    shortTags.let { if (limitShortTagsNum == null) it else it.take(limitShortTagsNum) }
                } else tags
            },
            floatLevel = item.floatLevel,
            specialText =
            if (showCharmPatternTags) item.specialText else null,
            paintIndex = item.paintIndex,
            tagPrimaryTextColor =
            if (isInvalid) resolveColor(R.color.tag_text_invalid) else resolveColor(R.color.assetView_subName),
            tagsEnabled = !isInvalid
        )
    }


    setupAssetInfo(
        item.assetInfo,
        showStatTrakBottomLine = !GoodsTag.isSocketGem(item.game, item.goods?.tags),
        showStatTrakTag = false,
        showRarity = item.goods?.hasRarity ?: false
    )

    // The sell-order count wins over the duplicates count. Only when it is null or zero is the
    // duplicates count shown. Either count above 99 is shown as "99+".
    item.sellOrderCount.let {
        if (it != null && it > 0) {
            val str = if (it > 99) "99+" else it.toString()
            setCountText(formatString(R.string.assetView_sellOrderCount, str), resolveColor(R.color.text_secondary), false)
            priceDropText = item.priceDropText ?: ""
            showPriceDropDrawableLeft = false
        } else {
            item.duplicatesCount.let { count ->
                if (count != null && count > 0) {
                    setCountText(formatString(R.string.goods_duplicates_countInSellOrder,
                        if (count > 99) "99+" else "$count"), resolveColor(R.color.text_secondary), false)
                } else {
                    // With neither count positive, the count text is cleared, so a reused view
                    // keeps no old count.
                    setCountText(null, resolveColor(R.color.text_secondary), false)
                }
            }

            priceDropText = item.priceDropText ?: ""
            showPriceDropDrawableLeft = false
        }
    }
}

fun AssetView.bindMarketGoods(
    goods: MarketGoods,
    additionalCustomization: (AssetView.()->Unit)? = null) {

    // Every setter, including the caller's customization, runs while isDuringUpdate is true. The
    // view is invalidated once, after the flag is cleared.
    duringUpdate = true

    iconView.loadImageFromUrl(goods.goodsInfo.iconImageUrl, PersistentConfig.appId)

    nameText = goods.name
    priceText = formatCurrencyFromDefaultString(goods.sellMinPrice)
    priceSuffixEnabled = false
    // Sell numbers above 1000 are capped as "1000+", so 1001 shows "1000+" while 1000 shows
    // "1000".
    moreText = formatString(
        R.string.assetView_sellNum,
        if (goods.totalSellNum > 1000) "1000+" else "${goods.totalSellNum}"
    )

    setupTags(goods.tagColorMode, goods.tags, floatLevel = goods.floatLevel)

    additionalCustomization?.invoke(this)

    duringUpdate = false
    invalidate()
}

fun AssetView.bindMarketGoodsCompact(
    goods: MarketGoods,
    additionalCustomization: (AssetView.() -> Unit)? = null
) {

    duringUpdate = true

    iconView.loadImageFromUrl(goods.goodsInfo.iconImageUrl, PersistentConfig.appId)

    setupTags(goods.tagColorMode, goods.tags, floatLevel = goods.floatLevel)

    nameText = goods.name
    // A null rent minimum price shows "-".
    priceText = goods.rentMinPrice?.let { formatDefaultCurrencyString(it) } ?: "-"
    priceSuffixEnabled = true
    priceSuffixText = resources.getString(R.string.assetView_rentPriceSuffix)

    moreText = formatString(
        R.string.assetView_rentNumber,
        if (goods.rentNum > 1000) "1000+" else "${goods.rentNum}"
    )

    additionalCustomization?.invoke(this)

    duringUpdate = false
    invalidate()
}

fun AssetView.bindSellOrderDetails(
    sellOrder: SellOrder,
    showInspection: Boolean = false,
    showCd: Boolean = false,
    showFeeDiscountCoupon: Boolean = false,
    showEvdeNiaReviewState: Boolean = false
): Unit {

    // This is resolved only when the order has goods, because only that branch reads it.
    val expiredColor by lazy { resolveColor(R.color.assetView_time) }

    duringUpdate = true

    moreText = ""
    nameText = sellOrder.goods?.name.orEmpty()
    priceText = sellOrder.formattedPrice
    setPriceIconVisible(false)

    setupIcon(
        sellOrder.game,
        sellOrder.goods?.iconUrl.orEmpty(),
        sellOrder.assetInfo,
        showInspection
    )

    setupAssetInfo(
        sellOrder.assetInfo,
        showStatTrakBottomLine =  !GoodsTag.isSocketGem(sellOrder.game, sellOrder.goods?.tags),
        showStatTrakTag = !GoodsTag.isSocketGem(sellOrder.game, sellOrder.goods?.tags),
        showRarity = sellOrder.goods?.hasRarity ?: false
    )

    sellOrder.goods?.apply {
        // The age text is built only when showCd is set. A blank result means no split tag is
        // drawn.
        val tagRes = if (showCd) {
            SellOrderAgeFormatter.formatDaysSinceText(sellOrder, resources = resources)
        } else {
            ""
        }
        val hasTagRes = tagRes.isNotBlank()
        val feeDiscountCoupon = if (showFeeDiscountCoupon) {
            sellOrder.feeDiscountCouponInfo?.tagText
        } else {
            null
        }
        // The review state needs both the flag and an order that has a review.
        val evdeNiaReviewState = if (showEvdeNiaReviewState && sellOrder.hasEvdeNiaReview) {
            sellOrder.evdeNiaReviewState
        } else {
            null
        }
        // A non-blank review state takes the detail tag slot. The coupon is placed inside the tags
        // only when there is neither age text nor a review state.
        val useDetailViewTag = evdeNiaReviewState.isNullOrBlank()
        setupTags(
            tagColorMode,
            sellOrder.tags,
            splitTagText = tagRes,
            floatLevel = sellOrder.floatLevel,
            forceDisplaySpecialText = if (!hasTagRes && useDetailViewTag) feeDiscountCoupon else null,
            splitTagTextColor = -1,
            splitTagBackgroundColor = expiredColor,
            specialText = sellOrder.specialText,
            reviewStateText = evdeNiaReviewState,
            reviewStatus = SortType.LOGIN_EXPIRED
        )
        // The coupon gets its own tag only when it was not shown among the tags above
        if (!feeDiscountCoupon.isNullOrBlank() && (hasTagRes || !useDetailViewTag)) {
            showCouponTag(feeDiscountCoupon, -1, expiredColor)
        } else {
            // The coupon tag is cleared explicitly, so a reused view does not keep a previous
            // order's coupon.
            setCouponTag(null)
        }
    }

    duringUpdate = false
    invalidate()

}

fun AssetView.bindInventory(item: Inventory){

    item.goodsInfo
    item.tagColorMode
    item.prepareTags(this)
    item.iconUrl

    item.assetId
    item.assetInfo
    item.assetInfo.extraInfo?.nonBlankIconUrl
    item.shortTags
    item.tagList
    item.priceText
}

/**
 * The result is returned unchanged, so the call can be chained. Every item of an OkResult is bound
 * to this same view, and a MessageResult binds nothing.
 */
fun AssetView.bindInventoryResult(result: ValidatedResult<InventoryResponse>) = result.apply{
    when (result){
        is OkResult -> result.data.inventoryPage.items.forEach { bindInventory(it) }
        is MessageResult -> Unit
    }
}

fun AssetView.bindSellOrderTag(item: SellOrder){

    item.goods?.tagColorMode
    val detailCD = SellOrderAgeFormatter.formatDaysSinceText(item, resources = resources)

    // The labels are stored on the item. The coupon text is passed only when the age text is
    // empty, the same rule bindSellOrderDetails uses for its tags.
    item.tagLabels =
        GoodsTag.buildTagLabels(
        item.appId,
        item.goods?.tags ?: emptyMap(),
        item.assetInfo,
        detailCD,
        item.floatLevel,
        if (detailCD.isEmpty()) item.feeDiscountCouponInfo?.tagText else null,
        item.extraTags,
        view = this
        )

    item.floatLevel
    item.assetInfo.extraInfo?.nonBlankIconUrl
}

fun AssetView.bindSellingOrdersResult(result: ValidatedResult<SellingOrdersResponse>) = result.apply{
    // Only an OkResult binds anything. Any other result passes through untouched.
    if (result is OkResult) {
        result.data.ordersPage.items.forEach {
            bindSellOrderTag(it)
        }
    }
}
