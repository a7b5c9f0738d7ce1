/*
 * Renders one auction-history row from a SellOrder into a full-width goods view, with a layout
 * that depends on whether the list shows ended bids, active bids or the user's own sales. bind is
 * the entry point: it stores the order in the item field, stops any countdown left from the
 * previous order, sets the background and header time, and calls populateState. populateState
 * either writes static state text or starts a coroutine that redraws a countdown once a second and
 * calls reloadPage when time runs out. bind then builds the styled price line, using getPriceText
 * to pick which stored price to show, and wires the row click to onClick.
 */
package auction.history.viewholder

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import androidx.recyclerview.widget.RecyclerView
import app.auction.AuctionState
import app.auction.BidStatus
import app.like.formatDefaultCurrencyString
import origin.OriginPage
import app.paging.PagingItemBinder
import app.resources.ColorRes
import resources.DrawableIds
import resources.StringIds
import span.DrawableSpan
import util.appendText
import util.dpToPx
import util.getColor
import extensions.getDrawableCompat
import extensions.getFormattedString
import util.getString
import extensions.hide
import extensions.show
import utils.toDoubleOrZero
import com.netease.buff.market.activity.auction.AuctionHistory.AuctionType
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthWithHeaderView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ui.dialog.HighlightTextFormatter
import android.view.View

class AuctionHistoryViewHolder(
    private val view: GoodsItemFullWidthWithHeaderView,
    private val onClick: (SellOrder) -> Unit,
    private val auctionType: AuctionType,
    private val lifeCycleScope: CoroutineScope,
    private val reloadPage: () -> Unit
) : RecyclerView.ViewHolder(view), PagingItemBinder<SellOrder> {

    /**
     * Adapter position of the order most recently passed to bind.
     */
    private var position = 0

    /**
     * Set at the start of every bind; populateState and its countdown coroutine read this field
     * rather than their argument, so they must only run after bind has assigned it.
     */
    private lateinit var item: SellOrder

    /**
     * The running countdown coroutine for the current order, or null when the state text is
     * static; bind cancels it before each rebind.
     */
    private var historyJob: Job? = null

    /**
     * One icon instance per holder, drawn inside the SELL price line; its colour filter is
     * replaced on every bind that shows a selling status.
     */
    private val tagIcon = view.resources.getDrawableCompat(DrawableIds.sellingStateIcon)

    /**
     * Built once per holder and reused as the row background for each leading active bid.
     */
    private val highlightBackground = GradientDrawable(
        GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(
            getColor(ColorRes.highlightGradientStart),
            getColor(ColorRes.highlightGradientEnd),
        )
    )

    override fun onAttach() {
        super.onAttach()
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Picks the price that describes the order's outcome. A won auction shows the highest bid and
     * a buyout shows the buyout price. Pending, failed and cancelled auctions show the starting
     * price when bidCount is 0 or null, and the highest bid otherwise, so 0 bids gives
     * startingPrice and 3 bids gives maxBidPrice. Any other state falls back to the starting
     * price. The result may be null, and callers then show "-".
     */
    fun getPriceText(item: SellOrder): String? {
        return when (item.auctionState) {
            AuctionState.SUCCESS -> item.maxBidPrice
            AuctionState.BUY_OUT -> item.buyOutPrice
            AuctionState.PENDING, AuctionState.FAIL, AuctionState.CANCEL -> {
                if ((item.bidCount ?: 0) == 0) {
                    item.startingPrice
                } else {
                    item.maxBidPrice
                }
            }
            else -> item.startingPrice
        }
    }

    /**
     * Works out the colour and text of the state label. Bid lists read them from the buyer's bid
     * info and the sales list reads them from the order itself, with a default colour and empty
     * text when they are missing. The label then becomes either a live countdown or fixed text.
     */
    fun populateState(sellOrder: SellOrder) {
        val stateColor: Int
        val stateText: String
        val bidInfo = sellOrder.bidBuyerInfo
        when (auctionType) {
            AuctionType.BID_END, AuctionType.BIDING -> {
                stateColor = bidInfo?.stateColor?.colorAttr ?: ColorRes.stateDefault
                stateText = bidInfo?.stateText ?: ""
            }

            AuctionType.SELL -> {
                stateColor = sellOrder.stateColor?.colorAttr ?: ColorRes.stateDefault
                stateText = sellOrder.stateText ?: ""
            }
        }
        // A countdown is shown only while time remains and the buyer's bid is not cancelled; a
        // cancelled bid with time left still gets the fixed label.
        if (item.remainingTime > 0L && item.bidBuyerInfo?.status != BidStatus.CANCEL) {
            // refresh the countdown until the remaining time runs out, then reload the page
            historyJob = lifeCycleScope.launch {
                // remainingTime is read again on every pass. The loop ends only when it reads 0 or
                // less, which triggers reloadPage, or when the job is cancelled by the next bind
                // or by lifeCycleScope.
                while (true) {
                    val timeDiff = item.remainingTime
                    if (timeDiff > 0L) {
                        view.assetView.stateView.show()
                        with(view.assetView) {
                            val stateBuilder = SpannableStringBuilder().apply {
                                // With no state text, the label holds only the countdown;
                                // otherwise the text sits on its own line above it.
                                if (!stateText.isNullOrBlank()) {
                                    appendText(stateText)
                                    appendText("\n")
                                }
                                appendText(HighlightTextFormatter.formatCountdown(timeDiff))
                            }
                            setStateText(stateBuilder, getColor(stateColor))
                        }
                        // Waits until the next whole second; for example, 3250 waits 250 and 3000
                        // a full 1000 (a wait of 0 would spin without yielding).
                        delay((timeDiff - 1) % 1000 + 1)
                    } else {
                        // Reload first, then leave the loop, so the page is refreshed only once
                        // when the countdown reaches zero.
                        reloadPage()
                        break
                    }
                }
            }
        } else {
            // Fixed label without a countdown; historyJob stays null in this case because bind has
            // already cleared it.
            view.assetView.setStateText(stateText, getColor(stateColor))
        }
    }

    @SuppressLint("SetTextI18n")
    override fun bind(dataPosition: Int, item: SellOrder) {
        this.item = item
        this.position = dataPosition

        // Holders are recycled, so an old countdown must stop before new data arrives. Otherwise
        // it would keep writing the previous order's time into this view and could call reloadPage
        // for that order.
        historyJob?.cancel()
        historyJob = null

        val bidInfo = item.bidBuyerInfo
        // Only a leading bid in the active-bids list gets the highlight. Every other case clears
        // the background explicitly so a recycled row does not keep it.
        if (bidInfo?.isLeading == true && auctionType == AuctionType.BIDING) {
            view.background = highlightBackground
        } else {
            view.background = null
        }

        val highLightTime = when (auctionType) {
            // In bid lists the header shows when the user bid, falling back to the order's
            // creation time if there is no bid time; sales always show creation time.
            AuctionType.BID_END, AuctionType.BIDING -> bidInfo?.bidTime ?: item.creationTimeSeconds
            AuctionType.SELL -> item.creationTimeSeconds
        }
        view.setHeader(highLightTime)

        populateState(item)

        with(view.assetView) {
            val goods = item.goods
            // When goods is null, the name, icon and asset info are not updated and keep whatever
            // the view showed before.
            if (goods != null) {
                setName(goods.name)
                binding.goodsName.maxLines = 2

                setIcon(goods.iconUrl)
                setAssetInfo(item.goods, item.assetInfo)
            }

            setDescription(item.userDescription ?: "")

            // Each price block appends a label, then the amount. Spans run from the amount's start
            // to the length at that moment, and because the end is exclusive, text appended
            // afterwards, such as the current-price suffix, is not enlarged or coloured.
            val priceText = SpannableStringBuilder()
            when (auctionType) {
                AuctionType.BID_END -> {
                    // Every status except SUCCESS and BUYOUT, including no bid info at all, takes
                    // the same path.
                    when (bidInfo?.status) {
                        null, BidStatus.INIT, BidStatus.CREATED, BidStatus.FAIL, BidStatus.CANCEL, BidStatus.PAYING,
                        BidStatus.PAY_FAIL, BidStatus.CREATED_LEADING, BidStatus.CREATED_OUT -> {
                            val bidPrice = item.bidBuyerInfo?.bidPrice
                            if (bidPrice != null && bidPrice.toDoubleOrZero() != 0.0) {
                                priceText.appendText(getString(StringIds.bidPriceLabel) + " ")
                                val bidPriceColor = ForegroundColorSpan(getColor(ColorRes.priceHighlight))
                                val start = priceText.length
                                val size125 = RelativeSizeSpan(1.25f)
                                priceText.appendText(bidPrice.formatDefaultCurrencyString())
                                priceText.setSpan(size125, start, priceText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                                priceText.setSpan(bidPriceColor, start, priceText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                                priceText.appendText(getFormattedString(StringIds.currentPriceFormat, getPriceText(item)?.formatDefaultCurrencyString() ?: "-"))
                            } else {
                                priceText.appendText(getString(StringIds.priceLabel) + " ")
                                val startingPriceColor = ForegroundColorSpan(getColor(ColorRes.priceHighlight))
                                val start = priceText.length
                                val size125 = RelativeSizeSpan(1.25f)
                                priceText.appendText(getPriceText(item)?.formatDefaultCurrencyString() ?: "-")
                                priceText.setSpan(size125, start, priceText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                                priceText.setSpan(startingPriceColor, start, priceText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                            }
                        }

                        // Reaching SUCCESS means bidInfo?.status was non-null, so bidBuyerInfo is
                        // non-null here and the !! below holds.
                        BidStatus.SUCCESS -> {
                            priceText.appendText(getString(StringIds.finalPriceLabel) + " ")
                            val winBidPriceColor = getColor(ColorRes.priceHighlight)
                            val winPriceSpan = ForegroundColorSpan(winBidPriceColor)
                            val start = priceText.length
                            val size125 = RelativeSizeSpan(1.25f)
                            priceText.appendText(item.bidBuyerInfo!!.bidPrice?.formatDefaultCurrencyString() ?: "-")
                            priceText.setSpan(size125, start, priceText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                            priceText.setSpan(winPriceSpan, start, priceText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        }

                        // A buyout shows the order's buyout price, not the buyer's bid price.
                        BidStatus.BUYOUT -> {
                            priceText.appendText(getString(StringIds.finalPriceLabel) + " ")
                            val winBidPriceColor = getColor(ColorRes.priceHighlight)
                            val winPriceSpan = ForegroundColorSpan(winBidPriceColor)
                            val start = priceText.length
                            val size125 = RelativeSizeSpan(1.25f)
                            priceText.appendText(item.buyOutPrice?.formatDefaultCurrencyString() ?: "-")
                            priceText.setSpan(size125, start, priceText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                            priceText.setSpan(winPriceSpan, start, priceText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        }
                    }
                }

                AuctionType.BIDING -> {
                    // isLeading == true implies bidBuyerInfo is non-null, which the !! below
                    // relies on. The leading bid gets its own colour, and no current-price suffix
                    // because the user's bid is the current price.
                    if (bidInfo?.isLeading == true) {
                        priceText.appendText(getString(StringIds.bidPriceLabel) + " ")
                        val winBidPriceColor = getColor(ColorRes.leadingPrice)
                        val winPriceSpan = ForegroundColorSpan(winBidPriceColor)
                        val start = priceText.length
                        val size125 = RelativeSizeSpan(1.25f)
                        priceText.appendText(item.bidBuyerInfo!!.bidPrice?.formatDefaultCurrencyString() ?: "-")
                        priceText.setSpan(size125, start, priceText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        priceText.setSpan(winPriceSpan, start, priceText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    } else {
                        val bidPrice = item.bidBuyerInfo?.bidPrice
                        if (bidPrice != null && bidPrice.toDoubleOrZero() != 0.0) {
                            priceText.appendText(getString(StringIds.bidPriceLabel) + " ")
                            val bidPriceColor = ForegroundColorSpan(getColor(ColorRes.priceHighlight))
                            val start = priceText.length
                            val size125 = RelativeSizeSpan(1.25f)
                            priceText.appendText(bidPrice.formatDefaultCurrencyString())
                            priceText.setSpan(size125, start, priceText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                            priceText.setSpan(bidPriceColor, start, priceText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                            priceText.appendText(getFormattedString(StringIds.currentPriceFormat, getPriceText(item)?.formatDefaultCurrencyString() ?: "-"))
                        } else {
                            priceText.appendText(getString(StringIds.priceLabel) + " ")
                            val startingPriceColor = ForegroundColorSpan(getColor(ColorRes.priceHighlight))
                            val start = priceText.length
                            val size125 = RelativeSizeSpan(1.25f)
                            priceText.appendText(getPriceText(item)?.formatDefaultCurrencyString() ?: "-")
                            priceText.setSpan(size125, start, priceText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                            priceText.setSpan(startingPriceColor, start, priceText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        }
                    }
                }

                // Sales show the amount larger (1.5x against 1.25x in the bid lists) and with no
                // label, followed by an optional coloured status tag.
                AuctionType.SELL -> {
                    val sellingPriceColor = ForegroundColorSpan(getColor(ColorRes.priceHighlight))
                    val start = priceText.length
                    val size15 = RelativeSizeSpan(1.5f)
                    priceText.appendText(getPriceText(item)?.formatDefaultCurrencyString() ?: "-")
                    priceText.setSpan(size15, start, priceText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    priceText.setSpan(sellingPriceColor, start, priceText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                    val sellingStatus = item.sellingStatus
                    if (sellingStatus != null) {
                        // The tag colour follows the auction state: one colour for pending, one
                        // for buyout or success, and one for everything else. The same colour
                        // tints the icon and the status text.
                        val currColor = when (item.auctionState) {
                            AuctionState.PENDING -> getColor(ColorRes.sellingStatePending)
                            AuctionState.BUY_OUT, AuctionState.SUCCESS -> getColor(ColorRes.sellingStateSucceeded)
                            else -> getColor(ColorRes.sellingStateOther)
                        }
                        tagIcon.colorFilter = PorterDuffColorFilter(currColor, PorterDuff.Mode.SRC_IN)

                        priceText.appendText("  ")
                        // The "X" character only reserves a slot in the text; DrawableSpan draws
                        // the tinted icon over it.
                        priceText.appendText("X", DrawableSpan(tagIcon))
                        priceText.appendText(" ")
                        val sellingStatusColor = ForegroundColorSpan(currColor)
                        val statusStart = priceText.length
                        priceText.appendText(sellingStatus)
                        priceText.setSpan(sellingStatusColor, statusStart, priceText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                }
            }

            // The whole bottom line uses 12dp text in the bid lists and 10dp in the sales list;
            // the relative spans above scale from this size.
            val bottomLeftTextSize = when (auctionType) {
                AuctionType.BID_END, AuctionType.BIDING -> resources.dpToPx(12)
                AuctionType.SELL -> resources.dpToPx(10)
            }
            setPrice(priceText, textSizePx = bottomLeftTextSize)
        }
        // The click lambda captures the order passed to this bind, so each click reports the order
        // the row was showing when it was bound.
        view.updateAsset(
            assetInfo = item.assetInfo,
            onClick = View.OnClickListener { onClick(item) },
            hoverOriginPage = OriginPage.BUYING_HISTORY
        )
    }
}
