package com.netease.buff.order.history.ui

import android.widget.ImageView
import android.widget.TextView
import app.listing.router.OrderDetailNavigator
import app.market.request.SignedOrderActionRequest
import app.trade.contract.BuyContract
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.P2PTradePartnerSteamInfoDisplay
import com.netease.buff.tradeCenter.view.TradeCenterActivity
import com.netease.ps.sly.candy.view.ProgressButton
import extensions.loadImage
import order.OrderType
import ui.dialog.HighlightTextFormatter

/**
 * Pieces of the order detail page that its actions share: the states its action button acts on,
 * the rows of the order's facts and the requests behind the actions.
 */
internal object OrderHistoryDetailUIUtils {

    /** What the action button of a bought order does. */
    enum class BillOrderState {
        /** The buyer sends the P2P trade offer. */
        P2P_SEND_OFFER,

        /** The item waits in the trades drawer to be received. */
        RETRIEVAL,

        /** The payment goes on with its own pay method. */
        NETEASE_PAY, ALIPAY_HUABEI, ALIPAY_ZFT, WE_CHAT_PAY,

        /** The split payment goes on. */
        SPLIT_PAY,

        /** The sell order can be bought again. */
        RE_PURCHASABLE,

        /** The order waits for its payment. */
        WAITING_FOR_PAYING
    }

    /** One row of the order's facts: its [label] and the view of its [value]. */
    class DetailItem(val label: CharSequence, val value: TextView, val text: (BillOrder) -> CharSequence?)

    /**
     * The buyer sends the P2P trade offer of [billOrder]: the trades drawer sends the offers of
     * the orders that wait for them.
     */
    @Suppress("UNUSED_PARAMETER")
    fun sendP2pOffer(retry: Boolean, activity: BuffActivity, button: ProgressButton, contract: BuyContract, billOrder: BillOrder) {
        TradeCenterActivity.launch(activity)
    }

    /**
     * Fills [items] with [order]'s facts and [imageView] with its goods' icon, then calls
     * [onViewable].
     */
    @Suppress("UNUSED_PARAMETER")
    fun populateOrderDetail(
        activity: BuffActivity, items: List<DetailItem>, imageView: ImageView, button: ProgressButton, contract: BuyContract,
        order: BillOrder, mode: OrderDetailNavigator.Mode, onViewable: () -> Unit, partnerInfo: () -> P2PTradePartnerSteamInfoDisplay
    ) {
        items.forEach { item -> item.value.text = item.text(order) ?: "-" }
        order.goods?.iconUrl?.let { imageView.loadImage(it) }
        onViewable()
    }

    /** Closes the payment under way of [billOrder]. */
    suspend fun cancelPaymentRequest(billOrder: BillOrder): ValidatedResult<BasicJsonResponse> =
        SignedOrderActionRequest(billOrder.game, billOrder.id, billOrder.orderType ?: OrderType.SELL).execute()

    /** A time of the order, given in seconds, as the page shows it. */
    fun formatTime(seconds: Long?): CharSequence? = seconds?.let { HighlightTextFormatter.formatTime(it * 1000, false, true, false) }
}
