package app.withdrawmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.userCenter.request.BankCardsRequest
import app.userCenter.request.WalletSummaryRequest
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.recharge_withdraw.network.request.WithdrawInfoRequest
import com.netease.buff.recharge_withdraw.network.request.WithdrawLargeNoticeRequest
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * What the withdraw screen and its pages share: the wallet balance, the accounts with the
 * withdrawal limits, and the end of each submission. Owned by the withdraw activity.
 */
class WithdrawViewModel : ViewModel() {

    /** Whether large withdrawals (whose fee reward points may pay) are open to the user. */
    val pointsAvailable: Boolean
        get() = (wallet.value as? WalletState.Loaded)?.summary?.allowLargeAmountWithdraw ?: false

    /** The coupon to pick first, as passed to the screen. */
    var presetCouponCode: String? = null

    val wallet = MutableStateFlow<WalletState>(WalletState.Loading)

    val bankCards = MutableStateFlow<WithdrawInfoState>(WithdrawInfoState.Loading)

    private val _submitState = MutableSharedFlow<Boolean>()

    /** Gives out true after a submission went through, false after it failed. */
    val submitState: SharedFlow<Boolean> = _submitState

    init {
        reload()
    }

    /** Reads the balance, the accounts and the limits again. */
    fun reload() {
        viewModelScope.launch {
            wallet.value = WalletState.Loading
            wallet.value = when (val result = WalletSummaryRequest().execute()) {
                is OkResult -> WalletState.Loaded(result.data.data)
                is MessageResult -> WalletState.Failed(result.message)
            }
        }
        viewModelScope.launch {
            bankCards.value = WithdrawInfoState.Loading
            val cards = async { BankCardsRequest().execute() }
            val large = async { WithdrawLargeNoticeRequest().execute() }
            val little = async { WithdrawInfoRequest().execute() }
            val cardsResult = cards.await()
            val largeResult = large.await()
            val littleResult = little.await()
            bankCards.value = when {
                cardsResult is MessageResult -> WithdrawInfoState.Failed(cardsResult.message)
                largeResult is MessageResult -> WithdrawInfoState.Failed(largeResult.message)
                littleResult is MessageResult -> WithdrawInfoState.Failed(littleResult.message)
                else -> WithdrawInfoState.Loaded(
                    (cardsResult as OkResult).data.data,
                    (largeResult as OkResult).data.data,
                    (littleResult as OkResult).data.data
                )
            }
        }
    }

    /** Tells the pages a submission ended. */
    fun onSubmitted(success: Boolean) {
        viewModelScope.launch { _submitState.emit(success) }
    }
}
