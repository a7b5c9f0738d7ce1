/*
 * Runs a payment as a state machine over PayStep. continuePayFlow maps each step to a handler and
 * calls itself again with the step that handler returns, until it gets null or FINAL. Most
 * handlers switch on the concrete PayStateData subtype and either call the per-scene PayOn*
 * objects or act directly. All of them share mutable state through stateData.basicData: method id,
 * price info, split-pay info and the pay page listener. Several handlers return null and resume
 * the flow later, from a launched coroutine, a dialog button or an external-payment callback, so
 * one payment can span several continuePayFlow calls started from different places.
 */
package pay.internal

import android.content.DialogInterface
import app.endpoints.OkResult
import app.listing.router.SplitPayLauncher
import com.netease.buff.R
import app.trade.state.AuctionBidPriceState
import app.trade.state.AuctionListingState
import app.trade.state.BargainState
import app.trade.state.BatchBuyState
import app.trade.state.BuyOrderState
import app.trade.state.PayPageData
import app.trade.state.PayStateData
import app.trade.state.PayStep
import app.trade.state.SingleBuyStateData
import app.trade.state.SingleRentStateData
import app.userCenter.request.PayOrderCreateRequest
import com.netease.buff.core.model.config.NoteTextConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.model.PayMethodType
import com.netease.buff.market.model.PayInfo
import com.netease.buff.userCenter.network.response.WalletSummaryResponse
import com.netease.buff.userCenter.pay.PayActivity
import com.netease.buff.core.BuffActivity
import com.netease.ps.sly.candy.view.ProgressButton
import order.OrderMode
import order.RentType
import kotlinx.coroutines.delay
import notification.NotificationCenter
import pay.scene.PayOnAuctionBidPrice
import pay.scene.PayOnAuctionListing
import pay.scene.PayOnBargains
import pay.scene.PayOnBatchPurchase
import pay.scene.PayOnBuyOrder
import pay.scene.PayOnSinglePurchase
import pay.scene.PayOnSingleRent
import app.pay.PayScene
import splitpay.SplitPayMode as SellType
import ui.dialog.DialogBuilderHelper
import util.CoroutineLauncher
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import util.findActivity
import extensions.findLaunchable

/**
 *
 * Manage the main payment flow
 */
internal object PayImpl {

    /**
     * 支付进行后关闭支付页面，并清除页面监听
     * 部分场景在支付完成时先展示成功状态600ms再关闭
     */
    private suspend fun closePayPageWhenPaymentEngaged(
        state: PayStep,
        stateData: PayStateData
    ) {
        // With no page listener set, only the final clearing runs. With a listener, the page
        // contract is always closed. Before that, a 600 ms success animation plays only for PAID,
        // and only for buy orders, non-P2P batch buys, AUTO or MANUAL single buys, auction
        // listings and single rents. Bargains and auction bids close at once.
        val basicData = stateData.basicData
        basicData.stateListener?.apply {
            when (stateData) {
                is BargainState -> Unit
                is BuyOrderState -> {
                    if (state == PayStep.PAID) {
                        payButton.showSuccess()
                        delay(600)
                    }
                }
                is BatchBuyState -> {
                    if (!stateData.isP2pMode) {
                        if (state == PayStep.PAID) {
                            payButton.showSuccess()
                            delay(600)
                        }
                    }
                }
                is SingleBuyStateData -> {
                    val orderMode = stateData.orderMode
                    when (orderMode) {
                        OrderMode.AUTO, OrderMode.MANUAL -> {
                            if (state == PayStep.PAID) {
                                payButton.showSuccess()
                                delay(600)
                            }
                        }
                        else -> Unit
                    }
                }
                is AuctionBidPriceState -> Unit
                is AuctionListingState, is SingleRentStateData -> {
                    if (state == PayStep.PAID) {
                        payButton.showSuccess()
                        delay(600)
                    }
                }
            }
            contract.close()
        }
        // Clearing the listener means a later call finds no listener and skips the close. It also
        // makes the split-pay dialog fall back to basicData's context and launcher.
        basicData.stateListener = null
    }

    /**
     * Each handler returns the next step or null, and recursion stops on null or FINAL. For
     * example, INIT yields CREATE_PAY_PREVIEW without any work, and the preview handler's result
     * is then followed. UNKNOWN maps straight to FINAL, so it ends the loop. FAILED runs its
     * cleanup and then stops.
     */
    suspend fun continuePayFlow(state: PayStep, stateData: PayStateData) {
        coroutineScope {
            val nextState = when (state) {
                PayStep.INIT -> PayStep.CREATE_PAY_PREVIEW
                PayStep.CREATE_PAY_PREVIEW -> transduceCreatePayPreview(stateData)
                PayStep.SHOW_PAY_CONFIRMATION -> transduceShowPayConfirm(stateData)
                PayStep.CREATE_PAY_ORDER -> transduceCreatePayOrder(stateData)
                PayStep.CREATE_PAY_ORDER_SPLIT -> transduceCreatePayOrderSplit(stateData)
                PayStep.CREATE_PAY_ORDER_EXTERNAL -> transduceCreatePayOrderExternal(stateData)
                PayStep.CREATE_PAY_ORDER_UNDETERMINED -> transduceCreatePayOrderUndetermined(stateData)
                PayStep.CREATE_PAY_ORDER_FAILED -> transduceCreatePayOrderFailed(stateData)
                PayStep.PAID -> transducePaidState(stateData)
                PayStep.FAILED -> {
                    transduceFailedState(stateData)
                    null
                }
                PayStep.CANCELED, PayStep.FINAL -> null
                PayStep.UNKNOWN -> PayStep.FINAL
            }
            // FINAL is never passed into the recursion, so the CANCELED/FINAL branch above is
            // reached only when a caller passes one of those steps in directly.
            if (nextState != null && nextState != PayStep.FINAL) continuePayFlow(nextState, stateData)
        }
    }

    /**
     * Order creation is delegated per scene, and the step returned by the scene object, or null,
     * is what continuePayFlow follows next. Batch buy uses its transduceBatchBuy entry rather than
     * a create-orders call.
     */
    private suspend fun transduceCreatePayOrder(stateData: PayStateData): PayStep? {
        return when (stateData) {
            is BargainState -> {
                PayOnBargains.transduceCreatePayOrders(stateData)
            }
            is BuyOrderState -> {
                PayOnBuyOrder.transduceCreatePayOrders(stateData)
            }
            is BatchBuyState -> {
                PayOnBatchPurchase.transduceBatchBuy(stateData)
            }
            is SingleBuyStateData -> {
                // 购买单件
                PayOnSinglePurchase.transduceCreatePayOrders(stateData)
            }
            is SingleRentStateData -> {
                PayOnSingleRent.transduceCreatePayOrders(stateData)
            }
            is AuctionBidPriceState -> {
                PayOnAuctionBidPrice.transduceCreatePayOrders(stateData)
            }
            is AuctionListingState -> {
                PayOnAuctionListing.transduceCreatePayOrders(stateData)
            }
        }
    }

    private suspend fun transduceCreatePayOrderExternal(stateData: PayStateData): PayStep? {
        return transduceCreateSinglePayOrderExternal(stateData)
    }

    /**
     * The cancellation follow-up is launched under lifeHost and not awaited. The page is closed,
     * or the split-pay contract notified, right away. The handler returns null, so any further
     * step comes only from continueFlow(FAILED) inside the launched block.
     */
    private suspend fun transduceCreatePayOrderFailed(stateData: PayStateData): PayStep? {
        val basicData = stateData.basicData

        basicData.lifeHost.launchWithLaunchable {
            suspend fun supplementCancellation() {
                fun toFailedState() {
                    stateData.continueFlow(PayStep.FAILED)
                    when (stateData) {
                        is BargainState -> Unit
                        is BuyOrderState -> Unit
                        is BatchBuyState -> Unit
                        is SingleBuyStateData -> Unit
                        is SingleRentStateData -> {
                            // Only the rent scene has loading and button state to undo here. The
                            // other scenes need nothing beyond the FAILED signal.
                            stateData.buyContract.dismissLoading()
                            stateData.buyContract.resetButton()
                        }
                        is AuctionBidPriceState -> Unit
                        is AuctionListingState -> Unit
                    }
                }
                // If a paymentLauncher is set, it is invoked with toFailedState as its callback.
                // When paymentLauncher is null, or its call yields null, toFailedState runs
                // directly instead.
                basicData.paymentLauncher?.invoke(
                    basicData.context,
                    basicData.launcher,
                    ::toFailedState
                )?: toFailedState()
            }
            supplementCancellation()
        }

        // Split pay reports the failure to its own contract and leaves the pay page alone. Every
        // other method closes the page through the shared helper, which never plays the success
        // animation for CREATE_PAY_ORDER_FAILED.
        if (basicData.paymentId != PayMethodType.SPLIT_PAY.value) {
            closePayPageWhenPaymentEngaged(PayStep.CREATE_PAY_ORDER_FAILED, stateData)
        } else {
            basicData.splitPayInfo?.contract?.onFailed()
        }
        return null
    }

    private suspend fun transduceCreatePayOrderSplit(stateData: PayStateData): PayStep? {
        val basicData = stateData.basicData
        // Both priceInfo and splitPayInfo must already be set before this step; requireNotNull
        // throws IllegalArgumentException with the given message otherwise.
        val payInfo = requireNotNull(basicData.priceInfo) {
            "split payInfo has not been created yet"
        }

        val splitPayInfo = requireNotNull(basicData.splitPayInfo) {
            "split splitPayInfo has not been created yet"
        }
        val currentPaid = payInfo.id

        // The request result is handled inside this launch, so the handler itself returns null
        // immediately. Any next step is started from the response branches below.
        basicData.lifeHost.launchWithLaunchable {
            val response = CoroutineLauncher.async(Dispatchers.IO) {
                    // Batch buy, rent renewal and both auction scenes have no split sell type. For
                    // them no request is sent, response stays null, and this attempt ends with
                    // nothing shown.
                    val sellType = when (stateData) {
                        is BargainState -> SellType.BARGAIN
                        is BuyOrderState -> SellType.BUY_ORDER
                        is BatchBuyState -> null
                        is SingleBuyStateData -> SellType.SINGLE_BUY
                        is SingleRentStateData -> when (stateData.rentType) {
                            RentType.RENT_NEW -> SellType.SINGLE_RENT
                            RentType.RENT_RENEW -> null
                        }
                        is AuctionBidPriceState, is AuctionListingState -> null
                    }
                    if (sellType != null) {
                        // payInfo.id, the split method id and the text form of currentAmountToPay
                        // are sent together with the scene's sell type.
                        PayOrderCreateRequest(
                            basicData.gameId,
                            currentPaid,
                            splitPayInfo.splitPayMethodId,
                            splitPayInfo.currentAmountToPay.toString(),
                            sellType
                        ).seed()
                    } else {
                        null
                    }
                }.await()

            response?.let {
                // A MessageResult carries text for the user. Creation scenes show a non-cancelable
                // dialog whose only button calls payInfo.onLaunch and then moves to
                // CREATE_PAY_ORDER_UNDETERMINED. History scenes toast the message and move there
                // at once. Any other scene shows nothing.
                if (response is MessageResult<*>) {
                    when (basicData.scene) {
                        PayScene.BATCH_BUY, PayScene.BUY_ITEM, PayScene.BARGAIN_CREATION, PayScene.BUY_ORDER_CREATION,
                        PayScene.RENT_IN, PayScene.RENT_RENEW, PayScene.AUCTION_LISTING, PayScene.AUCTION_BID_PRICE -> {
                            // Prefers the pay page's context and launchable while the page
                            // listener exists, and falls back to basicData's context and launcher
                            // once the page has been closed.
                            val uiContext = basicData.stateListener?.contract?.context ?: basicData.context
                            val launchable = basicData.stateListener?.contract?.context?.findLaunchable()
                                ?: basicData.launcher
                            val onCancel: (DialogInterface, Int) -> Unit = { _, _ ->
                                payInfo.onLaunch(launchable, basicData.gameId)
                                CoroutineLauncher.launch(basicData.scope) {
                                    // The dialog callback is not suspending, so the next step runs
                                    // in a coroutine on basicData.scope.
                                    continuePayFlow(PayStep.CREATE_PAY_ORDER_UNDETERMINED, stateData)
                                }
                            }
                            DialogBuilderHelper.builder(uiContext)
                                .setMessage(response.message)
                                .setNegativeButton(R.string.buff_cancel, onCancel)
                                .setCancelable(false)
                                .show()
                        }
                        PayScene.BUY_HISTORY, PayScene.BARGAIN_HISTORY, PayScene.BUY_ORDER_HISTORY, PayScene.RENT_HISTORY -> {
                            basicData.lifeHost.toast(response.message, false)
                            continuePayFlow(PayStep.CREATE_PAY_ORDER_UNDETERMINED, stateData)
                        }
                        else -> Unit
                    }
                } else if (response is OkResult<*>) {
                    // On success, an external split method first tells the contract that the order
                    // was created, then hands off to CREATE_PAY_ORDER_EXTERNAL. An internal method
                    // refreshes the wallet summary and reports a part paid.
                    if (splitPayInfo.splitPayMethodId in PayMethodType.externalPayMethodIds) {
                        splitPayInfo.contract.onPayOrderCreated(currentPaid, splitPayInfo.currentAmountToPay.toString())
                        continuePayFlow(PayStep.CREATE_PAY_ORDER_EXTERNAL, stateData)
                    } else { // 刷新钱包余额
                        // lifecycleOwner is dereferenced with !!, so this branch requires lifeHost
                        // to have a lifecycle owner.
                        WalletSummaryResponse.refresh(basicData.lifeHost.lifecycleOwner!!.lifecycleScope)
                        basicData.splitPayInfo?.contract?.onPartPaid()
                    }
                }
            }
        }
        return null
    }

    private suspend fun transduceCreatePayOrderUndetermined(stateData: PayStateData) : PayStep? {
        // The page is closed first. The per-scene UI reset then runs in a lifeHost launch, through
        // paymentLauncher when one is set, just as in the failed path.
        closePayPageWhenPaymentEngaged(PayStep.CREATE_PAY_ORDER_UNDETERMINED, stateData)
        stateData.basicData.lifeHost.launchWithLaunchable {
            suspend fun supplementUndetermined() {
                fun toUndeterminedState() {
                    when (stateData) {
                        is BargainState -> Unit
                        is BuyOrderState -> {
                            // For buy orders the contract is reset only when the chosen method is
                            // one of the external ones. The other scenes below reset their buttons
                            // or loading state unconditionally.
                            if (stateData.basicData.paymentId in PayMethodType.externalPayMethodIds) {
                                stateData.contract.reset()
                            }
                        }
                        is BatchBuyState -> {
                            stateData.contract.reset()
                        }
                        is SingleBuyStateData -> {
                            stateData.buyContract.dismissLoading()
                            stateData.buyButton.reset()
                        }
                        is SingleRentStateData -> {
                            stateData.buyContract.dismissLoading()
                            stateData.buyContract.resetButton()
                        }
                        is AuctionBidPriceState -> {
                            stateData.button.reset()
                        }
                        is AuctionListingState -> {
                            stateData.contract.dismissLoading()
                            stateData.contract.reset()
                        }
                    }
                    // UNKNOWN is signalled only after the UI reset; continuePayFlow maps UNKNOWN
                    // straight to FINAL.
                    stateData.continueFlow(PayStep.UNKNOWN)
                }

                stateData.basicData.paymentLauncher?.invoke(
                    stateData.basicData.context,
                    stateData.basicData.launcher,
                    ::toUndeterminedState
                ) ?: toUndeterminedState()
            }

            supplementUndetermined()
        }

        return null // 此状态为最终状态-无,不再进行状态转移
    }

    /**
     * Batch buy enters this step with password verification and single rent with its initial-state
     * handler. The other scenes have a dedicated preview call. Whatever step the scene object
     * returns decides where the flow goes next.
     */
    private suspend fun transduceCreatePayPreview(stateData: PayStateData): PayStep? {
        return when (stateData) {
            is BargainState -> {
                PayOnBargains.transduceCreatePayPreview(stateData)
            }
            is BuyOrderState -> {
                PayOnBuyOrder.transduceCreatePayPreview(stateData)
            }
            is SingleBuyStateData -> {
                PayOnSinglePurchase.transduceCreatePayPreview(stateData)
            }
            is BatchBuyState -> {
                PayOnBatchPurchase.transduceVerifyPassword(stateData)
            }
            is SingleRentStateData -> {
                PayOnSingleRent.transduceInitialState(stateData)
            }
            is AuctionBidPriceState -> {
                PayOnAuctionBidPrice.transduceCreatePayPreview(stateData)
            }
            is AuctionListingState -> {
                PayOnAuctionListing.transduceCreatePayPreview(stateData)
            }
        }
    }

    private suspend fun transduceCreateSinglePayOrderExternal(stateData: PayStateData) : PayStep? {
        val basicData = stateData.basicData
        // The pay page listener must still be set when this step runs, because its contract's
        // context supplies the activity below and !! throws otherwise.
        val stateListener = basicData.stateListener!!

        // The split-pay method id takes precedence over paymentId when split-pay info exists. An
        // id outside the groups below returns CREATE_PAY_ORDER_FAILED before any payment is
        // started.
        val toUseMethodId = basicData.splitPayInfo?.splitPayMethodId ?: basicData.paymentId
        val externalPayMethod = when (toUseMethodId) {
            PayMethodType.EXTERNAL_HUA_BEI_APP.value, PayMethodType.EXTERNAL_HUA_BEI_PAGE.value -> {
                ExternalPayMethod.ALIPAY
            }
            PayMethodType.ALIPAY_BALANCE_WITH_ZFT.value, PayMethodType.COMBINED_ALIPAY_FIRST_WITH_ZFT.value,
            PayMethodType.COMBINED_OTHERS_FIRST_WITH_ZFT.value,
            PayMethodType.EXTERNAL_ALIPAY_APP_WITH_ZFT.value, PayMethodType.EXTERNAL_HUA_BEI_APP_WITH_ZFT.value  -> {
                ExternalPayMethod.ALIPAY_ZFT
            }
            PayMethodType.WECHAT_APP.value, PayMethodType.WECHAT_WEB.value -> {
                ExternalPayMethod.WE_CHAT
            }
            PayMethodType.NETEASE_PAY_APP.value, PayMethodType.NETEASE_PAY_WEB.value,
            PayMethodType.COMBINE_PAY_NETEAST_PAY.value -> {
                ExternalPayMethod.NETEASE_PAY
            }
            else -> return PayStep.CREATE_PAY_ORDER_FAILED
        }

        // hasDiscount is true only when paymentId is set and its entry in preCheckData.payMethods
        // has freePay true. A missing id, missing pre-check data or missing entry all give false.
        // The lookup uses paymentId even when a split method id was chosen above.
        val hasDiscount = basicData.paymentId?.let { method ->
            basicData.preCheckData?.payMethods?.firstOrNull { it.payMethodId == method }?.freePay ?: false
        } ?: false

        // The helper's callbacks are plain functions, so each schedules its follow-up on
        // basicData.scope rather than suspending.
        fun supplementUndetermined() {
            CoroutineLauncher.launch(basicData.scope) {
                continuePayFlow(PayStep.CREATE_PAY_ORDER_UNDETERMINED, stateData)
            }
        }

        fun supplementSuccess(paidInfo: PayInfo) {
            CoroutineLauncher.launch(basicData.scope) {
                when (stateData) {
                    is BargainState -> Unit
                    is BuyOrderState -> Unit
                    is BatchBuyState ->{
                        // assign to buyId
                        val buyId = stateData.sellOrders.first().id
                        // The single bill order is keyed by the first sell order's id. first()
                        // throws on an empty sellOrders, and this cast and the ones below throw
                        // ClassCastException if paidInfo is not a BillOrder.
                        stateData.billOrders = mapOf(buyId to paidInfo as BillOrder)
                    }
                    is SingleBuyStateData -> {
                        basicData.billOrder = paidInfo as BillOrder
                    }
                    is SingleRentStateData -> {
                        basicData.billOrder = paidInfo as BillOrder
                    }
                    is AuctionBidPriceState -> {
                        /**do nothing*/
                    }
                    is AuctionListingState -> {
                        /**do nothing*/
                    }
                }
                // A split payment only records a part paid on its contract and leaves the flow
                // where it is. Any other method advances to PAID.
                if (basicData.paymentId == PayMethodType.SPLIT_PAY.value) {
                    basicData.splitPayInfo?.contract?.onPartPaid()
                } else {
                    stateData.continueFlow(PayStep.PAID)
                }
            }
        }

        // The activity comes from the pay page's context and is cast to BuffActivity. The first
        // callback leads to the undetermined state and the second to success handling. priceInfo
        // must be set, since it is read with !!.
        ExternalPayHelper(
            externalPayMethod,
            stateListener.contract.context.findActivity() as BuffActivity,
            basicData.scene,
            {
                supplementUndetermined()
            },
            { paidInfo -> //on success
                supplementSuccess(paidInfo)
            },
            hasDiscount
        ).payByMethod(
            basicData.gameId,
            basicData.priceInfo!!,
            basicData.splitPayInfo
        )
        // Returns null at once, so the next step comes only from the helper's callbacks above.
        return null
    }

    private suspend fun transduceFailedState(stateData: PayStateData) {
        coroutineScope {
            // Only batch buy has failure handling here, calling its contract's onFailure; every
            // other scene does nothing.
            when (stateData) {
                is SingleRentStateData -> Unit
                is BargainState -> Unit
                is BuyOrderState -> Unit
                is SingleBuyStateData -> Unit
                is BatchBuyState -> {
                    stateData.contract.onFailure()
                }
                is AuctionBidPriceState -> Unit
                is AuctionListingState -> Unit
            }

            PayStep.FINAL
        }
    }

    private suspend fun transducePaidState(stateData: PayStateData) : PayStep? {
        // Closes the page, with the success animation where that scene enables it, and then
        // refreshes notifications before running the scene's finish logic.
        closePayPageWhenPaymentEngaged(PayStep.PAID, stateData)

        NotificationCenter.refresh()
        // The scene's finish step runs inside a lifeHost launch and is followed with
        // continuePayFlow only when it is non-null. This handler itself returns null, so the outer
        // recursion stops here.
        stateData.basicData.lifeHost.launchWithLaunchable {
            suspend fun supplementSuccess() {
                // Each scene names its post-payment handler differently. Batch buy goes to its
                // confirmation step, and single rent goes to its rent-renew handler.
                val nextStep = when (stateData) {
                    is BargainState -> {
                        PayOnBargains.transduceFinish(stateData)
                    }
                    is BuyOrderState -> {
                        PayOnBuyOrder.transduceFinalState(stateData)
                    }
                    is BatchBuyState -> {
                        PayOnBatchPurchase.transduceConfirmation(stateData)
                    }
                    is SingleBuyStateData -> {
                        PayOnSinglePurchase.transducePaidState(stateData)
                    }
                    is SingleRentStateData -> {
                        PayOnSingleRent.transduceRentRenewState(stateData)
                    }
                    is AuctionBidPriceState -> {
                        PayOnAuctionBidPrice.transduce(stateData)
                    }
                    is AuctionListingState -> {
                        PayOnAuctionListing.transduceFinishListing(stateData)
                    }
                }
                nextStep?.let {
                    continuePayFlow(nextStep, stateData)
                }
            }

            supplementSuccess()
        }

        return null
    }

    private suspend fun transduceShowPayConfirm(stateData: PayStateData) : PayStep? {
        // Only single buy sets these. For every other scene PayActivity gets a false filter flag
        // and a null filteredSellerId.
        var isSingleBuy = false
        var userId: String? = null
        when (stateData) {
            is BargainState ->          Unit
            is BuyOrderState ->         Unit
            is BatchBuyState ->         Unit
            is SingleBuyStateData ->    {
                isSingleBuy = true
                userId = stateData.sellOrderId
            }
            is SingleRentStateData ->   Unit
            is AuctionBidPriceState->   Unit
            is AuctionListingState->   Unit
        }

        val basicData = stateData.basicData

        // preCheckData must be set by an earlier step, since !! throws otherwise. It supplies the
        // method list and note text shown on the pay screen.
        val paymentData = basicData.preCheckData!!

        // A null here for non-single-buy scenes makes the auction arguments below fall back to
        // false or null.
        val singleBuyStateData = stateData as? SingleBuyStateData

        val payController = object : PayController {
            // Called by the pay screen with the user's choices. These fields are written to
            // basicData before the coroutine starts, so later steps read the chosen method,
            // channel, split flag and page listener from there. payPassword is kept in
            // currencyCode.
            override fun onPayConfirmed(
                currentAmount: String,
                payMethodId: String,
                couponId: String?,
                payButton: ProgressButton,
                payPageContract: PayPageContract,
                payPassword: String?,
                foldContainsNonEpay: Boolean,
                payChannelValue: PayMethodInfo.ChannelValue?
            ) {
                basicData.apply {
                    currencyCode = payPassword
                    paymentId = payMethodId
                    stateListener = PayPageData(payButton, payPageContract)
                    splitPayEnabled = foldContainsNonEpay
                    selectedChannel = payChannelValue
                }

                CoroutineLauncher.launch(basicData.scope) {
                    basicData.stateListener = PayPageData(payButton, payPageContract)
                    when (stateData) {
                        is BargainState -> Unit
                        is BuyOrderState -> Unit
                        is BatchBuyState -> Unit
                        is SingleBuyStateData -> {
                            // For single buy and rent, couponId is kept as the order or rent
                            // remark. Under split pay, the confirmed amount is also stored in
                            // basicData.token.
                            stateData.orderRemark = couponId
                            if (payMethodId == PayMethodType.SPLIT_PAY.value) {
                                basicData.token = currentAmount
                            }
                        }
                        is SingleRentStateData -> {
                            stateData.rentRemark = couponId
                            if (payMethodId == PayMethodType.SPLIT_PAY.value) {
                                basicData.token = currentAmount
                            }
                        }
                        is AuctionBidPriceState -> Unit
                        is AuctionListingState -> Unit
                    }
                    // Split pay closes this pay page and hands the whole state to SplitPayLauncher
                    // instead of creating the order here. Any other method proceeds to
                    // CREATE_PAY_ORDER.
                    if (payMethodId == PayMethodType.SPLIT_PAY.value) {
                        // 如果选择了拆分支付
                        payPageContract.close()
                        SplitPayLauncher.start(stateData)
                    } else {
                        continuePayFlow(PayStep.CREATE_PAY_ORDER, stateData)
                    }
                }
            }

            // The screen may submit only while lifeHost is active.
            override fun canSubmit(): Boolean {
                return basicData.lifeHost.isActive
            }
        }

        CoroutineLauncher.launch(basicData.scope) {
            // The screen is opened from a coroutine on basicData.scope. orderTitle is read with
            // !!, so it must be set. The whole stateData is passed along as payStateData.
            PayActivity.start(
                basicData.launcher,
                basicData.price.toDouble(),
                basicData.gameId,
                paymentData.payMethods,
                paymentData.noteText?.let(::NoteTextConfig),
                useFilterItemsWithSeller = isSingleBuy,
                filteredSellerId = userId,
                payController = payController,
                scene = basicData.scene,
                buyForAuctionBuyout = singleBuyStateData?.buyForAuctionBuyout ?: false,
                isAuctionOrderBuyOutResponse = singleBuyStateData?.isAuctionBuy ?: false,
                auctionBillOrderId = singleBuyStateData?.auctionBillOrderId,
                taskBuilder = basicData.orderTitle!!,
                payStateData = stateData
            )
        }

        // Returning null stops continuePayFlow here; the flow resumes only when onPayConfirmed is
        // called.
        return null
    }
}
