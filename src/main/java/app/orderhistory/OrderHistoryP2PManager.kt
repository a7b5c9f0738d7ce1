/*
 * Passes the latest WrappedSteamRequestNotifyParams from producers to lifecycle-bound observers
 * through one StateFlow. Producers push values with emitSteamRequestNotify inside their own
 * coroutine scope. Subscribers collect in the owner's lifecycleScope, get the current value at
 * once, and then get each later value that differs from the one before.
 */
package app.orderhistory

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import utils.launchJob

import com.netease.buff.widget.web.model.WrappedSteamRequestNotifyParams

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

internal object OrderHistoryP2PManager {

    /**
     * Starts as null, so a subscriber that arrives before any emit first gets null.
     */
    private val notifyState = MutableStateFlow<WrappedSteamRequestNotifyParams?>(null)

    private val notifyFlow: StateFlow<WrappedSteamRequestNotifyParams?>
        get() = notifyState

    /**
     * The emit runs in a coroutine launched in the caller's scope, so nothing is stored if that
     * scope is already cancelled.
     */
    fun emitSteamRequestNotify(coroutineScope: CoroutineScope, data: WrappedSteamRequestNotifyParams?) {
        coroutineScope.launch {
            notifyState.emit(data)
        }
    }

    fun subscribeP2PManualTradeOfferState(lifecycleOwner: LifecycleOwner, action: (WrappedSteamRequestNotifyParams?) -> Unit) {
        lifecycleOwner.lifecycleScope.launchJob {
            notifyFlow.collect { dataAction ->
                action(dataAction)
            }
        }
    }

}
