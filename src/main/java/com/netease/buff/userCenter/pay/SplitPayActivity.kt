package com.netease.buff.userCenter.pay

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.netease.buff.core.BuffActivity
import com.netease.buff.entry.WebActivity
import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.network.response.SplitPayPreCheckResponse
import com.netease.buff.userCenter.network.response.SplitPayOrderInfoResponse
import com.netease.ps.sly.candy.view.ProgressButton
import ui.split.SplitPayOrderAdapter as PayMethodsAdapter
import com.netease.buff.R
import app.endpoints.ApiEndpoints
import app.trade.contract.SplitPayContract
import app.trade.state.PayStep
import app.trade.state.SplitPayInfo
import common.AppInstallChecker
import ui.dialog.DialogBuilderHelper as DialogFactory
import com.netease.buff.databinding.SplitPayBinding
import helper.PendingSplitPayHolder
import kotlinx.coroutines.launch
import com.netease.buff.market.model.PayMethodType
import app.trade.state.SplitPayState
import order.OrderType
import pay.internal.PayImpl
import popup.PopupMenuHelper
import prefs.CancelTipState
import router.FeedbackRouter
import splitpay.SplitPayMode as BuyType
import extensions.setDebouncedClick as clickWithGuard
import extensions.hideKeyboard
import extensions.shake
import extensions.show
import com.netease.buff.userCenter.pay.SplitPayViewModel

class SplitPayActivity : BuffActivity() {

    val viewModel: SplitPayViewModel by viewModels()

    lateinit var binding: SplitPayBinding
        private set
    lateinit var splitPayState: SplitPayState
        private set

    /** The pre-check is bound to the input view once; later loads only refresh its pay methods. */
    private var preCheckBound = false

    /** The amount and pay method of the last pay tap, paid once the order's parts were checked. */
    private var chosenPayment: Pair<String, String>? = null

    /** What the pay flow reports back about the part being paid. */
    private val payCallback = object : SplitPayContract {
        override fun onPayOrderCreated(orderId: String, price: String) {
            // From here on a part payment is under way, which blocks back presses and refresh.
            viewModel.paying.value = true
        }

        override fun onPartPaid() {
            getPayButton().reset()
            viewModel.paying.value = false
            refreshPayment()
        }

        override fun onFailed() {
            getPayButton().reset()
            viewModel.paying.value = false
            refreshPayment()
        }

        override fun openHistory() {
            viewModel.payInfo?.onLaunch(this@SplitPayActivity, splitPayState.stateData.basicData.gameId)
            close()
        }
    }

    private fun close() {
        // Paying is cleared first so back presses and refresh are no longer blocked, then the
        // caller gets RESULT_OK.
        viewModel.paying.value = false
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onReResume() {
        super.onReResume()
        // Payment state is reloaded whenever the screen becomes active again.
        refreshPayment()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back is ignored only while paying is true; false or null lets the screen close.
        if (viewModel.paying.value == true) {
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SplitPayBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The pending state is handed over through a static holder; with nothing pending there is
        // no state to show, so the screen closes at once with a still transition.
        val holder = PendingSplitPayHolder.pending()
        if (holder == null) {
            super.finish()
            overridePendingTransition(R.anim.stay, R.anim.stay)
            return
        }

        val state = holder.state()
        // Cleared right after reading so the same state is consumed only once; a later launch
        // without a new pending state finishes immediately.
        PendingSplitPayHolder.setPending(null)
        splitPayState = state

        viewModel.initSplitPayState(splitPayState)

        init()
    }

    private fun init() {
        viewModel.paying.observe(this) { paying ->
            // Pull-to-refresh stays off during a payment, and the menu is rebuilt on every
            // change because its items depend on order status.
            binding.refreshView.isEnabled = paying != true
            showMoreMenu()
        }

        bindSplitPaymentInfo()

        // Both outcomes stop the refresh spinner; only failure shows a message.
        binding.refreshView.setOnRefreshListener {
            viewModel.loadPayInfo(
                { message ->
                    binding.refreshView.isRefreshing = false
                    toastShort(message)
                },
                { binding.refreshView.isRefreshing = false }
            )
        }

        binding.loadingView.setOnRetryListener {
            loadData()
        }

        binding.loadingView.showLoading()
        loadData()
    }

    private fun loadData() {
        viewModel.loadPayInfo(
            { binding.loadingView.setFailed(it) },
            {
                binding.scrollLayout.show()
                binding.loadingView.setLoaded()
                // The cancel tip is considered after the first successful load.
                showCancelPaymentTip()
            }
        )
    }

    private fun refreshPayment() {
        viewModel.loadPayInfo()
    }

    private fun bindSplitPaymentInfo() {
        lifecycleScope.launch {
            viewModel.pageInfo.collect { info ->
                if (info != null) {
                    bindOrderList(info.splitPayOrderInfo?.data?.orders ?: emptyList())
                    // The input takes at most what is left: the price less the parts paid.
                    binding.inputView.setSucceedAmount(viewModel.price - orders().filter { it.state == "PAY_SUCCESS" }.sumOf { it.price.toDouble() })
                    applyPreCheck(info.preCheckInfo?.data)
                    showMoreMenu()
                }
            }
        }
    }

    /** The part payments listed so far, the latest first. */
    private fun orders(): List<SplitPayOrderInfoResponse.SplitPayOrderInfo> =
        viewModel.pageInfo.value?.splitPayOrderInfo?.data?.orders ?: emptyList()

    /** The part payment still being paid, if any. */
    private fun ongoingOrder(): SplitPayOrderInfoResponse.SplitPayOrderInfo? = orders().firstOrNull { it.state == "PAYING" }

    companion object {
        /** Binds the row [view] of the more-menu popup [window] to [item] on [activity]. */
        fun handleMenuItemClickOf(activity: SplitPayActivity, view: TextView, item: MoreMenuItem, window: PopupWindow) =
            activity.bindMoreMenuItem(view, item, window)

        /** The view model of [activity], for the callbacks of its dialogs. */
        fun getViewModelOf(activity: SplitPayActivity): SplitPayViewModel = activity.viewModel

        /**
         * Pays the order [id] of [type] (the order on [activity]) with the amount and method of the
         * last pay tap.
         */
        fun payOf(activity: SplitPayActivity, id: String, type: String) = activity.payChosen()
    }

    enum class MoreMenuItem {
        CANCEL_ONGOING_PAYMENT,
        HELP,
        FEEDBACK
    }

    private fun showCancelPaymentTip() {
        val tip = CancelTipState
        if (tip.showTip()) {
            // The flag is cleared before the dialog appears, so the tip shows at most once even if
            // the screen closes before it is acknowledged.
            tip.setShowTip(false)

            DialogFactory.builder(activity)
                .message(getString(if (viewModel.tradeType == BuyType.SINGLE_BUY) R.string.splitPay_tip_singleBuy else R.string.splitPay_tip_default))
                .positive(R.string.ok) { _, _ -> }
                .cancelable(false)
                .show()
        }
    }

    private fun showMoreMenu() {
        // Cancelling is offered only for single buys with no part payment yet or one still paying.
        val items = if (orders().isEmpty() || ongoingOrder() != null) {
            if (viewModel.tradeType == BuyType.SINGLE_BUY) {
                listOf(MoreMenuItem.HELP, MoreMenuItem.FEEDBACK, MoreMenuItem.CANCEL_ONGOING_PAYMENT)
            } else {
                listOf(MoreMenuItem.HELP, MoreMenuItem.FEEDBACK)
            }
        } else {
            listOf(MoreMenuItem.HELP, MoreMenuItem.FEEDBACK)
        }

        // Reinstalled on each call, replacing the earlier listener so the popup always uses the
        // latest items.
        binding.more.clickWithGuard {
            val minWidth = (128 * resources.displayMetrics.density).toInt()
            binding.more.hideKeyboard()
            PopupMenuHelper.show(
                activity,
                items,
                { view: View, item: MoreMenuItem, window: PopupWindow ->
                    val textView = view as TextView
                    textView.minWidth = minWidth
                    bindMoreMenuItem(textView, item, window)
                },
                anchor = binding.more,
                anchorGravity = Gravity.END or Gravity.TOP,
                popupGravity = Gravity.END or Gravity.BOTTOM
            )
        }
    }

    private fun bindMoreMenuItem(view: TextView, item: MoreMenuItem, window: PopupWindow) {
        when (item) {
            MoreMenuItem.HELP -> {
                view.text = getString(R.string.splitPay_more_help)
                view.clickWithGuard {
                    WebActivity.launch(this, url = ApiEndpoints.helpSplitPayment(), title = "")

                    window.dismiss()
                }
            }

            MoreMenuItem.FEEDBACK -> {
                view.text = getString(R.string.splitPay_more_feedback)
                view.clickWithGuard {
                    // The feedback is tied to the ongoing part payment when there is one; a
                    // rental's order is a rent order, every other one a sale.
                    val orderType = if (viewModel.tradeType == BuyType.SINGLE_RENT) OrderType.RENT else OrderType.SELL
                    val params = ongoingOrder()?.id?.let { FeedbackRouter.Params(it, orderType) }
                    FeedbackRouter.startFeedbackSubmit(this, null, params)

                    window.dismiss()
                }
            }

            MoreMenuItem.CANCEL_ONGOING_PAYMENT -> {
                view.text = getString(R.string.splitPay_more_cancelOngoingPayment)
                view.clickWithGuard {
                    val orderId = ongoingOrder()?.id
                    val button = getPayButton()
                    // Without an order nothing needs cancelling on the server, so the screen
                    // closes without confirmation.
                    if (orderId == null) {
                        close()
                        button.reset()
                    } else {
                        DialogFactory.builder(activity)
                            .message(R.string.splitPay_cancelOngoingPayment_confirm)
                            .cancelable(false)
                            .positive(R.string.ok) { _, _ ->
                                // The button shows loading until cancelOngoingPayment reverts it
                                // or closes the screen.
                                button.loading()
                                cancelOngoingPayment()
                            }
                            .negative(R.string.cancel) { _, _ -> }
                            .show()
                    }

                    window.dismiss()
                }
            }
        }
    }

    private fun cancelOngoingPayment() {
        when (viewModel.tradeType) {
            // Single buys cancel the order on the server; a failure toasts and closes the screen,
            // success resets paying and refreshes.
            BuyType.SINGLE_BUY -> viewModel.cancelBillOrderSplitPay(
                {
                    toastShort(getString(R.string.splitPay_error_cancel_order_failed))
                    close()
                },
                {
                    viewModel.paying.value = false
                    refreshPayment()
                    getPayButton().reset()
                }
            )

            // These buy types make no server call; cancelling only resets local paying state and
            // the button.
            BuyType.BUY_ORDER, BuyType.BARGAIN -> {
                viewModel.paying.value = false
                refreshPayment()
                getPayButton().reset()
            }

            else -> { }
        }
    }

    private fun onPayClick(button: ProgressButton, price: String, payMethod: String) {
        // The order's part payments are checked first only when an order exists; a failed check
        // just reverts the button.
        if (viewModel.payInfo == null) {
            pay(price, payMethod)
        } else {
            // A part still being paid is asked about before another payment starts.
            chosenPayment = price to payMethod
            viewModel.fetchSplitPaymentInfo(
                { result ->
                    toastShort(result.message)
                    button.reset()
                },
                OrderInfoCheck(this, viewModel.payInfo?.id.orEmpty(), viewModel.tradeType.name, button)
            )
        }
    }

    private fun payChosen() {
        val (price, payMethod) = chosenPayment ?: return
        chosenPayment = null
        pay(price, payMethod)
    }

    private fun pay(price: String, payMethod: String) {
        if (viewModel.paying.value == false) {
            viewModel.paying.value = true
        }

        val stateData = splitPayState.stateData
        stateData.basicData.splitPayInfo = SplitPayInfo(payCallback, price.toDouble(), payMethod)
        // With no order yet the pay order is created first; otherwise the part is paid on the
        // order already created.
        val step = if (viewModel.payInfo == null) PayStep.CREATE_PAY_ORDER else PayStep.CREATE_PAY_ORDER_SPLIT
        stateData.basicData.scope.launch {
            PayImpl.continuePayFlow(step, stateData)
        }
    }

    private fun getPayButton(): ProgressButton = binding.inputView.payButton

    private fun bindOrderList(list: List<SplitPayOrderInfoResponse.SplitPayOrderInfo>) {
        // Adapter and layout manager are created on the first emission only; later emissions just
        // update the list.
        if (binding.orderList.adapter == null) {
            binding.orderList.adapter = PayMethodsAdapter(object : PayMethodsAdapter.PayContract {
                override fun onPay(price: String, payMethod: String) {
                    // Paying a listed order asks whether to continue with it, switch method by
                    // refreshing, or cancel the ongoing payment.
                    DialogFactory.builder(activity)
                        .message(R.string.splitPay_order_pay_message)
                        .positive(R.string.splitPay_order_pay_continue) { _, _ ->
                            pay(price, payMethod)
                        }
                        .negative(R.string.splitPay_order_pay_other) { _, _ -> refreshPayment() }
                        .neutral(R.string.splitPay_order_pay_cancel) { _, _ -> cancelOngoingPayment() }
                        .cancelable(false)
                        .show()
                }
            })
            binding.orderList.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            // The list scrolls with the enclosing layout instead of scrolling on its own.
            binding.orderList.isNestedScrollingEnabled = false
            binding.orderList.isFocusable = false
        }

        val adapter = binding.orderList.adapter
        if (adapter is PayMethodsAdapter) {
            adapter.setItems(list)
        }
    }

    private fun applyPreCheck(data: SplitPayPreCheckResponse.Data?) {
        // Without pre-check data the input view stays unbound.
        if (data == null) return
        if (preCheckBound) {
            binding.inputView.refreshPayMethods(data)
            return
        }
        preCheckBound = true
        binding.inputView.bindPreCheckData(
            data,
            { originalPayMethods, info, _, updatePayMethodInInputView, updateSelectedPayMethodInInputView ->
                // The methods are offered as a list of their names; the choice updates both the
                // shown method and the selection.
                val names = originalPayMethods.map { method -> method.name }.toTypedArray<CharSequence>()
                DialogFactory.builder(activity)
                    .setItems(names) { _, which ->
                        val selected: PayMethodInfo = originalPayMethods[which]
                        updatePayMethodInInputView(selected)
                        updateSelectedPayMethodInInputView(selected)
                    }
                    .show()
            },
            { info, button, price ->
                val wechatNotInstalled = if (info?.payMethodId == PayMethodType.WECHAT_APP.value || info?.payMethodId == PayMethodType.WECHAT_WEB.value) {
                    // WeChat methods need the WeChat app; if it is missing the button shakes, a
                    // toast explains, and loading is reverted.
                    !AppInstallChecker.isInstalled("com.tencent.mm", packageManager)
                } else {
                    false
                }

                val payMethodId = info?.payMethodId
                if (wechatNotInstalled) {
                    button.shake()
                    toastShort(getString(R.string.payment_wechat_notInstalled))
                    button.reset()
                } else if (payMethodId == null) {
                    // Nothing to pay with: the button is released.
                    button.reset()
                } else {
                    onPayClick(button, price, payMethodId)
                }
            }
        )
    }
}
