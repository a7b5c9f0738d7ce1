package com.netease.buff.buyOrder.ui.supply

import android.view.View
import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.buff.market.view.goodsList.TagColorMode
import display.DisplayState
import extensions.parseColorOrNull

/*
 * How the supply page fills an [AssetView] card: the steps of SupplyItemViewHolder.bind2.
 */

/** While on, property changes don't redraw the card; the holder redraws it once at the end. */
internal fun AssetView.setDuringUpdate(value: Boolean) {
    duringUpdate = value
}

/** Loads the icon [iconUrl] of [assetInfo]; a non-blank [borderColor] ("#RRGGBB") frames it. */
internal fun AssetView.setupIcon(iconUrl: String?, borderColor: String, assetInfo: AssetInfo) {
    loadIcon(assetInfo.appId, iconUrl ?: assetInfo.extras?.iconUrl ?: "", assetInfo)
    val color = borderColor.takeIf { it.isNotBlank() }?.parseColorOrNull()
    if (color != null) {
        iconView.setBackgroundColor(color)
    } else {
        iconView.background = null
    }
}

/**
 * Shows the wear, stickers, gems and key chains of [assetInfo]. A [specialFlag] goods is marked in
 * the head line instead (its tags, see [setTags]).
 */
@Suppress("UNUSED_PARAMETER")
internal fun AssetView.bindAsset(assetInfo: AssetInfo, specialFlag: Boolean) {
    loadAsset(assetInfo, keyChainsIsCharm = false)
}

/**
 * The head line of the card: the goods' [tags] (without the one at [ignoredIndex]), then
 * [goodsTags]; [reminderText] (a price far below the market's) on the right, and [splitText]
 * (a fee coupon) as the end tag. [lastIndex] and [counterColor] belong to the end counter
 * ([showLastCounter]); [state] is the card's display state.
 */
@Suppress("UNUSED_PARAMETER")
internal fun AssetView.setTags(
    tagColorMode: TagColorMode,
    tags: List<Pair<String, Int>>,
    ignoredIndex: Int,
    splitText: String?,
    lastIndex: Int,
    counterColor: Int,
    goodsTags: List<Pair<String, Int>>,
    reminderText: String?,
    state: DisplayState
) {
    val shown = tags.filterIndexed { index, _ -> index != ignoredIndex } + goodsTags
    headLine(tagColorMode, shown, cdText = reminderText ?: "", endTag = splitText, showCDClockDrawable = false)
}

/** Shows [text] in the card's corner, in [color]. */
@Suppress("UNUSED_PARAMETER")
internal fun AssetView.showLastCounter(text: String, lastIndex: Int, color: Int) {
    setCornerTag(text, color, 0)
}

/** Shows [text] in the card's corner; null clears it. */
internal fun AssetView.bindLastCounter(text: String?) {
    setCornerTag(text)
}

/** Marks an item that was rented in. */
internal fun AssetView.setShowRentInIcon(show: Boolean) {
    showRentInIcon = show
}

internal fun AssetView.showIconView(show: Boolean) {
    iconView.visibility = if (show) View.VISIBLE else View.INVISIBLE
}

/** Applies the navigation bar's inset to the bottom bar, so the bar stays above it. */
internal fun View.updateInsets() {
    requestApplyInsets()
}
