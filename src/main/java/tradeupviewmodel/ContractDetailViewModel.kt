package tradeupviewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.tradeUpContract.network.response.TradeUpContractDetailResponse
import kotlinx.coroutines.launch
import tradeuprequest.LoadContractRequest

/** Holds the contract a detail screen shows, loaded once for the screen and its pages. */
class ContractDetailViewModel : ViewModel() {

    private val detail = MutableLiveData<ValidatedResult<TradeUpContractDetailResponse>>()

    /** The answer of the last [load]. */
    val contractDetail: LiveData<ValidatedResult<TradeUpContractDetailResponse>> get() = detail

    /** Loads the contract [contractId] (its earlier version [contractHistoryId], when given). */
    fun load(contractId: String, contractHistoryId: String?) {
        viewModelScope.launch {
            detail.value = LoadContractRequest(contractId, contractHistoryId).execute()
        }
    }
}
