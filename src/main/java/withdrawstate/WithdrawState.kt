package withdrawstate

import com.netease.buff.userCenter.model.BankCard

/** Which account a bank-card withdrawal goes to, or why none can be picked. */
sealed class WithdrawState {
    object NoAccount : WithdrawState()
    object RealNameRequired : WithdrawState()
    data class BankCardSelected(val card: BankCard) : WithdrawState()
    object Error : WithdrawState()
}
