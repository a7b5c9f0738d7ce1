/*
 * Keeps one Steam id and publishes the account info tied to it through steamAccountInfoFlow. The
 * id is set only by init, and refresh and sync read it later. Each load runs in viewModelScope and
 * emits its result, so collectors see the latest value. Partial updates copy the current value, so
 * they emit null while no info is loaded.
 */
package solrelin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.market.steam.SteamRepository
import com.netease.buff.market.search.model.SteamAccountInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import steam.BindingType
import steam.SteamLevel

class SolreLinInfoViewModel : ViewModel() {

    var steamId: String? = null
        private set

    /**
     * Created on first access, starting at SteamInfoState.Empty.
     */
    val stateFlow by lazy(InitialStateSupplier)
    val steamAccountInfoFlow = MutableStateFlow<SteamAccountInfo?>(null)

    fun init(steamId: String?) {
        this.steamId = steamId
        if (steamId != null) {
            viewModelScope.launch {
                val info = SteamRepository.accountInfoOf(steamId)
                steamAccountInfoFlow.emit(info)
            }
        }
    }

    fun refreshSteamInfo() {
        steamId?.let { id ->
            viewModelScope.launch {
                val info = SteamRepository.accountInfoOf(id)
                steamAccountInfoFlow.emit(info)
            }
        }
    }

    val hasSteamId: Boolean
        get() = steamId?.isNotEmpty() ?: false

    val hasBoundAccount: Boolean
        get() = hasSteamId && steamAccountInfoFlow.value?.n()?.isNotEmpty() ?: false

    // Reloads the bound accounts and publishes the one matching the current steam id.
    fun sync(onOK: () -> Unit = { }, onError: (message: String) -> Unit = { }) {
        // A null or empty id counts as success without fetching anything.
        if (steamId.isNullOrEmpty()) {
            onOK()
        } else {
            SteamRepository.fetchBoundInfo(viewModelScope, { response ->
                viewModelScope.launch {
                    // Emits null when no bound account matches the current id.
                    val info = response.v().l().firstOrNull { it.m() == steamId }
                    steamAccountInfoFlow.emit(info)
                }
                // Runs right after launching the emit above, without waiting for it to finish.
                onOK()
            }, onError)
        }
    }

    fun updateBoundSteamInfo(binding: BindingType? = null, id: String? = null,
            level: SteamLevel? = null, personaName: String? = null, avatarUrl: String? = null) {
        viewModelScope.launch {
            // Each null argument keeps the current field, so updateBoundSteamInfo(level = x)
            // changes only the level.
            steamAccountInfoFlow.emit(steamAccountInfoFlow.value?.copy(steamId = id ?: steamAccountInfoFlow.value?.m(),
                    level = level ?: steamAccountInfoFlow.value?.p(),
                    personaName = personaName ?: steamAccountInfoFlow.value?.o(),
                    avatarUrl = avatarUrl ?: steamAccountInfoFlow.value?.n(),
                    binding = binding ?: steamAccountInfoFlow.value?.b()))
        }
    }

    private object InitialStateSupplier: Function0<MutableStateFlow<SteamInfoState>> {
        override fun invoke(): MutableStateFlow<SteamInfoState> = MutableStateFlow(SteamInfoState.Empty)
    }

}
