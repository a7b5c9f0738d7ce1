/*
 * Binds a sell order into a compact thumbnail showing name, icon, tags, color bar, price, name tag
 * and selection state. A clock-marked time-left label appears only while the tracker reports time
 * remaining. Each bind replaces the click listener so that it carries the current order.
 */
package app.discovery.ui

import com.netease.buff.R as CoreR
import app.like.formatCurrencyFromDefaultString
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import extensions.appendSpanned
import extensions.color
import extensions.dp
import extensions.getDrawableCompat
import util.setClickAction
import extensions.tint
import ui.dialog.HighlightTextFormatter
import spans.CenteredImageSpan
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.view.goodsList.AssetThumbView
import android.text.SpannableStringBuilder

class SellOrderThumbHolder(
  private val view: AssetThumbView,
  private val contract: SelectionPolicy,
  private val onItemClick: ((SellOrder, AssetThumbView) -> Unit)?
) : PagingViewHolder<SellOrder>(view) {

  override fun bind2(dataPosition: Int, item: SellOrder) {
    view.setStateClock(false)

    view.setClickAction { onItemClick?.invoke(item, view) }

    // When the goods entry is missing, the icon key and the name are both empty.
    val textKey = item.goods?.iconUrl ?: ""
    view.setAsset(item.goods?.name ?: "", textKey, item.assetInfo)
    view.setTagsAndColors(item.tagsAndColors)
    view.setColorBarColor(item.colorBarColor)
    view.setPrice(item.price.formatCurrencyFromDefaultString())
    // The auction's time left, as its page's request received it.
    val bidEndText = SellOrder.endTimeTracker.remainingMillis(item.id).takeIf { it > 0 }?.let { HighlightTextFormatter.formatRemaining(it) }
    view.setStateText(buildBidEndText(bidEndText))
    view.setNameTag(item.assetInfo.extraInfo?.nameTag)
    // Selection is looked up by data position, not by order id.
    view.isSelected = contract.isSelected(dataPosition)
    // Off-shelf goods are dimmed to half opacity; null goods count as on shelf.
    view.alpha = if (item.goods?.isOffShelf == true) 0.5f else 1.0f
  }

  /**
   * Null or blank input yields empty text. Otherwise the text gets an 8dp tinted clock icon, then
   * a narrow no-break space, then the time.
   */
  fun buildBidEndText(bidEndText: String?): CharSequence {
    if (bidEndText.isNullOrBlank()) return ""
    return SpannableStringBuilder().apply {
      val resources = view.resources
      val imageSize = resources.dp(8)
      val icon = resources.getDrawableCompat(CoreR.drawable.ic_clock)
      icon.tint(view.color(CoreR.color.icon_tint))
      // The image span replaces the single space it is attached to.
      appendSpanned(" ", CenteredImageSpan(icon, imageSize, imageSize))
      appendSpanned("\u202f")
      appendSpanned(bidEndText)
    }
  }
}
