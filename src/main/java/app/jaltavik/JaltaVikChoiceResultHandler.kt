/*
 * Error path of the Steam info choice request: shows the result's message as a toast, runs onDone,
 * then resets the progress button.
 */
package app.jaltavik

import android.content.Context
import util.showToast
import com.netease.buff.core.network.MessageResult
import qv.SteamInfoChoiceResponse
import com.netease.ps.sly.candy.view.ProgressButton

/**
 * Handles the message result of the Steam info choice request.
 */
internal class JaltaVikChoiceResultHandler(
    private val context: Context,
    private val onDone: kotlin.jvm.functions.Function0<kotlin.Unit>?,
    private val button: ProgressButton?
) : kotlin.jvm.functions.Function1<MessageResult<SteamInfoChoiceResponse>, kotlin.Unit> {
    override fun invoke(it: MessageResult<SteamInfoChoiceResponse>): kotlin.Unit {
        handleResult(it)
    }

    private fun handleResult(it: MessageResult<SteamInfoChoiceResponse>) {
        context.showToast(it.message)
        // onDone runs on failure too, so the caller's flow still ends.
        onDone?.invoke()
        button?.reset()
    }
}
