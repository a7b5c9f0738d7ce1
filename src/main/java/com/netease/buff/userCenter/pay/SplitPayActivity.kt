/*
 * Drives a screen for paying one purchase in several parts. onCreate takes the pending split-pay
 * state from PendingSplitPayHolder, gives that state's pay context this page as host and the input
 * view's pay button, binds the view model, then loads the page. Each emission of split payment
 * info rebuilds the list of parts, the remaining amount, the pay method input and the more menu. A
 * pay tap passes through the input view's callback, an optional order check and pay(), which asks
 * PaymentRepository for a first or a split pay order; payCallback and closeListener take the
 * results back. The view model's paying flag gates back navigation and pull-to-refresh.
 */
package com.netease.buff.userCenter.pay

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.asFlow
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
import checkout.PayCloseListener
import checkout.PayMethodCallback
import checkout.PaymentRepository
import common.AppInstallChecker
import ui.dialog.DialogBuilderHelper as DialogFactory
import com.netease.buff.databinding.SplitPayBinding
import helper.PendingSplitPayHolder
import app.pay.PayLifeHost as LifecycleHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import com.netease.buff.market.model.PayMethodType
import order.PaymentOrder
import payment.DoneButtonState
import payment.IdleButtonState
import payment.LoadingButtonState
import payment.PayButtonHolder
import payment.PayRequestType
import payment.PaymentRequest
import payment.ProcessingButtonState
import app.trade.state.SplitPayState
import order.OrderType
import popup.PopupMenuHelper
import prefs.CancelTipState
import router.FeedbackRouter
import security.SecurityDialogs
import splitpay.SplitPayMode as BuyType
import extensions.asyncIO
import extensions.setDebouncedClick as clickWithGuard
import util.dp2px
import extensions.exhaustive
import extensions.hideKeyboard
import extensions.shake
import extensions.show
import com.netease.buff.userCenter.pay.SplitPayViewModel

class SplitPayActivity : BuffActivity() {

    val viewModel: SplitPayViewModel by viewModels()

    lateinit var binding: SplitPayBinding
        private set
    /**
     * Set only in onCreate after a pending state was found; when none is found the page finishes
     * before this is assigned, so reading it then throws.
     */
    lateinit var splitPayState: SplitPayState
        private set

    /** The pre-check is bound to the input view once; later loads only refresh its pay methods. */
    private var preCheckBound = false

    /** The amount and pay method of the last pay tap, paid once the order's parts were checked. */
    private var chosenPayment: Pair<String, String>? = null

    /**
     * Passed into every PaymentRequest built by pay(). startPolling hands showCancelPaymentTip to
     * the status view's countdown as its callback; refreshPayment and onPaidOrder first mark the
     * pay button done.
     */
    private val payCallback = object : PayMethodCallback {
        override fun startPolling(id: String, timeout: Long?) {
            binding.statusView.startCountdown(id, timeout) { showCancelPaymentTip() }
        }

        override fun refreshPayment() {
            getPayButton()?.done()
            viewModel.refreshPayment()
        }

        override fun onPaidOrder() {
            getPayButton()?.done()
            // onPaidOrder needs a current order: the non-null assertion throws if the view model
            // has none.
            val order = viewModel.currentOrder()!!
            // Reloads the payment only once resumePayment finds the order's status settled; a
            // still-paying or unknown result just shows a toast.
            resumePayment(order) {
                viewModel.refreshPayment()
            }
        }
    }

    /**
     * Given to the PayButtonHolder in onCreate and also called directly when there is no order to
     * cancel. close clears the paying flag, then returns RESULT_OK to the caller and finishes.
     */
    private val closeListener = object : PayCloseListener {
        override fun getContext(): Context = this@SplitPayActivity

        override fun close() {
            viewModel.paying().m(false)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Reloads the payment state each time the base class runs this hook.
     */
    override fun onReResume() {
        super.onReResume()
        viewModel.refreshPayment()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // While a payment is in progress back presses are swallowed; a false or null flag lets the
        // page close.
        if (viewModel.paying().value == true) {
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SplitPayBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The pending state is read once and cleared below, so a later creation of this page
        // without a newly set pending state finishes at once.
        val holder = PendingSplitPayHolder.pending()
        if (holder == null) {
            // Closes with the stay animation both ways so the empty page leaves without a visible
            // transition; nothing else is set up.
            super.finish()
            overridePendingTransition(R.anim.stay, R.anim.stay)
            return
        }

        val state = holder.state()
        PendingSplitPayHolder.setPending(null)
        splitPayState = state

        // getPayButton later reads the button back from this pay context; closeListener goes with
        // it so the pay flow can close the page.
        splitPayState.payButtonState().payContext().setHost(LifecycleHelper.from(this))
        splitPayState.payButtonState().payContext()
            .setPayButtonHolder(PayButtonHolder(binding.inputView.payButton, closeListener))

        viewModel.bind(splitPayState)

        init()
    }

    private fun init() {
        // Sets the status view up for the current buy type.
        binding.statusView.setup(viewModel.buyType())

        // The paying LiveData is collected as a flow on the lifecycle scope: pull-to-refresh is
        // disabled while paying is true, and the more menu is rebuilt on each change.
        viewModel.paying().asFlow().onEach { paying ->
            binding.refreshView.isEnabled = paying != true
            showMoreMenu()
        }.launchIn(lifecycleScope)

        bindSplitPaymentInfo()

        // Pull-to-refresh reloads without the full-page loading view; both callbacks stop the
        // spinner, the failure one also toasts its message.
        binding.refreshView.setOnRefreshListener {
            viewModel.load(
                { message ->
                    binding.refreshView.isRefreshing = false
                    toast(message)
                },
                { binding.refreshView.isRefreshing = false }
            )
        }

        binding.loadingView.setOnRetryListener {
            loadData()
        }

        // The first load covers the page with the loading view; a failure there offers retry,
        // which calls loadData again.
        binding.loadingView.showLoading()
        loadData()
    }

    /**
     * The failure callback puts the message on the loading view; success reveals the scroll layout
     * and may show the one-time cancel tip.
     */
    private fun loadData() {
        viewModel.load(
            { binding.loadingView.setFailed(it) },
            {
                binding.scrollLayout.show()
                binding.loadingView.setLoaded()
                showCancelPaymentTip()
            }
        )
    }

    /**
     * Each emission rebuilds the part list and the remaining amount, e.g. price 300 with parts of
     * 100 in PAY_SUCCESS and 50 in PAYING leaves 300 - 100 = 200; part prices are parsed to Double
     * before summing.
     */
    private fun bindSplitPaymentInfo() {
        lifecycleScope.launch {
            viewModel.splitPaymentInfo().collect { info ->
                bindOrderList(info.orders())
                // The input takes at most what is left: the price less the parts paid.
                binding.inputView.setSucceedAmount(viewModel.price - orders().filter { it.state == "PAY_SUCCESS" }.sumOf { it.price.toDouble() })
                // A null pre-check leaves the input view as it is; otherwise the first one binds
                // it and later ones only refresh its pay methods.
                applyPreCheck(info.preCheck())
                showMoreMenu()
            }
        }
    }

    /** The part payments listed so far, the latest first. */
    private fun orders(): List<SplitPayOrderInfoResponse.SplitPayOrderInfo> =
        viewModel.pageInfo.value?.splitPayOrderInfo?.data?.orders ?: emptyList()

    /** The part payment still being paid, if any. */
    private fun ongoingOrder(): SplitPayOrderInfoResponse.SplitPayOrderInfo? = orders().firstOrNull { it.state == "PAYING" }

    /**
     * Static entry points for helper objects such as the order check and the menu: they reach this
     * page's menu binding, view model and stored payment. payOf pays the amount and method held by
     * the last pay tap; once that is used, another call does nothing.
     */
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

    /**
     * The rows of the more menu; showMoreMenu chooses which of them appear.
     */
    enum class MoreMenuItem {
        CANCEL_ONGOING_PAYMENT,
        HELP,
        FEEDBACK
    }

    /**
     * CancelTipState decides whether the tip is still due; the flag is cleared before the dialog
     * shows, so it appears at most once per reset of that state. Single buys get their own
     * message.
     */
    private fun showCancelPaymentTip() {
        val tip = CancelTipState
        if (tip.showTip()) {
            tip.setShowTip(false)

            DialogFactory.builder(activity())
                .message(getString(if (viewModel.buyType() == BuyType.SINGLE_BUY) R.string.splitPay_tip_singleBuy else R.string.splitPay_tip_default))
                .positive(R.string.ok) { _, _ -> }
                .cancelable(false)
                .show()
        }
    }

    /**
     * Cancelling is offered only for a single buy whose order has no status yet or is still
     * PAYING; every other case gets help and feedback only. The click handler is set again on each
     * call, so the latest list is used.
     */
    private fun showMoreMenu() {
        val items = when (viewModel.orderStatus()) {
            null, PaymentOrder.Status.PAYING -> {
                if (viewModel.buyType() == BuyType.SINGLE_BUY) {
                    listOf(MoreMenuItem.HELP, MoreMenuItem.FEEDBACK, MoreMenuItem.CANCEL_ONGOING_PAYMENT)
                } else {
                    listOf(MoreMenuItem.HELP, MoreMenuItem.FEEDBACK)
                }
            }

            else -> {
                listOf(MoreMenuItem.HELP, MoreMenuItem.FEEDBACK)
            }
        }

        binding.more.clickWithGuard {
            // Each row is given a minimum width of 128 dp so short labels keep a steady popup
            // width.
            val minWidth = resources.dp2px(128)
            // Hides the keyboard before the popup opens over the input view.
            binding.more.hideKeyboard()
            PopupMenuHelper.show(
                activity(),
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

    /**
     * Sets each row's label and click action; every action ends by dismissing the popup.
     */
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
                    // With no part in PAYING the feedback page opens without order parameters.
                    val params = ongoingOrder()?.id?.let { FeedbackRouter.Params(it, orderType) }
                    FeedbackRouter.startFeedbackSubmit(this, null, params)

                    window.dismiss()
                }
            }

            MoreMenuItem.CANCEL_ONGOING_PAYMENT -> {
                view.text = getString(R.string.splitPay_more_cancelOngoingPayment)
                view.clickWithGuard {
                    // With no current order there is nothing to cancel, so the page just closes
                    // and the button is reset; otherwise the user confirms, the button shows
                    // loading and the cancel starts.
                    val orderId = viewModel.currentOrder()?.orderId()
                    val button = requirePayButton()
                    if (orderId == null) {
                        closeListener.close()
                        button.reset()
                    } else {
                        DialogFactory.builder(activity())
                            .message(R.string.splitPay_cancelOngoingPayment_confirm)
                            .cancelable(false)
                            .positive(R.string.ok) { _, _ ->
                                button.loading()
                                cancelOngoingPayment()
                            }
                            .negative(R.string.cancel) { _, _ -> }
                            .show()
                    }

                    window.dismiss()
                }
            }
        }.exhaustive()
    }

    /**
     * A single buy asks the view model to cancel the order: on failure it toasts and closes the
     * page, on success it clears the paying flag, reloads and reverts the button. Buy orders and
     * bargains only do those three local steps; other types do nothing.
     */
    private fun cancelOngoingPayment() {
        when (viewModel.buyType()) {
            BuyType.SINGLE_BUY -> viewModel.cancelOrder(
                {
                    toast(getString(R.string.splitPay_error_cancel_order_failed))
                    closeListener.close()
                },
                {
                    viewModel.paying().m(false)
                    viewModel.refreshPayment()
                    requirePayButton().revertLoading()
                }
            )

            BuyType.BUY_ORDER, BuyType.BARGAIN -> {
                viewModel.paying().m(false)
                viewModel.refreshPayment()
                requirePayButton().revertLoading()
            }

            else -> { }
        }
    }

    /**
     * Reached from the input view's pay callback; failing the fetch toasts its message and resets
     * the button. The order check gets the order id (empty when none), the trade type's name and
     * the button.
     */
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

    /**
     * Pays the stored choice once and clears it; with none stored it returns without paying.
     */
    private fun payChosen() {
        val (price, payMethod) = chosenPayment ?: return
        chosenPayment = null
        pay(price, payMethod)
    }

    private fun pay(price: String, payMethod: String): Job {
        return launchOnUI {
            if (viewModel.paying().value == false) {
                viewModel.paying().m(true)
            }

            viewModel.setPaymentRequest(PaymentRequest(payCallback, price.toDouble(), payMethod))
            if (viewModel.currentOrder() == null) {
                PaymentRepository.request(PayRequestType.CREATE_PAY_ORDER, viewModel.payButtonState())
            } else {
                getPayButton()?.loading()
                PaymentRepository.request(PayRequestType.CREATE_PAY_ORDER_SPLIT, viewModel.payButtonState())
            }
        }
    }

    /** This page, for the dialogs and lists it builds. */
    private fun activity(): SplitPayActivity = this

    private fun toast(message: CharSequence) = toastShort(message)

    private fun launchOnUI(block: suspend CoroutineScope.() -> Unit): Job = launch(block = block)

    private fun launchDelayed(delay: Long, block: suspend CoroutineScope.() -> Unit): Job = launchOnUIDelayed(delay, block)

    /**
     * Null when the pay context holds no button holder; requirePayButton reads the button from
     * whichever button state is current instead.
     */
    private fun getPayButton(): ProgressButton? {
        return splitPayState.payButtonState().payContext().payButtonHolder()?.button()
    }

    private fun requirePayButton(): ProgressButton {
        return when (val state = splitPayState.payButtonState()) {
            is IdleButtonState -> state.payButton()
            is LoadingButtonState -> state.payButton()
            is ProcessingButtonState -> state.payButton()
            is DoneButtonState -> state.payButton()
        }
    }

    /**
     * The order is queried on an IO coroutine while a delayed job checks the loaded flag, so a 300
     * ms query never shows the loading view, while a 1500 ms one shows it at 1000 ms and hides it
     * on return. setLoaded runs in both cases.
     */
    private fun resumePayment(order: PaymentOrder, onDone: () -> Unit): Job {
        return activity().launchOnUI {
            var loaded = false
            val query = activity().asyncIO { order.query() }
            // The loading view only appears when the query takes longer than a second
            activity().launchDelayed(1000L) {
                if (!loaded) {
                    binding.loadingView.showLoading()
                }
            }
            val result = query.await()
            loaded = true
            binding.loadingView.setLoaded()

            // PAYING or a missing result asks the user to refresh; the settled statuses run
            // onDone; any other status does nothing.
            when (result?.status()) {
                PaymentOrder.Status.PAYING, null -> toastShort(getString(R.string.payment_orderInfoConfirm_note_refresh))
                PaymentOrder.Status.PAYING_CONFIRMATION, PaymentOrder.Status.EXPIRED, PaymentOrder.Status.FAILED, PaymentOrder.Status.PAID, PaymentOrder.Status.UNKOWNN -> {
                    onDone()
                }

                else -> { }
            }
        }
    }

    /**
     * The adapter and layout are created on the first call only; later calls just replace its
     * items. Nested scrolling is off so the list moves with the page rather than scrolling by
     * itself.
     */
    private fun bindOrderList(list: List<SplitPayOrderInfoResponse.SplitPayOrderInfo>) {
        if (binding.orderList.adapter == null) {
            binding.orderList.adapter = PayMethodsAdapter(object : PayMethodsAdapter.PayContract {
                override fun onPay(price: String, payMethod: String) {
                    // Tapping pay on a listed part asks first: continue pays that amount and
                    // method, other reloads the payment, cancel runs cancelOngoingPayment.
                    DialogFactory.builder(activity())
                        .message(R.string.splitPay_order_pay_message)
                        .positive(R.string.splitPay_order_pay_continue) { _, _ ->
                            pay(price, payMethod)
                        }
                        .negative(R.string.splitPay_order_pay_other) { _, _ -> viewModel.refreshPayment() }
                        .neutral(R.string.splitPay_order_pay_cancel) { _, _ -> cancelOngoingPayment() }
                        .cancelable(false)
                        .show()
                }
            })
            binding.orderList.layoutManager = LinearLayoutManager(activity(), LinearLayoutManager.VERTICAL, false)
            binding.orderList.isNestedScrollingEnabled = false
            binding.orderList.isFocusable = false
        }

        val adapter = binding.orderList.adapter
        if (adapter is PayMethodsAdapter) {
            adapter.setItems(list)
        }
    }

    private fun applyPreCheck(data: SplitPayPreCheckResponse.Data?) {
        if (data == null) return
        if (preCheckBound) {
            binding.inputView.refreshPayMethods(data)
            return
        }
        // The flag is set before binding so that later pre-checks take the refresh path.
        preCheckBound = true
        binding.inputView.bindPreCheckData(
            data,
            { originalPayMethods, info, _, updatePayMethodInInputView, updateSelectedPayMethodInInputView ->
                val lastPayMethod = viewModel.lastPayMethod()
                val payContext = viewModel.payContext()
                val onPayMethodSelected = { selected: PayMethodInfo ->
                    updatePayMethodInInputView(selected)
                    updateSelectedPayMethodInInputView(selected)
                }

                // Only the method whose id equals the selected info's id is marked selected; the
                // rest are copied unselected.
                val payMethods = originalPayMethods.map { method ->
                    method.copy(
                        selected = method.id() == info?.id()
                    )
                }

                // Opens the pay method picker with the pay context's host, balance and price; a
                // choice there updates both the input view's pay method and its selection.
                PayActivity.launch(
                    payContext.host(),
                    payContext.balance().toDouble(),
                    payContext.price(),
                    payMethods,
                    null,
                    false,
                    lastPayMethod,
                    onPayMethodSelected,
                    payContext.splitPaying(),
                    false,
                    data.autoGroupable()
                )
            },
            { info, button, price ->
                val wechatNotInstalled = if (info?.id() == PayMethodType.WECHAT_APP.value || info?.id() == PayMethodType.WECHAT_WEB.value) {
                    // WeChat methods need the WeChat app: without it the button shakes, a toast
                    // explains and the loading reverts.
                    !AppInstallChecker.isInstalled("com.tencent.mm", packageManager)
                } else {
                    false
                }

                val payMethodId = info?.payMethodId
                if (wechatNotInstalled) {
                    button.shake()
                    toast(getString(R.string.payment_wechat_notInstalled))
                    button.revertLoading()
                } else if (payMethodId == null) {
                    // Nothing to pay with: the button is released.
                    button.reset()
                } else {
                    val phoneNumber = viewModel.payContext().phoneNumber()
                    // An unverified method with no phone number on record goes through the
                    // security dialog first, which continues to onPayClick; a null verified state
                    // pays directly.
                    if (info?.verified() == false && phoneNumber == null) {
                        SecurityDialogs.show(activity()) { onPayClick(button, price, info!!.id()!!) }
                    } else {
                        onPayClick(button, price, info!!.id()!!)
                    }
                }
            }
        )
    }
}
