/*
 * Extension functions that copy sell orders and market goods listings onto an AssetView's fields:
 * name, price, count text, headline tags, icon and asset. bindMarketGoods, bindMarketGoodsCompact
 * and bindSellOrderDetails set duringUpdate to true, assign their fields, clear the flag and then
 * call invalidate() once. bindSellOrder sets neither. The two result bindings unwrap an OkResult
 * page and pass each item to a per-item binding on this same view. They return the result they
 * were given.
 */
package app.assetview

import android.graphics.Color
import app.endpoints.OkResult
import app.like.formatCurrencyFromDefaultString
import app.like.formatDefaultCurrencyString
import com.netease.buff.R
import app.sell2.SellOrderAgeFormatter
import app.userinfo.config.UserConfig.ViewConfigs
import extensions.formatString
import app.util.loadImageFromUrl
import extensions.resolveColor
import review.ReviewStatePromptType as SortType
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
import com.netease.buff.market.view.goodsList.TagColorMode

/**
 * Unlike the listing and detail bindings below, this one never touches duringUpdate or calls
 * invalidate().
 */
fun AssetView.bindSellOrder(
    item: SellOrder,
    showShotTag: Boolean = false,
    limitShortTagsNum: Int? = null,
    showCharmPatternTags: Boolean = true,
    nameTagText: String? = null
) {

    // An order no longer on sale counts as invalid. Its name, price and tags are then greyed out.
    val isInvalid = !item.isOnSale

    // The inspection flag comes from the user's view configuration, not from a caller parameter.
    loadIcon(
        item.appId,
        item.goods?.iconUrl.orEmpty(),
        item.assetInfo,
        ViewConfigs.isInspectionEnabled(),
    )

    nameText = item.goods?.name.orEmpty()
    this.nameTagText = nameTagText.orEmpty()
    nameColor = if (isInvalid) resolveColor(R.color.text_secondary) else resolveColor(R.color.text_primary)

    val displayPrice = item.displayPrice
    // Prefers displayPrice unless it is null or "0". Otherwise it formats price, and shows "-"
    // when price is empty. For example, displayPrice "0" with price "12.5" shows the formatted
    // "12.5".
    priceText = if (displayPrice != null && displayPrice != "0") formatDefaultCurrencyString(displayPrice)
        else item.price.takeIf { it.isNotEmpty() }?.let { formatDefaultCurrencyString(it) } ?: "-"
    priceTextColor = if (isInvalid) resolveColor(R.color.text_secondary) else resolveColor(R.color.text_price)

    moreText = ""

    // A null premium passes null through, so the sticker premium text is unset rather than "0%".
    // For a rate of 0.5, 50.0 is stripped to "50%". For 0.125 the text is "12.5%".
    stickerPremiumText = formatStickerPremium(item.stickerPremium)

    item.goods?.apply {
        // An invalid order's tags are drawn in the invalid tag colour.
        val invalidTagColor = resolveColor(R.color.tag_text_invalid)
        headLine(
            TagColorMode.fromGame(item.game),
            with(item) {
                if (showShotTag) {
                    // With showShotTag the small card tags are capped at limitShortTagsNum, and
                    // null means no cap. For example, five tags with a limit of 3 keep the first
                    // three.
                    GoodsTag.getSmallCardTags(game, tags).let { if (limitShortTagsNum == null) it else it.take(limitShortTagsNum) }
                } else tagsForGoods
            }.let { tags -> if (isInvalid) tags.map { it.first to invalidTagColor } else tags },
            colorBarColor = item.tagCount,
            charmPatternTagsAndColors =
            if (showCharmPatternTags) item.specialText else null
        )
    }


    // Socket gems show no stickers.
    loadAsset(
        item.assetInfo,
        enableStickers = !GoodsTag.isSocketGem(item.game, item.goods?.tags),
        keyChainsIsCharm = item.goods?.isCharm ?: false
    )

    // The sell-order count wins over the duplicates count. Only when it is null or zero is the
    // duplicates count shown (a folded order's). Either count above 99 is shown as "99+". With
    // neither, the count text is cleared, so a reused view keeps no old count.
    item.sellOrderCount.let {
        moreText = if (it != null && it > 0) {
            val countText = if (it > 99) "99+" else it.toString()
            formatString(R.string.assetView_sellOrderCount, countText)
        } else {
            item.foldAssetCountValue.let { count ->
                if (count > 1) {
                    formatString(R.string.goods_duplicates_countInSellOrder, if (count > 99) "99+" else "$count")
                } else ""
            }
        }
        moreTextColor = resolveColor(R.color.text_secondary)
    }
    // A null description becomes an empty string, which clears any drop text left from earlier
    // binding.
    priceDropText = item.reduceAmountDesc ?: ""
    showPriceDropDrawableLeft = false
}

/**
 * The sticker premium rate as a percentage ("12.5%"), or null when the order has none.
 */
private fun formatStickerPremium(rate: Double?): String? =
    rate?.let { java.math.BigDecimal(it * 100).setScale(1, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + "%" }

fun AssetView.bindMarketGoods(
    goods: MarketGoods,
    additionalCustomization: (AssetView.()->Unit)? = null) {

    // The flag is raised before any field is set. invalidate() follows only after customization
    // has run.
    duringUpdate = true

    iconView.loadImageFromUrl(goods.goodsInfo.iconImageUrl, PersistentConfig.appId)

    nameText = goods.name
    priceText = formatCurrencyFromDefaultString(goods.sellMinPrice)
    priceSuffixEnabled = false
    // Counts above 1000 read "1000+", while exactly 1000 reads "1000".
    moreText = formatString(
        R.string.assetView_sellNum,
        if (goods.sellNum > 1000) "1000+" else "${goods.sellNum}"
    )

    headLine(TagColorMode.fromGame(goods.game), GoodsTag.getCardTags(goods.game, goods.goodsInfo.info.tags))

    // Runs after the defaults while duringUpdate is still true, so it can override any field
    // before the single redraw.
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

    headLine(TagColorMode.fromGame(goods.game), GoodsTag.getCardTags(goods.game, goods.goodsInfo.info.tags))

    nameText = goods.name
    // A null rentMinPrice shows "-". The price suffix is then switched on with the rent suffix
    // text.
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

    // Resolved only on first use, which happens only when the order has goods.
    val expiredColor by lazy { resolveColor(R.color.assetView_time) }

    duringUpdate = true

    moreText = ""
    nameText = sellOrder.goods?.name.orEmpty()
    priceText = sellOrder.priceText

    loadIcon(
        sellOrder.appId,
        sellOrder.goods?.iconUrl.orEmpty(),
        sellOrder.assetInfo,
        showInspection
    )

    // Socket gems show no stickers.
    loadAsset(
        sellOrder.assetInfo,
        enableStickers = !GoodsTag.isSocketGem(sellOrder.game, sellOrder.goods?.tags),
        keyChainsIsCharm = sellOrder.goods?.isCharm ?: false
    )

    // With null goods the headline and corner tag keep whatever this view showed before.
    sellOrder.goods?.apply {
        val tagRes = if (showCd) {
            // The days-since text is computed only when showCd is set and is empty otherwise.
            SellOrderAgeFormatter.formatDaysSinceText(sellOrder, res = resources)
        } else {
            ""
        }
        val hasTagRes = tagRes.isNotBlank()
        val feeDiscountCoupon = if (showFeeDiscountCoupon) {
            sellOrder.getFeeDiscountCouponInfo().tagText
        } else {
            null
        }
        // A review state is shown only when the caller asks for it and the order has such a
        // review.
        val evdeNiaReviewState = if (showEvdeNiaReviewState && sellOrder.hasEvdeNiaReview) {
            sellOrder.evdeNiaReviewState
        } else {
            null
        }
        val useDetailViewTag = evdeNiaReviewState.isNullOrBlank()
        // The coupon is passed as the end tag only when there is neither a days-since text nor a
        // review state. For example, showCd with the text present moves the coupon to the corner
        // tag instead.
        headLine(
            TagColorMode.fromGame(sellOrder.game),
            sellOrder.tagsForGoods,
            cdText = tagRes,
            colorBarColor = sellOrder.tagCount,
            endTag = if (!hasTagRes && useDetailViewTag) feeDiscountCoupon else null,
            endTagFgColor = Color.WHITE,
            endTagBgColor = expiredColor,
            charmPatternTagsAndColors = sellOrder.specialText,
            evdeNiaReviewStateText = evdeNiaReviewState,
            evdeNiaReviewStatePromptType = SortType.LOGIN_EXPIRED
        )
        // The coupon gets its own tag only when it was not shown among the tags above
        if (!feeDiscountCoupon.isNullOrBlank() && (hasTagRes || !useDetailViewTag)) {
            setCornerTag(feeDiscountCoupon, -1, expiredColor)
        } else {
            // Clearing the corner tag keeps a reused view from showing an earlier order's coupon.
            setCornerTag(null)
        }
    }

    duringUpdate = false
    invalidate()

}

fun AssetView.bindInventory(item: Inventory){

    item.goods
    item.tagColorMode
    // This view is passed to the item's tag update.
    item.updateTagsAndColors(this)
    item.iconUrl

    item.assetId
    item.assetInfo
    item.assetInfo.extraInfo?.nonBlankIconUrl
    item.computedTagsAndColors
    item.goodsTagsAndColors
    item.getDisplayPrice()
}

fun AssetView.bindInventoryResult(result: ValidatedResult<InventoryResponse>) = result.apply{
    // On OkResult, every item of the page is bound in turn to this same view. A MessageResult
    // binds nothing.
    when (result){
        is OkResult -> result.data.inventoryPage.items.forEach { bindInventory(it) }
        is MessageResult -> Unit
    }
}

fun AssetView.bindSellOrderTag(item: SellOrder){

    TagColorMode.fromGame(item.game)
    // The coupon tag text is passed to buildTagLabels only when this days-since text is empty.
    val detailCD = SellOrderAgeFormatter.formatDaysSinceText(item, res = resources)

    // The computed labels are stored on the order itself, and this view is passed for text
    // measurement.
    item.tagsAndColors =
        GoodsTag.buildTagLabels(
        item.game,
        item.goods?.tags ?: emptyMap(),
        item.assetInfo,
        detailCD,
        item.tagCount,
        if (detailCD.isEmpty()) item.getFeeDiscountCouponInfo().tagText else null,
        null,
        assetViewForMeasure = this
        )

    item.tagCount
    item.assetInfo.extraInfo?.nonBlankIconUrl
}

fun AssetView.bindSellingOrdersResult(result: ValidatedResult<SellingOrdersResponse>) = result.apply{
    // Only an OkResult is handled; anything else returns the result with no binding.
    if (result is OkResult) {
        result.data.ordersPage.items.forEach {
            bindSellOrderTag(it)
        }
    }
}
