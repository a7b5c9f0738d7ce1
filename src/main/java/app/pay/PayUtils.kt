/*
 * Entry points that start payment flows. Each launch function starts a coroutine through
 * launchTask, on either the given scope or the host activity, and passes its arguments to a flow
 * function or to a PaymentContinuation object that it builds and calls at once. Continuing
 * payments for bargains, bill orders and buy orders first pass through checkPayMethod, which stops
 * them early for WeChat and NetEase methods. The Alipay helpers turn the SDK result into a success
 * flag plus a message. The create page functions rebuild pay state from an existing BillOrder,
 * choosing sell or rent state by order type.
 */
package app.pay

import android.content.Context
import android.content.res.Resources
import android.widget.EditText
import com.netease.buff.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.BuyOrder
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.model.PayMethodType
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.model.SpecificType
import com.netease.buff.market.model.auction.AuctionListingAsset
import com.netease.buff.market.model.bargains.Bargain
import com.netease.buff.widget.util.pay.internal.AlipayResult
import com.netease.ps.sly.candy.view.ProgressButton
import com.netease.ps.sparrow.activity.ActivityLaunchable
import extensions.launchTask
import app.trade.state.BatchBuyStateData
import app.trade.state.BatchPurchaseState
import app.trade.state.PayStep
import pay.internal.PayImpl
import app.trade.state.PayPageData
import app.trade.state.PayStateBasicData
import app.trade.state.SingleBuyStateData
import app.trade.state.SingleRentStateData
import app.trade.state.BuyOrderSource
import app.trade.contract.AuctionBidContract
import app.trade.contract.AuctionListingContract
import app.trade.contract.BargainContract
import app.trade.contract.BatchBuyContract
import app.trade.contract.BuyContract
import paycontract.BuyOrderContract
import order.OrderMode
import order.OrderType
import order.RentType
import order.RentRenewalStatus
import ui.dialog.DialogBuilderHelper
import ui.dialog.FormEncoder

object PayUtils {
    /**
     * Shows the sticker-wear notice at most once, guarded by a persisted flag. Returns true only
     * when the dialog was shown during this call. Returns false when the flag is already set, the
     * order has no stickers, or every sticker has null or zero wear.
     */
    fun checkStickerWarning(context: Context, sellOrder: SellOrder): Boolean {
        if (PersistentConfig.buyingWeaponStickerScratchedNoteShown) {
            return false
        }
        val extraInfo = sellOrder.assetInfo.extraInfo
        val list = extraInfo?.stickers
        if (list != null) {
            for (sticker in list) {
                // The first sticker whose wear is neither null nor 0.0 triggers the dialog and
                // ends the loop. For example, wears [0.0, null, 0.12] show it on the third
                // sticker.
                if (sticker.wear != null && sticker.wear != 0.0) {
                    DialogBuilderHelper.create(context).title(R.string.sticker_scratch_notice_title).message(R.string.trade_dialog_message_sticker_scratch_notice).cancelable(false).show()
                    // The flag is set right after show(), so every later call returns false at the
                    // first check, even for other sell orders.
                    PersistentConfig.buyingWeaponStickerScratchedNoteShown = true
                    return true
                }
            }
        }
        return false
    }

    // 微信支付与网易支付在此不可用：恢复按钮并提示
    fun checkPayMethod(payMethod: String?, button: ProgressButton, host: BuffActivity): Boolean {
        // Returns false for the WeChat and NetEase variants after resetting the button's loading
        // state and showing a toast. Any other value, null included, returns true. Callers use it
        // as `checkPayMethod(...) || return`, so false stops them before any coroutine starts.
        return when (payMethod) {
            PayMethodType.WECHAT_APP.value, PayMethodType.WECHAT_WEB.value -> {
                button.resetLoading()
                host.toastShort(host.getString(R.string.wechat_pay_not_support))
                false
            }

            PayMethodType.NETEASE_PAY_APP.value,
            PayMethodType.NETEASE_PAY_WEB.value,
            PayMethodType.COMBINE_PAY_NETEAST_PAY.value,
                -> {
                button.resetLoading()
                host.toastShort(host.getString(R.string.netease_pay_not_support))
                // This explicit return leaves the function with false, the same result as the
                // first branch's value.
                return false
            }

            else -> {
                true
            }

        }
    }

    fun checkAlipayParams(alipaySdkParams: String): Boolean {
        return false
    }

    fun launchAuctionCreate(
        contract: AuctionListingContract,
        host: BuffActivity,
        button: ProgressButton,
        gameId: String,
        goodsId: String,
        startingPrice: Double,
        buyoutPrice: Double?,
        depositPrice: Double,
        endTimeSeconds: Long,
        couponId: String?,
        assets: List<AuctionListingAsset>,
        steamId: String?
    ) {
        // Runs on the host's own task scope rather than a caller-supplied one, and forwards
        // everything to onAuctionListing.
        host.launchTask { onAuctionListing(host, depositPrice, gameId, button, goodsId, endTimeSeconds, startingPrice, buyoutPrice, couponId, assets, contract, steamId) }

    }

    /**
     * The SDK payment yields a map. The returned triple holds the success flag and message from
     * parseAlipayResult, plus that same map form-encoded into a string.
     */
    suspend fun performAlipayV2Task(activity: BuffActivity, alipaySdkParams: String): Triple<Boolean, String, String> {
        val paidResult = payWithAlipayV2Task(alipaySdkParams, activity)
        val parsed = parseAlipayResult(paidResult, activity.resources)
        return Triple(parsed.first, parsed.second, FormEncoder.encode(paidResult))

    }

    /**
     * The SDK payment here yields a raw string. It is interpreted by parseAlipayV2Result and
     * returned unchanged as the third element.
     */
    suspend fun performAlipayTask(activity: BuffActivity, alipaySdkParams: String): Triple<Boolean, String, String> {
        val originalPaidResultStr = payWithAlipayTask(activity, alipaySdkParams)
        val parsed = parseAlipayV2Result(originalPaidResultStr, activity.resources)
        return Triple(parsed.first, parsed.second, originalPaidResultStr)
    }

    fun parseAlipayResult(paidResult: Map<String, String>, res: Resources): Pair<Boolean, String> {
        // A missing "result" entry is parsed as an empty string, so ar or payResponse may be null.
        // In that case the memo fallback below applies.
        val alipayResultStr = paidResult["result"] ?: ""
        //解析支付宝结果数据
        val ar = FormEncoder.parser().parse(alipayResultStr, AlipayResult::class.java, false, false)
        val paymentResult = ar?.payResponse
        val resultStatus = paidResult["resultStatus"]
        // Without resultStatus no other field is examined, and the call reports failure.
        if (resultStatus == null) {
            return Pair(false, "No resultStatus")
        } else {
            // "8000" and "9000" count as success with an empty message. "4000" and "6001" fail
            // with a localized message that embeds the code. Any other status fails with the
            // response memo, or with "No result msg" when there is none. For example, resultStatus
            // "6001" gives (false, text containing 6001).
            return when (resultStatus) {
                "4000" -> Pair(false, res.getString(R.string.alipay_fail_info, "4000"))
                "6001" -> Pair(false, res.getString(R.string.alipay_fail_info, "6001"))
                "8000", "9000" -> Pair(true, "")
                else -> Pair(false, paymentResult?.memo ?: "No result msg")
            }
        }
    }

    fun parseAlipayV2Result(paidResult: String, res: Resources): Pair<Boolean, String> {
        //从结果字符串中提取 resultStatus 的值
        val resultStatusPattern = Regex("^(?:|.*;)resultStatus=\\{([^}]*)\\}(?:;.*|)$")
        // A string that does not match the pattern, such as one without a resultStatus field, is
        // treated as success with an empty message.
        val matcher = resultStatusPattern.matchEntire(paidResult) ?: return Pair(true, "")
        if (matcher.groupValues.size <= 1) {
            return Pair(true, "")
        }
        // Only "4000" fails with a message, and "6001" fails silently with an empty message. Every
        // other status, unknown ones included, counts as success.
        when (matcher.groupValues[1]) {
            "4000" -> return Pair(false, res.getString(R.string.alipay_pay_failed))
            "6001" -> return Pair(false,"")
            else -> return Pair(true, "")
        }
    }

    fun launchSellOrderPay(
        scope: CoroutineScope,
        context: Context,
        launcher: ActivityLaunchable,
        price: String,
        gameId: String,
        sellOrderId: String,
        messageId: String?,
        button: ProgressButton,
        contract: BargainContract,
        host: BuffActivity,
        allowChangeSteamAccount: Boolean
    ) {
        // Starts a new bargain with no payment-method check. All arguments go to initiateBargain
        // inside a coroutine on the given scope.
        scope.launchTask { initiateBargain(host, context, scope, price, gameId, launcher, sellOrderId, button, messageId, contract, allowChangeSteamAccount) }

    }

    fun launchBargainPay(
        scope: CoroutineScope,
        context: Context,
        launcher: ActivityLaunchable,
        price: String,
        sellOrderId: String,
        gameId: String,
        messageId: String?,
        button: ProgressButton,
        contract: BargainContract,
        bargain: Bargain,
        host: BuffActivity,
        onPayEnded: () -> Unit,
        requestCode: Int? = null
    ) {
        // The method stored on the existing bargain decides whether payment can continue. A
        // rejected method returns here with the button already reset.
        checkPayMethod(bargain.payMethod, button, host) || return
        // The continuation is built and invoked immediately with `()` inside the task. requestCode
        // and onPayEnded are passed through to it.
        scope.launchTask { ContinueBargainPaymentContinuation(host, context, scope, price, gameId, launcher, sellOrderId, button, messageId, contract, bargain, requestCode, onPayEnded)() }
    }

    fun launchBillOrderPay(
        scope: CoroutineScope,
        context: Context,
        launcher: ActivityLaunchable,
        button: ProgressButton,
        contract: BuyContract,
        billOrder: BillOrder,
        host: BuffActivity
    ) {
        // Uses the bill order's own stored payment method for the same early-exit check.
        checkPayMethod(billOrder.payMethod, button, host) || return
        scope.launchTask { ContinuePurchasePaymentContinuation(button, scope, context, launcher, contract, billOrder, host)() }

    }

    fun launchBillOrderPayForResult(
        scope: CoroutineScope,
        context: Context,
        launcher: ActivityLaunchable,
        button: ProgressButton,
        contract: BuyContract,
        billOrder: BillOrder,
        host: BuffActivity,
        requestCode: Int?
    ) {
        checkPayMethod(billOrder.payMethod, button, host) || return
        // Differs from launchBillOrderPay by using the split-payment continuation and by
        // forwarding requestCode.
        scope.launchTask { ContinuePurchaseSplitPaymentContinuation(button, scope, context, launcher, contract, billOrder, host, requestCode)() }
    }

    fun launchBuyOrderWithStyles(
        scope: CoroutineScope,
        context: Context,
        launcher: ActivityLaunchable,
        gameId: String,
        goodsId: String,
        button: ProgressButton,
        priceEach: Double,
        count: Int,
        totalPrice: String,
        contract: BuyOrderContract,
        priceEditText: EditText,
        styles: List<SpecificType>,
        host: BuffActivity,
        sourceScene: BuyOrderSource?,
        oldBuyOrderId: String?
    ) {
        // Creates a new buy order with no payment-method check. Styles, per-item price, count and
        // the price field go to createBuyOrder.
        scope.launchTask { createBuyOrder(host, context, scope, totalPrice, gameId, launcher, button, goodsId, sourceScene, oldBuyOrderId, styles, priceEach, count, priceEditText, contract) }
    }

    fun launchBuyOrderPay(
        host: BuffActivity,
        context: Context,
        launcher: ActivityLaunchable,
        scope: CoroutineScope,
        gameId: String,
        button: ProgressButton,
        buyOrder: BuyOrder,
        styles: List<SpecificType> = emptyList(),
        priceEach: Double,
        priceEditText: EditText? = null,
        totalPrice: String,
        contract: BuyOrderContract,
        requestCode: Int? = null
    ) {
        // Checks the existing buy order's method. styles defaults to an empty list and
        // priceEditText to null for callers that have no price editor.
        checkPayMethod(buyOrder.payMethod, button, host) || return
        scope.launchTask { ContinueBuyOrderPaymentContinuation(host, context, scope, totalPrice, gameId, launcher, button, buyOrder, styles, priceEach, priceEditText, contract, requestCode)() }
    }

    fun launchPayPreview(
        scope: CoroutineScope,
        context: Context,
        launcher: ActivityLaunchable,
        price: String,
        gameId: String,
        p2pMode: Boolean,
        goodsId: String,
        sellOrders: List<SellOrder>,
        goods: MarketGoods,
        buyButton: ProgressButton,
        page: TradePage,
        host: BuffActivity,
        contract: BatchBuyContract,
        payPreviewFilters: Map<String, Any>?
    ) {
        scope.launchTask {
            // Batch-buy state is tagged PayScene.BATCH_BUY and wraps the host, context, scope and
            // launcher. The flow then starts at PayStep.INIT, and PayImpl drives the later steps
            // from this state.
            val basicData = PayStateBasicData(PayLifeHost.from(host), context, scope, price, gameId, PayScene.BATCH_BUY, launcher)
            val state = BatchBuyStateData(basicData, goodsId, buyButton, page, goods, p2pMode, sellOrders, contract, payPreviewFilters)
            PayImpl.continuePayFlow(PayStep.INIT, state)
        }
    }

    fun launchRentPay(
        activity: BuffActivity,
        gameId: String,
        goodsId: String,
        sellOrderId: String,
        goodsName: String,
        buyContract: BuyContract,
        buyButton: ProgressButton,
        goods: Goods? = null,
        page: TradePage,
        scope: CoroutineScope = activity,
        context: Context = activity,
        launcher: ActivityLaunchable = activity,
        depositPrice: String,
        rentUnitPrice: String,
        rentalDays: String,
        rentType: RentType,
        rentOrderId: String? = null,
        rentDelayDay: Int? = null,
        rentInformationFee: String? = null,
        renewSteamId: String? = null
    ) {
        // scope, context and launcher default to the activity itself. Every argument is passed to
        // onRentClick by name inside the coroutine.
        scope.launchTask { onRentClick(
            price = depositPrice,
            days = rentalDays,
            daysNumber = rentUnitPrice,
            depositPrice = rentInformationFee,
            activity = activity,
            context = context,
            coroutineScope = scope,
            goodsName = gameId,
            rentType = rentType,
            payCallback = launcher,
            goodsId = goodsId,
            buyButton = buyButton,
            tradePage = page,
            message = rentOrderId,
            preferredDay =
            rentDelayDay, goods = goods, sellOrderId = sellOrderId,
            billOrderId = goodsName,
            requester = buyContract, title = renewSteamId) }

    }

    fun launchSellOrderBuy(
        activity: BuffActivity,
        mode: OrderMode,
        gameId: String,
        goodsId: String,
        sellOrderId: String,
        goodsName: String,
        price: String,
        buyContract: BuyContract,
        buyButton: ProgressButton,
        goods: Goods? = null,
        page: TradePage,
        scope: CoroutineScope = activity,
        context: Context = activity,
        launcher: ActivityLaunchable = activity,
        isAuction: Boolean = false,
        auctionBillOrderId: String? = null,
        auctionBillOrderSteamId: String? = null
    ) {
        // scope, context and launcher default to the activity. The buy flow runs in onBuyClick
        // with all values passed by name.
        scope.launchTask { onBuyClick(
            activity = activity,
            context = context,
            coroutineScope = scope,
            goodsPrice = price,
            goodsName = gameId,
            payCallback = launcher,
            goodsId = goodsId,
            buyButton = buyButton,
            tradePage = page,
            goods = goods,
            orderMode = mode,
            billOrderId = sellOrderId,
            auctionId = goodsName,
            requester = buyContract,
            disableSteam = isAuction,
            bundleBuyId = auctionBillOrderId,
            remark = auctionBillOrderSteamId
        ) }

    }

    fun launchAuctionBid(
        contract: AuctionBidContract,
        host: BuffActivity,
        button: ProgressButton,
        gameId: String,
        auctionOrderId: String,
        bidPrice: Double,
        payScene: PayScene = PayScene.AUCTION_BID_PRICE
    ) {
        // payScene defaults to AUCTION_BID_PRICE. The continuation is built and invoked inside a
        // task on the host.
        host.launchTask { AuctionBidDepositPaymentContinuation(host, bidPrice, gameId, payScene, button, auctionOrderId, contract)() }

    }

    fun launchAuctionPay(
        contract: AuctionBidContract,
        host: BuffActivity,
        button: ProgressButton,
        gameId: String,
        auctionOrderId: String,
        payMethodId: String,
        bidPrice: Double,
        payScene: PayScene = PayScene.AUCTION_BID_PRICE,
        isContinuePay: Boolean
    ) {
        // The continuation receives isContinuePay and payMethodId, along with the bid price and
        // the auction order id.
        host.launchTask { ContinueAuctionBidDepositPaymentContinuation(
            activity = host,
            gameId = gameId,
            launcher = payScene,
            button = button,
            auctionOrderId = auctionOrderId,
            price = bidPrice,
            contract = contract,
            continuePay = isContinuePay,
            paymentId = payMethodId
        )() }
    }

    fun launchAuctionBuyout(
        context: BuffActivity,
        gameId: String,
        goodsId: String,
        goodsName: String,
        auctionOrderId: String,
        bidBuyoutPrice: Double,
        buyoutButton: ProgressButton,
        buyContract: BuyContract,
        page: TradePage,
        goods: Goods? = null
    ): Job {
        // Returns the Job, so the caller can cancel or await the buyout task.
        return context.launchTask { AuctionBuyoutPaymentContinuation(
            activity = context,
            price = bidBuyoutPrice,
            gameId = gameId,
            goodsId = goodsId,
            buyButton = buyoutButton,
            tradePage = page,
            goods = goods,
            goodsName = goodsName,
            sellOrderId = auctionOrderId,
            contract = buyContract
        )() }
    }

    fun createBuyHistoryPage(
        scope: CoroutineScope,
        context: Context,
        launcher: ActivityLaunchable,
        button: ProgressButton,
        contract: BuyContract,
        billOrder: BillOrder,
        host: BuffActivity
    ): SingleBuyStateData {
        // The !! throws a NullPointerException when the bill order has no goods, so only orders
        // that carry goods may be passed here.
        val sellOrder = billOrder.goods!!
        // Price and game id come from the bill order, with scene BUY_HISTORY.
        val payStateBasicData = PayStateBasicData(PayLifeHost.from(host), context, scope, billOrder.price, billOrder.gameId, PayScene.BUY_HISTORY, launcher)
        // Presetting the payment id and price info lets the rebuilt flow reuse the bill order's
        // own method and amounts.
        payStateBasicData.paymentId = billOrder.payMethod
        payStateBasicData.priceInfo = billOrder
        // The page listener wraps the button and context through PayContextProvider.
        payStateBasicData.stateListener = PayPageData(button, PayContextProvider(context))
        payStateBasicData.orderTitle = billOrder.buyerSteamId
        // Mode is found by matching OrderMode.value against billOrder.mode, and a null or unknown
        // mode falls back to AUTO. A null sellOrderId becomes an empty string.
        return SingleBuyStateData(payStateBasicData,
                billOrder.goodsId,
                button,
                TradePage.BUY_HISTORY,
                sellOrder,
                billOrder.mode?.let { OrderMode.values().find { it.value == billOrder.mode } } ?: OrderMode.AUTO,
                billOrder.sellOrderId?: "",
                sellOrder.name,
                contract).also {
            it.basicData.priceInfo = billOrder
        }

    }

    fun createRentHistoryPage(
        scope: CoroutineScope,
        context: Context,
        launcher: ActivityLaunchable,
        button: ProgressButton,
        contract: BuyContract,
        billOrder: BillOrder,
        host: BuffActivity
    ): SingleRentStateData {
        // As above, the !! requires the bill order to carry goods.
        val sellOrder = billOrder.goods!!
        // The order is a renewal only when rentStatus is one of the paying, paid-success or
        // paid-fail renewal values. For example, RENT_RENEWAL_PAID_FAIL selects RENT_RENEW, while
        // a null status selects RENT_NEW.
        val renewState = listOf<String?>(RentRenewalStatus.RENT_RENEWAL_PAYING.value, RentRenewalStatus.RENT_RENEWAL_PAID_SUCCESS.value, RentRenewalStatus.RENT_RENEWAL_PAID_FAIL.value).contains(billOrder.rentStatus)
        // A null rentPrice gives an empty price string, and the scene is RENT_HISTORY.
        val payStateBasicData = PayStateBasicData(PayLifeHost.from(host), context, scope, billOrder.rentPrice?.toString() ?: "", billOrder.gameId, PayScene.RENT_HISTORY, launcher)
        payStateBasicData.paymentId = billOrder.payMethod
        payStateBasicData.priceInfo = billOrder
        // Rent history uses PayContextProvider2, whereas buy history uses PayContextProvider.
        payStateBasicData.stateListener = PayPageData(button, PayContextProvider2(context))
        payStateBasicData.orderTitle = billOrder.buyerSteamId
        // Order mode is fixed to MANUAL_P2P and the page to RENT_IN_HISTORY. Each nullable numeric
        // rent field is turned into a string, or an empty string when null.
        return SingleRentStateData(payStateBasicData,
                billOrder.goodsId, button, TradePage.RENT_IN_HISTORY,
                goods = sellOrder,
                orderMode = OrderMode.MANUAL_P2P,
                sellOrderId = billOrder.sellOrderId ?: "",
                goodsName = sellOrder.name,
                buyContract = contract,
                rentUnitPrice = billOrder.rentUnitPrice?.toString() ?: "",
                rentalDays = billOrder.rentInDay?.toString() ?: "",
                rentType = if (renewState) {
                    RentType.RENT_RENEW
                } else {
                    RentType.RENT_NEW
                },
                rentDepositPrice = billOrder.rentSecurityPrice?.toString()?:"")
    }

    fun createBillOrderPage(
        scope: CoroutineScope,
        context: Context,
        launcher: ActivityLaunchable,
        button: ProgressButton,
        contract: BuyContract,
        billOrder: BillOrder,
        host: BuffActivity
    ): BatchPurchaseState {
        // A null orderTypeV2 is treated as SELL. The expression has no else branch, so these two
        // branches cover every OrderType value.
        return when (billOrder.orderTypeV2 ?: OrderType.SELL) {
            OrderType.SELL -> {
                createBuyHistoryPage(scope, context, launcher, button, contract, billOrder, host)
            }

            OrderType.RENT -> {
                createRentHistoryPage(scope, context, launcher, button, contract, billOrder, host)
            }
        }

    }
}
