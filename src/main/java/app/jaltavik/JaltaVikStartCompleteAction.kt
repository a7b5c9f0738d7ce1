/*
 * Opens the partner Steam info confirm dialog through SteamConfirmationGuideDialog with the enable
 * flag and onDone, then dismisses the current dialog.
 */
package app.jaltavik

import android.content.Context
import ui.dialog.DialogBuilderHelper

/**
 * Action to start the steam guide and complete the previous one.
 */
internal class JaltaVikStartCompleteAction(
    private val context: Context,
    private val enable: Boolean,
    private val onDone: kotlin.jvm.functions.Function0<kotlin.Unit>?,
    private val dialog: DialogBuilderHelper.Handle
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        startAndComplete()
    }

    private fun startAndComplete() {
        SteamConfirmationGuideDialog.populatePartnerSteamInfoConfirmDialog(context, enable, onDone)
        // The current dialog is dismissed only after the next one is requested.
        dialog.dismiss()
    }
}
