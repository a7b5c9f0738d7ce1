/*
 * Runs a page where an order is paid in parts. bind or initSplitPayState must store a
 * SplitPayState first, because nearly every getter and request reads that lateinit state.
 * loadPayInfo refreshes the stored pay info with a lookup chosen by trade mode. It then chains the
 * part-order request and the pre-check request, and publishes one PageInfo into pageInfo only when
 * both succeed. Any failure goes to onLoadFail. Observers read pageInfo through splitPaymentInfo,
 * and orderStatus and refreshPayment derive the paying flag from the latest PageInfo.
 */
package com.netease.buff.userCenter.pay

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.activity.purchases.BuyHistoryFragment
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.BuyOrder
import com.netease.buff.market.model.PayInfo
import com.netease.buff.market.model.bargains.Bargain
import com.netease.buff.market.network.response.SplitPayPreCheckResponse
import com.netease.buff.userCenter.network.response.SplitPayOrderInfoResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import order.PaymentOrder
import payment.PayButtonState
import payment.PayContext
import payment.PaymentRequest
import requests.OrderHistoryRequest
import com.netease.buff.market.activity.purchases.PurchaseHistory
import order.OrderType
import app.market.request.SignedOrderActionRequest
import marketrequest.SplitPayPreCheckRequest
import com.netease.buff.market.model.PayMethodType as SplitPayMethod
import splitpay.SplitPayMode as TradeMode
import app.trade.state.AuctionBidPriceState
import app.trade.state.AuctionListingState
import app.trade.state.BargainState
import app.trade.state.BatchBuyState
import app.trade.state.BuyOrderState
import app.trade.state.PayStateBasicData
import app.trade.state.PayStateData
import app.trade.state.SingleBuyStateData
import app.trade.state.SingleRentStateData
import app.trade.state.SplitPayInfo
import app.trade.state.SplitPayState
import app.userCenter.request.BargainsSentRequest
import userrequest.BuyOrdersRequest
import app.userCenter.request.SplitPayOrderInfoRequest

class SplitPayViewModel : ViewModel() {

    val loading = MutableLiveData(false)
    /**
     * True while a part payment is under way: back presses are ignored and pull-to-refresh is off
     * until it is cleared.
     */
    val paying = MutableLiveData(false)
    /**
     * Stays null until the first load completes, and each later load replaces it with a new
     * snapshot; splitPaymentInfo filters out the null.
     */
    val pageInfo = MutableStateFlow<PageInfo?>(null)
    /**
     * Reading any of the derived properties below before bind or initSplitPayState throws
     * UninitializedPropertyAccessException.
     */
    lateinit var splitPayState: SplitPayState

    private val game: String
        get() = splitPayState.stateData.basicData.gameId
    val payInfo: PayInfo?
        get() = splitPayState.stateData.basicData.priceInfo
    /**
     * The id sent as buyOrderId in the pre-check, chosen by the kind of state data: a batch buy
     * joins its sell order ids with commas (ids "a" and "b" give "a,b"), a bargain, single buy or
     * single rent uses its one sell order id, and a buy order or either auction state sends null.
     */
    val payInfoId: String?
        get() = when(val data = splitPayState.stateData) {
            is BatchBuyState -> {
                data.sellOrders.joinToString(",") { it.id }
            }

            is BargainState -> {
                data.sellOrderId
            }

            is BuyOrderState -> {
                null
            }

            is AuctionListingState -> {
                null
            }

            is AuctionBidPriceState -> {
                null
            }

            is SingleBuyStateData -> {
                data.sellOrderId
            }

            is SingleRentStateData -> {
                data.sellOrderId
            }
        }
    val billOrder: BillOrder?
        get() = payInfo as? BillOrder
    val tradeType: TradeMode
        get() = splitPayState.mode
    val splitPayMode: PayStateData
        get() = splitPayState.stateData
    val payDetails: PayStateBasicData
        get() = splitPayState.stateData.basicData
    /**
     * Uses token when it is non-null and falls back to price otherwise, then converts the chosen
     * value to Double.
     */
    val price: Double
        get() = (splitPayState.stateData.basicData.token
            ?: splitPayState.stateData.basicData.price).toDouble()

    fun initSplitPayState(splitPayState: SplitPayState) {
        this.splitPayState = splitPayState
    }

    /**
     * One load's snapshot. When loading ran without pay info, payInfo and splitPayOrderInfo are
     * both null and only preCheckInfo is set.
     */
    data class PageInfo(
        val payInfo: PayInfo?,
        val splitPayOrderInfo: SplitPayOrderInfoResponse?,
        val preCheckInfo: SplitPayPreCheckResponse?
    ) {
        /** The parts paid or being paid, the latest first. */
        fun orders(): List<SplitPayOrderInfoResponse.SplitPayOrderInfo> = splitPayOrderInfo?.data?.orders ?: emptyList()

        /**
         * Null when no pre-check response was stored or it carried no data.
         */
        fun preCheck(): SplitPayPreCheckResponse.Data? = preCheckInfo?.data
    }

    /** [paying], as the split-pay page reads and sets it. */
    fun paying(): MutableLiveData<Boolean> = paying

    fun bind(splitPayState: SplitPayState) = initSplitPayState(splitPayState)

    fun buyType(): TradeMode = tradeType

    fun load(onLoadFail: (String) -> Unit, onLoadSuccess: () -> Unit) = loadPayInfo(onLoadFail, onLoadSuccess)

    /** The page's info each time it is loaded. */
    fun splitPaymentInfo(): Flow<PageInfo> = pageInfo.filterNotNull()

    /** Reloads the page; once its info is out, paying stays set only while a part is being paid. */
    fun refreshPayment() = loadPayInfo(onLoadSuccess = {
        // Posted: the page info is published right after onLoadSuccess returns.
        viewModelScope.launch(Dispatchers.Main) { paying.value = orderStatus() == PaymentOrder.Status.PAYING }
    })

    /** The order being paid in parts, or null before it is created. */
    fun currentOrder(): PaymentOrder? {
        val id = payInfo?.id ?: return null
        // The lambda sends a new order-info request each time it runs and returns the part states
        // that the success callback collected. Failures are dropped by the empty onMessageResult,
        // so if the success callback has not run, the lambda returns null.
        return PaymentOrder(id) {
            var states: List<String>? = null
            SplitPayOrderInfoRequest(game, id, tradeType).execute(onMessageResult = {}) { response ->
                states = response.data.orders.map { it.state }
            }
            states
        }
    }

    /** The state of the latest part shown (a part being paid wins), or null with no part yet. */
    fun orderStatus(): PaymentOrder.Status? {
        val orders = pageInfo.value?.orders() ?: return null
        // A part in PAYING state wins wherever it sits. For parts with states [done, PAYING], the
        // result is PAYING, not the status of the first part.
        if (orders.any { it.state == PaymentOrder.PAYING }) return PaymentOrder.Status.PAYING
        return orders.firstOrNull()?.let { PaymentOrder.statusOf(it.state) }
    }

    fun cancelOrder(
        onMessageResult: (MessageResult<BasicJsonResponse>) -> Unit,
        onOK: (value: BasicJsonResponse) -> Unit
    ) = cancelBillOrderSplitPay(onMessageResult, onOK)

    fun payButtonState(): PayButtonState = splitPayState.payButtonState()

    fun payContext(): PayContext = payButtonState().payContext()

    fun setPaymentRequest(request: PaymentRequest) = payContext().setPaymentRequest(request)

    /** The pay method the order was last paid with, if any. */
    fun lastPayMethod(): String? = billOrder?.payMethod

    /**
     * onPayInfoLoaded receives null when the lookup returns no item; onFail receives the message
     * of the failed request.
     */
    interface PayInfoCallback {
        fun onPayInfoLoaded(payInfo: PayInfo?)
        fun onFail(message: String)
    }

    /**
     * Writes into the shared basicData, so payInfo, billOrder, payInfoId callers and later
     * requests all see the new value.
     */
    fun setPayInfo(payInfo: PayInfo?) {
        splitPayState.stateData.basicData.priceInfo = payInfo;
    }

    fun updateSplitPayInfo(splitPayInfo: SplitPayInfo) {
        splitPayState.stateData.basicData.splitPayInfo = splitPayInfo;
    }

    /**
     * Returns without calling the callback when there is no pay info or it has no id. SINGLE_BUY
     * looks up a bill order as SELL, SINGLE_RENT looks one up as RENT_IN, and BUY_ORDER and
     * BARGAIN use their own list requests.
     */
    fun fetchPayInfo(callback: PayInfoCallback?) {
        val payInfo = this@SplitPayViewModel.payInfo ?: return
        val id = payInfo.id ?: return
        val game = this.game
        when (this.tradeType) {
            TradeMode.SINGLE_BUY -> {
                fetchBillOrderInfo(game, id, callback, BuyHistoryFragment.Options.TradeType.SELL)
            }
            TradeMode.SINGLE_RENT -> {
                fetchBillOrderInfo(game, id, callback, BuyHistoryFragment.Options.TradeType.RENT_IN)
            }
            TradeMode.BUY_ORDER -> {
                fetchBuyOrderInfo(game, id, callback)
            }
            TradeMode.BARGAIN -> {
                fetchBargainInfo(game, id, callback)
            }
        }
    }

    /**
     * Asks for a one-item page filtered by id, in rent-in history mode for RENT_IN and in buy mode
     * otherwise.
     */
    fun fetchBillOrderInfo(
        game: String,
        id: String,
        callback: PayInfoCallback?,
        tradeType: BuyHistoryFragment.Options.TradeType
    ) {
        viewModelScope.launch {
            // OrderHistoryResponse
            OrderHistoryRequest(
                page = 1,
                pageSize = 1,
                id = id,
                mode = if (tradeType == BuyHistoryFragment.Options.TradeType.RENT_IN) PurchaseHistory.Query.Mode.RENT_IN else PurchaseHistory.Query.Mode.BUY
            ).execute(onMessageResult = {
                callback?.onFail(it.message)
            }) {
                // An empty page clears the stored pay info and reports null, which loadPayInfo
                // treats as "no pay info".
                if (it.data.items.isEmpty()) {
                    this@SplitPayViewModel.setPayInfo(null)
                    callback?.onPayInfoLoaded(null)
                    return@execute
                }
                // The single returned item is taken as the order. It is stored before the callback
                // runs, so the callback already sees it through payInfo.
                val billOrder = it.data.items[0]
                this@SplitPayViewModel.setPayInfo(billOrder)
                callback?.onPayInfoLoaded(billOrder)
            }
        }
    }

    fun fetchBuyOrderInfo(
        game: String,
        id: String,
        callback: PayInfoCallback?
    ) {
        viewModelScope.launch {
            // MarketGoodsBuyOrdersResponse
            BuyOrdersRequest(
                game,
                page = 1,
                pageSize = 1,
                orderId = id
            ).execute(onMessageResult = {
                callback?.onFail(it.message)
            }) {
                if (it.data.buyOrders.isEmpty()) {
                    this@SplitPayViewModel.setPayInfo(null)
                    callback?.onPayInfoLoaded(null)
                    return@execute
                }
                val buyOrder = it.data.buyOrders[0]
                // Here the callback runs before the stored value is replaced, so anything the
                // callback reads synchronously through payInfo still sees the previous value.
                callback?.onPayInfoLoaded(buyOrder)
                this@SplitPayViewModel.setPayInfo(buyOrder)
            }
        }
    }

    fun fetchBargainInfo(
        game: String,
        id: String,
        callback: PayInfoCallback?
    ) {
        viewModelScope.launch {
            // BargainsSentResponse
            BargainsSentRequest(
                game,
                1,
                1,
                mapOf(),
                id
            ).execute(onMessageResult = {
                callback?.onFail(it.message)
            }) {
                // Same one-item lookup for a sent bargain. The callback again runs before the
                // stored value changes.
                if (it.page.items.isEmpty()) {
                    callback?.onPayInfoLoaded(null)
                    this@SplitPayViewModel.setPayInfo(null)
                    return@execute
                }
                val bargain = it.page.items[0]
                callback?.onPayInfoLoaded(bargain)
                this@SplitPayViewModel.setPayInfo(bargain)
            }
        }
    }


    /**
     * When there is no pay info or no id, neither callback runs and nothing is requested.
     */
    fun fetchSplitPaymentInfo(
        onMessageResult: (MessageResult<SplitPayOrderInfoResponse>) -> Unit,
        onOK: (value: SplitPayOrderInfoResponse) -> Unit
    ) {
        val payInfo = payInfo ?: return
        val id = payInfo.id ?: return
        viewModelScope.launch {
            SplitPayOrderInfoRequest(
                game, id, tradeType
            ).execute(onMessageResult = onMessageResult, onOK = onOK)
        }
    }

    fun fetchSplitPaymentPreCheckInfo(
        onMessageResult: (MessageResult<SplitPayPreCheckResponse>) -> Unit,
        onOK: (value: SplitPayPreCheckResponse) -> Unit
    ) {
        val game = game
        // Sends the raw basicData price, not the token-first price property.
        val price = splitPayState.stateData.basicData.price
        val buyOrderId = payInfoId
        val tradeType = tradeType
        val billOrderId: String? = billOrder?.id
        val payInfoChannelValue = billOrder?.payMethod
        // Maps the last pay method string to the enum entry with the same value; a missing or
        // unknown value yields null.
        val payInfoChannel: SplitPayMethod? =
            payInfoChannelValue?.let { channelValue ->
                SplitPayMethod.values()
                    .find {
                        it.value == channelValue
                    }
            }
        // Only a single-buy state carries the auction fields; every other state falls back to
        // false and null.
        var singleBuyState = splitPayState.stateData as? SingleBuyStateData
        val buyForAuctionBuyout = singleBuyState?.buyForAuctionBuyout ?: false
        val auctionBuy = singleBuyState?.isAuctionBuy ?: false
        var auctionBillOrderId = singleBuyState?.auctionBillOrderId
        val preCheckType = SplitPayPreCheckRequest.resolvePreCheckType(
            payInfoChannel, tradeType, buyForAuctionBuyout, auctionBuy
        )
        // For an auction buy, the pre-check falls back to the auction's bill order id when there
        // is no BillOrder. A null billOrder and an auctionBillOrderId of "x" send "x"; non-auction
        // buys send only the BillOrder's id.
        val finalBillOrderId = if(auctionBuy == true) {
            billOrderId ?: auctionBillOrderId
        } else {
            billOrderId
        }
        viewModelScope.launch {
            SplitPayPreCheckRequest(
                game,
                price,
                buyOrderId,
                finalBillOrderId,
                preCheckType
            ).execute(onMessageResult = onMessageResult, onOK = onOK)
        }
    }

    /**
     * Callers can pass no callbacks; both default to no-ops.
     */
    fun loadPayInfo(onLoadFail: (String) -> Unit = {}, onLoadSuccess: () -> Unit = {}) {
        if (payInfo != null) {
            fetchPayInfo(object : PayInfoCallback {
                // This payInfo may be null when the lookup found nothing. The stored value is then
                // cleared and the page loads as it does without pay info.
                override fun onPayInfoLoaded(payInfo: PayInfo?) {
                    if (payInfo == null) {
                        setPayInfo(null)
                        // setPayInfo(null) has just cleared the stored value, so this call takes
                        // the else branch and recurses only once.
                        loadPayInfo(onLoadFail, onLoadSuccess)
                        return
                    }
                    // Runs the requests in sequence: part-order info, then the pre-check. A
                    // failure in either stops the chain and only onLoadFail runs.
                    fetchSplitPaymentInfo(onMessageResult = {
                        onLoadFail.invoke(it.message)
                    }) { splitPayOrderInfo ->
                        fetchSplitPaymentPreCheckInfo(onMessageResult = {
                            onLoadFail.invoke(it.message)
                        }) {
                            // onLoadSuccess runs before pageInfo is updated, so it cannot read the
                            // new snapshot synchronously.
                            onLoadSuccess.invoke()
                            this@SplitPayViewModel.pageInfo.value = PageInfo(
                                payInfo = payInfo,
                                splitPayOrderInfo = splitPayOrderInfo,
                                preCheckInfo = it
                            )
                        }
                    }
                }

                override fun onFail(msg: String) {
                    onLoadFail(msg)
                }
            })
        } else {
            // Without pay info, only the pre-check is requested, and the snapshot holds just its
            // response.
            fetchSplitPaymentPreCheckInfo(onMessageResult = {
                onLoadFail.invoke(it.message)
            }) {
                onLoadSuccess.invoke()
                this@SplitPayViewModel.pageInfo.value = PageInfo(
                    payInfo = null,
                    splitPayOrderInfo = null,
                    preCheckInfo = it
                )
            }
        }
    }

    fun cancelBillOrderSplitPay(
        onMessageResult: (MessageResult<BasicJsonResponse>) -> Unit,
        onOK: (value: BasicJsonResponse) -> Unit
    ) {
        // Returns without calling either callback unless the stored pay info is a BillOrder.
        val billOrder = billOrder ?: return
        val billOrderId = billOrder.id
        // A rental's bill order closes through the rent endpoint, every other one as a sale.
        val actionType = if (tradeType == TradeMode.SINGLE_RENT) OrderType.RENT else OrderType.SELL
        viewModelScope.launch {
            SignedOrderActionRequest(
                game, billOrderId, actionType
            ).execute(onMessageResult = onMessageResult, onOK = onOK)
        }
    }

}

/** Sets the value of this live data (on the main thread). */
fun <T> MutableLiveData<T>.m(value: T) {
    // Assigns value directly rather than posting it, so LiveData requires this to run on the main
    // thread.
    this.value = value
}
