package order.history.manualconfirm

import android.content.Intent
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.entry.SteamWebActivity
import com.netease.buff.market.model.manualConfirm.OrderDetailPageButtonInfo
import extensions.launchOnUI
import http.NameValuePair
import ui.dialog.FormEncoder

/** What the buttons of a manual confirmation do. */
object ManualConfirmHelper {

    /**
     * Performs this button of a manual-confirmation step, with the dispute [reason] the user
     * picked, if any: a web page (the Steam trade offer [tradeOfferId]) opens through
     * [getSteamPageLauncher]; any other url is called on the server with the button's method and
     * params. [onReasonSubmitResolved] or [onReasonSubmitRejected] (with the server's message)
     * follows; [button] is the one tapped.
     */
    @Suppress("UNUSED_PARAMETER")
    fun OrderDetailPageButtonInfo.submitReasonAndConfirm(
        activity: BuffActivity,
        reason: String? = null,
        tradeOfferId: String?,
        button: TextView,
        getSteamPageLauncher: ActivityResultLauncher<Intent>,
        onReasonSubmitResolved: (String?) -> Unit,
        onReasonSubmitRejected: (String?) -> Unit
    ) {
        val action = this
        val url = action.url ?: return onReasonSubmitRejected(null)
        if (url.startsWith("http")) {
            getSteamPageLauncher.launch(SteamWebActivity.createIntent(activity, url, action.text, tradeOfferId = tradeOfferId,
                enableBoostingPromptOnStartUp = false, executeJs = action.executeJs))
            onReasonSubmitResolved(null)
            return
        }
        activity.launchOnUI {
            when (val result = ActionRequest(action, reason).execute()) {
                is MessageResult -> onReasonSubmitRejected(result.message)
                is OkResult -> onReasonSubmitResolved(reason)
            }
        }
    }

    private fun isGet(action: OrderDetailPageButtonInfo) = action.method.equals(OrderDetailPageButtonInfo.HttpMethod.GET.id, ignoreCase = true)

    /** The server call of the button [action]: its path, method and params, with the dispute [reason] when given. */
    private class ActionRequest(action: OrderDetailPageButtonInfo, reason: String?) : ApiRequest<BasicJsonResponse>(
        if (isGet(action)) 0 else 1,
        ApiUrlBuilder.url(action.url!!),
        params = if (isGet(action)) (action.params.orEmpty() + listOfNotNull(reason?.let { "reason" to it })).map { NameValuePair(it.key, it.value) }.toTypedArray() else null,
        postContent = if (isGet(action)) null else FormEncoder.encode(action.params.orEmpty() + listOfNotNull(reason?.let { "reason" to it })).toByteArray()
    )
}
