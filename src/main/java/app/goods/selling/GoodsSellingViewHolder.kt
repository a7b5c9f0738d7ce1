/*
 * Renders one sell order of a market goods item as a row in a paged list and wires up its buy and
 * change price buttons. bind stores the order in data and, by comparing the seller with the stored
 * user, chooses which of the two buttons is shown. Both click handlers read data once login
 * completes. The buy flow marks the row as having transient state so RecyclerView keeps it while
 * payment runs, and SellOrderActionCallback clears that flag later and reports the outcome to the
 * OrderListener. bind must run before any click, since data is lateinit.
 */
package app.goods.selling

import tracking.Analytics
import features.AppFeatureFlags
import app.like.formatCurrencyFromDefaultString
import app.trade.contract.BuyContract
import app.listing.router.ListingCreationRouter
import app.listing.router.ProfileRouter
import origin.OriginPage
import app.order.callback.OrderListener
import app.pay.PayUtils
import app.pay.TradePage
import com.netease.buff.R
import app.userinfo.config.UserConfig.ViewConfigs
import extensions.findBuffActivity
import extensions.gone
import extensions.launchOnMain
import extensions.resolveColor
import app.util.resolveDimension
import extensions.runDelayed
import extensions.toLaunchable
import utils.toast
import extensions.visible
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.buff.theme.ThemeButton
import ui.dialog.DelayHelper
import extensions.setOnClick

class GoodsSellingViewHolder(private val goods: MarketGoods, private val containerView: GoodsItemFullWidthView, private val contract: OrderListener, private val transferContract: GoodsDetailRouter.TransferContract) : BaseSellOrderViewHolder(containerView) {
    /**
     * Replaced on every bind because the holder is reused, so click handlers capture data.id first
     * and compare it again after each asynchronous step.
     */
    private lateinit var data: SellOrder
    /**
     * lazy ensures each ViewStub is inflated only once, since inflating the same stub a second
     * time throws; the first access in init performs the inflation.
     */
    private val sellButton: ThemeButton by lazy { containerView.binding.sellButtonStub.inflate() as ThemeButton }
    private val changePriceButton: ThemeButton by lazy { containerView.binding.changePriceButtonStub.inflate() as ThemeButton }

    init {
        sellButton.setup(R.string.buy, R.drawable.bg_button_buy)
        sellButton.setOnClick {
            showSellDialog()
        }
        containerView.stateLayout.gone()
        changePriceButton.setup(R.string.change_price, R.drawable.bg_button_change_price)
        changePriceButton.setOnClick {
            val context = containerView.context as BuffActivity
            // Captured before login so that later callbacks can tell whether the row still shows
            // this order.
            val orderId = data.id
            AppFeatureFlags.requireLogin(context) {
                // The holder may have been rebound to another order meanwhile
                if (orderId == data.id) {
                    changePriceButton.showLoading()
                    launchOnMain {
                        // Checked again because the launched block may run after another bind.
                        if (orderId == data.id) {
                            ListingCreationRouter.launchChangePricesForSellOrders(containerView.context.toLaunchable(), null, listOf(data), { message ->
                                if (orderId == data.id) {
                                    changePriceButton.revert()
                                    containerView.toast(message)
                                }
                            }, {
                                // Completion callback: clears the loading state under the same
                                // order check.
                                if (orderId == data.id) {
                                    DelayHelper.delay(100)
                                    changePriceButton.reset()
                                }
                            }, singleOrder = true, melnoTec = false, type = ListingCreationRouter.ListingType.CHANGE_PRICE_SELL, steamId = data.userSteamid)
                        }
                    }
                }
            }
        }
        containerView.background = null
    }

    /**
     * Carries the buy flow's outcome back to the holder. Pending and successful payments pass the
     * order id to onOrderSelected, a dismissal calls onConfirm, and each of these three releases
     * the transient state set in showSellDialog.
     */
    private class SellOrderActionCallback(private val delayedTransientState: (() -> Unit), private val holder: GoodsSellingViewHolder) : BuyContract {
        override fun onStarted() {
        }

        override fun onBillCreated(sellOrderId: String, billOrderId: String) {
        }

        override fun onCanceled() {
        }

        override fun onPaymentPending(id: String) {
            delayedTransientState.invoke()
            holder.contract.onOrderSelected(id)
        }

        override fun onPaymentSucceeded(id: String) {
            delayedTransientState.invoke()
            holder.contract.onOrderSelected(id)
            // Only a successful payment is tracked.
            Analytics.tracker.track(Analytics.Event.MARKET_GOODS_SELLING)
        }

        override fun onDismissed() {
            delayedTransientState.invoke()
            holder.contract.onConfirm()
        }
    }

    private fun showSellDialog() {
        val context = containerView.context as BuffActivity
        AppFeatureFlags.requireLogin(context) {
            val activity = containerView.context.findBuffActivity() ?: return@requireLogin
            // Without an order mode the click does nothing.
            val orderMode = data.orderMode ?: return@requireLogin
            // The purchase starts only when the sticker check returns false.
            if (!PayUtils.checkStickerWarning(activity, data)) {
                // Stops RecyclerView from recycling this view and reusing it for another order
                // while the purchase is in progress.
                containerView.setHasTransientState(true)
                // Not run here: the callback invokes it, and it schedules the flag to be cleared
                // 1000 ms later.
                val delayedTransientState = { containerView.runDelayed(1000L) { containerView.setHasTransientState(false) } }
                PayUtils.launchSellOrderBuy(activity, orderMode, data.game, data.goodsId, data.id, goods.name, data.price, SellOrderActionCallback(delayedTransientState, holder = this),
                        sellButton, goods.goods, page = TradePage.SELL)
            }
        }
    }

    override fun bind(dataPosition: Int, item: SellOrder) {
        data = item
        containerView.run {
            // The first row (position 0) gets no top margin; every later row, such as position 3,
            // does.
            setTopMarginEnabled(dataPosition != 0)
            setGoodsIcon(goods.goodsInfo.iconUrl, goods.appId, item.assetInfo, ViewConfigs.isCompact())
            setPrice(item.price.formatCurrencyFromDefaultString())
            // The default colour is used when there is no note.
            setNote(item.notes?.text, resolveColor(R.color.note_text_default), resolveDimension(R.dimen.note_text_size))
            setSeller(item.seller, true, false, true)
            setSellerProfile(item.seller?.avatar, item.seller?.vipType, item.seller?.nickname)
            item.seller?.let {
                setSellerLink(it, item.game, listOf(ProfileRouter.ProfileTarget.CONTRACT))
            }
            // Own orders can only have their price changed
            if (item.sellerUid == PersistentConfig.user?.id) {
                changePriceButton.reset()
                actionButtonLight.visible()
                sellButton.gone()
                actionButton.gone()
            } else {
                sellButton.reset()
                actionButton.visible()
                changePriceButton.gone()
                actionButtonLight.gone()
            }
            // The order's own goods tags win, and the market goods tags are the fallback when the
            // order has none.
            setTags(tags = item.goods?.tags ?: goods.goods.tags, assetInfo = item.assetInfo, highlighted = true,
                    label = item.tag, sellOrderId = item.id, footnote = null)
            val assetInfo = item.assetInfo
            // Asset actions use the compact layout and record the selling list as their origin
            // page.
            setAssetActions(assetInfo, sellOrderId = item.id, compact = true, originPage = OriginPage.SELLING_LIST, transferContract = transferContract)
        }
    }
}
