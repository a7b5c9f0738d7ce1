package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.bargain.request.LowestBargainPriceRequest
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.OkResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The bargain creation page's state: the lowest price the seller accepts for the sell order
 * ([state], [lowestPrice]).
 */
class BargainViewModel : ViewModel() {

    private val mutableState = MutableStateFlow<BargainState>(BargainState.Idle)

    val state: StateFlow<BargainState> = mutableState

    /** Sets the state, e.g. to a lowest price the pay flow learned. */
    fun emit(value: BargainState) {
        mutableState.value = value
    }

    /** The loaded lowest price; null while none is known. */
    fun lowestPrice(): String? = (mutableState.value as? BargainState.PriceLoaded)?.price

    /**
     * Loads the lowest price of [sellOrderId] in the current game. A failed load goes back to
     * [BargainState.Idle].
     */
    fun loadAssetId(sellOrderId: String) {
        mutableState.value = BargainState.Loading
        viewModelScope.launch {
            val result = LowestBargainPriceRequest(PersistentConfig.currentGame, sellOrderId).call()
            mutableState.value = if (result is OkResult) {
                result.data.data.lowestPrice?.let { BargainState.PriceLoaded(it) } ?: BargainState.Idle
            } else {
                BargainState.Idle
            }
        }
    }
}
