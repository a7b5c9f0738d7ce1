/*
 * Renders the detail page of one bill order in one of four modes taken from the fragment
 * arguments: buy, sell, rent-in or rent-out. onViewCreated starts the page loader, which passes
 * the arguments to the activity-scoped view model and asks it for page info. The view model's
 * pageInfo LiveData is collected as a flow, and each distinct non-null value goes to bindOrder.
 * bindOrder fans out to section binders, and each binder picks its views by mode. Every user
 * action (cancel, replace, renew, coupon change) ends in reload, which restarts loading and stops
 * the session runner. bindOrder starts the runner again once the new data is drawn, and the Args
 * object, the countdown job and the refresh animation are shared by every pass.
 */
package com.netease.buff.order.history.ui

import adapter.RentStateProcessAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.RotateDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.BuffFragment
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.core.model.config.RentPromptTextConfigs
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.entry.WebActivity
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.PayMethodType
import com.netease.buff.order.history.ui.OrderHistoryActions.MenuAction
import com.netease.buff.userCenter.model.Coupon
import app.like.CurrencyFormatter
import currency.asCurrency
import currency.asDualCurrency
import currency.formatCurrency
import com.netease.buff.databinding.AuctionTradeContentBinding
import com.netease.buff.databinding.DialogDeductBinding
import com.netease.buff.databinding.FreePlayStateBinding
import com.netease.buff.databinding.MainContentBinding
import com.netease.buff.databinding.OrderHistoryContentBinding
import com.netease.buff.databinding.OrderHistoryDetailBinding
import com.netease.buff.databinding.RentInContentBinding
import com.netease.buff.databinding.RentOutContentBinding
import com.netease.buff.databinding.TradeContentBinding
import app.endpoints.ApiEndpoints
import extensions.appendSpanned
import extensions.color
import extensions.drawable
import extensions.getDrawableCompat
import extensions.gone
import extensions.goneRoot
import extensions.onClick
import extensions.show
import extensions.showIf
import extensions.showRoot
import extensions.toDoubleSafe
import app.game.GameConfig
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import listener.OrderActionListener
import app.prompt.showPrompt
import refresh.RefreshManager
import resources.ColorIds
import resources.DrawableIds
import resources.StringIds
import app.listing.router.MembershipRouter
import com.netease.buff.core.network.MessageResult
import api.BaseResponse
import app.listing.router.OrderDetailNavigator.Args
import app.listing.router.OrderDetailNavigator.IdType
import app.listing.router.OrderDetailNavigator.Mode
import app.order.detail.OrderDetailSessionRunner
import order.OrderDescriptor
import state.PaymentState
import ui.dialog.DialogBuilderHelper
import ui.dialog.HighlightTextFormatter
import ui.dialog.PageLoader

/**
 * The fragment holds no order data of its own. Every pass reads the order from the view model's
 * pageInfo, and the only state kept here is the mutable Args object, the countdown job and the
 * view binding.
 */
class OrderHistoryDetailFragment : BuffFragment() {
    companion object {
        /**
         * Puts the Args under the "_arg" key. The args property reads that same key back, so the
         * two must stay in step.
         */
        fun newInstance(args: Args): BuffFragment {
            return OrderHistoryDetailFragment().also {
                it.arguments = bundleOf("_arg" to args)
            }
        }
    }

    /**
     * The cast is lazy and cached, so every later read returns the same Args object.
     * onOrderReplaced and onRouterResult change its id and idType in place, and the next loadData
     * passes this same object to bindArgs. A missing or wrong-typed argument makes the !! throw on
     * first access.
     */
    private val args by lazy {
        (requireArguments().getSerializable("_arg") as? Args)!!
    }

    /**
     * Scoped to the host activity, so pageInfo outlives this fragment's view. When the view is
     * created again, the flow in bindView gets the last value straight away.
     */
    private val viewModel by activityViewModels<OrderHistoryDetailViewModel>()

    /**
     * Set in onCreateView. The lazy loader, actionsHelper and the drawables read through it, so
     * none of them may be touched before the view exists.
     */
    private lateinit var binding: OrderHistoryDetailBinding

    /**
     * Holds the one countdown coroutine that rewrites the remaining-time text every second.
     * bindReturnTime and bindRentReturn cancel it first, so a rebind never leaves two loops
     * writing to the same TextView.
     */
    private var refreshJob: Job? = null

    /**
     * The loader toggles between the loading view, the refresh layout, the empty view and the
     * content root. startLoading leads to loadData, whose failure callback shows the failure and
     * whose empty callback shows the empty view.
     */
    private val loader: PageLoader by lazy {
        object : PageLoader(binding.loadingView, binding.refreshLayout, binding.emptyView, binding.includeContent.root) {
            @Suppress("UNCHECKED_CAST")
            override fun loadData() {
                // Must come before the load call, so the request uses the id and idType as they
                // are now, after any replacement or router result.
                viewModel.bindArgs(args)
                // The failure value arrives untyped and is cast to MessageResult<BaseResponse> for
                // showFailure; the unchecked warning is suppressed above.
                viewModel.loadOrdinaryPageInfo(buffActivity, { showFailure(it as MessageResult<BaseResponse>) }, { showEmpty() })
            }
        }
    }

    /**
     * A RotateDrawable maps its level range 0 to 10000 onto fromDegrees to toDegrees. With pivots
     * of 0.5, level 5000 draws the refresh icon turned 180 degrees about its centre.
     */
    private val refreshDrawable by lazy {
        RotateDrawable().apply {
            drawable = resources.getDrawableCompat(DrawableIds.refreshIcon)
            pivotX = 0.5f
            pivotY = 0.5f
            fromDegrees = 0f
            toDegrees = 360f
        }
    }

    /**
     * Drives the drawable's level from 0 to 10000 every 500 ms and repeats forever, which gives
     * one full turn per half second. It stops only when end() is called from the steam-info fetch
     * callbacks in bindOrder.
     */
    private val refreshAnim by lazy {
        ObjectAnimator.ofInt(refreshDrawable, "level", 0, 10000).apply {
            duration = 500
            repeatCount = ValueAnimator.INFINITE
        }
    }

    /**
     * Draws the whole page again when the app currency changes, so every amount formatted by the
     * currency extensions uses the new currency. It is registered in onViewCreated and
     * unregistered in onDestroyView, because bindOrder writes into view bindings.
     */
    private val currencyChangeReceiver by lazy {
        object : CurrencyFormatter.CurrencyChangeReceiver() {
            override fun onCurrencyChanged() {
                viewModel.pageInfo.value?.billOrder?.let {
                    // Rebinds from the current pageInfo value, which is not a copy saved earlier.
                    // Nothing is drawn while no bill order has loaded.
                    bindOrder(pageInfo = viewModel.pageInfo.value!!)
                }
            }
        }
    }

    /**
     * Registered as a field initializer, so the registration exists before the fragment starts, as
     * the Activity Result API requires. A result is handled only when it is RESULT_OK and carries
     * data; cancelling the picker changes nothing.
     */
    private val couponLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK && it.data != null) {
            val data = MembershipRouter.parseResult(it.data!!)

            val couponId = when (data.type) {
                // NONE and a SELECTED result with no coupon both pass through orEmpty to the
                // same id.
                MembershipRouter.CouponPickerResultType.NONE -> null
                MembershipRouter.CouponPickerResultType.SELECTED -> data.coupon?.id
            }.orEmpty()

            // Despite the local name, this is the bill order id from args. It is passed as
            // billOrderId below.
            val oldCouponId = args.id
            val gameId = args.appId
            // args.appId is treated as a game id and mapped to an app id. When the mapping yields
            // null, the stored PersistentConfig.appId is used.
            val appId = GameConfig.findAppIdByGameId(gameId) ?: PersistentConfig.appId

            // The loader is handed over so the view model can drive the reload after the discount
            // changes. A failed request only shows its message as a long toast.
            viewModel.changeFeeDiscount(
                couponId = couponId,
                billOrderId = oldCouponId,
                appId = appId,
                onLoadFail = { result -> buffActivity.toastLong(result.message) },
                loader = loader
            )
        }
    }

    /**
     * Created on first use, after the view exists, because it needs stateView from the binding.
     * getBillOrder reads pageInfo at call time, so the runner always sees the latest order. It is
     * started at the end of bindOrder and in onReResume, and stopped in onPause and reload.
     */
    private val actionsHelper by lazy {
        OrderDetailSessionRunner(
            activity = buffActivity,
            stateView = binding.includeContent.stateContent.stateView,
            mode = args.mode,
            reloadPage = { reload() },
            makeRequest = { loader.startLoading() },
            getBillOrder = { viewModel.pageInfo.value?.billOrder }
        )
    }

    /**
     * Every callback except onDismiss goes through reloadAfterAction, so any change to the order
     * reloads this page.
     */
    private val actionListener = object : OrderActionListener {
        override fun onDismiss() = Unit

        // The order was swapped for a new bill order. Pointing args at its id with IdType.ID makes
        // the next loadData fetch the new order instead of the old one.
        override fun onOrderReplaced(sellOrderId: String, billOrderId: String) {
            args.id = billOrderId
            args.idType = IdType.ID
            reloadAfterAction()
        }

        override fun onOrderUpdated() {
            reloadAfterAction()
        }

        override fun onCancelled() {
            reloadAfterAction()
        }

        override fun onSellOrderChanged(id: String) {
            reloadAfterAction()
        }

        override fun onBuyOrderChanged(id: String) {
            reloadAfterAction()
        }

        // Resets the action button first, so it does not stay in a busy state. It then flags the
        // buy and rent-in history pages in RefreshManager, so those lists refresh, and reloads
        // this page.
        private fun reloadAfterAction() {
            binding.includeContent.actionButton.reset()
            RefreshManager.markDirty(RefreshManager.Page.BUY_HISTORY, RefreshManager.Page.RENT_IN_HISTORY)
            reload()
        }
    }

    /**
     * Passed to the renew and rent-action routes. Their results come back through onRouterResult.
     */
    private val detailLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onRouterResult(it)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container; the fragment manager adds the returned root
        // itself.
        binding = OrderHistoryDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Pairs with the registration in onViewCreated, so the receiver never rebinds views that no
     * longer exist.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        CurrencyFormatter.unregisterReceiver(currencyChangeReceiver)
    }

    /**
     * Stops the session runner while the page is not in the foreground.
     */
    override fun onPause() {
        super.onPause()
        actionsHelper.stop()
    }

    /**
     * Restarts the runner on a later resume. The first start happens at the end of bindOrder, once
     * there is an order to work with.
     */
    override fun onReResume() {
        super.onReResume()
        actionsHelper.start()
    }

    /**
     * Loading is started before the flow is collected. A pageInfo value already held by the
     * activity-scoped view model is still drawn at once, because a LiveData flow emits its current
     * value when collection begins.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loader.startLoading()
        CurrencyFormatter.registerReceiver(currencyChangeReceiver)
        bindView()
    }

    private fun bindView() {
        // showLoading runs for every non-null emission, including one equal to the last, because
        // it sits before distinctUntilChanged. bindOrder runs only when the new value is not equal
        // to the previous one. The collection lives in the view lifecycle scope and ends when the
        // view is destroyed.
        viewModel.pageInfo.asFlow()
            .filter { it != null }
            .onEach { loader.showLoading() }
            .distinctUntilChanged()
            .onEach { bindOrder(it!!) }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Only a RESULT_OK result whose "_result" extra is a MarketGoodsRouter.Result leads to a
     * reload; any other result is ignored. When the result names a bill order id, args switches to
     * it before the reload.
     */
    private fun onRouterResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val goodsResult = result.data?.getSerializableExtra("_result") ?: return
            if (goodsResult !is MarketGoodsRouter.Result) return
            goodsResult.billOrderId?.also {
                args.id = it
                args.idType = IdType.ID
            }
            reload()
        }
    }

    /**
     * Stops the runner while the new load is in flight. bindOrder starts it again after the new
     * page info is drawn.
     */
    fun reload() {
        loader.startLoading()
        actionsHelper.stop()
    }

    /**
     * Does nothing when the page info has no bill order. The section binders run in a fixed order:
     * state, common question, type section, main content, return time, trade section, goods, then
     * note. The menu is then built, followed by steam info, prompts, recommendations and the
     * runner start.
     */
    fun bindOrder(pageInfo: OrderHistoryDetailViewModel.PageInfo) {
        val order = pageInfo.billOrder ?: return
        val mode = args.mode

        val itemBinding = binding.includeContent
        val statusBinding = itemBinding.stateContent
        val content = itemBinding.mainContent

        OrderHistoryActions.bindState(
            order,
            statusBinding.title,
            statusBinding.description,
            statusBinding.descriptionBlock,
            statusBinding.stateDivider
        )

        bindCommonQuestion(mode)
        bindTypeSection(order, mode, itemBinding)
        bindMainContent(content, buffActivity, order, mode)
        bindReturnTime(itemBinding, order, mode)
        bindTradeSection(order, mode, itemBinding)
        OrderHistoryActions.bindGoods(order, itemBinding.goodsDetails, mode)
        OrderHistoryActions.bindNote(order, mode, itemBinding.note)
        OrderHistoryActions.bindMoreActions(
            buffActivity,
            binding.moreButton,
            mutableListOf<MenuAction>().apply {
                add(MenuAction.HELP)
                add(MenuAction.FEEDBACK)
                // The trade-offer entry appears only when the order carries a trade offer id.
                if (order.tradeOfferId != null) {
                    add(MenuAction.TRADE_OFFER)
                }

                // In BUY, && binds tighter than ||, so the test is (cancelDeadline set and not an
                // auction) or canCancel. An auction order with a deadline and canCancel false
                // gives false. The same order with canCancel true gives true.
                val cancelable = when (mode) {
                    Mode.SELL -> order.sellerCanCancel == true && !order.isAuction
                    Mode.RENT_OUT -> order.sellerCanCancel == true
                    Mode.BUY -> order.cancelDeadline != null && !order.isAuction || order.canCancel
                    Mode.RENT_IN -> order.cancelDeadline != null
                }

                if (cancelable) {
                    add(MenuAction.CANCEL)
                }

                // Payment-in-progress entries are considered only for buyer-side modes, and only
                // while the pay state is PAYING or RENT_RENEWAL_PAYING.
                if ((mode == Mode.BUY || mode == Mode.RENT_IN) &&
                    (order.payState == PaymentState.PAYING.value || order.payState == PaymentState.RENT_RENEWAL_PAYING.value)
                ) {
                    // The when is an expression over every PayMethodType plus null, so a new enum
                    // constant will not compile until it is placed in one group. The method
                    // decides whether a second pass is offered. Even then, payRemainingTime must
                    // be null or positive: WECHAT_APP with 0 gives false, with null gives true.
                    val needCancel = when (order.payMethodType) {
                        PayMethodType.EPAY,
                        PayMethodType.ALIPAY_BALANCE,
                        PayMethodType.COMBINED_OTHERS_FIRST,
                        PayMethodType.COMBINED_ALIPAY_FIRST,
                        PayMethodType.EXTERNAL_EPAY_QUICK_PAY,
                        PayMethodType.EXTERNAL_ALIPAY_PAGE,
                        PayMethodType.EXTERNAL_ALIPAY_APP,
                        PayMethodType.BUY_ORDER_DELAY_PAY,
                        PayMethodType.BUY_ORDER_DELAY_PAY_ALIPAY,
                        PayMethodType.BUY_ORDER_DELAY_PAY_EPAY,
                        null -> false

                        PayMethodType.WECHAT_APP,
                        PayMethodType.WECHAT_WEB,
                        PayMethodType.SPLIT_PAY,
                        PayMethodType.EXTERNAL_HUA_BEI_APP,
                        PayMethodType.EXTERNAL_HUA_BEI_PAGE,
                        PayMethodType.EXTERNAL_ALIPAY_APP_WITH_ZFT,
                        PayMethodType.EXTERNAL_HUA_BEI_APP_WITH_ZFT,
                        PayMethodType.NETEASE_PAY_APP,
                        PayMethodType.NETEASE_PAY_WEB,
                        PayMethodType.COMBINE_PAY_NETEAST_PAY,
                        PayMethodType.ALIPAY_BALANCE_WITH_ZFT,
                        PayMethodType.COMBINED_ALIPAY_FIRST_WITH_ZFT,
                        PayMethodType.COMBINED_OTHERS_FIRST_WITH_ZFT -> true
                    } && order.payRemainingTime.let { it == null || it > 0 }

                    // Cancelling the running payment and paying again are offered together, never
                    // one without the other.
                    if (needCancel) {
                        add(MenuAction.CANCEL_ONGOING_PAYMENT)
                        add(MenuAction.PAY_AGAIN)
                    }
                }

                // Compares the raw payMethodCode with SPLIT_PAY's value rather than payMethodType,
                // so it still works when the type did not map to a constant.
                if ((mode == Mode.BUY || mode == Mode.RENT_IN) && order.payMethodCode == PayMethodType.SPLIT_PAY.value) {
                    add(MenuAction.PAY_HISTORY)
                }

                // 显示竞拍品详情
                if (order.isAuction && (mode == Mode.BUY || mode == Mode.SELL)) {
                    add(MenuAction.AUCTION_GOODS_DETAIL)
                }
            },
            { reload() },
            itemBinding.actionButton,
            actionListener,
            order,
            mode,
            { viewModel.steamInfo }
        )

        // The drawable is set again on every bind, so the refresh icon stays on the steam-info row
        // after a rebind.
        val steamInfo = pageInfo.steamInfo
        itemBinding.steamInfoRefresh.setCompoundDrawablesRelativeWithIntrinsicBounds(refreshDrawable, null, null, null)
        // The refresh click forces a new steam-info fetch with the animation running. Both
        // callbacks end the animation, so it stops whichever way the fetch finishes.
        OrderHistoryActions.bindSteamInfo(steamInfo, itemBinding, mode) {
            viewModel.forceFetchSteamInfo(
                refreshAnim,
                { refreshAnim.end() },
                { refreshAnim.end() }
            )
        }

        OrderHistoryActions.showOrderPrompt(order, mode, buffActivity)

        // The view model's selected coupon id is passed in, and the callback writes any new choice
        // back. The choice survives the rebinds that follow a currency change or reload.
        OrderHistoryActions.bindRecommend(
            order,
            itemBinding.guideView,
            binding.scrollView,
            itemBinding.recommendView,
            viewModel.canApplyFeeDiscount(),
            viewModel.selectedCouponId
        ) {
            viewModel.selectedCouponId = it
        }

        // Started last, so the runner works with views and an order that have already been drawn
        // for this pass.
        actionsHelper.start()
    }

    /**
     * Buy and sell hide the FAQ entry. The two rent modes show it, and each links to its own help
     * page. The click listener is set again on every bind.
     */
    fun bindCommonQuestion(mode: Mode) {
        when (mode) {
            Mode.BUY, Mode.SELL -> binding.commonQuestion.gone()
            Mode.RENT_IN -> {
                binding.commonQuestion.show()
                binding.commonQuestion.onClick {
                    WebActivity.launch(
                        buffActivity,
                        url = ApiEndpoints.helpRentFaq(),
                        title = getString(StringIds.commonQuestion)
                    )
                }
            }
            Mode.RENT_OUT -> {
                binding.commonQuestion.show()
                binding.commonQuestion.onClick {
                    WebActivity.launch(
                        buffActivity,
                        url = ApiEndpoints.helpRentalFaq(),
                        title = getString(StringIds.commonQuestion)
                    )
                }
            }
        }
    }

    /**
     * In the rent modes isFreePlaying is checked first, so an order flagged both playing and ended
     * gets the "playing" help. Rent-in uses the same title and text for both states and differs
     * only in the help prompt. Neither flag set, or a buy or sell mode, hides the whole
     * return-time and free-play block.
     */
    fun bindFreePlay(
        contentBinding: OrderHistoryContentBinding,
        order: BillOrder,
        mode: Mode
    ) {
        val freePlayBinding = contentBinding.freePlayStateContent
        when (mode) {
            Mode.BUY, Mode.SELL -> contentBinding.contentReturnTimeAndFreePlayStateBlock.gone()
            Mode.RENT_IN -> when {
                order.isFreePlaying -> bindPromptText(
                    freePlayBinding,
                    label = getString(StringIds.rentInFreePlayTitle),
                    description = getString(StringIds.rentInFreePlayContent),
                    helpPromptText = RentPromptTextConfigs.defaultRentInHistoryFreePlayCauseNotAcceptHelp()
                )
                order.isFreePlayEnded -> bindPromptText(
                    freePlayBinding,
                    label = getString(StringIds.rentInFreePlayTitle),
                    description = getString(StringIds.rentInFreePlayContent),
                    helpPromptText = RentPromptTextConfigs.defaultRentInHistoryFreePlayCauseSteamErrorHelp()
                )
                else -> contentBinding.contentReturnTimeAndFreePlayStateBlock.gone()
            }
            Mode.RENT_OUT -> when {
                order.isFreePlaying -> bindPromptText(
                    freePlayBinding,
                    label = getString(StringIds.rentOutFreePlayTitle),
                    description = getString(StringIds.rentOutFreePlayOngoing),
                    helpPromptText = RentPromptTextConfigs.defaultRentOutHistoryFreePlayCauseNotAcceptHelp()
                )
                order.isFreePlayEnded -> bindPromptText(
                    freePlayBinding,
                    label = getString(StringIds.rentOutFreePlayTitle),
                    description = getString(StringIds.rentOutFreePlayEnded),
                    helpPromptText = RentPromptTextConfigs.defaultRentOutHistoryFreePlayCauseSteamErrorHelp()
                )
                else -> contentBinding.contentReturnTimeAndFreePlayStateBlock.gone()
            }
        }
    }

    /**
     * Fills the free-play panel. The help button opens the given prompt text with the fragment's
     * context.
     */
    fun bindPromptText(
        viewBinding: FreePlayStateBinding,
        label: String,
        description: String,
        helpPromptText: PromptTextConfig
    ) {
        viewBinding.title.text = label
        viewBinding.description.text = description
        viewBinding.helpBtn.onClick {
            helpPromptText.showPrompt(context = requireContext())
        }
    }

    /**
     * Each local holds the binding view it is read from; for example, keyList is tradeNumber. The
     * call below matches views by position, so the argument order is what has to agree with
     * OrderHistoryActions.bindMainContent.
     */
    fun bindMainContent(
        contentMainBinding: MainContentBinding,
        activity: BuffActivity,
        order: BillOrder,
        mode: Mode
    ) {
        contentMainBinding.root.show()

        val keyList = contentMainBinding.tradeNumber
        val valueList = contentMainBinding.copyTradeNumber
        val goodsImageLock = contentMainBinding.createTime
        val goodsImage = contentMainBinding.payTime
        val goodsName = contentMainBinding.deliverTime
        val goodsIcon = contentMainBinding.finishTime
        val goodsInfo = contentMainBinding.payMethodInfo
        val goodsView = contentMainBinding.sellerInfo
        val settlementLayout = contentMainBinding.rentTermLabel
        val settlementContent = contentMainBinding.rentTermValue

        OrderHistoryActions.bindMainContent(
            keyList,
            valueList,
            goodsImageLock,
            goodsImage,
            goodsName,
            goodsIcon,
            goodsInfo,
            goodsView,
            settlementLayout,
            settlementContent,
            activity,
            order,
            mode
        )

        // The type row is shown only in the rent modes. In those modes bindTypeSection writes the
        // type into this mainContent.typeValue.
        when (mode) {
            Mode.BUY, Mode.SELL -> {
                contentMainBinding.typeLabel.gone()
                contentMainBinding.typeValue.gone()
            }
            Mode.RENT_IN, Mode.RENT_OUT -> {
                contentMainBinding.typeLabel.show()
                contentMainBinding.typeValue.show()
            }
        }
    }

    /**
     * Amounts that are null show "-". The points reward appears only when it is non-null, non-zero
     * and the trade succeeded; in every other case both views are hidden. Return times arrive in
     * seconds and are multiplied by 1000 for the formatter, so 90 becomes 90,000 ms.
     */
    fun bindRentInContent(
        binding: RentInContentBinding,
        order: BillOrder
    ) {
        binding.showRoot()
        binding.unitPriceValue.text = formatDailyPrice(order.rentUnitPrice)
        binding.rentDaysValue.text = formatRentDays(order.rentDays)
        binding.rentPriceValue.text = order.rentPrice?.formatCurrency() ?: "-"
        binding.depositValue.text = order.deposit?.formatCurrency() ?: "-"
        binding.totalPaymentValue.text = order.totalPayment?.formatCurrency() ?: "-"

        var rewardShown = false
        if (order.pointsReward != null && order.pointsReward != 0 && order.tradeState == OrderDescriptor.SUCCESS) {
            binding.pointsRewardLabel.show()
            binding.pointsRewardValue.show()
            binding.pointsRewardValue.text = order.pointsReward.toString()
            rewardShown = true
        }
        if (!rewardShown) {
            binding.pointsRewardLabel.gone()
            binding.pointsRewardValue.gone()
        }

        if (order.tradeState == OrderDescriptor.SUCCESS) {
            binding.returnTimeLabel.show()
            binding.returnTimeValue.show()
            // After a successful trade, an early return shows the early-return label and time;
            // otherwise the planned return time is shown. A missing time shows "-".
            if (order.isReturnedEarly) {
                binding.returnTimeLabel.text = getString(StringIds.earlyReturnTime)
                binding.returnTimeValue.text = order.earlyReturnTime?.let {
                    HighlightTextFormatter.formatTime(1000 * it.toLong(), false, true, false)
                } ?: "-"
            } else {
                binding.returnTimeLabel.text = getString(StringIds.returnTime)
                binding.returnTimeValue.text = order.returnTime?.let {
                    HighlightTextFormatter.formatTime(1000 * it.toLong(), false, true, false)
                } ?: "-"
            }
        } else {
            binding.returnTimeLabel.gone()
            binding.returnTimeValue.gone()
        }

        // The information fee row is visible only when the fee converts to a non-zero double; a
        // fee of "0" hides both views. The text is set either way.
        val shouldShowDeposit = order.informationFee.toDoubleSafe() != 0.0
        binding.informationFeeValue.text = order.informationFee.toDoubleSafe().formatCurrency()
        binding.informationFeeLabel.showIf(shouldShowDeposit)
        binding.informationFeeValue.showIf(shouldShowDeposit)

        // The deposit help here always uses the rent-in prompt, since this panel is only bound in
        // RENT_IN mode.
        binding.depositHelp.onClick {
            RentPromptTextConfigs.defaultRentInHistoryDepositHelp().showPrompt(context = binding.root.context)
        }
    }

    /**
     * Same layout rules as the rent-in panel: "-" for null amounts, points reward only for a
     * non-zero reward on a successful trade, and return times in seconds times 1000. The income
     * row and the fee row are specific to the lessor.
     */
    fun bindRentOutContent(binding: RentOutContentBinding, order: BillOrder) {
        binding.showRoot()
        binding.unitPriceValue.text = formatDailyPrice(order.rentUnitPrice)
        binding.rentDaysValue.text = formatRentDays(order.rentDays)
        binding.rentPriceValue.text = order.rentPrice?.formatCurrency() ?: "-"
        binding.incomeValue.text = order.rentIncome?.formatCurrency() ?: "-"

        // A fee that converts to 0.0 replaces the fee row with the free-fee tag. Any other value
        // shows the fee row and hides the tag.
        if (order.feeAmount.toDoubleSafe() == 0.0) {
            binding.feeAmountLabel.gone()
            binding.feeAmountValue.gone()
            binding.feeForFreeTag.show()
        } else {
            binding.feeAmountLabel.show()
            binding.feeAmountValue.show()
            binding.feeForFreeTag.gone()
            binding.feeAmountValue.text = order.feeAmount.asCurrency()
        }

        var rewardShown = false
        if (order.pointsReward != null && order.pointsReward != 0 && order.tradeState == OrderDescriptor.SUCCESS) {
            binding.pointsRewardLabel.show()
            binding.pointsRewardValue.show()
            binding.pointsRewardValue.text = order.pointsReward.toString()
            rewardShown = true
        }
        if (!rewardShown) {
            binding.pointsRewardLabel.gone()
            binding.pointsRewardValue.gone()
        }

        // Until the trade succeeds, the income is labelled as expected and drawn in the pending
        // colour. After success it is labelled as income and drawn in the success colour.
        if (order.tradeState != OrderDescriptor.SUCCESS) {
            binding.incomeLabel.text = getString(StringIds.expectedIncome)
            binding.incomeValue.setTextColor(color(ColorIds.pendingText))
        } else {
            binding.incomeLabel.text = getString(StringIds.income)
            binding.incomeValue.setTextColor(color(ColorIds.successText))
        }

        if (order.tradeState == OrderDescriptor.SUCCESS) {
            binding.returnTimeLabel.show()
            binding.returnTimeValue.show()

            if (order.isReturnedEarly) {
                binding.returnTimeLabel.text = getString(StringIds.earlyReturnTime)
                binding.returnTimeValue.text = order.earlyReturnTime?.let {
                    HighlightTextFormatter.formatTime(it.toLong() * 1000, false, true, false)
                } ?: "-"
            } else {
                binding.returnTimeLabel.text = getString(StringIds.returnTime)
                binding.returnTimeValue.text = order.returnTime?.let {
                    HighlightTextFormatter.formatTime(it.toLong() * 1000, false, true, false)
                } ?: "-"
            }
        } else {
            binding.returnTimeLabel.gone()
            binding.returnTimeValue.gone()
        }
    }

    /**
     * Free play takes over the panel only when the order has free play and no protection end time.
     * Once a protection period exists, the return-time panel with its countdown is shown instead.
     * Each branch hides the other panel before binding its own.
     */
    fun bindReturnTime(
        contentBinding: OrderHistoryContentBinding,
        order: BillOrder,
        mode: Mode
    ) {
        // Stops any countdown from the last bind before the panel is chosen again.
        refreshJob?.cancel()

        if (order.hasFreePlay && order.protectionEndTime == null) {
            contentBinding.freePlayStateContent.showRoot()
            contentBinding.rentInReturnTimeContent.goneRoot()
            bindFreePlay(contentBinding, order, mode)
        } else {
            contentBinding.rentInReturnTimeContent.showRoot()
            contentBinding.freePlayStateContent.goneRoot()
            bindRentReturn(contentBinding, order, mode)
        }
    }

    /**
     * The block appears only in a rent mode, with an expected return time, and while the trade is
     * neither SUCCESS nor FAILED. Inside it the first matching case wins: return countdown, then
     * protection period, then grace period, then early return.
     */
    fun bindRentReturn(
        contentBinding: OrderHistoryContentBinding,
        order: BillOrder,
        mode: Mode
    ) {
        refreshJob?.cancel()

        when (mode) {
            Mode.BUY, Mode.SELL -> contentBinding.contentReturnTimeAndFreePlayStateBlock.gone()
            Mode.RENT_IN, Mode.RENT_OUT -> {
                if (order.expectedReturnTime != null &&
                    order.tradeState != OrderDescriptor.SUCCESS &&
                    order.tradeState != OrderDescriptor.FAILED
                ) {
                    val detailRentReturnBinding = contentBinding.rentInReturnTimeContent

                    when {
                        order.returnCountdownTime != null -> {
                            if (order.returnRemainingMillis > 0) {
                                // Whole days by integer division of milliseconds by 86,400,000.
                                // For example, 216,000,000 ms (2.5 days) gives 2 and shows "2"
                                // with the days text. 1.9 days gives 1 and falls to the live
                                // countdown, so anything under two days ticks.
                                val day = order.returnRemainingMillis / (1000 * 60 * 60 * 24)

                                if (day > 1) {
                                    detailRentReturnBinding.remainingTime.text = "$day"
                                    detailRentReturnBinding.warning.text = getString(StringIds.returnRemainingDays)
                                } else {
                                    // Runs on the fragment's lifecycleScope and is cancelled by
                                    // the next bind through refreshJob. Each tick reads the
                                    // remaining milliseconds again and shows whole seconds via
                                    // formatElapsedTime: 3,725,000 ms gives "1:02:05" and 65,000
                                    // ms gives "01:05". A negative value is shown as zero, and the
                                    // loop ends after drawing that zero.
                                    refreshJob = lifecycleScope.launch {
                                        while (true) {
                                            val remaining = order.returnRemainingMillis
                                            detailRentReturnBinding.remainingTime.text =
                                                DateUtils.formatElapsedTime(remaining.coerceAtLeast(0) / 1000)
                                            if (remaining <= 0) break
                                            delay(1000)
                                        }
                                    }

                                    detailRentReturnBinding.warning.text = getString(StringIds.returnRemainingTime)
                                }

                                detailRentReturnBinding.warning.setTextColor(color(ColorIds.secondaryText))
                                detailRentReturnBinding.remainingTime.setTextColor(color(ColorIds.primaryText))

                                detailRentReturnBinding.warning.show()
                                detailRentReturnBinding.remainingTime.show()
                            } else {
                                detailRentReturnBinding.warning.gone()
                                detailRentReturnBinding.remainingTime.gone()
                            }
                        }

                        // The protection period always shows a live countdown, however long it is,
                        // and uses the success colour for both texts.
                        order.protectionEndTime != null -> {
                            if (order.protectionRemainingMillis > 0) {
                                refreshJob = lifecycleScope.launch {
                                    while (true) {
                                        val remaining = order.protectionRemainingMillis
                                        detailRentReturnBinding.remainingTime.text =
                                            DateUtils.formatElapsedTime(remaining.coerceAtLeast(0) / 1000)
                                        if (remaining <= 0) break
                                        delay(1000)
                                    }
                                }

                                detailRentReturnBinding.warning.text = getString(StringIds.protectionRemainingTime)
                                detailRentReturnBinding.warning.setTextColor(color(ColorIds.successText))
                                detailRentReturnBinding.remainingTime.setTextColor(color(ColorIds.successText))

                                detailRentReturnBinding.warning.show()
                                detailRentReturnBinding.remainingTime.show()
                            } else {
                                detailRentReturnBinding.warning.gone()
                                detailRentReturnBinding.remainingTime.gone()
                            }
                        }

                        // Same day-or-countdown split as the return countdown, with the wait in
                        // milliseconds divided by 86,400,000. Both texts use the warning colour.
                        order.graceEndTime != null -> {
                            if (order.graceRemainingMillis > 0) {
                                val day = order.graceRemainingMillis / (1000 * 60 * 60 * 24)

                                if (day > 1) {
                                    detailRentReturnBinding.remainingTime.text = "$day"
                                    detailRentReturnBinding.warning.text = getString(StringIds.graceRemainingDays)
                                } else {
                                    refreshJob = lifecycleScope.launch {
                                        while (true) {
                                            val remaining = order.graceRemainingMillis
                                            detailRentReturnBinding.remainingTime.text =
                                                DateUtils.formatElapsedTime(remaining.coerceAtLeast(0) / 1000)
                                            if (remaining <= 0) break
                                            delay(1000)
                                        }
                                    }

                                    detailRentReturnBinding.warning.text = getString(StringIds.graceRemainingTime)
                                }
                                detailRentReturnBinding.remainingTime.setTextColor(color(ColorIds.warningText))
                                detailRentReturnBinding.warning.setTextColor(color(ColorIds.warningText))
                                detailRentReturnBinding.warning.show()
                                detailRentReturnBinding.remainingTime.show()
                            } else {
                                detailRentReturnBinding.warning.gone()
                                detailRentReturnBinding.remainingTime.gone()
                            }
                        }

                        // An early return shows only the message; there is no time to count down.
                        order.isReturnedEarly -> {
                            detailRentReturnBinding.warning.text = getString(StringIds.returnedEarly)
                            detailRentReturnBinding.warning.show()
                            detailRentReturnBinding.remainingTime.gone()
                        }

                        else -> {
                            detailRentReturnBinding.warning.gone()
                            detailRentReturnBinding.remainingTime.gone()
                        }
                    }

                    // expectedReturnTime is known to be non-null here, so the inner "-" covers a
                    // null from formatTime. Seconds are multiplied by 1000 as elsewhere.
                    detailRentReturnBinding.returnTime.text = order.expectedReturnTime?.let {
                        HighlightTextFormatter.formatTime(1000 * it.toLong(), false, true, false) ?: "-"
                    } ?: "-"

                    detailRentReturnBinding.helpBtn.onClick {
                        OrderHistoryActions.showRentStateHistory(buffActivity, order, mode)
                    }

                    // A renewable rent-in order gets an enabled renew button that starts the
                    // renewal route through detailLauncher. Otherwise the button is only disabled,
                    // and its visibility stays as the layout or an earlier bind left it. Rent-out
                    // always hides it.
                    if (mode == Mode.RENT_IN) {
                        if (order.canRenew) {
                            detailRentReturnBinding.renewBtn.show()
                            detailRentReturnBinding.renewBtn.isEnabled = true
                            detailRentReturnBinding.renewBtn.onClick {
                                MarketGoodsRouter.renewRentOrder(buffActivity, order, detailLauncher)
                            }
                        } else {
                            detailRentReturnBinding.renewBtn.isEnabled = false
                        }
                    }
                    if (mode == Mode.RENT_OUT) {
                        detailRentReturnBinding.renewBtn.gone()
                    }
                } else {
                    // The same block that bindFreePlay hides, so the area collapses when there is
                    // no return time to show.
                    contentBinding.contentReturnTimeAndFreePlayStateBlock.gone()
                }
            }
        }
    }

    /**
     * Each branch hides the three panels it does not use, then calls the binder of the fourth, and
     * that binder shows its own root. Exactly one of trade, auction, rent-in and rent-out is
     * visible after every bind.
     */
    fun bindTradeSection(
        order: BillOrder,
        mode: Mode,
        contentBinding: OrderHistoryContentBinding
    ) {
        val auctionView = contentBinding.tradeContent

        when (mode) {
            Mode.BUY, Mode.SELL -> {
                when (order.isAuction) {
                    true -> {
                        contentBinding.rentInContent.root.gone()
                        contentBinding.rentOutContent.root.gone()
                        auctionView.root.gone()
                        // Auction orders use the auction panel. The fee-discount coupon id from
                        // the view model becomes an empty string when null, and isBuyer is true
                        // only in BUY mode.
                        bindAuction(contentBinding.auctionTradeContent, order, viewModel.coupons, viewModel.feeDiscountCouponId.orEmpty(), mode == Mode.BUY)
                    }
                    false -> {
                        contentBinding.rentInContent.root.gone()
                        contentBinding.rentOutContent.root.gone()
                        contentBinding.auctionTradeContent.root.gone()
                        bindTradeMain(auctionView, buffActivity, couponLauncher, viewModel.coupons, viewModel.feeDiscountCouponId.orEmpty(), mode == Mode.BUY, order)
                    }
                }
            }
            Mode.RENT_IN -> {
                auctionView.root.gone()
                contentBinding.rentOutContent.root.gone()
                contentBinding.auctionTradeContent.root.gone()
                bindRentInContent(contentBinding.rentInContent, order)
            }
            Mode.RENT_OUT -> {
                auctionView.root.gone()
                contentBinding.rentInContent.root.gone()
                contentBinding.auctionTradeContent.root.gone()
                bindRentOutContent(contentBinding.rentOutContent, order)
            }
        }
    }

    /**
     * Buy and sell use the plain state block, which holds the type value and the trade actions.
     * The rent modes use the state-process list, with the type value in the main content and the
     * rent actions below.
     */
    fun bindTypeSection(
        order: BillOrder,
        mode: Mode,
        contentBinding: OrderHistoryContentBinding
    ) {
        when (mode) {
            Mode.BUY,
            Mode.SELL -> {
                contentBinding.rentStateContent.goneRoot()
                contentBinding.stateContent.showRoot()

                OrderHistoryActions.bindTypeValue(
                    mode,
                    order.isAuction,
                    contentBinding.stateContent.typeValue
                )

                OrderHistoryActions.bindTradeActions(
                    order,
                    buffActivity,
                    mode,
                    contentBinding.stateContent.stateView,
                    contentBinding.actionButton,
                    loader,
                    actionListener
                )
            }

            Mode.RENT_IN,
            Mode.RENT_OUT -> {
                contentBinding.rentStateContent.showRoot()
                contentBinding.stateContent.goneRoot()

                OrderHistoryActions.bindTypeValue(
                    mode,
                    order.isAuction,
                    contentBinding.mainContent.typeValue
                )

                val listBinding = contentBinding.rentStateContent
                // A new layout manager and adapter are made on every bind, so the list always
                // shows this order's rentStateProcesses; a null list becomes an empty one. The
                // adapter gets the reload callback and whether the user is the lessor.
                listBinding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
                val processData = order.rentStateProcesses ?: emptyList()
                listBinding.recyclerView.adapter = RentStateProcessAdapter(
                    processData,
                    lifecycleScope,
                    { reload() },
                    order.isLessor
                )

                // The "more" row appears only when the order has rent state history. Its click and
                // the return-time help button open the same history view.
                val indicator = listBinding.moreBlock
                if (order.hasRentStateHistory) {
                    indicator.show()
                    indicator.onClick {
                        OrderHistoryActions.showRentStateHistory(buffActivity, order, mode)
                    }
                } else {
                    indicator.gone()
                }

                // detailLauncher is passed so results from rent routes return through
                // onRouterResult. The flag is true only for RENT_IN.
                OrderHistoryActions.bindRentActions(
                    order,
                    buffActivity,
                    mode == Mode.RENT_IN,
                    contentBinding.actionButton,
                    contentBinding.rentActionButton,
                    loader,
                    actionListener,
                    { reload() },
                    detailLauncher
                )
            }
        }
    }

    /**
     * Shows the trade panel and passes every label and value pair to
     * OrderHistoryActions.bindTradeContent. The coupon selector there uses getCouponLauncher,
     * whose result ends in changeFeeDiscount.
     */
    fun bindTradeMain(
        binding: TradeContentBinding,
        activity: BuffActivity,
        getCouponLauncher: ActivityResultLauncher<Intent>,
        coupons: List<Coupon>,
        originalCouponId: String,
        isBuyer: Boolean,
        order: BillOrder
    ) {
        binding.root.show()

        OrderHistoryActions.bindTradeContent(
            activity,
            order,
            isBuyer,
            coupons,
            originalCouponId,
            getCouponLauncher,
            binding.totalPriceLabel,
            binding.totalPriceValue,
            binding.couponDiscountLabel,
            binding.couponDiscountValue,
            binding.paidLabel,
            binding.paidValue,
            binding.refundPriceLabel,
            binding.refundPriceValue,
            binding.incomeLabel,
            binding.incomeValue,
            binding.selectCoupon,
            binding.buyPayChannelFeeLabel,
            binding.buyPayChannelFeeValue
        )
    }

    /**
     * The title depends on two flags: whose deposit was deducted and who is looking. A buyer
     * deduction seen by the seller gets buyerDeductTitleForSeller. Within this class the one
     * caller, bindAuction, passes isBuyerDeduct as true.
     */
    fun showDeductDialog(
        isBuyer: Boolean,
        isBuyerDeduct: Boolean,
        deductInfo: BillOrder.AuctionInfo.DeductInfo
    ) {
        val dialogBinding = DialogDeductBinding.inflate(layoutInflater)

        if (isBuyerDeduct) {
            if (!isBuyer) {
                dialogBinding.title.text = getString(StringIds.buyerDeductTitleForSeller)
            } else {
                dialogBinding.title.text = getString(StringIds.buyerDeductTitleForBuyer)
            }
        } else {
            if (isBuyer) {
                dialogBinding.title.text = getString(StringIds.sellerDeductTitleForBuyer)
            } else {
                dialogBinding.title.text = getString(StringIds.sellerDeductTitleForSeller)
            }
        }

        val suffix = getString(StringIds.deductSuffix)

        // start is captured before the amount is appended, so both spans cover only the amount.
        // With amount "12.00" they span 0 to 5. SPAN_INCLUSIVE_EXCLUSIVE does not grow a span for
        // text added at its end, so the space and suffix appended after stay unstyled.
        dialogBinding.deductAmount.text = SpannableStringBuilder().also { builder ->
            val boldSpan = StyleSpan(Typeface.BOLD)
            val colorSpan = ForegroundColorSpan(color(ColorIds.emphasisText))

            val start = builder.length
            builder.appendSpanned(deductInfo.deductAmount)
            builder.setSpan(colorSpan, start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            builder.setSpan(boldSpan, start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            builder.appendSpanned(" ")
            builder.appendSpanned(suffix)
        }

        // Built the same way as the deduct amount: only the compensation figure is bold and
        // emphasis-coloured, and the suffix is plain.
        dialogBinding.compensationAmount.text = SpannableStringBuilder().also { builder ->
            val boldSpan = StyleSpan(Typeface.BOLD)
            val colorSpan = ForegroundColorSpan(color(ColorIds.emphasisText))

            val start = builder.length
            builder.appendSpanned(deductInfo.compensationAmount)
            builder.setSpan(colorSpan, start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            builder.setSpan(boldSpan, start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            builder.appendSpanned(" ")
            builder.appendSpanned(suffix)
        }

        // The dialog is not cancelable, and the positive button has no listener, so the OK button
        // only closes it.
        DialogBuilderHelper.create(requireContext())
            .setTitle(getString(StringIds.deductDialogTitle))
            .setView(dialogBinding.root)
            .setPositiveButton(StringIds.ok, null)
            .setCancelable(false)
            .show()
    }

    /**
     * Picks the rent-in deposit help for a buyer and the rent-out deposit help for anyone else.
     * bindAuction uses it when a deducted deposit is tapped.
     */
    fun showRentPrompt(isBuyer: Boolean) {
        if (isBuyer) {
            RentPromptTextConfigs.defaultRentInHistoryDepositHelp().showPrompt(
                context = binding.root.context
            )
        } else {
            RentPromptTextConfigs.defaultRentOutHistoryDepositHelp().showPrompt(
                context = binding.root.context
            )
        }
    }

    /**
     * The root is shown before auctionInfo is checked. With no auction info the panel stays
     * visible, and its fields are left as they were. Buyer and seller each get a deposit amount
     * and a state with its own text, colour and trailing icon.
     */
    fun bindAuction(binding: AuctionTradeContentBinding, order: BillOrder, coupons: List<Coupon>, originalCouponId: String, isBuyer: Boolean) {
        binding.root.show()

        val info = order.auctionInfo ?: return
        binding.buyerDepositPriceLabel.show()
        binding.buyerDepositPriceValue.show()
        binding.buyerDepositPriceValue.text = info.buyerDeposit.asCurrency()
        when (info.buyerDepositState) {
            BillOrder.AuctionInfo.DepositState.FROZEN -> {
                binding.buyerDepositState.text = getString(StringIds.depositFrozen)
                binding.buyerDepositState.setTextColor(color(ColorIds.frozenText))
                binding.buyerDepositState.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable(DrawableIds.depositFrozenIcon), null)
            }
            BillOrder.AuctionInfo.DepositState.UNFROZEN -> {
                binding.buyerDepositState.text = getString(StringIds.depositUnfrozen)
                binding.buyerDepositState.setTextColor(color(ColorIds.secondaryText))
                binding.buyerDepositState.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable(DrawableIds.depositUnfrozenIcon), null)
            }
            BillOrder.AuctionInfo.DepositState.UNPAID -> {
                binding.buyerDepositState.text = getString(StringIds.depositUnpaid)
                binding.buyerDepositState.setTextColor(color(ColorIds.secondaryText))
                binding.buyerDepositState.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable(DrawableIds.depositUnpaidIcon), null)
            }
            BillOrder.AuctionInfo.DepositState.DEDUCTED -> {
                binding.buyerDepositState.text = getString(StringIds.depositDeducted)
                binding.buyerDepositState.setTextColor(color(ColorIds.emphasisText))
                binding.buyerDepositState.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable(DrawableIds.depositDeductedIcon), null)
                // Only the deducted state is tappable, and the tap opens the deposit help for the
                // viewer's side.
                binding.buyerDepositState.onClick {
                    showRentPrompt(isBuyer)
                }
            }
        }

        binding.sellerDepositPriceLabel.show()
        binding.sellerDepositPriceValue.show()
        binding.sellerDepositPriceValue.text = info.sellerDeposit.asCurrency()
        when (info.sellerDepositState) {
            BillOrder.AuctionInfo.DepositState.FROZEN -> {
                binding.sellerDepositState.text = getString(StringIds.depositFrozen)
                binding.sellerDepositState.setTextColor(color(ColorIds.frozenText))
                binding.sellerDepositState.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable(DrawableIds.depositFrozenIcon), null)
            }
            BillOrder.AuctionInfo.DepositState.UNFROZEN -> {
                binding.sellerDepositState.text = getString(StringIds.depositUnfrozen)
                binding.sellerDepositState.setTextColor(color(ColorIds.secondaryText))
                binding.sellerDepositState.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable(DrawableIds.depositUnfrozenIcon), null)
            }
            BillOrder.AuctionInfo.DepositState.UNPAID -> {
                binding.sellerDepositState.text = getString(StringIds.depositUnpaid)
                binding.sellerDepositState.setTextColor(color(ColorIds.secondaryText))
                binding.sellerDepositState.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable(DrawableIds.depositUnpaidIcon), null)
            }
            BillOrder.AuctionInfo.DepositState.DEDUCTED -> {
                binding.sellerDepositState.text = getString(StringIds.depositDeducted)
                binding.sellerDepositState.setTextColor(color(ColorIds.emphasisText))
                binding.sellerDepositState.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable(DrawableIds.depositDeductedIcon), null)
                binding.sellerDepositState.onClick {
                    showRentPrompt(isBuyer)
                }
            }
        }

        // The buyout state row appears only when deduct details exist. Tapping it opens the deduct
        // dialog with isBuyerDeduct true.
        val deductInfo = info.deductInfo
        if (deductInfo != null) {
            binding.buyoutOrderState.show()
            binding.buyoutOrderState.onClick {
                showDeductDialog(isBuyer, true, deductInfo)
            }
        } else {
            binding.buyoutOrderState.gone()
        }

        // The buyer sees the price as a buyout or a paid bid, an optional coupon discount shown
        // with a leading "-", the pay channel fee unless it converts to 0.0, the paid amount when
        // OrderHistoryActions.shouldShowPaid allows it, and any refund.
        if (isBuyer) {
            binding.auctionPriceLabel.text = if (info.isBuyout) getString(StringIds.buyoutPrice) else getString(StringIds.bidPaidPrice)
            binding.auctionPriceValue.text = order.auctionInfo?.dealPrice?.asCurrency() ?: "-"

            if (order.couponInfo != null) {
                binding.couponDiscountLabel.show()
                binding.couponDiscountValue.show()
                binding.couponDiscountValue.text = SpannableStringBuilder().also { builder ->
                    builder.appendSpanned("-")
                    builder.appendSpanned(order.couponInfo!!.discountedPrice.asCurrency())
                }
            } else {
                binding.couponDiscountLabel.gone()
                binding.couponDiscountValue.gone()
            }

            if (order.payChannelFee.toDoubleSafe() == 0.0) {
                binding.buyPayChannelFeeLabel.gone()
                binding.buyPayChannelFeeValue.gone()
            } else {
                binding.buyPayChannelFeeLabel.show()
                binding.buyPayChannelFeeValue.show()
                binding.buyPayChannelFeeValue.text = order.payChannelFee!!.asDualCurrency()
            }

            if (OrderHistoryActions.shouldShowPaid(order)) {
                binding.paidLabel.show()
                binding.paidValue.show()
                binding.paidValue.text = order.paidAmount!!.asDualCurrency()
            } else {
                binding.paidLabel.gone()
                binding.paidValue.gone()
            }

            // The refund row is hidden for a null refund or one that parses to 0.0. "0.00" hides
            // it, and "5" shows it.
            val refund = order.auctionInfo?.refundPrice
            if (
                refund == null ||
                refund.toDoubleOrNull() == 0.0
            ) {
                binding.refundPriceLabel.gone()
                binding.refundPriceValue.gone()
            } else {
                binding.refundPriceLabel.show()
                binding.refundPriceValue.show()
                binding.refundPriceValue.text = refund.asCurrency()
            }
        } else {
            // The seller sees the price as a sold bid or a buyout, and income labelled final after
            // a successful trade or expected before it. The income row is hidden when there is no
            // auction income.
            binding.auctionPriceLabel.text = if (!info.isBuyout) getString(StringIds.bidSoldPrice) else getString(StringIds.buyoutPrice)
            binding.auctionPriceValue.text = order.auctionInfo?.dealPrice?.asCurrency() ?: "-"

            if (order.auctionInfo?.income != null) {
                binding.incomeLabel.show()
                binding.incomeValue.show()
                binding.incomeValue.text = order.auctionInfo!!.income!!.asDualCurrency()
                if (order.tradeState == OrderDescriptor.SUCCESS) {
                    binding.incomeLabel.text = getString(StringIds.income)
                } else {
                    binding.incomeLabel.text = getString(StringIds.expectedIncome)
                }
            } else {
                binding.incomeLabel.gone()
                binding.incomeValue.gone()
            }

            // For a buyout there is no buyer deposit to show the seller. The else branch shows the
            // rows again, because a bind of a different order may have hidden them.
            if (info.isBuyout) {
                binding.buyerDepositPriceLabel.gone()
                binding.buyerDepositPriceValue.gone()
                binding.buyerDepositState.gone()
            } else {
                binding.buyerDepositPriceLabel.show()
                binding.buyerDepositPriceValue.show()
                binding.buyerDepositState.show()
            }

            // Only the seller side binds the coupon selector here. Its result goes through
            // couponLauncher to changeFeeDiscount.
            OrderHistoryActions.bindCouponSelector(
                order,
                coupons,
                originalCouponId,
                binding.selectCoupon,
                buffActivity,
                couponLauncher
            )
        }
    }

    /**
     * The amount, or "-" when null, is followed by " /" and the day unit in the secondary colour.
     * For example, 12.5 shows the formatted 12.5, then " /day" in grey.
     */
    fun formatDailyPrice(price: Double?): CharSequence {
        return SpannableStringBuilder().also { builder ->
            builder.append(price?.formatCurrency() ?: "-")
            builder.appendSpanned(" /" + getString(StringIds.day),
                ForegroundColorSpan(color(ColorIds.secondaryText))
            )
        }
    }

    /**
     * The day count, or "-" when null, is followed by a space and the day unit in the secondary
     * colour. For example, 7 shows "7" and then " day".
     */
    fun formatRentDays(days: Int?): CharSequence {
        return SpannableStringBuilder().also { builder ->
            builder.append(days?.toString() ?: "-")
            builder.appendSpanned(" " + getString(StringIds.day),
                ForegroundColorSpan(color(ColorIds.secondaryText))
            )
        }
    }
}
