/*
 * Takes a trade-offer request through its steps, one call of start per step. Each call records the
 * step in the request's session, then goes on to the next step, opens the Steam login, shows a
 * dialog whose buttons start a step or cancel, or posts the request's bill orders. The cookie
 * check goes on to request.nextStep, or to SET_COOKIE when none is set. Posting runs in a
 * coroutine on the activity: each bill order is reported to the listener, then onFinished is
 * called.
 */
package payflow

import app.endpoints.ApiEndpoints
import app.market.steam.SteamAccountManager
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.model.config.SteamConfig
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import extensions.showMessage
import kotlinx.coroutines.launch
import pay.PayHelper
import pay.PayLauncher
import pay.PayRequest
import ui.dialog.DialogBuilderHelper
import ui.dialog.FormEncoder

/**
 * Runs the trade offers of a [PayRequest] from a step: sends them with the buyer's Steam cookie,
 * or asks the seller to send them. The request's listener hears how each order went.
 */
object PayFlow {

    /** Runs [request] on [launcher] from [step]. */
    fun start(launcher: PayLauncher, step: PayStep, request: PayRequest) {
        // The session is made on the first call and kept on the request, so every later step,
        // including the nested calls below, adds to the same list.
        val session = request.session ?: PayRequest.Session().also { request.session = it }
        session.steps.add(step)
        val activity = launcher.activity
        when (step) {
            PayStep.CHECK_COOKIE_AUTH ->
                if (SteamConfig.isCookieSaved(request.steamId)) {
                    // The nested call records the next step too; with nextStep null this sends the
                    // offers with the saved cookie.
                    start(launcher, request.nextStep ?: PayStep.SET_COOKIE, request)
                } else {
                    // loginSteam sets nextStep to SET_COOKIE and opens the login page; this call
                    // does nothing more.
                    PayHelper.loginSteam(activity, request)
                }
            PayStep.SET_COOKIE -> send(
                activity, request, ApiEndpoints.manualPlusBuyerSendOffer(),
                mapOf("cookies" to SteamConfig.getCookie(request.steamId))
            )
            // Confirming starts BUYER_REQUESTS_SELLER_FOR_OFFER; cancelling only tells the
            // listener onCancelled, and no further step is recorded.
            PayStep.BUYER_REQUESTS_SELLER_FOR_OFFER_PROMPT -> DialogBuilderHelper.builder(activity)
                .setMessage(R.string.request_seller_message)
                .setPositiveButton(R.string.confirm) { _, _ ->
                    start(launcher, PayStep.BUYER_REQUESTS_SELLER_FOR_OFFER, request)
                }
                .setNegativeButton(R.string.cancel) { _, _ -> request.listenerHandle?.target?.onCancelled() }
                .show()
            PayStep.BUYER_REQUESTS_SELLER_FOR_OFFER -> send(activity, request, ApiEndpoints.billOrderAskSellerToSendOffer(), emptyMap())
            // The positive button only opens the trade url binding page; the flow does not go on
            // from here.
            PayStep.BUYER_REQUESTS_SELLER_FOR_OFFER_PROMPT_FOR_TRADE_URL -> DialogBuilderHelper.builder(activity)
                .setMessage(R.string.error_code_steam_trade_url_binding_required)
                .setPositiveButton(R.string.app_set_trade_url) { _, _ -> SteamAccountManager.navigateToBind(activity) }
                .setNegativeButton(R.string.cancel) { _, _ -> request.listenerHandle?.target?.onCancelled() }
                .show()
        }
    }

    /** Posts the bill orders of [request] with [extra] fields to [url] and tells its listener the result. */
    private fun send(activity: BuffActivity, request: PayRequest, url: String, extra: Map<String, Any>) {
        activity.launch {
            // The extra fields are added last, so a key in extra replaces a base field of the same
            // name.
            val body = mapOf<String, Any>(
                "game" to request.game,
                "bill_orders" to request.billOrderIds,
                "steamid" to request.steamId
            ) + extra
            val result = OfferRequest(url, body, request.steamId).execute()
            // The listener is read once the request has finished; with no handle or target the
            // results reach no one, though a failure message is still shown.
            val listener = request.listenerHandle?.target
            when (result) {
                is OkResult -> request.billOrderIds.forEach { listener?.onOrderUpdated(it) }
                is MessageResult -> {
                    activity.showMessage(result.message)
                    // A failed answer marks every bill order of the request as failed.
                    request.billOrderIds.forEach { listener?.onOrderFailed(it) }
                }
                else -> {}
            }
            // onFinished follows any result, the else branch included.
            listener?.onFinished()
        }
    }

    /**
     * The body is form-encoded as UTF-8 bytes and sent for the account of steamId.
     */
    private class OfferRequest(url: String, body: Map<String, Any>, steamId: String) : ApiRequest<BasicJsonResponse>(
        method = Method.POST,
        endPoint = url,
        bodyParams = FormEncoder.encode(body.toMutableMap()).toByteArray(Charsets.UTF_8),
        accountKey = steamId
    )
}
