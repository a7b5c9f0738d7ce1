package com.netease.buff.userCenter.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.like.formatDefaultCurrencyString
import app.listing.router.MembershipRouter
import app.market.steam.SteamAccountManager
import app.pay.PayScene
import app.pay.coupon.CouponState
import app.pay.coupon.PayViewModel
import app.trade.state.AuctionBidPriceState
import app.trade.state.AuctionListingState
import app.trade.state.BargainState
import app.trade.state.BatchBuyState
import app.trade.state.BuyOrderState
import app.trade.state.PayStateData
import app.trade.state.SingleBuyStateData
import app.trade.state.SingleRentStateData
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.config.NoteTextConfig
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.core.network.OkResult
import com.netease.buff.databinding.PayActivityBinding
import com.netease.buff.market.model.PayMethodChildInfo
import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.model.PayMethodInfoChildren
import com.netease.buff.market.model.PayMethodType
import com.netease.buff.market.network.response.PayPreCheckResponse
import com.netease.buff.market.search.model.SteamAccountSearchItem
import com.netease.buff.userCenter.model.Coupon
import com.netease.buff.userCenter.network.response.PayChannelInfoResponse
import com.netease.ps.sly.candy.view.ProgressButton
import com.netease.ps.sparrow.activity.ActivityLaunchable
import extensions.hide
import extensions.onClick
import extensions.show
import extensions.toPriceString
import extensions.format
import items.PayChannelItem
import kotlinx.coroutines.launch
import pay.internal.PayController
import pay.internal.PayPageContract
import pay.scene.PayOnAuctionBidPrice
import pay.scene.PayOnAuctionListing
import pay.scene.PayOnBargains
import pay.scene.PayOnBatchPurchase
import pay.scene.PayOnBuyOrder
import pay.scene.PayOnSinglePurchase
import pay.view.PayMethodAdapter
import pay.view.PayMethodItem
import payment.PaymentContext
import support.BillOrderType
import ui.dialog.DelayHelper
import ui.dialog.DialogBuilderHelper
import app.ui2.ViewSlideAnimator
import kotlin.jvm.internal.Ref

/**
 * The checkout page of a pay flow: shows the amount and the pay methods of the flow's pre-check
 * (with their channels, child options, descriptions and combined payments), the coupons of a single
 * purchase and the Steam account the payment is for, lets the user pick and hands the choice to the
 * flow's [PayController]. Picking a coupon or another Steam account runs the flow's pre-check
 * again. The flow's objects can't travel in an intent, so [start] keeps them for the page it opens;
 * a page recreated without them closes at once.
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
                PayCancelAction(activity, button)()
                return
            }
            activity.setSteamIdForPayment(steamId)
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

        /** The pre-check applied [coupon] (null: none); [couponId] is the coupon it names, if any. */
        fun updateCoupon(coupon: Coupon?, couponId: String?) {
            viewModel.selectCoupon(coupon?.takeIf { couponId == null || couponId == it.id }, null)
        }
    }

    lateinit var binding: PayActivityBinding
        private set
    lateinit var args: Args
        private set
    val viewModel: PayViewModel by ViewModelLazy(PayViewModel::class, ViewModelStoreGetter(this), DefaultViewModelFactoryGetter(this), ViewModelCreationExtrasGetter(null, this))
    /** The same view model, under the name the channel pickers use. */
    val payViewModel: PayViewModel
        get() = viewModel
    val couponManager = CouponManager()

    /** The page as the flow sees it: closing it finishes this activity. */
    internal val pageContract: PayPageContract = FinishActivityHandler(this)

    var selectedPayMethod: PayMethodInfo? = null
        private set
    val currentPayMethod: PayMethodInfo?
        get() = selectedPayMethod

    /** The chosen channel of each pay method, by pay method id. */
    val channelSelections = mutableMapOf<String, PayMethodInfo.ChannelValue>()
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
        get() = payMethods.any { it.payMethodId == PayMethodType.SPLIT_PAY.value }

    var steamId: String = ""
    var confirming = false
    var blockJump = false

    /** The pay methods shown, from the last pre-check, and its note. */
    private var payMethods: List<PayMethodInfo> = emptyList()
    private var noteText: NoteTextConfig? = null

    /** The channel lists loaded from the pay methods' channel urls, by pay method id. */
    private val payMethodChannelInfo = mutableMapOf<String, PayChannelInfoResponse.Data?>()

    /** The pay methods whose description and channels were asked for already. */
    private val loadedPayMethods = mutableSetOf<String>()

    private lateinit var adapter: PayMethodAdapter

    /** The dialog listing a pay method's child options, while it shows. */
    private var childrenDialog: DialogBuilderHelper.Dialog? = null

    /** The coupons the coupon picker listed, to find the one it answered with. */
    private var pickedCoupons: List<Coupon> = emptyList()

    /** Whether the coupons block was shown once already (its first showing animates in). */
    private var couponsShown = false

    /** A card bound while the page is open closes it: the flow starts again with the new card. */
    private val bankCardListener = FinishOnBankCardListener(this)

    /**
     * The payment is for the Steam account [steamId] from now on: the flow's pay order takes it (the
     * scenes read it as the order title).
     */
    fun setSteamIdForPayment(steamId: String) {
        this.steamId = steamId
        args.payStateData.basicData.orderTitle = steamId
        args.payStateData.basicData.steamId = steamId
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
        adapter = PayMethodAdapter(
            mutableListOf(),
            performOnClick = { position, item -> onPayMethodClicked(position, item) },
            showChildPayMethods = { info, children -> showChildPayMethods(info, children) },
            onCombinePayCheckedChange = { switch, checked, subPay, info -> onCombinePayChecked(switch, checked, subPay, info) },
            showMorePayChannels = { position, item -> showMorePayChannels(position, item) },
            onAddBankCardClick = { entry -> entry.launch(this) },
            onPayChannelClick = { position, item, channel -> PayChannelSelectionHandler(PayChannelItem(item.payMethod), this, position)(channel) },
            selectedChannelMap = channelSelections,
            payMethodChannelInfo = payMethodChannelInfo
        )
        binding.payMethodList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.payMethodList.isNestedScrollingEnabled = false
        binding.payMethodList.adapter = adapter
        BankCardManager.register(bankCardListener)
        // The amount paid is the pre-check's (an auction bid pays its deposit, not the bid), as PreCheckAmountHandler reads it.
        val amount = args.payStateData.basicData.preCheckData?.amount?.toDoubleOrNull() ?: args.amount
        showPayMethods(args.payMethods.firstOrNull { it.selected == true }, args.payMethods, args.noteText, amount, true)
        bindSteamAccounts()
        loadCoupon()
    }

    /** Shows [payMethods] for [amount], keeping [selected] (or the first usable one) checked. */
    fun showPayMethods(selected: PayMethodInfo?, payMethods: List<PayMethodInfo>, noteText: NoteTextConfig?, amount: Double, enabled: Boolean) {
        args.amount = amount
        this.payMethods = payMethods.filter(PayMethodFilter)
        this.noteText = noteText
        binding.priceView.text = amount.format("%.2f").formatDefaultCurrencyString()
        binding.noteView.text = noteText?.content
        if (noteText == null) binding.noteView.hide() else binding.noteView.show()
        val methods = this.payMethods
        val keep = methods.firstOrNull { it.payMethodId != null && it.payMethodId == selected?.payMethodId && usable(it) }
            ?: methods.firstOrNull { it.selected == true && usable(it) }
            ?: methods.firstOrNull { usable(it) }
        adapter.replaceItems(methods.map { PayMethodItem(it) })
        selectPayMethod(keep)
        binding.payMethodList.isEnabled = enabled
        methods.forEach { loadPayMethodDetails(it) }
    }

    private fun usable(method: PayMethodInfo) = !method.error && method.actionButtonClickable

    /** The channels the view model kept, picked for their pay methods: the page shows them chosen. */
    fun channelInfos(channels: Map<String, PayMethodInfo.PayChannel>) {
        if (channels.isEmpty()) return
        channels.forEach { (payMethodId, channel) ->
            channelSelections[payMethodId] = channel.channelValue
            if (payMethods.firstOrNull { it.payMethodId == payMethodId }?.channelInfo?.payChannels?.none { it.channelValue == channel.channelValue } == true) {
                adapter.addPayChannel(payMethodId, channel)
            }
        }
        refresh()
    }

    /** Redraws row [position], the pay method of [item], with its chosen channel. */
    fun refreshItem(position: Int, item: PayChannelItem) {
        adapter.refreshItemAt(position)
    }

    /** A tap on the row of [item]: a usable method is chosen; another says why (or opens where it leads). */
    private fun onPayMethodClicked(position: Int, item: PayMethodItem) {
        if (confirming) return
        val method = item.payMethod
        if (!usable(method)) {
            val entry = Ref.ObjectRef<Entry?>().apply { element = method.errorEntry }
            val message = Ref.ObjectRef<String?>().apply { element = method.errorText?.takeIf { it.isNotBlank() } }
            PayResultHandlerAction(entry, message, this, binding.confirmButton)()
            return
        }
        selectPayMethod(method)
        if (position != payMethods.indexOf(method)) adapter.notifyItemChanged(position)
    }

    /** Lists the child options of [info]; picking one goes to [selectChildMethod]. */
    private fun showChildPayMethods(info: PayMethodInfo, children: PayMethodInfoChildren?) {
        if (confirming || children == null || children.items.isEmpty()) return
        val list = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@PayActivity)
            adapter = PayMethodChildAdapter(info, this@PayActivity, children.items)
        }
        childrenDialog = DialogBuilderHelper.builder(this)
            .setTitle(children.title ?: info.name)
            .setView(list)
            .show()
    }

    /** The combined payment of [info] switched by the user, unless it may not be. */
    private fun onCombinePayChecked(switch: SwitchCompat, checked: Boolean, subPay: PayMethodInfo.SubPay, info: PayMethodInfo) {
        val refusal = if (checked) subPay.unOpenableReason.takeIf { subPay.isUnopenable } else subPay.unClosableReason.takeIf { subPay.isUnclosable }
        if (refusal != null || confirming) {
            refusal?.let { toastShort(it) }
            switch.isChecked = !checked
            return
        }
        if (checked) subPay.switchOnToast?.takeIf { it.isNotBlank() }?.let { toastShort(it) }
        info.payMethodId?.let { adapter.updateSubPaySelected(it, checked) }
    }

    /** Offers the channels of the pay method on row [position]; the one picked is paid through. */
    private fun showMorePayChannels(position: Int, item: PayMethodItem) {
        if (confirming) return
        val method = item.payMethod
        val channels = method.channelInfo?.payChannels
        if (channels.isNullOrEmpty()) return
        val names = channels.map { it.name }.toTypedArray<CharSequence>()
        val builder = DialogBuilderHelper.builder(this)
            .setTitle(method.channelInfo?.switchChannelBtnText ?: method.name)
            .setItems(names) { _, which ->
                PayChannelSelectionHandler(PayChannelItem(method), this, position)(channels[which])
            }
        // The channel list the pay method's url gave may lead to more (e.g. binding a card).
        val loaded = method.payMethodId?.let { payMethodChannelInfo[it] }
        if (loaded?.entry != null) {
            builder.setNeutralButton(R.string.pay_channel_more) { _, _ -> OpenEntryAction(loaded, this)() }
        }
        builder.show()
    }

    /** Loads the description and the channel list that [method] names by url, once. */
    private fun loadPayMethodDetails(method: PayMethodInfo) {
        val id = method.payMethodId ?: return
        if (method.descriptionUrl == null && method.channelInfoUrl == null || !loadedPayMethods.add(id)) return
        val context = object : PaymentContext {
            override fun payMethod(): PayMethodInfo = method
        }
        lifecycleScope.launch {
            if (method.descriptionUrl != null) {
                val result = fetchDescriptionJob(context, this@PayActivity)
                if (result is OkResult) adapter.updatePayDescription(id, result.data.data)
            }
            if (method.channelInfoUrl != null) {
                val result = fetchPayChannelsJob(context)
                if (result is OkResult) {
                    payMethodChannelInfo[id] = result.data.data
                    adapter.updatePayChannels(id, result.data.data)
                }
            }
        }
    }

    /** Same as [showPayMethods], after the user unfolded the folded methods. */
    fun unfolded(selected: PayMethodInfo?, payMethods: List<PayMethodInfo>, noteText: NoteTextConfig?, amount: Double, enabled: Boolean) =
        showPayMethods(selected, payMethods, noteText, amount, enabled)

    /** The option [child] of [parent] was picked: checks the pay method it points at, else [parent]. */
    fun selectChildMethod(child: PayMethodChildInfo, parent: PayMethodInfo) {
        childrenDialog?.dismiss()
        childrenDialog = null
        val target = child.target.targetPayMethodId?.let { id -> payMethods.firstOrNull { it.payMethodId == id } }
        showPayMethods(target ?: parent, payMethods, noteText, args.amount, !confirming)
    }

    private fun selectPayMethod(method: PayMethodInfo?) {
        selectedPayMethod = method
        method?.payMethodId?.let { id ->
            if (id !in channelSelections) {
                method.channelInfo?.payChannels?.firstOrNull { it.selected }?.channelValue?.let { channelSelections[id] = it }
            }
        }
        adapter.setSelectedIndex(payMethods.indexOf(method))
        method?.let { viewModel.applyPayMethodInfo(it) }
        binding.confirmButton.text = method?.buttonText ?: method?.name
        binding.confirmButton.isEnabled = method != null && !confirming
    }

    /** Back on the page: channels picked meanwhile show as chosen, and the pay block comes back. */
    override fun onReResume() {
        super.onReResume()
        if (!::args.isInitialized) return
        ReloadPayMethodAction(this)()
        ViewSlideAnimator.showWithSlide(binding.payBlock)
    }

    /** Left for another screen (an external pay app, the coupon picker): the pay block slides away. */
    override fun onPause() {
        super.onPause()
        if (!::binding.isInitialized || isFinishing) return
        val hide = PayBlockAnimationAction(this)
        binding.payBlock.postDelayed({ hide() }, PAY_BLOCK_HIDE_DELAY)
    }

    override fun onStop() {
        super.onStop()
        if (::binding.isInitialized && !isFinishing) PayBlockAnimationActionCopy(this)()
    }

    override fun onDestroy() {
        BankCardManager.unregister(bankCardListener)
        super.onDestroy()
    }

    /** While busy, the page takes no new choice. */
    fun setBusy(busy: Boolean) {
        confirming = busy
        binding.confirmButton.isEnabled = !busy && selectedPayMethod != null
        binding.payMethodList.isEnabled = !busy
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

    /**
     * The coupon [couponId] was picked (null: none) on the coupon picker: the purchase's pre-check
     * runs again with it, and the page shows what it answers.
     */
    fun pageState(couponId: String?) {
        val single = args.payStateData as? SingleBuyStateData ?: return
        val previous = couponManager.selectedCoupon
        val coupon = couponId?.let { id -> pickedCoupons.firstOrNull { it.id == id } }
        if (coupon?.id == previous?.id) return
        binding.confirmButton.isEnabled = false
        binding.loadingView.show()
        val onFailed: (com.netease.buff.core.network.MessageResult<PayPreCheckResponse>) -> Unit =
            previous?.let { PreCheckErrorHandler(this, it, it.id).andThen { binding.loadingView.hide() } }
                ?: MessageResultCallback(ShowErrorAction(this))
        val onSuccess: (PayPreCheckResponse.Data) -> Unit = if (coupon != null) {
            { data -> HideLoadingAction(this) { PreCheckSuccessHandler(this, coupon)(data) }() }
        } else {
            PreCheckDataPriceRelay({ method, methods, note, amount ->
                binding.loadingView.hide()
                showPayMethods(method, methods, note, amount, true)
                couponManager.updateCoupon(null, null)
            }, this)
        }
        lifecycleScope.launch {
            PayOnSinglePurchase.preCheckAndBuy(
                this@PayActivity, args.gameId, single.sellOrderId, single.basicData.price, coupon?.id,
                single.buyForAuctionBuyout, single.isAuctionBuy, single.auctionBillOrderId, steamId, onFailed, onSuccess
            )
        }
    }

    private fun <T> ((T) -> Unit).andThen(after: () -> Unit): (T) -> Unit = { this(it); after() }

    fun refresh() {
        showPayMethods(selectedPayMethod, payMethods, noteText, args.amount, !confirming)
    }

    private fun confirm() {
        // Busy until the flow gives the button back (a wrong password does): then the page may pay again.
        if (confirming && !binding.confirmButton.isEnabled) return
        val method = selectedPayMethod ?: return
        // Authorizes the e-pay account and asks for the pay password where the method needs them,
        // then pays through args.payExecutor.
        PayVerifyAuthAction(this, method, binding.confirmButton, method.payMethodId, null)()
    }

    /**
     * The Steam accounts the payment may be for, shown when the user has several (a rent is for the
     * account it was asked for): picking another runs the flow's pre-check for it.
     */
    private fun bindSteamAccounts() {
        val items = SteamAccountManager.getAccounts().map(SteamAccountSearchItem::fromAccountInfo)
        if (items.size < 2 || args.payStateData is SingleRentStateData) {
            binding.steamAccountBlock.hide()
            return
        }
        val current = items.firstOrNull { it.steamID == steamId } ?: items.first()
        binding.steamAccountBlock.show()
        binding.steamAccountView.setAccount(current)
        binding.steamAccountSearch.setItems(items, current, false) { picked ->
            val id = picked.steamID
            if (id != null && id != steamId) onSteamAccountPicked(picked, id)
        }
    }

    private fun onSteamAccountPicked(item: SteamAccountSearchItem, newSteamId: String) {
        binding.confirmButton.isEnabled = false
        binding.loadingView.show()
        val applied = PayConfirmHandler(this, newSteamId, SearchItemApplier(this, item, newSteamId))
        val failed = ToastErrorAndRefreshHandler(this, steamId)
        lifecycleScope.launch {
            when (val data = args.payStateData) {
                is SingleBuyStateData -> PayOnSinglePurchase.preCheckAndBuy(
                    this@PayActivity, args.gameId, data.sellOrderId, data.basicData.price, couponManager.selectedCoupon?.id,
                    data.buyForAuctionBuyout, data.isAuctionBuy, data.auctionBillOrderId, newSteamId,
                    PreCheckMessageForwarder(failed), PreCheckDataPriceForwarder(applied, this@PayActivity)
                )
                is BuyOrderState -> PayOnBuyOrder.buyOrderPreview(data, newSteamId,
                    onFailed = PreCheckMessageRelay(failed), onSuccess = PreCheckDataForwarder(applied, this@PayActivity))
                is BargainState -> PayOnBargains.bargainPreview(data, newSteamId,
                    PreCheckResultForwarder(failed), PreCheckDataDefaultForwarder(applied, this@PayActivity))
                is AuctionBidPriceState -> PayOnAuctionBidPrice.actionBidPreview(data, newSteamId,
                    PreCheckErrorCallback(failed), PreCheckAmountHandler(applied, this@PayActivity))
                is AuctionListingState -> PayOnAuctionListing.auctionListingPayPreview(data, newSteamId,
                    PreCheckMessageCallback(failed), PreCheckPayDataHandler(applied, this@PayActivity))
                is BatchBuyState -> PayOnBatchPurchase.batchBuyPreview(data, newSteamId,
                    PreCheckResultCallback(failed), PreCheckPayDataRetryHandler(applied, this@PayActivity))
                is SingleRentStateData -> Unit
            }
        }
    }

    /** Coupons apply to a single listing only: the seller's sell order of a single buy. */
    private fun loadCoupon() {
        val sellOrderId = args.filteredSellerId
        if (!args.useFilterItemsWithSeller || sellOrderId == null) {
            binding.couponsBlock.hide()
            return
        }
        binding.couponsBlock.onClick { openCouponPicker(sellOrderId) }
        lifecycleScope.launch { viewModel.couponStateFlow.collect { bindCoupon(it) } }
        val waiter = DelayHelper.Minimum(COUPONS_MIN_DELAY)
        viewModel.checkCouponAvailable(args.gameId, sellOrderId, args.price, { state ->
            lifecycleScope.launch { loadCouponsJob(waiter, this@PayActivity, state) }
        }, {
            binding.couponsBlock.hide()
        })
    }

    private fun openCouponPicker(sellOrderId: String) {
        if (confirming) return
        val input = MembershipRouter.CouponPickerInput(
            billType = BillOrderType.REDUCTION.value,
            billId = sellOrderId,
            selectedCouponId = couponManager.selectedCoupon?.id,
            price = args.price.toPriceString(),
            orderId = sellOrderId
        )
        startActivityForResult(MembershipRouter.createIntent(this, input), REQUEST_COUPON)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_COUPON || resultCode != Activity.RESULT_OK || data == null) return
        val result = MembershipRouter.parseResult(data)
        pickedCoupons = listOfNotNull(result.coupon) + result.coupons.orEmpty()
        ApplyIntentSelectionAction(data, this)()
    }

    /** The coupons block for [state]: hidden without coupons, else the coupon chosen or the way to choose one. */
    private fun bindCoupon(state: CouponState) {
        val text = when (state) {
            CouponState.CouponEmpty -> null
            is CouponState.CouponUnavailable -> getString(R.string.pay_coupon_none_usable)
            is CouponState.CouponAvailable -> state.selectedCoupon?.let { getString(R.string.pay_coupon_chosen, it.name) }
                ?: getString(R.string.pay_coupon_choose)
        }
        val block = binding.couponsBlock
        if (text == null) {
            block.hide()
            binding.couponsBlockPlaceHolder.hide()
            return
        }
        binding.couponView.text = text
        if (block.visibility == android.view.View.VISIBLE) return
        block.show()
        // The block grows in below the pay methods, then fades in: the first time, and again after it was hidden.
        val observer = block.viewTreeObserver
        observer.addOnPreDrawListener(
            if (!couponsShown) CouponsPreDrawListener(block, observer, binding.root, true, this)
            else CouponsPreDrawListenerCopy(block, observer, binding.root, true, this)
        )
        couponsShown = true
    }

    companion object {
        private const val REQUEST_COUPON = 0x5c
        private const val COUPONS_MIN_DELAY = 300L
        private const val PAY_BLOCK_HIDE_DELAY = 1000L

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

        /**
         * Opens the page on the screen of the pay flow [host] to choose how to pay [price] (a part of a
         * split payment, [splitPaying] once its order exists): the method confirmed goes to
         * [onPayMethodSelected] and the page closes, paying nothing. [lastPayMethod] is checked when
         * none of [payMethods] is; [balance] is what the balance offers where the method names none;
         * the methods stay folded only when [autoGroupable].
         */
        fun launch(
            host: PayStateData,
            balance: Double,
            price: Double,
            payMethods: List<PayMethodInfo>,
            noteText: NoteTextConfig?,
            useFilterItemsWithSeller: Boolean,
            lastPayMethod: String?,
            onPayMethodSelected: (PayMethodInfo) -> Unit,
            splitPaying: Boolean,
            isAuctionOrderBuyOutResponse: Boolean,
            autoGroupable: Boolean
        ) {
            val noneSelected = payMethods.none { it.selected == true }
            // A part of a split payment is not split again.
            val methods = payMethods.filter { !splitPaying || it.payMethodId != PayMethodType.SPLIT_PAY.value }.map { method ->
                method.copy(
                    selected = if (noneSelected) method.payMethodId == lastPayMethod else method.selected,
                    balance = method.balance ?: balance.takeIf { method.payMethod == PayMethodType.ALIPAY_BALANCE }?.toPriceString(),
                    fold = method.fold && autoGroupable
                )
            }
            val controller = object : PayController {
                override fun onPayConfirmed(
                    currentAmount: String, payMethodId: String, couponId: String?, payButton: ProgressButton,
                    payPageContract: PayPageContract, payPassword: String?, foldContainsNonEpay: Boolean,
                    payChannelValue: PayMethodInfo.ChannelValue?
                ) {
                    methods.firstOrNull { it.payMethodId == payMethodId }?.let(onPayMethodSelected)
                    payPageContract.finishActivity()
                }

                override fun canSubmit(): Boolean = true
            }
            val basicData = host.basicData
            pending = Args(
                price, basicData.gameId, methods, noteText, useFilterItemsWithSeller, null, controller, basicData.scene,
                false, isAuctionOrderBuyOutResponse, null, basicData.steamId.orEmpty(), host
            )
            basicData.lifeHost.launchWithLaunchable { launcher ->
                launcher.startLaunchableActivity(Intent(launcher.getLaunchableContext(), PayActivity::class.java), null)
            }
        }
    }
}
