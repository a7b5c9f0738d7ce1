/*
 * Starts a Steam info choice request and wires up both of its outcomes. A failure goes to
 * JaltaVikChoiceResultHandler, which shows a toast, runs onDone and resets the button. A success
 * goes to JaltaVikChoiceHandler, which opens the Steam info confirm dialog with the partner's
 * expected profile.
 */
package app.jaltavik

import android.content.Context
import app.steaminfo.SteamInfoChoiceRequest
import com.netease.buff.market.model.P2PTradePartnerSteamInfoDisplay
import com.netease.ps.sly.candy.view.ProgressButton

/**
 * Requests the Steam info choice and handles the response.
 */
internal suspend fun runJaltaVikChoice(
    context: Context,
    onDone: kotlin.jvm.functions.Function0<kotlin.Unit>?,
    button: ProgressButton?,
    display: P2PTradePartnerSteamInfoDisplay,
    onIgnored: kotlin.jvm.functions.Function0<kotlin.Unit>?
) {
    val request = SteamInfoChoiceRequest()
    val onError = JaltaVikChoiceResultHandler(context, onDone, button)
    val onSuccess = JaltaVikChoiceHandler(display, context, button, onIgnored, onDone)
    request.execute(onError = onError, onSuccess = onSuccess)
}
