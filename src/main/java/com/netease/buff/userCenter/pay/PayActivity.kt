package com.netease.buff.userCenter.pay

import android.content.Intent
import android.os.Bundle
import android.widget.RadioButton
import androidx.activity.viewModels
import app.pay.PayScene
import app.pay.coupon.CouponState
import app.pay.coupon.PayViewModel
import app.trade.state.PayStateData
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.config.NoteTextConfig
import com.netease.buff.databinding.PayActivityBinding
import com.netease.buff.market.model.PayMethodChildInfo
import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.model.PayMethodType
import com.netease.buff.userCenter.model.Coupon
import com.netease.ps.sly.candy.view.ProgressButton
import com.netease.ps.sparrow.activity.ActivityLaunchable
import extensions.hide
import extensions.onClick
import extensions.show
import extensions.toPriceString
import items.PayChannelItem
import ui.dialog.DialogBuilderHelper
import pay.internal.PayController
import pay.internal.PayPageContract

/**
 * The checkout page of a pay flow: shows the amount and the pay methods of the flow's pre-check,
 * lets the user pick a method (and its channel and coupon) and hands the choice to the flow's
 * [PayController]. The flow's objects can't travel in an intent, so [start] keeps them for the
 * page it opens; a page recreated without them closes at once.
 */
class PayActivity : BuffActivity() {

    /**
     * What the flow opened the page with. [steamId] is the account the payment is for; [amount]
     * is the amount shown and paid, [price] the order price it started from.
     */
    class Args internal constructor(
        val price: Double,
        val gameId: String,
        val payMethods: List<PayMethodInfo>,
        val noteText: NoteTextConfig?,
        val useFilterItemsWithSeller: Boolean,
        val filteredSellerId: String?,
        val controller: PayController,
        val scene: PayScene,
        val buyForAuctionBuyout: Boolean,
        val isAuctionOrderBuyOutResponse: Boolean,
        val auctionBillOrderId: String?,
        val steamId: String,
        val payStateData: PayStateData
    ) {
        var amount: Double = price
            internal set

        /** Sends the page's choice to [controller]; set when the page binds these args. */
        lateinit var payExecutor: PayExecutor
            internal set
    }

    /** Turns the page's current choice into a [PayController.onPayConfirmed] call. */
    class PayExecutor internal constructor(private val activity: PayActivity) {

        /**
         * Pays with [payMethodId]; with [verifyChannel] set, a method that offers channels must
         * have one chosen. [payAmountLimit] is the amount confirmed.
         */
        fun pay(
            steamId: String,
            payMethodId: String?,
            couponCode: String?,
            button: ProgressButton,
            selectedPayChannel: PayMethodInfo.ChannelValue?,
            password: String? = null,
            payAmountLimit: String,
            verifyChannel: Boolean
        ) {
            val controller = activity.args.controller
            if (payMethodId == null || !controller.canSubmit() || (verifyChannel && selectedPayChannel == null)) {
                activity.setBusy(false)
                button.reset()
                return
            }
            activity.steamId = steamId
            button.loading()
            controller.onPayConfirmed(
                currentAmount = payAmountLimit,
                payMethodId = payMethodId,
                couponId = couponCode,
                payButton = button,
                payPageContract = activity.pageContract,
                payPassword = password,
                foldContainsNonEpay = activity.isSplitPayEnabled,
                payChannelValue = selectedPayChannel
            )
        }
    }

    /** The coupon of the payment, kept by [viewModel]. */
    inner class CouponManager {
        val selectedCoupon: Coupon?
            get() = viewModel.selectedCoupon

        fun updateCoupon(coupon: Coupon?, reduceAmountDesc: String?) {
            viewModel.selectCoupon(coupon, reduceAmountDesc)
            bindCoupon()
        }
    }

    lateinit var binding: PayActivityBinding
        private set
    lateinit var args: Args
        private set
    val viewModel: PayViewModel by viewModels()
    /** The same view model, under the name the channel pickers use. */
    val payViewModel: PayViewModel
        get() = viewModel
    val couponManager = CouponManager()

    /** The page as the flow sees it: closing it finishes this activity. */
    internal val pageContract: PayPageContract = object : PayPageContract {
        override val context get() = this@PayActivity

        override fun finishActivity() {
            // The activity's finish: the contract's own finish() calls back here.
            this@PayActivity.finish()
        }
    }

    var selectedPayMethod: PayMethodInfo? = null
        private set
    val currentPayMethod: PayMethodInfo?
        get() = selectedPayMethod

    /** The chosen channel of each pay method, by pay method id. */
    val channelSelections = mutableMapOf<String, PayMethodInfo.ChannelValue?>()
    val selectedPayChannel: PayMethodInfo.ChannelValue?
        get() = selectedPayMethod?.payMethodId?.let { channelSelections[it] }

    /** True when the selected method offers channels, so one must be chosen before paying. */
    val verifyChannel: Boolean
        get() = !selectedPayMethod?.channelInfo?.payChannels.isNullOrEmpty()

    /** The amount confirmed, as the flow takes it. */
    val payAmountRange: String
        get() = args.amount.toPriceString()

    /** True when the pre-check offers a split payment. */
    val isSplitPayEnabled: Boolean
        get() = args.payMethods.any { it.payMethodId == PayMethodType.SPLIT_PAY.value }

    var steamId: String = ""
    var confirming = false
    var blockJump = false

    /** A card bound while the page is open closes it: the flow starts again with the new card. */
    private val bankCardListener = FinishOnBankCardListener(this)

    fun setSteamIdForPayment(steamId: String) {
        this.steamId = steamId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pendingArgs = pending
        pending = null
        if (pendingArgs == null) {
            finish()
            return
        }
        args = pendingArgs
        args.payExecutor = PayExecutor(this)
        steamId = args.steamId
        binding = PayActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.refreshLayout.isEnabled = false
        binding.confirmButton.onClick { confirm() }
        BankCardManager.register(bankCardListener)
        // The amount paid is the pre-check's (an auction bid pays its deposit, not the bid), as PreCheckAmountHandler reads it.
        val amount = args.payStateData.basicData.preCheckData?.amount?.toDoubleOrNull() ?: args.amount
        showPayMethods(args.payMethods.firstOrNull { it.selected == true }, args.payMethods, args.noteText, amount, true)
        loadCoupon()
    }

    /** Shows [payMethods] for [amount], keeping [selected] (or the first usable one) checked. */
    fun showPayMethods(selected: PayMethodInfo?, payMethods: List<PayMethodInfo>, noteText: NoteTextConfig?, amount: Double, enabled: Boolean) {
        args.amount = amount
        binding.priceView.text = amount.toPriceString()
        binding.noteView.text = noteText?.content
        if (noteText == null) binding.noteView.hide() else binding.noteView.show()
        val group = binding.payMethodList
        group.setOnCheckedChangeListener(null)
        group.removeAllViews()
        val keep = payMethods.firstOrNull { it.payMethodId != null && it.payMethodId == selected?.payMethodId }
            ?: payMethods.firstOrNull { !it.error && it.actionButtonClickable }
        payMethods.forEachIndexed { index, method ->
            group.addView(RadioButton(this).apply {
                id = index + 1
                text = rowText(method)
                isEnabled = enabled && !method.error && method.actionButtonClickable
                isChecked = method == keep
            })
        }
        selectPayMethod(keep)
        group.setOnCheckedChangeListener { _, checkedId -> selectPayMethod(payMethods.getOrNull(checkedId - 1)) }
    }

    /** The channels the view model kept, picked for their pay methods: the page shows them chosen. */
    fun channelInfos(channels: Map<String, PayMethodInfo.PayChannel>) {
        if (channels.isEmpty()) return
        channels.forEach { (payMethodId, channel) -> channelSelections[payMethodId] = channel.channelValue }
        refresh()
    }

    /** Redraws row [i], the pay method of [item], with its chosen channel. */
    fun refreshItem(i: Int, item: PayChannelItem) {
        val method = item.payMethodInfo
        (binding.payMethodList.getChildAt(i) as? RadioButton)?.text = rowText(method)
        if (method.payMethodId != null && method.payMethodId == selectedPayMethod?.payMethodId) {
            bindPayChannel(i, method)
        }
    }

    /** The row of [method]: its name and, when it can't be used, why (e.g. the balance is not enough). */
    private fun rowText(method: PayMethodInfo): String =
        method.errorText?.takeIf { it.isNotBlank() }?.let { "${method.name} ($it)" } ?: method.name

    /** The name of the channel chosen for [method], from its list or from the view model. */
    private fun channelName(method: PayMethodInfo): String? {
        val id = method.payMethodId ?: return null
        val value = channelSelections[id] ?: return null
        return method.channelInfo?.payChannels?.firstOrNull { it.channelValue == value }?.name
            ?: viewModel.channels()[id]?.takeIf { it.channelValue == value }?.name
    }

    /** Shows the chosen channel of [method] (row [i]); a tap offers its other channels. */
    private fun bindPayChannel(i: Int, method: PayMethodInfo?) {
        val channels = method?.channelInfo?.payChannels
        if (method == null || channels.isNullOrEmpty()) {
            binding.payChannelView.hide()
            return
        }
        binding.payChannelView.text = channelName(method) ?: method.channelInfo?.switchChannelBtnText
        binding.payChannelView.show()
        binding.payChannelView.onClick {
            if (confirming) return@onClick
            val names = channels.map { it.name }.toTypedArray<CharSequence>()
            DialogBuilderHelper.builder(this)
                .setItems(names) { _, which ->
                    PayChannelSelectionHandler(PayChannelItem(method), this, i)(channels[which])
                }
                .show()
        }
    }

    /** Same as [showPayMethods], after the user unfolded the folded methods. */
    fun unfolded(selected: PayMethodInfo?, payMethods: List<PayMethodInfo>, noteText: NoteTextConfig?, amount: Double, enabled: Boolean) =
        showPayMethods(selected, payMethods, noteText, amount, enabled)

    /** The option [child] of [parent] was picked: checks the pay method it points at, else [parent]. */
    fun selectChildMethod(child: PayMethodChildInfo, parent: PayMethodInfo) {
        val target = child.target.targetPayMethodId?.let { id -> args.payMethods.firstOrNull { it.payMethodId == id } }
        showPayMethods(target ?: parent, args.payMethods, args.noteText, args.amount, !confirming)
    }

    private fun selectPayMethod(method: PayMethodInfo?) {
        selectedPayMethod = method
        method?.payMethodId?.let { id ->
            if (id !in channelSelections) {
                channelSelections[id] = method.channelInfo?.payChannels?.firstOrNull { it.selected }?.channelValue
            }
        }
        binding.confirmButton.text = method?.buttonText ?: method?.name
        binding.confirmButton.isEnabled = method != null
        bindPayChannel(args.payMethods.indexOf(method), method)
    }

    /** Back on the page: channels picked meanwhile show as chosen. */
    override fun onReResume() {
        super.onReResume()
        if (::args.isInitialized) ReloadPayMethodAction(this)()
    }

    override fun onDestroy() {
        BankCardManager.unregister(bankCardListener)
        super.onDestroy()
    }

    /** While busy, the page takes no new choice. */
    fun setBusy(busy: Boolean) {
        confirming = busy
        binding.confirmButton.isEnabled = !busy && selectedPayMethod != null
        for (i in 0 until binding.payMethodList.childCount) {
            binding.payMethodList.getChildAt(i).isEnabled = !busy
        }
    }

    /** Shows [message] and leaves the page as it is. */
    fun showMessage(message: String) {
        toastLong(message)
    }

    /** Back from a child page (a channel or coupon picker) with nothing chosen. */
    fun backFromChildren() {
        setBusy(false)
        binding.confirmButton.reset()
    }

    /** The coupon [couponId] was picked (null: none) on the coupon picker. */
    fun pageState(couponId: String?) {
        val state = viewModel.couponState as? CouponState.CouponAvailable
        val coupon = state?.selectedCoupon?.takeIf { it.id == couponId }
        couponManager.updateCoupon(coupon, if (coupon == null) null else state?.selectedCouponReduceAmountDesc)
    }

    fun refresh() {
        showPayMethods(selectedPayMethod, args.payMethods, args.noteText, args.amount, !confirming)
    }

    private fun confirm() {
        // Busy until the flow gives the button back (a wrong password does): then the page may pay again.
        if (confirming && !binding.confirmButton.isEnabled) return
        val method = selectedPayMethod ?: return
        // Authorizes the e-pay account and asks for the pay password where the method needs them,
        // then pays through args.payExecutor.
        PayVerifyAuthAction(this, method, binding.confirmButton, method.payMethodId, null)()
    }

    /** Coupons apply to a single listing only: the seller's sell order of a single buy. */
    private fun loadCoupon() {
        val sellOrderId = args.filteredSellerId
        if (!args.useFilterItemsWithSeller || sellOrderId == null) {
            binding.couponsBlock.hide()
            return
        }
        viewModel.checkCouponAvailable(args.gameId, sellOrderId, args.price, { state ->
            viewModel.postCouponState(state)
            bindCoupon()
        }, {
            binding.couponsBlock.hide()
        })
    }

    private fun bindCoupon() {
        val coupon = couponManager.selectedCoupon
        if (coupon == null) {
            binding.couponsBlock.hide()
        } else {
            binding.couponView.text = coupon.name
            binding.couponsBlock.show()
        }
    }

    companion object {
        /** The args of the page being opened; read (and cleared) by the page it opens. */
        private var pending: Args? = null

        fun start(
            launcher: ActivityLaunchable,
            price: Double,
            gameId: String,
            payMethods: List<PayMethodInfo>,
            noteText: NoteTextConfig?,
            useFilterItemsWithSeller: Boolean,
            filteredSellerId: String?,
            payController: PayController,
            scene: PayScene,
            buyForAuctionBuyout: Boolean,
            isAuctionOrderBuyOutResponse: Boolean,
            auctionBillOrderId: String?,
            taskBuilder: String,
            payStateData: PayStateData
        ) {
            pending = Args(
                price, gameId, payMethods, noteText, useFilterItemsWithSeller, filteredSellerId, payController, scene,
                buyForAuctionBuyout, isAuctionOrderBuyOutResponse, auctionBillOrderId, taskBuilder, payStateData
            )
            launcher.startLaunchableActivity(Intent(launcher.getLaunchableContext(), PayActivity::class.java), null)
        }
    }
}
