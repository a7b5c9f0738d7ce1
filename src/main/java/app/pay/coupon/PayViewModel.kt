/*
 * Holds payment-screen state: a tip as LiveData, the coupon state as a StateFlow that starts at
 * CouponEmpty, the chosen pay channel, and channels picked per pay method. checkCouponAvailable
 * queries unused reduction coupons for a sell order and hands the resulting CouponState to a
 * callback without storing it, so the caller must pass it to postCouponState. selectCoupon reads
 * the current state and posts an updated one. applyPayMethodInfo sets payChannel and the tip
 * together.
 */
package app.pay.coupon

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.userCenter.request.CouponsRequest
import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.model.PayMethodType
import com.netease.buff.userCenter.model.Coupon
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import support.BillOrderType
import extensions.toPriceString

/**
 * 保存支付过程中的状态
 */
class PayViewModel : ViewModel() {

    val tipLiveData: MutableLiveData<String> by lazy { MutableLiveData() }

    /**
     * Starting at CouponEmpty means selectCoupon ignores picks until a state with coupons is
     * posted.
     */
    private val mutableCouponState: MutableStateFlow<CouponState> = MutableStateFlow(CouponState.CouponEmpty)
    val couponStateFlow: StateFlow<CouponState> = mutableCouponState

    var payChannel: String? = null
        private set

    val couponState: CouponState get() = couponStateFlow.value

    /**
     * 获取选择的优惠券
     */
    val selectedCoupon get() = (couponState as? CouponState.CouponAvailable)?.selectedCoupon

    /**
     * 获取选中的优惠券优惠说明文字
     */
    val selectedCouponReduceAmountDesc get() = (couponState as? CouponState.CouponAvailable)?.selectedCouponReduceAmountDesc

    /**
     * forceHide clears the tip whatever text is passed; a null tip also clears it.
     */
    fun showTip(tip: String?, forceHide: Boolean = false) {
        if (forceHide) tipLiveData.value = null
        else tipLiveData.value = tip
    }

    /**
     * 检查是否存在可用的优惠券
     * @param game 游戏
     * @param sellOrderId 商品在售订单id
     * @param orderPrice 订单金额
     */
    fun checkCouponAvailable(
        game: String, sellOrderId: String, orderPrice: Double,
        onSuccess: (CouponState) -> Unit,
        onFailure: (String) -> Unit
    ) {
        viewModelScope.launch {
            val request = CouponsRequest(
                1,
                500,
                game,
                CouponsRequest.Status.UNUSED.value,
                BillOrderType.REDUCTION.value,
                orderPrice.toPriceString(),
                sellOrderId
            )
            // On failure only the message reaches onFailure and the stored coupon state is left as
            // it was.
            request.call(onFailure = {
                onFailure(it.message)
            }) {
                val coupons = it.data.coupons
                // Example: an empty list gives CouponEmpty; coupons whose available is false or
                // null give CouponUnavailable, since only true counts; one true gives
                // CouponAvailable with no coupon selected yet.
                if (coupons.isEmpty()) {
                    onSuccess(CouponState.CouponEmpty)
                } else {
                    if (coupons.any { it.available == true }) {
                        onSuccess(CouponState.CouponAvailable(couponSellOrderId = sellOrderId, orderAmount = orderPrice))
                    } else {
                        onSuccess(CouponState.CouponUnavailable(couponSellOrderId = sellOrderId, orderAmount = orderPrice))
                    }
                }
            }
        }
    }

    /** Channels picked that their pay method didn't list, by pay method id. */
    private val pickedChannels = mutableMapOf<String, PayMethodInfo.PayChannel>()

    /** Keeps [channel] as the channel picked for the pay method [payMethodId]. */
    fun setChannel(payMethodId: String, channel: PayMethodInfo.PayChannel) {
        // A later call for the same pay method id replaces the earlier channel.
        pickedChannels[payMethodId] = channel
    }

    /** The channels kept by [setChannel], by pay method id. */
    fun channels(): Map<String, PayMethodInfo.PayChannel> = pickedChannels.toMap()

    fun postCouponState(couponState: CouponState) {
        // MutableStateFlow drops a value equal to the current one, so posting an equal state does
        // not notify collectors.
        viewModelScope.launch {
            mutableCouponState.emit(couponState)
        }
    }

    fun applyPayMethodInfo(data: PayMethodInfo) {
        // The NetEase pay tip wins over the split pay tip. payChannel is still set when
        // data.payMethodId already equals that channel, but the tip is then hidden, e.g.
        // payMethodId equal to the SPLIT_PAY value with only a split tip.
        when {
            !data.netEasePayGuideTip.isNullOrEmpty() -> {
                payChannel = PayMethodType.NETEASE_PAY_APP.value
                showTip(data.netEasePayGuideTip, data.payMethodId == payChannel)
            }
            !data.splitPayGuideTip.isNullOrEmpty() -> {
                payChannel = PayMethodType.SPLIT_PAY.value
                showTip(data.splitPayGuideTip, data.payMethodId == payChannel)
            }
            else -> {
                payChannel = null
                showTip(null, true)
            }
        }
    }

    fun selectCoupon(coupon: Coupon?, selectedCouponReduceAmountDesc: String?) {
        val state = couponState
        // Keeps the order fields and replaces coupon and description; passing a null coupon clears
        // the selection.
        if (state is CouponState.CouponAvailable) {
            postCouponState(state.copy(selectedCoupon = coupon, selectedCouponReduceAmountDesc = selectedCouponReduceAmountDesc))
        } else if (state is CouponState.CouponUnavailable) {
            // Turns CouponUnavailable into CouponAvailable with the coupon; the description
            // argument is not passed here, so it stays null.
            val newState = CouponState.CouponAvailable(coupon, couponSellOrderId = state.couponSellOrderId, orderAmount = state.orderAmount)
            postCouponState(newState)
        } else if (state == CouponState.CouponEmpty) {
            // 没有优惠券状态，不做处理
        }

    }
}
