/*
 * Turns a successful Steam info choice response into the Steam info confirm dialog. The partner's
 * expected profile is built from the display model and passed along with the Steam id from the
 * response. The ignore path goes through JaltaVikFlagCallback, which clears the first-hint flag
 * before running onIgnored. The done path runs onDone through JaltaVikCallbackInvoker.
 */
package app.jaltavik

import android.content.Context
import com.netease.buff.market.model.P2PTradePartnerSteamInfoDisplay
import com.netease.buff.widget.dialog.steamInfoChoice.SteamInfo
import com.netease.buff.widget.dialog.steamInfoChoice.SteamInfoChoiceResponse
import com.netease.ps.sly.candy.view.ProgressButton

/**
 * Handles the Steam info choice selection.
 */
internal class JaltaVikChoiceHandler(
    private val display: P2PTradePartnerSteamInfoDisplay,
    private val context: Context,
    private val button: ProgressButton?,
    private val onIgnored: kotlin.jvm.functions.Function0<kotlin.Unit>?,
    private val onDone: kotlin.jvm.functions.Function0<kotlin.Unit>?
) : kotlin.jvm.functions.Function1<SteamInfoChoiceResponse, kotlin.Unit> {
    override fun invoke(it: SteamInfoChoiceResponse): kotlin.Unit {
        onChoiceSelected(it)
    }

    private fun onChoiceSelected(it: SteamInfoChoiceResponse) {
        val expectedInfo = SteamInfo(display.steamId, display.nickname, display.avatar, display.level)
        SteamConfirmationGuideDialog.showSteamInfoConfirmDialog(
            context = context,
            steamId = it.data.steamID,
            excepted = expectedInfo,
            onIgnored = JaltaVikFlagCallback(onIgnored),
            onDone = JaltaVikCallbackInvoker(onDone)
        )
        // The button is reset as soon as the dialog is requested, not after the user answers it.
        button?.reset()
    }
}
