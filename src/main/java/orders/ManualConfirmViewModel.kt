package orders

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.endpoints.OkResult
import app.listing.router.OrderDetailNavigator
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.P2PTradePartnerSteamInfoDisplay
import com.netease.buff.market.model.manualConfirm.OrderDetailStepInfo
import extensions.launchTask
import helper.LoadingHelper
import orderrequests.ChangeFeeDiscountRequest
import orderrequests.OrderDetailRequest
import kotlinx.coroutines.flow.MutableStateFlow
import com.netease.buff.order.history.network.response.OrderDetailHistoryInfoResponse

/**
 * The state of the manual-confirmation page of one bill order: the order, read with its
 * confirmation steps, and the image the user last uploaded. The order comes from the screen's
 * "_arg" ([OrderDetailNavigator.Args]).
 */
class ManualConfirmViewModel(savedState: SavedStateHandle) : ViewModel() {

    /** The order and the steps of its confirmation. */
    data class State(val order: BillOrder?) {
        /** The steps to show, the due one first. */
        val steps: List<OrderDetailStepInfo>
            get() = order?.manualConfirmData?.operation?.steps.orEmpty()
    }

    private val args: OrderDetailNavigator.Args? = savedState.get<OrderDetailNavigator.Args>("_arg")

    val state = MutableLiveData(State(null))

    /** The URL of the image the user uploaded last (a settlement screenshot). */
    val uploadedImageUrl = MutableStateFlow<String?>(null)

    /** The screenshot picked to settle with, same as [uploadedImageUrl]; empty or null when none. */
    val selectedCouponId: MutableStateFlow<String?> get() = uploadedImageUrl

    /** The loaded order; throws before it is loaded. */
    val orderInfo: BillOrder
        get() = state.value?.order!!

    /** The trade partner's Steam info the due step carries, if any. */
    fun partnerInfo(): P2PTradePartnerSteamInfoDisplay? =
        state.value?.steps?.firstNotNullOfOrNull { it.partnerSteamInfo }?.toDisplay()

    /** Reads the order; [onOk] or [onFail] follows. */
    fun fetch(onOk: () -> Unit, onFail: (MessageResult<*>) -> Unit) = refreshOrderDetail(onFail) { onOk() }

    /** Reads the order again; only a failure is told. */
    fun refresh(onFail: (MessageResult<*>) -> Unit) = fetch({}, onFail)

    /** Same as [fetch]. */
    fun reloadOrder(onOk: () -> Unit, onFail: (MessageResult<*>) -> Unit) = fetch(onOk, onFail)

    /** Reads the order again and hands [onOk] the answer (its steps), or [onFail] the failure. */
    fun refreshOrderDetail(onFail: (MessageResult<*>) -> Unit, onOk: (OrderDetailHistoryInfoResponse) -> Unit) {
        val args = args ?: return
        viewModelScope.launchTask {
            when (val result = OrderDetailRequest(args.id, args.appId).execute()) {
                is MessageResult -> onFail(result)
                is OkResult -> {
                    state.value = State(result.data.data.billOrder)
                    onOk(result.data)
                }
            }
        }
    }

    /**
     * Changes the fee-discount coupon of bill order [billOrderId] to [couponId] (empty: none),
     * then reads the order again through [loading].
     */
    fun changeCoupon(couponId: String, billOrderId: String, appId: String, onFail: (MessageResult<*>) -> Unit, loading: LoadingHelper) {
        viewModelScope.launchTask {
            when (val result = ChangeFeeDiscountRequest(billOrderId, couponId, appId).execute()) {
                is MessageResult -> onFail(result)
                is OkResult -> loading.showLoading()
            }
        }
    }
}
