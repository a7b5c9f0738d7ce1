package app.jaltavik

import android.content.Context
import ui.dialog.DialogBuilderHelper

/**
 * Action to run the steam info choice dialog and complete the guide.
 */
internal class JaltaVikRunCompleteAction(
    private val context: Context,
    private val enable: Boolean,
    private val onDone: kotlin.jvm.functions.Function0<kotlin.Unit>?,
    private val dialog: DialogBuilderHelper.Handle
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        runAndComplete()
    }

    /**
     * The next dialog is requested before this one is dismissed. enable and onDone are passed
     * through unchanged.
     */
    private fun runAndComplete() {
        SteamConfirmationGuideDialog.preShowSteamInfoChoiceDialog(context, enable, onDone)
        dialog.dismiss()
    }
}
