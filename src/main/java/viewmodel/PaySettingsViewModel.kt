package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.netease.buff.account.model.UserMetaListResponse
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import kotlinx.coroutines.launch

/**
 * The payment settings entry page's data: the user's pay password and Alipay free pay switches,
 * fetched from the user meta (which also stores them for the other screens).
 */
class PaySettingsViewModel : ViewModel() {

    /** Fetches the switches; [onFailure] gets the server's message, [onSuccess] the answer. */
    fun load(onFailure: (String) -> Unit, onSuccess: (UserMetaListResponse) -> Unit) {
        viewModelScope.launch {
            val result = SwitchSettings.syncer.sync(
                SwitchSettings.Key.ALLOW_PAY_PASSWORD,
                SwitchSettings.Key.HAS_PAY_PASSWORD,
                SwitchSettings.Key.ALLOW_PAY_PASSWORD_ENTRY,
                SwitchSettings.Key.ALLOW_ALIPAY_FREE_PAY,
                SwitchSettings.Key.ALLOW_ALIPAY_FREE_PAY_ENTRY,
            )
            when (result) {
                is MessageResult -> onFailure(result.message)
                is OkResult -> onSuccess(result.data)
            }
        }
    }
}
