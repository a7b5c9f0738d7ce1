package withdrawstate

import androidx.lifecycle.ViewModel
import com.netease.buff.userCenter.model.BankCard
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The account state of the bank-card withdraw page.
 */
class BankWithdrawViewModel : ViewModel() {

    private val _state = MutableStateFlow<WithdrawState>(WithdrawState.NoAccount)

    val state: StateFlow<WithdrawState> = _state

    /** The card picked, if any. */
    val selectedCard: BankCard?
        get() = (_state.value as? WithdrawState.BankCardSelected)?.card

    fun updateState(state: WithdrawState) {
        _state.value = state
    }
}
