package depositviewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.netease.buff.core.network.OkResult
import com.netease.buff.wallet_deposit.network.request.DepositInfoRequest
import com.netease.buff.wallet_deposit.network.response.DepositInfoResponse
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * Holds the deposit balance of the deposit screen; [load] reads it again and [depositInfo] gives
 * out every value read.
 */
class DepositViewModel : ViewModel() {

    private val _depositInfo = MutableSharedFlow<DepositInfoResponse.Data>(replay = 1)

    val depositInfo: SharedFlow<DepositInfoResponse.Data> = _depositInfo

    fun load() {
        viewModelScope.launch {
            val result = DepositInfoRequest().execute()
            if (result is OkResult) _depositInfo.emit(result.data.data)
        }
    }
}
