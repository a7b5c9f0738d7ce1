package app.withdrawmodel

import androidx.lifecycle.ViewModel
import com.netease.buff.userCenter.model.Coupon
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The choices on one withdraw page: the reward points used on the fee and the fee coupon.
 */
class WithdrawStateViewModel : ViewModel() {

    var pointsEnabled: Boolean = false

    var points: Int = 0

    /** The withdrawal coupons last loaded. */
    var coupons: List<Coupon> = emptyList()

    private val _selectedCoupon = MutableStateFlow<CouponSelection>(CouponSelection.None)

    val selectedCoupon: StateFlow<CouponSelection> = _selectedCoupon

    fun action(selection: CouponSelection) {
        _selectedCoupon.value = selection
    }
}
