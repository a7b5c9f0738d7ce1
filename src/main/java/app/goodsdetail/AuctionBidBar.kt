package app.goodsdetail

import app.auction.bid.AuctionBidFlowManager
import app.auction.bid.AuctionBidPriceValidResult
import app.auction.bid.BidPriceStepperBinder
import app.like.formatDefaultCurrency
import app.market.auction.AuctionDialogBuilder
import app.pay.PayUtils
import app.pay.TradePage
import app.trade.contract.AuctionBidContract
import com.netease.buff.market.model.SellOrder
import extensions.launchOnUI
import features.AppFeatureFlags
import router.BidDetailRouter
import util.toDoubleSafely
import utils.visibleIf

/**
 * The bid part of the item page's bottom bar, for an auction sell order of another user: the bid
 * price with its − / + stepper, the bid, the buy-out and the user's own bids on the auction.
 */
internal class AuctionBidBar(private val holder: GoodsDetailViewHolder) : BidPriceStepperBinder.BidPriceRenderContract, AuctionBidContract {

    private val bar = holder.binding.bottomBar

    /** The auction shown; null while the bar is hidden. */
    private var order: SellOrder? = null

    override var currentBidPrice: Double? = null
        private set

    init {
        bar.bidButton.setOnClickListener { onBidClick() }
        bar.buyoutButton.setOnClickListener { onBuyoutClick() }
        bar.myBidsButton.setOnClickListener { order?.let { BidDetailRouter.show(holder.activity, it.game, it.id) } }
    }

    /** Shows the bar for the auction [order] (a new one starts at its lowest bid), or hides it when null. */
    fun show(order: SellOrder?) {
        bar.auctionBar.visibleIf(order != null)
        if (order == null) return
        if (this.order !== order) currentBidPrice = null
        this.order = order
        bar.buyoutButton.visibleIf(order.buyOutPrice != null)
        BidPriceStepperBinder.bind(order.maxBidPrice?.toDoubleOrNull(), order.startingPrice.toDoubleSafely(), order.bidPriceStep.toDoubleSafely(),
            bar.bidPriceSubtraction, bar.bidPriceAdd, this)
    }

    override fun applyValidity(auctionBidPriceValidResult: AuctionBidPriceValidResult) {
        currentBidPrice = auctionBidPriceValidResult.nextBidPrice
        bar.bidPrice.text = auctionBidPriceValidResult.nextBidPrice.formatDefaultCurrency()
        bar.bidPriceSubtraction.isEnabled = auctionBidPriceValidResult.bidPriceCanDecrease
        bar.bidPriceAdd.isEnabled = auctionBidPriceValidResult.bidPriceCanIncrease
    }

    private fun onBidClick() {
        val order = order ?: return
        val bidPrice = currentBidPrice ?: return
        val myLastBid = order.bidBuyerInfo?.takeIf { it.isSelf == true }?.bidPrice?.toDoubleOrNull()
        AppFeatureFlags.requireLogin(holder.activity) {
            holder.activity.launchOnUI {
                AuctionBidFlowManager.bidPrice(holder.activity, bar.bidButton, order.game, order.maxBidPrice?.toDoubleOrNull(),
                    order.startingPrice.toDoubleSafely(), bidPrice, myLastBid, order.bidPriceStep.toDoubleSafely(), this@AuctionBidBar,
                    null, this@AuctionBidBar, order.id) { holder.reload() }
            }
        }
    }

    private fun onBuyoutClick() {
        val order = order ?: return
        val price = order.buyOutPrice?.toDoubleOrNull() ?: return
        AppFeatureFlags.requireLogin(holder.activity) {
            AuctionDialogBuilder.showBuyoutConfirm(holder.activity, price) {
                PayUtils.launchAuctionBuyout(holder.activity, order.game, order.goodsId, holder.binding.name.text.toString(), order.id, price,
                    bar.buyoutButton, SellOrderActionListenerImpl(holder), TradePage.GOODS_DETAILS, order.goods)
            }
        }
    }

    /** The server refused the bid (another bid came first): the page shows the auction as it stands now. */
    override fun onInvalidPrice(auctionOrderId: String) = holder.reload()

    /** The bid went through: the page shows the auction with it. */
    override fun onBidFinished(auctionOrderId: String) = holder.reload()
}
