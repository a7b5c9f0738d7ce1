package app.withdrawmodel

import com.netease.buff.recharge_withdraw.network.response.WithdrawInfoResponse
import com.netease.buff.recharge_withdraw.network.response.WithdrawLargeNoticeResponse
import com.netease.buff.userCenter.network.response.BankCardsResponse
import com.netease.buff.userCenter.network.response.WalletSummaryResponse

/** The wallet balance of the withdraw screen. */
sealed class WalletState {
    object Loading : WalletState()
    data class Loaded(val summary: WalletSummaryResponse.Data) : WalletState()
    data class Failed(val message: String) : WalletState()
}

/** The accounts and limits the withdraw screen needs before an amount can be entered. */
sealed class WithdrawInfoState {
    object Loading : WithdrawInfoState()
    data class Loaded(
        val bankCardsData: BankCardsResponse.Data,
        val largeNotice: WithdrawLargeNoticeResponse.Data,
        val littleInfo: WithdrawInfoResponse.WithdrawInfoData
    ) : WithdrawInfoState()
    data class Failed(val message: String) : WithdrawInfoState()
}

/** The fee coupon picked for a withdrawal. */
sealed class CouponSelection {
    /** No coupon picked though some could be used. */
    object None : CouponSelection()
    /** No coupon can be used. */
    object NoneAvailable : CouponSelection()
    data class Selected(val code: String) : CouponSelection()
}
