package app.sellorder

import app.badge.TextBadgeDrawable
import app.paging.PagingItemBinder
import app.market.auction.AuctionTextFormatter
import com.netease.buff.R
import app.evdenia.review.LabelReason
import app.evdenia.review.EvdeNiaReviewTouchHelper
import origin.OriginPage
import app.market.common.StateHelper
import util.appendText
import app.utils.asDouble
import app.utils.asDoubleOrNull
import extensions.asLaunchable
import extensions.color
import util.colorOf
import app.utils.currentUser
import util.dpToPx
import extensions.gone
import extensions.hide
import app.utils.remainingMillis
import app.utils.runAt
import util.setClickAction
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import android.text.SpannableStringBuilder
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SellOrderViewHolder(view: GoodsItemFullWidthView) : RecyclerView.ViewHolder(
    view
), PagingItemBinder<SellOrder> {
    var sellOrder: SellOrder? = null
    /**
     * The badge drawable is created on first use and only handed out while the bound order has a
     * state label.
     */
    val optionalHolder get() = if (sellOrder?.hasStateLabel == true) holder else null
    val holder by lazy { TextBadgeDrawable(goodsView.resources) }
    private val goodsView = view
    private val clickListener by lazy {
        View.OnClickListener {
            // A click does nothing when no user is logged in or no order is bound yet. The detail
            // page gets a one-item list built from this order.
            if (goodsView.context.currentUser != null) {
                sellOrder?.let {
                    goodsView.context.asLaunchable().also { launchable ->
                        val assetId = it.assetInfo.assetId
                        val items = listOf(it).map { v ->
                            GoodsDetailItem.fromSellOrder(
                                v,
                                OriginPage.MY_ONGOING_AUCTIONS
                            )
                        }
                        GoodsDetailRouter.open(launchable, assetId = assetId, items = items)
                    }
                }
            }
        }
    }

    init {
        // Both action buttons are hidden once, at creation, and no bind call shows them again.
        goodsView.actionButton.hide()
        goodsView.actionButtonLight.hide()

        goodsView.setClickAction {
            clickListener.onClick(goodsView)
        }
    }

    // Re-renders the countdown text of the current order when the scheduled time is reached
    val refreshAction = Runnable {
        sellOrder?.let { bindInfo(it) }
    }

    fun bindInfo(order: SellOrder) {
        val countdown = order.deadline
        // The line break is only added when both parts are present, giving "stateText\ncountdown".
        // Either part alone stands on its own line.
        val hasCountdown = countdown.remainingMillis() > 0
        goodsView.stateView.gone()
        val builder = SpannableStringBuilder().apply {
            if (!order.stateText.isNullOrBlank()) {
                appendText(order.stateText.toString())
                if (hasCountdown) {
                    appendText("\n")
                }
            }
            if (hasCountdown) {
                appendText(AuctionTextFormatter.formatCountdown(goodsView.context, countdown))
            }
        }
        // 8388613 is Gravity.END
        goodsView.setEndText(builder, color(order.stateStyle?.colorResId ?: R.color.text_low), gravity = 8388613, weight = 1.0F)
        // The refresh reads the holder's current order, so a recycled holder re-renders whatever
        // it is bound to at that time.
        if (countdown.remainingMillis() > 0) {
            goodsView.runAt(refreshAction, countdown)
        }
    }

    override fun bind(dataPosition: Int, item: SellOrder) {
        // Set first: optionalHolder, the click listener and refreshAction all read this field.
        sellOrder = item
        // Without goods the image binding is skipped and the name falls back to an empty string.
        item.goods?.let {
            goodsView.bindGoods(false, it.iconUrl, item.game, item.assetInfo, it.condition,
                it.isStattrak, item = item.goods)
        }
        // The label text uses the same hasStateLabel test as optionalHolder, so a badge and its
        // text appear together.
        EvdeNiaReviewTouchHelper.bindName(goodsView, item.goods?.name.orEmpty(), optionalHolder, when (item.hasStateLabel) {
            true -> item.stateText
            else -> null
        }, LabelReason.LOGIN_EXPIRED, 2)
        bindInfo(item)


        // The minimum price is read with asDouble, while the maximum uses asDoubleOrNull and may
        // be null.
        goodsView.setMiddleText(
            middleText = AuctionTextFormatter.formatPrices(
                res = goodsView.resources,
                count = item.count,
                minPrice = item.minPrice.asDouble(),
                maxPrice = item.maxPrice.asDoubleOrNull()
            ),
            middleColor = goodsView.colorOf(R.color.warning),
            middleMinHeight = goodsView.resources.dpToPx(10)
        )
        goodsView.setPrices(prefixText = item.startPrice.asDouble(), prefixColor = item.minPrice.asDouble(),
            suffixText = item.currentPrice.asDoubleOrNull(),
            suffixColor = StateHelper.assetColor(goodsView.resources, item.assetInfo, item.goods))
        goodsView.bindAsset(state = item.assetInfo,
            clickListener = clickListener, highlight = false, originPage = OriginPage.SELLING_LIST)

        goodsView.setTags(item.tags)
    }
}
