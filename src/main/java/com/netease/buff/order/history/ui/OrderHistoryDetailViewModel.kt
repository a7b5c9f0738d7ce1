/*
 * Loads the detail of a single order and publishes it through pageInfo, which holds the order, the
 * trade partner's Steam info and the coupons together. Each successful load replaces the whole
 * PageInfo. bindArgs must run first, because args is lateinit and every request reads its mode,
 * id, idType and appId. Ordinary orders load through the order history query and manual confirm
 * orders through the order detail request. Both paths may add coupons when the config switch
 * allows it, and partner Steam info when the mode's rule asks for it. Changing a fee discount
 * posts the change and then reloads the order the same way, keeping the earlier Steam info and
 * coupons.
 */
package com.netease.buff.order.history.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.listing.router.OrderDetailNavigator
import app.listing.router.MembershipRouter
import app.userCenter.request.CouponsRequest
import com.netease.buff.core.PersistentConfig
import order.OrderMode
import order.OrderType
import com.netease.buff.core.AppContext
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.CoreRuntime
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.activity.purchases.PurchaseHistory
import com.netease.buff.market.activity.purchases.PurchasesActivity
import com.netease.buff.market.activity.sellHistory.SellHistoryActivity
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.P2PTradePartnerSteamInfoDisplay
import com.netease.buff.market.model.manualConfirm.ManualConfirmData
import com.netease.buff.market.network.response.BillOrderBatchPartnerSteamInfoResponse
import com.netease.buff.market.network.response.OrderHistoryResponse
import com.netease.buff.order.history.network.response.OrderDetailHistoryInfoResponse
import orderrequests.OrderDetailRequest
import orderrequests.ChangeFeeDiscountRequest
import com.netease.buff.userCenter.model.Coupon
import com.netease.buff.userCenter.network.response.CouponsResponse
import kotlinx.coroutines.flow.MutableStateFlow
import android.animation.ObjectAnimator
import app.endpoints.OkResult
import api.BaseResponse
import discount.FeeDiscountChecker
import app.market.request.OrderHistoryPagedRequest
import requests.OrderHistoryRequest
import app.market.request.BillOrderBatchPartnerSteamInfoRequest
import app.market.request.BillOrderPartnerSteamInfoRequest
import extensions.asyncTask
import extensions.exhaustive
import extensions.launchTask
import extensions.runTask
import res.Animations
import ui.dialog.PageLoader
import ui.dialog.DelayHelper

class OrderHistoryDetailViewModel : ViewModel() {

    /**
     * Each field stays null until a load fills it. steamInfo is also null after a load whose mode
     * rule needs no partner info, and coupons is null while couponEnabled is off.
     */
    data class PageInfo(val billOrder: BillOrder?, val steamInfo: P2PTradePartnerSteamInfoDisplay?, val coupons: List<Coupon>?)

    /**
     * Read by every request builder. loadOrdinaryPageInfo may rewrite its id and idType after the
     * first fetch.
     */
    lateinit var args: OrderDetailNavigator.Args

    var selectedCouponId: String? = null
    /**
     * Set by both page loaders from the loaded order's feeDiscountCouponInfo, but only while
     * couponEnabled is on. Otherwise it keeps its previous value, and the fee discount change
     * paths leave it untouched.
     */
    var feeDiscountCouponId: String? = null

    val feeDiscountEnabled = MutableStateFlow(false)

    val toastMessage = MutableStateFlow(null as? String)

    /**
     * Starts as an all-null PageInfo, so the getters below return null or an empty list before the
     * first load.
     */
    val pageInfo = MutableLiveData(PageInfo(null as? BillOrder, null as? P2PTradePartnerSteamInfoDisplay, null as? List<Coupon>))

    /**
     * Stores the caller's object itself, so later rewrites of args.id and args.idType are made on
     * that same object.
     */
    fun bindArgs(args: OrderDetailNavigator.Args) {
        this.args = args
    }

    /**
     * False in every mode but BUY, and false while no order is loaded. Otherwise the loaded
     * order's state alone decides, through FeeDiscountChecker.
     */
    fun canApplyFeeDiscount(): Boolean {
        if (args.mode == OrderDetailNavigator.Mode.BUY) {
            pageInfo.value?.billOrder?.let {
                val orderDetail = it

                return FeeDiscountChecker.check(orderDetail.state)
            }
            return false
        } else {
            return false
        }
    }

    fun getCurrentOrder(): BillOrder? {
        return pageInfo.value?.billOrder
    }

    fun getCoupons(): List<Coupon> {
        return pageInfo.value?.coupons ?: emptyList()
    }

    fun getManualConfirmData(): ManualConfirmData? = pageInfo.value?.billOrder?.manualConfirmData

    val orderType get() = args.mode

    /**
     * Runs fetchOrderHistory with the current args and hands the result to exactly one of the two
     * callbacks. pageInfo is not touched.
     */
    fun guessOrderType(onMessageResult: (MessageResult<OrderHistoryResponse>) -> Unit, onOK: (OrderHistoryResponse) -> Unit) = viewModelScope.launchTask {
        when (val result = fetchOrderHistory()) {
            is MessageResult -> {
                onMessageResult(result)
            }
            is OkResult -> {
                onOK(result.data)
            }
        }
    }

    /**
     * Does nothing when no order is loaded. The animator is started before the request and ended
     * after it, whether the request succeeds or fails.
     */
    fun forceFetchSteamInfo(refreshAnim: ObjectAnimator, onSuccess: () -> Unit, onFailure: (String?) -> Unit) {
        val order = getCurrentOrder() ?: return
        viewModelScope.launchTask {
            refreshAnim.start()
            // A missing orderTypeV2 is sent as SELL, the same default the loaders use.
            val result = BillOrderPartnerSteamInfoRequest(order.id, order.orderTypeV2 ?: OrderType.SELL).execute()
            refreshAnim.end()
            when (result) {
                is OkResult -> {
                    // Keeps the coupons currently shown and replaces only the partner info.
                    pageInfo.value = PageInfo(order, result.data.data.toDisplay(), pageInfo.value?.coupons)
                    onSuccess()
                }
                is MessageResult -> {
                    onFailure(result.message)
                }
            }
        }
    }

    /**
     * Steps, in order: query the order history, take the first order, optionally fetch coupons,
     * decide whether partner Steam info is needed, then publish pageInfo. Any failed request goes
     * to onLoadFail and ends the load with pageInfo unchanged.
     */
    fun loadOrdinaryPageInfo(activity: BuffActivity, onLoadFail: (MessageResult<out BaseResponse>) -> Unit, onLoadEmpty: () -> Unit) = viewModelScope.launchTask {
        CoreRuntime.prepare()
        val orders = when (val result = runTask { fetchOrderHistory() }) {
            is MessageResult -> {
                onLoadFail(result)
                return@launchTask
            }
            is OkResult -> {
                val response = result.data
                response.items
            }
        }
        // No matching order: onLoadEmpty runs and pageInfo keeps its old value.
        if (orders.isEmpty()) {
            onLoadEmpty()
            return@launchTask
        }
        // With a pay id that covers a single order, that order replaces the id in args, so later
        // calls to fetchOrderHistory query that single order by id.
        val order = orders.first().let { order ->
            if (args.idType == OrderDetailNavigator.IdType.PAY_ID && orders.size == 1) {
                args.id = order.id
                args.idType = OrderDetailNavigator.IdType.ID
            }
            order
        }

        // A failed coupon fetch aborts the whole load, even though the order itself was fetched.
        // Results that are neither MessageResult nor OkResult leave coupons null.
        val coupons: List<Coupon>? =
            if (couponEnabled) {
                when (val usedCouponResult = fetchCoupons(order.id)) {
                    is MessageResult -> {
                        onLoadFail(usedCouponResult)
                        return@launchTask
                    }
                    is OkResult -> {
                        val usedCouponResponse = usedCouponResult.data
                        usedCouponResponse.data.items
                    }
                    else -> null
                }
            } else null

        if (couponEnabled) {
            feeDiscountCouponId = order.feeDiscountCouponInfo?.couponId
        }

        // The boolean built here is true when no partner Steam info is needed. A pay id covering
        // several orders opens the matching history list for the mode, filtered by the pay id, and
        // yields true. The first order is then still published without Steam info.
        if (args.idType == OrderDetailNavigator.IdType.PAY_ID && orders.size > 1) {
            when (args.mode) {
                OrderDetailNavigator.Mode.SELL -> activity.startActivity(SellHistoryActivity.IntentLauncher.createIntent(activity, true, args.appId, payId = args.id))
                OrderDetailNavigator.Mode.BUY -> activity.startActivity(PurchasesActivity.IntentLauncher.createIntent(activity, true, args.appId, id = args.id))
                OrderDetailNavigator.Mode.RENT_IN -> activity.startActivity(PurchasesActivity.IntentLauncher.createIntent(activity, true, args.appId, id = args.id, initPage = PurchasesActivity.Tab.RENT_IN_HISTORY, mode = PurchaseHistory.Query.Mode.RENT_IN))
                OrderDetailNavigator.Mode.RENT_OUT -> activity.startActivity(PurchasesActivity.IntentLauncher.createIntent(activity, true, args.appId, id = args.id, initPage = PurchasesActivity.Tab.RENT_OUT_HISTORY, mode = PurchaseHistory.Query.Mode.RENT_OUT))
            }
            // This screen is finished 600 ms after the list screen starts. The transition
            // animation is set to none both before and after finish.
            launchTask {
                activity.overridePendingTransition(Animations.none, Animations.none)
                DelayHelper.delay(600L)
                activity.finish()
                activity.overridePendingTransition(Animations.none, Animations.none)
            }
            true
        } else {
            // SELL needs partner info only when the signed-in user is the seller and the order
            // mode is PACKAGE or MANUAL_P2P. For example, sellerUid equal to the user id with mode
            // MANUAL_P2P gives false || false = false, so partner info is fetched. BUY never needs
            // it, and the rent modes need it when the order has a trade partner.
            when (args.mode) {
                OrderDetailNavigator.Mode.SELL -> order.sellerUid != AppContext.user?.id || order.mode !in listOf(OrderMode.PACKAGE.value, OrderMode.MANUAL_P2P.value)
                OrderDetailNavigator.Mode.BUY -> true
                OrderDetailNavigator.Mode.RENT_IN -> !order.hasTradePartner
                OrderDetailNavigator.Mode.RENT_OUT -> !order.hasTradePartner
            }.exhaustive
        }.let {
            if (!it) {
                val steamInfoResult = fetchBuyerInfo(order.id, order.orderTypeV2 ?: OrderType.SELL)
                val steamInfoResponse = when (steamInfoResult) {
                    is OkResult -> {
                        steamInfoResult.data
                    }
                    is MessageResult -> {
                        onLoadFail(steamInfoResult)
                        return@launchTask
                    }
                }
                // The batch response maps order ids to partner info, and this order's entry is
                // required.
                val p2pTradePartnerSteamInfoDisplay = steamInfoResponse.data.get(order.id)!!.toDisplay().exhaustive
                pageInfo.value = PageInfo(order, p2pTradePartnerSteamInfoDisplay, coupons)
            } else {
                pageInfo.value = PageInfo(order, null, coupons)
            }
        }
    }

    /**
     * Same coupon and Steam info rules as the ordinary load, but the order comes from the order
     * detail request by args.id. There is no empty or pay-id handling. onLoadOK runs only when
     * every request succeeded.
     */
    fun loadManualConfirmPageInfo(onLoadOK: () -> Unit = {}, onLoadFail: (MessageResult<out BaseResponse>) -> Unit) = viewModelScope.launchTask {
        val detailHistoryInfoResponse = when (val orderDetailHistoryResult = fetchManualConfirmOrderDetailInfo()) {
            is OkResult -> orderDetailHistoryResult.data
            is MessageResult -> {
                onLoadFail(orderDetailHistoryResult)
                return@launchTask
            }
        }
        val orderDetail = detailHistoryInfoResponse.data.billOrder
        val coupons: List<Coupon>? = if (couponEnabled) {
            when (val couponsResult = fetchCoupons(orderDetail.id)) {
                is OkResult -> couponsResult.data.data.items
                is MessageResult -> {
                    onLoadFail(couponsResult)
                    return@launchTask
                }
                else -> null
            }
        } else null

        if (couponEnabled) {
            feeDiscountCouponId = orderDetail.feeDiscountCouponInfo?.couponId
        }
        // Identical per-mode rule to loadOrdinaryPageInfo. Both copies must be changed together.
        when (args.mode) {
            OrderDetailNavigator.Mode.SELL -> orderDetail.sellerUid != AppContext.user?.id || orderDetail.mode !in listOf(OrderMode.PACKAGE.value, OrderMode.MANUAL_P2P.value)
            OrderDetailNavigator.Mode.BUY -> true
            OrderDetailNavigator.Mode.RENT_IN -> !orderDetail.hasTradePartner
            OrderDetailNavigator.Mode.RENT_OUT -> !orderDetail.hasTradePartner
        }.exhaustive.let {
            if (!it) {
                val steamInfoResult = fetchBuyerInfo(orderDetail.id, orderDetail.orderTypeV2 ?: OrderType.SELL)

                val steamInfoResponse = when (steamInfoResult) {
                    is OkResult -> {
                        steamInfoResult.data
                    }
                    is MessageResult -> {
                        onLoadFail(steamInfoResult)
                        return@launchTask
                    }
                }
                val steamInfo = steamInfoResponse.data.get(orderDetail.id)!!.toDisplay().exhaustive
                // onLoadOK runs before pageInfo is replaced, so inside the callback
                // getCurrentOrder still returns the previous order.
                onLoadOK()
                pageInfo.value = PageInfo(orderDetail, steamInfo, coupons)
            } else {
                onLoadOK()
                pageInfo.value = PageInfo(orderDetail, null, coupons)
            }
        }
    }

    /**
     * Builds one request from mode × idType. SELL uses the paged request with an "id" filter map.
     * The other modes use OrderHistoryRequest, with the rent query mode added for RENT_IN and
     * RENT_OUT. The ID cases pass 1, 1 and the PAY_ID cases 1, 2.
     */
    suspend fun fetchOrderHistory(): ValidatedResult<OrderHistoryResponse> {
        return when (orderType) {
            OrderDetailNavigator.Mode.SELL -> {
                when (args.idType) {
                    OrderDetailNavigator.IdType.ID -> OrderHistoryPagedRequest(1, 1, filters = mapOf("id" to args.id), appId = args.appId)
                    OrderDetailNavigator.IdType.PAY_ID -> OrderHistoryPagedRequest(1, 2, payId = args.id, appId = args.appId)
                }
            }
            OrderDetailNavigator.Mode.BUY -> {
                when (args.idType) {
                    OrderDetailNavigator.IdType.ID -> OrderHistoryRequest(1, 1, id = args.id, appId = args.appId)
                    OrderDetailNavigator.IdType.PAY_ID -> OrderHistoryRequest(1, 2, payId = args.id, appId = args.appId)
                }
            }
            OrderDetailNavigator.Mode.RENT_IN -> {
                when (args.idType) {
                    OrderDetailNavigator.IdType.ID -> OrderHistoryRequest(1, 1, id = args.id, appId = args.appId, mode = PurchaseHistory.Query.Mode.RENT_IN)
                    OrderDetailNavigator.IdType.PAY_ID -> OrderHistoryRequest(1, 2, payId = args.id, appId = args.appId, mode = PurchaseHistory.Query.Mode.RENT_IN)
                }
            }
            OrderDetailNavigator.Mode.RENT_OUT -> {
                when (args.idType) {
                    OrderDetailNavigator.IdType.ID -> OrderHistoryRequest(1, 1, id = args.id, appId = args.appId, mode = PurchaseHistory.Query.Mode.RENT_OUT)
                    OrderDetailNavigator.IdType.PAY_ID -> OrderHistoryRequest(1, 2, payId = args.id, appId = args.appId, mode = PurchaseHistory.Query.Mode.RENT_OUT)
                }
            }
        }.execute()
    }

    /**
     * Always queries by args.id, whatever args.idType says. The optional callbacks see the same
     * result that is returned, so callers can use either style.
     */
    suspend fun fetchManualConfirmOrderDetailInfo(onFail: ((MessageResult<OrderDetailHistoryInfoResponse>) -> Unit)? = null, onOK: ((OrderDetailHistoryInfoResponse) -> Unit)? = null): ValidatedResult<OrderDetailHistoryInfoResponse> {
        val result = runTask {
            OrderDetailRequest(args.id, args.appId).execute()
        }
        when (result) {
            is MessageResult -> onFail?.invoke(result)
            is OkResult -> onOK?.invoke(result.data)
        }
        return result
    }

    /**
     * Wraps the single id in a list for the batch request. The loaders then read this id's entry
     * back from the response map.
     */
    suspend fun fetchBuyerInfo(billOrderId: String, orderTypeV2: OrderType): ValidatedResult<BillOrderBatchPartnerSteamInfoResponse> {
        return runTask {
            BillOrderBatchPartnerSteamInfoRequest(listOf(billOrderId), orderTypeV2).execute()
        }
    }

    /**
     * Asks only for unused coupons of the bill order change type that belong to this bill order
     * and args.appId.
     */
    suspend fun fetchCoupons(billOrderId: String): ValidatedResult<CouponsResponse> {
        val bizType = MembershipRouter.ChangeType.BILL_ORDER_CHANGE.value
        return runTask {
            CouponsRequest(1, 500, appId = args.appId, billType = bizType, tab = CouponsRequest.State.UNUSED.value, billOrderId = billOrderId).execute()
        }
    }

    /**
     * Ignored when no order is loaded, or when billOrderId is not the loaded order's id, so a
     * change aimed at another order never runs. A null couponId is passed through unchanged. The
     * loaded order's isManualConfirm flag picks the reload path.
     */
    fun changeFeeDiscount(couponId: String?, billOrderId: String, appId: String, onLoadFail: (MessageResult<out BaseResponse>) -> Unit, loader: PageLoader) {
        val order = getCurrentOrder() ?: return
        if (order.id != billOrderId) return
        if (order.isManualConfirm) {
            changeFeeDiscountForManualConfirmOrder(couponId, billOrderId, appId, onLoadFail)
        } else {
            changeFeeDiscountForOrdinaryOrder(couponId, billOrderId, appId, onLoadFail, loader)
        }
    }

    /**
     * Posts the change, then reloads through fetchOrderHistory with the current args, which may
     * already have been rewritten to a plain id. Only the order is replaced; Steam info and
     * coupons are carried over from the current pageInfo.
     */
    private fun changeFeeDiscountForOrdinaryOrder(couponId: String?, billOrderId: String, appId: String, onLoadFail: (MessageResult<out BaseResponse>) -> Unit, loader: PageLoader) = viewModelScope.launchTask {
        CoreRuntime.prepare()
        when (val result = asyncTask { ChangeFeeDiscountRequest(billOrderId, couponId, appId).execute() }.await()) {
            is MessageResult<*> -> {
                onLoadFail(result)
                return@launchTask
            }
            is OkResult<*> -> {
            }
            else -> {
                // Results of any other type end the task without a callback and without a reload.
                return@launchTask
            }
        }
        val orderResult = runTask {
            fetchOrderHistory()
        }
        when (orderResult) {
            is OkResult -> {
                // An empty result after a successful change shows the loader's empty state and
                // leaves pageInfo as it was.
                when (val order = orderResult.data.data.items.firstOrNull()) {
                    null -> {
                        loader.showEmpty()
                        return@launchTask
                    }
                    else -> {
                        pageInfo.value = PageInfo(order, pageInfo.value?.steamInfo, pageInfo.value?.coupons)
                    }
                }
            }
            is MessageResult -> {
                onLoadFail(orderResult)
            }
        }
    }

    /**
     * Same flow as the ordinary change, but the reload uses the order detail request. That request
     * returns exactly one billOrder, so there is no empty case.
     */
    private fun changeFeeDiscountForManualConfirmOrder(couponId: String?, billOrderId: String, appId: String, onLoadFail: (MessageResult<out BaseResponse>) -> Unit) = viewModelScope.launchTask {
        when (val result = asyncTask { ChangeFeeDiscountRequest(billOrderId, couponId, appId).execute() }.await()) {
            is MessageResult<*> -> {
                onLoadFail(result)
                return@launchTask
            }
            is OkResult<*> -> {
            }
            else -> {
                return@launchTask
            }
        }
        val orderResult = runTask {
            fetchManualConfirmOrderDetailInfo()
        }
        when (orderResult) {
            is OkResult -> {
                val orders = orderResult.data.data.billOrder
                pageInfo.value = PageInfo(orders, pageInfo.value?.steamInfo, pageInfo.value?.coupons)
            }
            is MessageResult -> {
                onLoadFail(orderResult)
            }
        }
    }

    /**
     * Null until a load or forceFetchSteamInfo stores partner info.
     */
    fun getSteamInfo(): P2PTradePartnerSteamInfoDisplay? = pageInfo.value?.steamInfo

    /** The trade partner's Steam info of the loaded page ([getSteamInfo]); empty while there is none. */
    @get:JvmName("steamInfoOrEmpty")
    val steamInfo: P2PTradePartnerSteamInfoDisplay get() = getSteamInfo() ?: P2PTradePartnerSteamInfoDisplay()

    /** The coupons of the loaded page, same as [getCoupons]. */
    @get:JvmName("couponsOfPage")
    val coupons: List<Coupon> get() = getCoupons()

    /** Whether coupons may be changed on the order detail page (the launch config's switch). */
    private val couponEnabled: Boolean
        get() = PersistentConfig.appConfigOrDefault.appDataConfig.let {
            // Both flags must be on. When either is off, the loaders skip coupon requests and
            // leave feeDiscountCouponId alone.
            it.allowChangingFeeDiscountCouponOnSupplyAndOrderDetailRaw && it.isAllowChangingFeeDiscountCouponEnabled
        }
}
