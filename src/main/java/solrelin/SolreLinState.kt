package solrelin

import android.app.Dialog
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.databinding.DialogSteamRetrieveBinding
import com.netease.buff.settings_steam.network.response.AutoRetrieveTradeUrlResponse
import com.netease.buff.settings_steam.network.response.AutoSetApiKeyResponse
import com.netease.buff.settings_steam.network.response.MakeSteamInventoryPublicResponse
import com.netease.buff.settings_steam.network.response.SteamTradableStateResponse

/**
 * The states of the Steam settings screen's retrieval flow: find the user's Steam id and trade
 * URL, log in to Steam where needed, then retrieve the Steam settings in one dialog (inventory made
 * public, trade URL, API key, tradable state) and show the results. [autoStart] states start the
 * retrieval without waiting for the user.
 */
sealed class SolreLinState {

    /** The resting value, before the screen handles anything. */
    object None : SolreLinState()

    /** Nothing under way. */
    object Idle : SolreLinState()

    /** Start the flow from the user's bound Steam account. */
    data class AutoFill(val autoStart: Boolean) : SolreLinState()

    /** No Steam id is bound: ask the user to bind one. */
    data class AskBindSteamId(val autoStart: Boolean) : SolreLinState()

    /** The Steam binding page is open. */
    data class BindingSteamId(val autoStart: Boolean) : SolreLinState()

    data class SteamIdReady(val steamId: String, val autoStart: Boolean) : SolreLinState()

    data class CheckTradeUrl(val tradeUrl: String, val autoStart: Boolean) : SolreLinState()

    /** The check again after a return from the Steam login page. */
    data class RecheckTradeUrl(val tradeUrl: String, val autoStart: Boolean) : SolreLinState()

    data class AskSteamLogin(val tradeUrl: String, val autoStart: Boolean) : SolreLinState()

    data class OpenSteamLogin(val tradeUrl: String, val autoStart: Boolean) : SolreLinState()

    data class WaitingSteamLogin(val tradeUrl: String, val autoStart: Boolean) : SolreLinState()

    /** Open the retrieval dialog; [encryptedConfig] goes with each retrieval request. */
    data class ShowRetrieveDialog(val tradeUrl: String, val autoStart: Boolean, val encryptedConfig: String) : SolreLinState()

    data class StartRetrieving(val dialogData: DialogData) : SolreLinState()

    data class Retrieving(val dialogData: DialogData) : SolreLinState()

    /** Query the tradable state again, keeping the other results. */
    data class StartRetrievingTradableState(val dialogData: DialogData) : SolreLinState()

    data class RetrievingTradableState(val dialogData: DialogData) : SolreLinState()

    data class DialogResultsReady(val dialogData: DialogData) : SolreLinState()

    data class DialogDone(val dialogData: DialogData) : SolreLinState()

    /**
     * The retrieval dialog and what its requests answered so far (null while a request runs).
     * [startTime] and [currentTime] (elapsed realtime) drive the progress shown while waiting.
     * Without P2P trading the API key is not set ([skipApiKey]).
     */
    data class DialogData(
        val tradeUrl: String,
        val encryptedConfig: String,
        val startTime: Long,
        val currentTime: Long,
        val binding: DialogSteamRetrieveBinding,
        val dialog: Dialog,
        val skipApiKey: Boolean = false,
        val inventoryPublicResult: ValidatedResult<MakeSteamInventoryPublicResponse>? = null,
        val tradeUrlResult: ValidatedResult<AutoRetrieveTradeUrlResponse>? = null,
        val apiKeyResult: ValidatedResult<AutoSetApiKeyResponse>? = null,
        val tradableStateResult: ValidatedResult<SteamTradableStateResponse>? = null,
        /** A request answered that the Steam login cookie expired or is invalid. */
        val isCookieLoginExpired: Boolean = false,
    ) {
        /** The results of the Steam requests: inventory, trade URL, and the API key unless skipped. */
        private val steamResults: List<ValidatedResult<*>?>
            get() = if (skipApiKey) listOf(inventoryPublicResult, tradeUrlResult) else listOf(inventoryPublicResult, tradeUrlResult, apiKeyResult)

        private fun ValidatedResult<*>?.succeeded() = this != null && this !is MessageResult

        /** Every request, the tradable state included, has answered. */
        val isDone: Boolean
            get() = steamResults.all { it != null } && tradableStateResult != null

        /** Every Steam request succeeded. */
        val allSucceeded: Boolean
            get() = steamResults.all { it.succeeded() }

        /** Some Steam requests succeeded, not all. */
        val partlySucceeded: Boolean
            get() = steamResults.any { it.succeeded() } && !allSucceeded
    }
}
