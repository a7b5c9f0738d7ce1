/*
 * Drives a single-item purchase through its steps: each transduce function takes the shared
 * SingleBuyStateData, performs one step and returns the next PayStep, or returns null and later
 * resumes the flow itself through PayImpl.continuePayFlow. The preview step fetches a steamId,
 * runs a buy pre-check and moves on to confirmation. The order step creates a bill order and
 * records it, its pay info and any error prompt in basicData. The paid step notifies the buy
 * contract and then either shows a toast or opens the paid result page. Steps share state only
 * through stateData.basicData, so the preview must set steamId before the order step, and a
 * successful order must set priceInfo before the paid step.
 */
package pay.scene

import android.content.Context
import android.content.DialogInterface
import extensions.formatPrice
import app.endpoints.OkResult
import goodsstate.GoodsStateManager
import extensions.launchOnUI as launchScoped
import utils.toast
import extensions.withIO as withIoScope
import extensions.withUI as withMainScope
import app.market.request.BillOrderRequest
import app.market.request.GoodsBuyPreCheckRequest
import app.market.steam.SteamIdRequester
import app.trade.state.PayPageData as PayPageHolder
import app.trade.state.PayStep
import app.trade.state.SingleBuyStateData
import app.trade.state.SplitPayInfo
import app.trade.contract.BuyContract
import app.pay.result.PaidPageArgs
import app.pay.result.PayResultRouter
import app.pay.TradePage as PaySource
import app.pay.result.bindBuyButton
import app.pay.result.lifecycleOwner
import app.pay.result.withLauncher
import pay.internal.PayImpl
import app.prompt.showPrompt
import resources.ResourceIds2
import order.OrderMode
import app.wallet.DepositRouter
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.market.activity.purchases.PurchasesActivity
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.MarketGoodsHeader
import com.netease.buff.market.model.PayInfo
import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.model.PayMethodType
import com.netease.buff.market.network.response.PayPreCheckResponse
import com.netease.buff.userCenter.network.response.WalletSummaryResponse
import com.netease.ps.sparrow.activity.ActivityLaunchable
import kotlinx.coroutines.CoroutineScope
import ui.dialog.DelayHelper
import ui.dialog.DialogBuilderHelper

/**
 * Holds no state of its own; everything a step needs or produces travels in the SingleBuyStateData
 * passed to it.
 */
object PayOnSinglePurchase {

    /**
     * Outcome of one order attempt. On success billOrder and payInfo both hold the same BillOrder,
     * and errorPrompt is null. On failure both are null and errorPrompt is a deferred UI action
     * that the caller runs later with a context, a launcher and a callback that the prompt invokes
     * once it is done. A wrong pay password yields CANCELED with all three null.
     */
    data class CreatePayOrderResult(
        val nextState: PayStep?,
        val billOrder: BillOrder?,
        val payInfo: PayInfo?,
        val errorPrompt: ((Context, ActivityLaunchable, () -> Unit) -> Unit)?
    )

    /**
     * Always returns null, because the steamId arrives asynchronously. The flow continues from the
     * callbacks instead: success goes to buyPreviewAction, and cancellation resets the button and
     * continues with CANCELED.
     */
    suspend fun transduceCreatePayPreview(
        stateData: SingleBuyStateData
    ) : PayStep? {
        stateData.buyButton.startLoading()
        SteamIdRequester.requestSteamId(stateData.basicData.context, { steamId ->
            stateData.basicData.scope.launchScoped {
                buyPreviewAction(stateData, steamId)
            }
        }, {
            stateData.basicData.scope.launchScoped {
                stateData.buyButton.reset()
                PayImpl.continuePayFlow(PayStep.CANCELED, stateData)
            }
        })
        return null
    }

    /**
     * Runs the pre-check and resumes the flow from its callbacks. Failure resets the button,
     * reports the error and continues with FAILED. Success stops the loading state, keeps the
     * pre-check data in basicData and continues with SHOW_PAY_CONFIRMATION.
     */
    private suspend fun buyPreviewAction(
        stateData: SingleBuyStateData,
        steamId: String
    ) {
        val basicData = stateData.basicData
        // Stored here because transduceCreatePayOrders and transducePaidState later read steamId
        // with !!, so this must run before either of them.
        basicData.steamId = steamId
        // The pay page (PayImpl) reads the Steam id as orderTitle, as in the other scenes.
        basicData.orderTitle = steamId
        preCheckAndBuy(
            basicData.context,
            basicData.gameId,
            stateData.sellOrderId,
            basicData.price,
            null,
            stateData.buyForAuctionBuyout,
            stateData.isAuctionBuy,
            stateData.auctionBillOrderId,
            steamId,
            { preCheckedResult ->
                stateData.buyButton.reset()
                handlePreCheckResult(stateData, preCheckedResult)
                basicData.scope.launchScoped {
                    PayImpl.continuePayFlow(PayStep.FAILED, stateData)
                }
            },
            { preCheckedData ->
                stateData.buyButton.stopLoading()
                basicData.preCheckData = preCheckedData
                basicData.scope.launchScoped {
                    PayImpl.continuePayFlow(PayStep.SHOW_PAY_CONFIRMATION, stateData)
                }
            }
        )
    }

    /**
     * The !! reads require paymentId and stateListener to be filled in by earlier steps and
     * steamId to be set by buyPreviewAction. The order mode picks the p2p flag: MANUAL_P2P and
     * PACKAGE count as p2p, which skips the minimum loading delay inside createPayOrder.
     */
    suspend fun transduceCreatePayOrders(stateData: SingleBuyStateData) : PayStep? {
        val result = createPayOrder(
            stateData.basicData.paymentId!!,
            stateData.sellOrderId,
            stateData.buyContract,
            stateData.basicData.stateListener!!,
            stateData.basicData.gameId,
            stateData.basicData.price,
            stateData.orderRemark,
            when (stateData.orderMode) {
                OrderMode.AUTO, OrderMode.MANUAL -> false
                OrderMode.MANUAL_P2P, OrderMode.PACKAGE -> true
            },
            stateData.basicData.currencyCode,
            stateData.basicData.splitPayInfo,
            stateData.basicData.splitPayEnabled,
            stateData.basicData.selectedChannel,
            stateData.buyForAuctionBuyout,
            stateData.isAuctionBuy,
            stateData.auctionBillOrderId,
            stateData.basicData.steamId!!
        )

        val billOrder = result.billOrder
        // Only a successful order updates billOrder and tells the split-pay contract the new order
        // id and price.
        if (billOrder != null) {
            stateData.basicData.billOrder = billOrder
            val splitPayInfo = stateData.basicData.splitPayInfo
            if (splitPayInfo != null) {
                splitPayInfo.contract.onPayOrderCreated(billOrder.id, billOrder.price)
            }
        }
        // Assigned on every outcome, so a failed attempt clears priceInfo to null and installs its
        // error prompt as paymentLauncher for the caller to show.
        stateData.basicData.priceInfo = result.payInfo
        stateData.basicData.paymentLauncher = result.errorPrompt
        return result.nextState
    }

    suspend fun transducePaidState(stateData: SingleBuyStateData) : PayStep? {
        val basicData = stateData.basicData
        // Requires priceInfo, which only a successful createPayOrder sets; its id is the bill
        // order id.
        stateData.buyContract.onPaid(stateData.sellOrderId, stateData.basicData.priceInfo!!.id)
        // AUTO and MANUAL orders finish right here with a toast. MANUAL_P2P and PACKAGE skip this
        // block and go to the paid result page below.
        if (stateData.orderMode != OrderMode.MANUAL_P2P && stateData.orderMode != OrderMode.PACKAGE) {
            val context = basicData.context
            val toastText = context.getString(
                when (stateData.orderMode) {
                    OrderMode.AUTO -> ResourceIds2.paidAutoDelivery
                    OrderMode.MANUAL -> ResourceIds2.paidManualDelivery
                    OrderMode.MANUAL_P2P -> throw IllegalStateException("mode ${OrderMode.MANUAL_P2P} should've been handled already.")
                    OrderMode.PACKAGE -> ResourceIds2.paidManualDelivery
                },
                stateData.goodsName
            )
            basicData.context.toast(toastText)
            // Tells observers of inventory goods state that something changed, since the purchase
            // affects it.
            GoodsStateManager.notifyChanged(GoodsStateManager.Source.INVENTORY)
            // The id reported depends on the page the purchase started from. Sell-side pages
            // report the sell order id, and buy-history pages report the bill order id. Any other
            // page throws, since this single-purchase path is not expected from it.
            stateData.buyContract.onPurchased(
                when (stateData.tradePage) {
                    PaySource.SELL,
                    PaySource.SELL_BOOKMARKED,
                    PaySource.SELL_STORE,
                    PaySource.GOODS_DETAILS -> stateData.sellOrderId

                    PaySource.BUY_HISTORY_LIST,
                    PaySource.BUY_HISTORY -> stateData.basicData.priceInfo!!.id

                    PaySource.BATCH_PURCHASE,
                    PaySource.SELL_HISTORY,
                    PaySource.MULTI_SUPPLY,
                    PaySource.SUPPLY,
                    PaySource.TRADE_CENTER_DELIVERY_BATCHED_FOR_SELL,
                    PaySource.TRADE_CENTER_DELIVERY_BATCHED_FOR_RENT,
                    PaySource.TRADE_CENTER_BATCHED,
                    PaySource.TRADE_CENTER_DELIVERY_ACCEPT,
                    PaySource.LEASE,
                    PaySource.RENT_IN_HISTORY,
                    PaySource.RENT_IN_HISTORY_RETURN,
                    PaySource.RENT_OUT_HISTORY,
                    PaySource.TRADE_CENTER_RETRIEVAL_ACCEPT -> throw IllegalStateException("not a possible use case ${stateData.tradePage}")
                }
            )
            return PayStep.FINAL
        }
        // The result page takes bindings tied to the launcher's lifecycle owner, so the buy button
        // and buy contract follow that lifecycle.
        basicData.launcher.withLauncher {
            val lifecycleOwner = basicData.launcher.lifecycleOwner!!
            PayResultRouter.start(
                basicData.launcher,
                PaidPageArgs(
                    source = stateData.tradePage,
                    gameId = basicData.gameId,
                    sellOrderIds = listOf(stateData.sellOrderId),
                    billOrderIds = listOf(stateData.basicData.priceInfo!!.id),
                    buyButtonBinding = bindBuyButton(stateData.buyButton, lifecycleOwner),
                    buyContractBinding = stateData.buyContract.bind(lifecycleOwner),
                    steamId = stateData.basicData.steamId!!
                ).apply {
                    singlePurchase = true
                    // Marks the payment as internal unless the pay method used for the bill order
                    // is one of the external ones.
                    internalPayment = !PayMethodType.externalPayMethodIds.contains(stateData.basicData.priceInfo!!.payMethodId)
                }
            )
        }
        return PayStep.FINAL
    }

    /**
     * The request runs on the IO dispatcher and the callbacks run on the main one. A validated
     * result is either a MessageResult, which goes to onFailed, or an OkResult, whose data is
     * passed on through the server-supplied prompt.
     */
    suspend fun preCheckAndBuy(
        context: Context,
        game: String,
        sellOrderId: String,
        price: String,
        couponId: String?,
        buyForAuctionBuyout: Boolean,
        isAuctionBuy: Boolean,
        auctionBillOrderId: String?,
        steamId: String,
        onFailed: (MessageResult<PayPreCheckResponse>) -> Any,
        onSuccess: (PayPreCheckResponse.Data) -> Any)
    {
        withMainScope {
            val caseResult = withIoScope {
                GoodsBuyPreCheckRequest(
                    game, sellOrderId, price, couponId,
                    buyForAuctionBuyout, isAuctionBuy, auctionBillOrderId, steamId
                ).getValidatedResult()
            }

            when (caseResult) {
                is MessageResult -> onFailed(caseResult)
                is OkResult -> {
                    // Unwraps the response envelope to the pre-check data that onSuccess receives.
                    val data = caseResult.data.data
                    // every way out of the prompt continues the purchase
                    data.promptTextConfig.showPrompt(
                        context,
                        onConfirm = { onSuccess(data) },
                        onCancel = { onSuccess(data) },
                        onSkipped = { onSuccess(data) }
                    )
                }
            }
        }
    }

    /**
     * Errors already shown by global handling are ignored. A business error on the BUY_HISTORY
     * page gets a dialog that can open the market page for the same goods. The goods header is
     * passed only when stateData.goods is non-null. Every other error is a plain toast.
     */
    private fun handlePreCheckResult(
        stateData: SingleBuyStateData,
        result: MessageResult<PayPreCheckResponse>
    ) {
        if (result.handledGlobally) {
            return
        }
        if (result is MessageResult.BusinessError) {
            if (stateData.tradePage == PaySource.BUY_HISTORY) {
                DialogBuilderHelper.builder(stateData.basicData.context)
                    .message(result.message)
                    .positiveButton(ResourceIds2.goToMarket, { _, _ ->
                        MarketGoodsRouter.launchActivity(
                            stateData.basicData.launcher,
                            gameId = stateData.basicData.gameId,
                            goodsId = stateData.goodsId,
                            initGoodsInfo = stateData.goods?.let { MarketGoodsHeader.fromGoods(it) }
                        )
                    })
                    .negativeButton(ResourceIds2.cancel, null)
                    .cancelable(true)
                    .show()
            } else {
                stateData.basicData.context.toast(result.message)
            }
        } else {
            stateData.basicData.context.toast(result.message)
        }
    }

    /**
     * Every outcome resolves to a PayStep. OK becomes CREATE_PAY_ORDER_SPLIT,
     * CREATE_PAY_ORDER_EXTERNAL or PAID. Known business codes pick a prompt or side effect and
     * otherwise become CREATE_PAY_ORDER_FAILED. Network and other errors become
     * CREATE_PAY_ORDER_UNDETERMINED, because the order may exist on the server.
     */
    suspend fun createPayOrder(
        payMethodId: String,
        sellOrderId: String,
        buyContract: BuyContract?,
        payDataHolder: PayPageHolder,
        gameId: String,
        price: String,
        couponId: String?,
        p2pMode: Boolean,
        payPassword: String?,
        splitPayInfo: SplitPayInfo?,
        hasFoldPayMethodNonEpay: Boolean,
        payChannelValue: PayMethodInfo.ChannelValue?,
        buyForAuctionBuyout: Boolean = false,
        isAuctionBuy: Boolean = false,
        auctionBillOrderId: String? = null,
        steamId: String
    ): CreatePayOrderResult = withMainScope {
        val scope = this
        val button = payDataHolder.payButton
        button.loading()
        // Created before the request starts, so the wait below covers the request time as well.
        val minDelay = DelayHelper.MinDelay()
        val caseResult = withIoScope {
            BillOrderRequest(
                gameId, sellOrderId, price, payMethodId,
                couponId = couponId,
                payPassword = payPassword,
                passwordToken = null,
                batchMode = false,
                batchBuyId = null,
                foldContainsNonEpay = hasFoldPayMethodNonEpay,
                payChannelValue = payChannelValue,
                buyForAuctionBuyout = buyForAuctionBuyout,
                isAuctionBuy = isAuctionBuy,
                auctionBillOrderId = auctionBillOrderId,
                steamId = steamId
            ).getValidatedResult()
        }

        // outside p2p mode the loading state is kept for a minimum time
        if (!p2pMode) {
            minDelay.await()
        }

        when (caseResult) {
            is OkResult -> {
                val billOrder = caseResult.data.data

                // Split pay is checked first, so a split order counts as split even when its
                // method is external.
                if (splitPayInfo != null) {
                    CreatePayOrderResult(PayStep.CREATE_PAY_ORDER_SPLIT,
                        billOrder, billOrder, null)
                } else if (PayMethodType.externalPayMethodIds.contains(payMethodId)) {
                    CreatePayOrderResult(PayStep.CREATE_PAY_ORDER_EXTERNAL,
                        billOrder, billOrder, null)
                } else {
                    // Only internal payments reach PAID here, so the wallet summary is refreshed
                    // because the balance has changed.
                    WalletSummaryResponse.refresh(scope)
                    CreatePayOrderResult(PayStep.PAID, billOrder, billOrder, null)
                }
            }

            is MessageResult.BusinessError -> {
                var errorPrompt: ((Context, ActivityLaunchable, () -> Unit) -> Unit)? = null
                var handled = false

                // The server error code chooses the follow-up. Codes that leave errorPrompt null
                // fall back to a toast of the server message below.
                when (caseResult.code) {
                    "Market Cash Not Enough" -> {
                        errorPrompt = { context, launcher, onFinished ->
                            showInsufficientFunds(context, launcher, scope, message = caseResult.message, onFinished = onFinished)
                        }
                    }

                    "SellOrder Canceled",
                    "SellOrder Invalid",
                    "SellOrder Has Successed" -> {
                        // The listing no longer exists, so the contract is told to drop this sell
                        // order instead of refreshing.
                        buyContract?.onSellOrderGone(sellOrderId)
                    }

                    "Zft Need Account Force" -> {
                        errorPrompt = { context, launcher, onFinished ->
                            if (caseResult.response.confirmEntry == null) {
                                context.toast(caseResult.message)
                                onFinished()
                            } else {
                                caseResult.response.confirmEntry.showPrompt(
                                    context,
                                    onCancel = {},
                                    onDismiss = DialogInterface.OnDismissListener { onFinished() }
                                )
                            }
                        }
                    }

                    "SellOrder Has Change" -> {
                        buyContract?.refresh()
                    }

                    "Internal Server Error" -> {
                        buyContract?.refresh()
                        // Marking this handled turns the result into UNDETERMINED rather than
                        // FAILED, since the server error leaves it unclear whether the order was
                        // created.
                        handled = true

                        errorPrompt = { context, launcher, onFinished ->
                            showErrorPrompt(caseResult.message, context, launcher, onFinished) }
                    }

                    "Pay Password Error" -> {
                        // A wrong password pays nothing and keeps the pay page open, its button back, to be tried again.
                        button.reset()
                        button.context.toast(caseResult.message)
                        // Returns out of withMainScope directly, skipping the shared result
                        // construction below.
                        return@withMainScope CreatePayOrderResult(PayStep.CANCELED, null, null, null)
                    }

                    else -> {
                        buyContract?.refresh()
                    }
                }

                CreatePayOrderResult(
                    if (handled) PayStep.CREATE_PAY_ORDER_UNDETERMINED else PayStep.CREATE_PAY_ORDER_FAILED,
                    null, null,
                    errorPrompt = errorPrompt ?: { context: Context, _: ActivityLaunchable, onFinished: () -> Unit ->
                        context.toast(caseResult.message)
                        onFinished()
                    }
                )
            }

            is MessageResult.NetworkError -> {
                // A network failure leaves the order state unknown, so the prompt uses a fixed
                // "undetermined" text and points the user to the purchases page.
                buyContract?.refresh()

                CreatePayOrderResult(
                    PayStep.CREATE_PAY_ORDER_UNDETERMINED, null, null,
                    errorPrompt = { context, launcher, onFinished ->
                        val message = context.getString(ResourceIds2.createOrderUndetermined)
                        showErrorPrompt(message, context, launcher, onFinished)
                    }
                )
            }

            is MessageResult -> {
                buyContract?.refresh()
                // Unlike the other failure branches, this one resets the pay button itself.
                button.reset()

                CreatePayOrderResult(
                    PayStep.CREATE_PAY_ORDER_UNDETERMINED, null, null,
                    errorPrompt = { context, launcher, onFinished ->
                        showErrorPrompt(caseResult.message, context, launcher, onFinished)
                    }
                )
            }
        }
    }

    /**
     * A blank server message shows only the check-purchases hint; otherwise the hint follows on a
     * new line. The dialog cannot be cancelled, and onFinished runs on every dismissal, including
     * after the button opens the purchases page.
     */
    private fun showErrorPrompt(
        rawMessage: String,
        context: Context,
        launcher: ActivityLaunchable,
        onFinished: () -> Unit) {
        val reason = context.getString(ResourceIds2.checkPurchasesHint)

        val tempMessage = if (!rawMessage.isBlank()) {
            "$rawMessage\n$reason"
        } else reason

        DialogBuilderHelper.builder(context)
            .message(tempMessage)
            .positiveButton(ResourceIds2.viewPurchases, { _, _ ->
                PurchasesActivity.start(launcher, false) })
            .cancelable(false)
            .onDismiss { dialog -> onFinished() }
            .show()
    }

    /**
     * The text is chosen in order: an explicit message, then an amount-based text when lacks is
     * given, then a generic text. The order flow passes only a message, so lacks stays null and
     * the suggested top-up amount is 0.
     */
    fun showInsufficientFunds(
        context: Context,
        launcher: ActivityLaunchable,
        scope: CoroutineScope,
        lacks: Double? = null,
        message: String? = null,
        onFinished: () -> Unit
    ) {
        val tempMessage: String = message ?: lacks?.let {
            context.getString(ResourceIds2.balanceNotEnoughWithAmount, formatPrice(it))
        } ?: run {
            context.getString(ResourceIds2.balanceNotEnough)
        }

        val topUpAmount = computeTopUpAmount(lacks)

        DialogBuilderHelper.builder(context)
            .message(tempMessage)
            .positiveButton(ResourceIds2.topUp, { _, _ ->
                DepositRouter.start(launcher, amount = topUpAmount)
            })
            .negativeButton(ResourceIds2.later, null)
            .onDismiss { dialog -> onFinished() }
            .show()

        // Refreshes the balance when the dialog is shown, not after the user has acted on it.
        WalletSummaryResponse.refresh(scope)
    }

    // rounds the missing amount up to the next multiple of 20
    fun computeTopUpAmount(lacks:Double?):Int{
        // A null shortfall counts as 0.0 and returns 0.
        val shortfall = lacks?:0.0
        if (shortfall<=0.0){
            return 0
        }else{
            val roundedUp = Math.ceil(shortfall).toInt()
            // Integer ceiling division by 20: for lacks 41.3, ceil gives 42, (42 + 19) / 20 = 3,
            // so the result is 60. For lacks 20.0, 39 / 20 = 1 gives 20, so exact multiples stay
            // unchanged.
            val roundedToTwenty = ((roundedUp + 20 - 1) / 20) * 20
            return roundedToTwenty
        }
    }


}
