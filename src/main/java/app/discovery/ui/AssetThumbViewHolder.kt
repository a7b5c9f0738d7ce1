/*
 * Binds one sell order into an asset thumbnail in a paged list. It fills the name, icon, tags,
 * price and age text, shows the selection state for the position, and dims off-shelf goods.
 */
package app.discovery.ui

import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.view.goodsList.AssetThumbView
import app.sell2.SellOrderAgeFormatter
import app.like.formatCurrencyFromDefaultString
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import extensions.setClickListener

internal class AssetThumbViewHolder(val thumbView: AssetThumbView, private val contract: SelectionPolicy, private val onItemClick: ((SellOrder, AssetThumbView) -> Unit)?): PagingViewHolder<SellOrder>(thumbView) {

    override fun bind(dataPosition: Int, item: SellOrder) {
        // The listener is replaced on every bind so a recycled view reports the item it now shows.
        thumbView.setClickListener {
            onItemClick?.invoke(item, thumbView)
        }

        thumbView.stateClock = false

        thumbView.setAsset(item.goods?.name ?: "", item.goods?.iconUrl ?: "", item.assetInfo)
        thumbView.tagsAndColors = item.tagsAndColors
        thumbView.colorBarColor = item.colorBarColor
        thumbView.price = item.price.formatCurrencyFromDefaultString()
        thumbView.setNameTag(item.assetInfo.extraInfo?.nameTag)
        thumbView.isSelected = contract.isSelected(dataPosition)
        thumbView.setStateText(SellOrderAgeFormatter.formatDaysSinceText(item, res = thumbView.resources).ifEmpty { "" })
        val assetInfo = item.goods
        // Missing goods count as on shelf and stay fully opaque.
        thumbView.alpha = if (assetInfo != null && assetInfo.isOffShelf) 0.5f else 1f
    }
}
