/*
 * Binds one auction sell order into a full-width goods row: goods image and name, a middle line
 * with bid count and price range, the current price, an end line with state text and countdown,
 * and tags. The bound order is kept in sellOrder, so the click listener and refreshAction always
 * act on the most recently bound order. bindInfo hands refreshAction and the order's end time to
 * runAt, and refreshAction calls bindInfo again to redraw the end line. Private extensions at the
 * end write straight into the row's view binding.
 */
package app.sellorder

import app.badge.TextBadgeDrawable
import app.paging.PagingItemBinder
import app.market.auction.AuctionTextFormatter
import com.netease.buff.R
import review.ReviewStatePromptType as LabelReason
import app.evdenia.review.EvdeNiaReviewTouchHelper
import origin.OriginPage
import app.market.common.StateHelper
import util.appendText
import app.utils.asDouble
import app.utils.asDoubleOrNull
import app.like.formatDefaultCurrency
import extensions.asLaunchable
import extensions.color
import util.colorOf
import app.utils.currentUser
import util.dpToPx
import extensions.gone
import extensions.hide
import extensions.parseColorOrNull
import app.utils.remainingMillis
import app.utils.runAt
import util.setClickAction
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SellOrderViewHolder(view: GoodsItemFullWidthView) : RecyclerView.ViewHolder(
    view
), PagingItemBinder<SellOrder> {
    var sellOrder: SellOrder? = null
    /**
     * Gives the badge drawable only when the bound order has a state label, and null otherwise.
     */
    val optionalHolder get() = if (sellOrder?.hasStateLabel == true) holder else null
    /**
     * Created on first use, so rows without a label never build it.
     */
    val holder by lazy { TextBadgeDrawable(goodsView.resources) }
    private val goodsView = view
    private val clickListener by lazy {
        View.OnClickListener {
            // Does nothing when no user is signed in or no order has been bound yet.
            if (goodsView.context.currentUser != null) {
                sellOrder?.let {
                    goodsView.context.asLaunchable().also { launchable ->
                        val assetId = it.assetInfo.assetId
                        // Opens the detail page with a single item built from this order, tagged
                        // with the ongoing auctions origin page.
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
        // The action buttons are hidden once at construction, and nothing in bind shows them
        // again.
        goodsView.actionButton.hide()
        goodsView.actionButtonLight.hide()

        // A tap anywhere on the row goes through the same listener that updateAsset receives for
        // its own clicks.
        goodsView.setClickAction {
            clickListener.onClick(goodsView)
        }
    }

    // Re-renders the countdown text of the current order when the scheduled time is reached
    val refreshAction = Runnable {
        sellOrder?.let { bindInfo(it) }
    }

    fun bindInfo(order: SellOrder) {
        // Converts seconds to milliseconds, so 90 becomes 90000; a null end time is treated as 0.
        val countdown = (order.endTimeSeconds ?: 0L) * 1000
        val hasCountdown = countdown.remainingMillis() > 0
        goodsView.stateView.gone()
        // Holds the state text, then a line break only when a countdown follows, then the
        // countdown. With neither, it stays empty and setEndText hides the view.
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
        // Colour comes from the state colour's attribute, falling back to text_low when there is
        // none.
        goodsView.setEndText(builder, color(order.stateColor?.colorAttr ?: R.color.text_low), gravity = Gravity.END, weight = 1.0F)
        if (countdown.remainingMillis() > 0) {
            goodsView.runAt(refreshAction, countdown)
        }
    }

    override fun bind(dataPosition: Int, item: SellOrder) {
        // Stored before anything else so that optionalHolder, the click listener and refreshAction
        // all see this order.
        sellOrder = item
        item.goods?.let {
            goodsView.bindGoods(false, it.iconUrl, item.game, item.assetInfo, it.condition,
                it.isStattrak, item = item.goods)
        }
        // The state text is passed as a label only when the order has one.
        EvdeNiaReviewTouchHelper.bindGoodsName(goodsView, item.goods?.name.orEmpty(), optionalHolder, when (item.hasStateLabel) {
            true -> item.stateText
            else -> null
        }, LabelReason.LOGIN_EXPIRED, 2)
        bindInfo(item)


        // A missing bid count shows as 0; the starting price is the minimum and the buyout price,
        // if it parses, the maximum.
        goodsView.setMiddleText(
            middleText = AuctionTextFormatter.formatPrices(
                res = goodsView.resources,
                count = item.bidCount ?: 0,
                minPrice = item.startingPrice.asDouble(),
                maxPrice = item.buyOutPrice.asDoubleOrNull()
            ),
            middleColor = goodsView.colorOf(R.color.warning),
            middleMinHeight = goodsView.resources.dpToPx(10)
        )
        // Shows the highest bid when it parses as a number, and the starting price otherwise.
        goodsView.setPrice(formatDefaultCurrency(item.maxBidPrice.asDoubleOrNull() ?: item.startingPrice.asDouble()),
            StateHelper.assetColor(goodsView.resources, item.assetInfo, item.goods))
        GoodsItemFullWidthView.updateAsset(goodsView, item.assetInfo,
            onClick = clickListener, hoverOriginPage = OriginPage.SELLING_LIST)

        goodsView.setTags(item.bidTagList)
    }
}

/** Whether the order has a state text, which its row shows as a label before the name. */
private val SellOrder.hasStateLabel: Boolean
    get() = !stateText.isNullOrBlank()

/** Shows [text] at the end of the row in [color], laid out with [gravity] and [weight]. */
private fun GoodsItemFullWidthView.setEndText(text: CharSequence, color: Int, gravity: Int, weight: Float) {
    binding.bidEndTime.text = text
    binding.bidEndTime.setTextColor(color)
    binding.bidEndTime.gravity = gravity
    (binding.bidEndTime.layoutParams as? android.widget.LinearLayout.LayoutParams)?.weight = weight
    binding.bidEndTime.visibility = if (text.isBlank()) View.GONE else View.VISIBLE
}

/** Shows [middleText] on the middle line in [middleColor], at least [middleMinHeight] high. */
private fun GoodsItemFullWidthView.setMiddleText(middleText: CharSequence, middleColor: Int, middleMinHeight: Int) {
    setDescription(middleText)
    binding.goodsDescription.setTextColor(middleColor)
    binding.goodsDescription.minHeight = middleMinHeight
}

/** Shows the auction's tags on the state line, in the first tag's colour. */
private fun GoodsItemFullWidthView.setTags(tags: List<SellOrder.BidTag>?) {
    // Keeps only non-blank tag texts, so texts "A", "" and "B" become "A B"; the colour still
    // comes from the first tag, even when its text was dropped.
    val texts = tags.orEmpty().mapNotNull { it.text?.takeIf { text -> text.isNotBlank() } }
    setStateText(texts.joinToString(" "), tags?.firstOrNull()?.color?.parseColorOrNull())
}
