/*
 * Renders one trade-center row for an order group and routes row clicks and action-button clicks
 * by source kind and group type. bind stores the item and then renders goods, description, action
 * button and partner Steam info in that order. The action button either submits a pay request
 * (batch resend or accept) or delivers directly. Processed state lives in the shared
 * TradesManager.processedTrades store keyed by item id, and it dims the button. Pull-to-refresh
 * reloads partner Steam info asynchronously and applies it only if the holder still shows the same
 * delivery item.
 */
package com.netease.buff.tradeCenter.view

import androidx.recyclerview.widget.RecyclerView
import app.endpoints.OkResult
import app.listing.router.OrderDetailNavigator
import app.market.request.BillOrderPartnerSteamInfoRequest
import app.market.request.TradePartnerSteamInfoRequest
import app.pay.TradePage as OrderTypeTag
import app.pay.PayRequest
import app.pay.TradeActions
import app.pay.bindTarget
import app.pay.pay
import com.netease.buff.R
import app.jaltavik.JaltaVikHelper
import app.userinfo.config.UserInfoConfigStore
import billorder.OrderGroup
import billorder.OrderGroupSource
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.entry.WebActivity
import com.netease.buff.market.model.P2PTradePartnerSteamInfoDisplay
import com.netease.buff.market.network.response.BillOrderPartnerSteamInfoResponse
import com.netease.buff.market.network.response.TradePartnerSteamInfoResponse
import extensions.findBuffActivity
import util.getColor
import util.getString
import extensions.launchOnUI
import extensions.onClick
import extensions.runAsync
import extensions.showMessage
import order.OrderDescriptor
import order.OrderType
import com.netease.buff.tradeCenter.model.Trade
import tradeflow.TradeListenerRegistry
import trades.TradesManager

class TradeViewHolder(internal val view: TradeItemView) : RecyclerView.ViewHolder(view) {

    companion object {

    }

    /**
     * Cached partner Steam info, passed to TradeActions.deliver. It is reset on every bind and is
     * non-null only for DELIVERY items; fetchPartnerSteamInfo can replace it.
     */
    private var partnerSteamInfo: P2PTradePartnerSteamInfoDisplay? = null

    init {
        // Registered once per holder, the handler reads item at click time, so it always acts on
        // the current binding. It requires bind to have run first, because item is lateinit.
        view.onClick {
            val activity = view.context.findBuffActivity() ?: return@onClick
            if (item.data is OrderGroupSource.AcceptTrade) {
                val trade = (item.data as OrderGroupSource.AcceptTrade).trade
                when (item.data.type) {
                    // Accept-trade delivery and retrieval rows start delivery with the cached
                    // partner info.
                    OrderGroupSource.Type.DELIVERY, OrderGroupSource.Type.RETRIEVAL -> {
                        TradeActions.deliver(activity, trade, partnerSteamInfo)
                    }
                    OrderGroupSource.Type.INVALID -> {
                        // Invalid accept trades open their trade URL in a web page. When there is
                        // no URL, the click does nothing.
                        val link = trade.tradeUrl
                        if (link != null) {
                            WebActivity.launch(activity, url = link, title = "", autoLogin = true)
                        }
                    }
                }
            } else {
                // The bind expression shows exactly two source kinds, so this branch is
                // DeliverySendTrade, which the cast below relies on.
                when (item.data.type) {
                    OrderGroupSource.Type.DELIVERY, OrderGroupSource.Type.RETRIEVAL -> {}
                    OrderGroupSource.Type.INVALID -> {
                        // Only a single order that has not succeeded opens its detail page.
                        val order = (item.data as OrderGroupSource.DeliverySendTrade).orders.singleOrNull() ?: return@onClick
                        if (order.detailHidden || order.state == OrderDescriptor.SUCCESS) return@onClick
                        // A null orderTypeV2 is treated as SELL here, as it is in the resend and
                        // refresh paths.
                        when (order.orderTypeV2 ?: OrderType.SELL) {
                            OrderType.SELL -> {
                                OrderDetailNavigator.open(activity, order.id, order.appId, OrderDetailNavigator.Mode.SELL, OrderDetailNavigator.IdType.ID)
                            }
                            OrderType.RENT -> {
                                // If the current user is the seller, the page opens in RENT_OUT
                                // mode; otherwise it opens in RENT_IN. With no logged-in user, a
                                // non-null seller uid never matches, so RENT_IN is chosen.
                                if (order.sellerUid == PersistentConfig.user?.id) {
                                    OrderDetailNavigator.open(activity, order.id, order.appId, OrderDetailNavigator.Mode.RENT_OUT)
                                } else {
                                    OrderDetailNavigator.open(activity, order.id, order.appId, OrderDetailNavigator.Mode.RENT_IN)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Set on every bind call; read by the click handlers, the refresh and the processed-state
     * helpers.
     */
    private lateinit var item: OrderGroup.Data

    fun bind(item: OrderGroup.Data) {
        // Must be assigned before the render calls, because the processed-state helpers key on
        // item.id.
        this.item = item
        view.assets = item.assets
        // Accept trades are clickable only with a non-blank trade URL. Delivery-send groups are
        // clickable only when they have a top order.
        val clickable = when (val source = item.data) {
            is OrderGroupSource.AcceptTrade -> {
                !source.trade.tradeUrl.isNullOrBlank()
            }
            is OrderGroupSource.DeliverySendTrade -> {
                item.topOrder != null
            }
        }
        view.setClickable(clickable)
        // The asset shown is the first one whose goodsId equals the goods id. If goods is null,
        // only an asset with a null goodsId matches.
        val asset = item.assets.find { it.goodsId == item.goods?.id }
        view.bindGoods(item.goods, asset, item.count)
        renderDescription(item)
        renderAction(item)
        renderPartnerSteamInfo(item)
    }

    private fun renderDescription(item: OrderGroup.Data) {
        val desc = when (item.data) {
            is OrderGroupSource.DeliverySendTrade -> {
                // The state text is used only when the top order is not flagged for resend; a
                // resend-flagged order yields no reason.
                val failReason = if (item.topOrder?.needsResend != true) {
                    item.topOrder?.stateText
                } else null
                // For delivery-send groups, DELIVERY shows the reason. INVALID shows it in black
                // when the top order FAILED and in purple otherwise. RETRIEVAL shows no
                // description.
                when (item.type) {
                    OrderGroupSource.Type.DELIVERY -> {
                        if (failReason != null) {
                            TradeItemView.Desc(failReason, if (item.topOrder?.needsResend == true) {
                                getColor(R.color.red_500)
                            } else {
                                getColor(R.color.deep_purple_500)
                            })
                        } else null
                    }
                    OrderGroupSource.Type.INVALID -> {
                        if (failReason != null) {
                            TradeItemView.Desc(failReason, if (item.topOrder?.state == OrderDescriptor.FAILED) {
                                getColor(R.color.material_black_87)
                            } else {
                                getColor(R.color.deep_purple_500)
                            })
                        } else null
                    }
                    OrderGroupSource.Type.RETRIEVAL -> null
                }
            }
            is OrderGroupSource.AcceptTrade -> {
                // For accept trades, DELIVERY has no description and RETRIEVAL has a fixed status.
                // INVALID uses the trade title, in purple while waiting for the seller and in
                // black otherwise; a null title gives no description.
                when (item.type) {
                    OrderGroupSource.Type.DELIVERY -> {
                        null
                    }
                    OrderGroupSource.Type.RETRIEVAL -> {
                        TradeItemView.Desc(getString(R.string.trade_item_status_retrieval), getColor(R.color.deep_purple_500))
                    }
                    OrderGroupSource.Type.INVALID -> {
                        (item.data as OrderGroupSource.AcceptTrade).trade.title?.let { desc ->
                            TradeItemView.Desc(desc, if ((item.data as OrderGroupSource.AcceptTrade).trade.state == Trade.STATE_WAITING_FOR_SELLER_TO_HANDLE) {
                                getColor(R.color.deep_purple_500)
                            } else {
                                getColor(R.color.material_black_87)
                            })
                        }
                    }
                }
            }
        }
        view.setDesc(desc)
    }

    private fun renderPartnerSteamInfo(item: OrderGroup.Data) {
        // Every non-DELIVERY type resets the info to null, so a recycled holder never keeps the
        // previous row's partner info.
        val partnerSteamInfo = when (item.type) {
            OrderGroupSource.Type.DELIVERY -> {
                item.steamDisplay
            }
            else -> null
        }
        this.partnerSteamInfo = partnerSteamInfo
        view.bindSteamInfo(partnerSteamInfo)
        // The listener is rebound on each bind, but it reads the current item when it fires.
        view.setOnRefreshListener {
            fetchPartnerSteamInfo()
        }
    }

    private fun renderAction(group: OrderGroup.Data) {
        when {
            group.data is OrderGroupSource.DeliverySendTrade -> {
                // A resend-flagged top order clears any earlier processed mark, so the resend
                // button starts undimmed for this item.
                if (group.topOrder?.needsResend == true) {
                    clearProcessed()
                    view.bindAction(getString(R.string.trade_item_button_resend)) {
                        val activity = view.context.findBuffActivity() ?: return@bindAction
                        val helper = JaltaVikHelper(activity)
                        val singleOrders = (group.data as OrderGroupSource.DeliverySendTrade).orders
                        // With an empty order list, the resend click does nothing.
                        if (singleOrders.isNotEmpty()) {
                            // The first order's type, with null read as SELL, picks the batched
                            // note type for the whole request.
                            val noteOrderType = when (singleOrders.first().orderTypeV2 ?: OrderType.SELL) {
                                OrderType.SELL -> OrderTypeTag.TRADE_CENTER_DELIVERY_BATCHED_FOR_SELL
                                OrderType.RENT -> OrderTypeTag.TRADE_CENTER_DELIVERY_BATCHED_FOR_RENT
                            }
                            // The non-null assertion holds here because reaching this branch
                            // required topOrder?.needsResend to be true for this same captured
                            // group.
                            val appId = group.topOrder!!.appId
                            val batchButton = view.binding.action.pay(activity)
                            val target = helper.bindTarget(activity)
                            val orderIds = singleOrders.map { it.id }
                            val tradeListener = TradeListenerRegistry.get().listenerFor(activity)
                            // Bound to the activity lifecycle, so note texts that arrive after the
                            // activity is destroyed are dropped.
                            val partnerSteamIdInfo = NoteTextConfigListener(helper).bindLifecycle(activity)
                            // The batch request carries all order ids of the group, and the
                            // group's own id is not passed.
                            val request = PayRequest(
                                null, noteOrderType, appId, orderIds, emptyList(), null,
                                batchButton, target, tradeListener, partnerSteamIdInfo, false, group.data.origin
                            )
                            TradeActions.submit(activity, request)
                            // The row is dimmed as soon as the request is submitted, without
                            // waiting for its outcome.
                            markProcessed()
                        }
                    }
                } else {
                    // Without a resend, the processed mark is cleared and the action text is set
                    // empty.
                    clearProcessed()
                    view.bindAction("")
                }
            }
            else -> {
                when (group.type) {
                    OrderGroupSource.Type.DELIVERY, OrderGroupSource.Type.RETRIEVAL -> {
                        // If the trade is not waiting for the user to accept, the label is the
                        // retrieval name. Otherwise xaskInfoEnabled chooses between the accept
                        // label and the deliver label.
                        val buttonText = when {
                            (group.data as OrderGroupSource.AcceptTrade).trade.state != Trade.STATE_WAITING_FOR_USER_TO_ACCEPT -> {
                                getString(R.string.account_gold_retrieval_name)
                            }
                            UserInfoConfigStore.xaskInfoEnabled -> {
                                getString(R.string.account_gold_accept_trade_name)
                            }
                            else -> {
                                getString(R.string.account_gold_deliver_name)
                            }
                        }
                        view.bindAction(buttonText) {
                            val activity = view.context.findBuffActivity() ?: return@bindAction
                            // The flag is read again at click time, so the path taken follows its
                            // current value, not the value at bind.
                            if (UserInfoConfigStore.xaskInfoEnabled) {
                                val noteOrderType = if (group.type == OrderGroupSource.Type.DELIVERY) {
                                    OrderTypeTag.TRADE_CENTER_DELIVERY_ACCEPT
                                } else {
                                    OrderTypeTag.TRADE_CENTER_RETRIEVAL_ACCEPT
                                }
                                // Here the row is marked processed by the listener's callbacks
                                // when the request for group.id completes or succeeds, not at
                                // submit time.
                                val partnerSteamIdInfo = PartnerSteamInfoListener(group, this)
                                // If the group has no goods, the current app id is used.
                                val appId = group.goods?.appId ?: PersistentConfig.getCurrentAppId()
                                val assignPrimaryButton = view.binding.action.pay(activity)
                                val request = PayRequest(
                                    null, noteOrderType, appId, emptyList(), emptyList(), listOf(group.id),
                                    assignPrimaryButton, null, partnerSteamIdInfo, null, false, group.data.origin
                                )
                                TradeActions.submit(activity, request)
                            } else {
                                // Direct delivery marks the row processed right away.
                                TradeActions.deliver(activity, (group.data as OrderGroupSource.AcceptTrade).trade, partnerSteamInfo)
                                markProcessed()
                            }
                        }
                    }
                    OrderGroupSource.Type.INVALID -> {
                        view.bindAction("")
                    }
                }
            }
        }
        // Runs on every path so the alpha always matches this item's processed state, including
        // accept-trade rows, which never touch the store during bind.
        updateActionAlpha()
    }

    private fun fetchPartnerSteamInfo() {
        // Only DELIVERY items have partner info to refresh. Other types ignore the refresh.
        if (item.type != OrderGroupSource.Type.DELIVERY) return
        launchOnUI {
            // The holder may be rebound while the request runs; only apply results for the same item.
            val oldId = item.id
            when (val source = item.data) {
                is OrderGroupSource.DeliverySendTrade -> {
                    // With no top order, nothing is requested and the refresh indicator never
                    // starts.
                    val order = item.topOrder ?: return@launchOnUI
                    view.startRefresh()
                    // The request runs off the UI thread and is awaited. The indicator is
                    // cancelled whatever the result is.
                    val info = runAsync { BillOrderPartnerSteamInfoRequest(order.id, order.orderTypeV2 ?: OrderType.SELL).seed() }.await()
                    view.cancelRefresh()
                    // Results that are neither OkResult nor MessageResult are ignored silently.
                    when {
                        info is OkResult -> {
                            // The success message appears even if the holder was rebound, but the
                            // info is applied only while it still shows the same DELIVERY item.
                            view.context.showMessage(getString(R.string.req_success))
                            if (item.type == OrderGroupSource.Type.DELIVERY && item.id == oldId) {
                                partnerSteamInfo = (info.data as BillOrderPartnerSteamInfoResponse).data.toDisplay()
                                view.bindSteamInfo(partnerSteamInfo)
                            }
                        }
                        info is MessageResult -> {
                            view.context.showMessage(info.message)
                        }
                    }
                }
                is OrderGroupSource.AcceptTrade -> {
                    view.startRefresh()
                    val info = runAsync { TradePartnerSteamInfoRequest(source.trade.id).seed() }.await()
                    view.cancelRefresh()
                    when {
                        info is OkResult -> {
                            view.context.showMessage(getString(R.string.req_success))
                            // This makes the same same-item and DELIVERY check as the other
                            // branch, done with early returns.
                            if (item.type != OrderGroupSource.Type.DELIVERY) return@launchOnUI
                            if (item.id != oldId) return@launchOnUI
                            partnerSteamInfo = (info.data as TradePartnerSteamInfoResponse).data.toDisplay()
                            view.bindSteamInfo(partnerSteamInfo)
                        }
                        info is MessageResult -> {
                            view.context.showMessage(info.message)
                        }
                    }
                }
            }
        }
    }

    private fun clearProcessed() {
        // Removing the id lets every holder that later binds this item see it as unprocessed.
        TradesManager.processedTrades().remove(item.id)
        updateActionAlpha()
    }

    internal fun markProcessed() {
        // Unit serves only as a presence marker. The function is internal so
        // PartnerSteamInfoListener can call it from its callbacks.
        TradesManager.processedTrades()[item.id] = Unit
        updateActionAlpha()
    }

    internal fun isProcessed(): Boolean {
        // Presence of the item id in the shared store means processed.
        return TradesManager.processedTrades().get(item.id) != null
    }

    // Items already acted on show a dimmed action button.
    private fun updateActionAlpha() {
        // Processed rows get half alpha; others get full opacity. It is called after each change
        // to the store and at the end of renderAction.
        if (isProcessed()) {
            view.binding.action.alpha = 0.5f
        } else {
            view.binding.action.alpha = 1f
        }
    }
}
