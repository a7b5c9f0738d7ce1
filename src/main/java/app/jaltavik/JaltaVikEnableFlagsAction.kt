package app.jaltavik

import com.netease.buff.core.PersistentConfig
import ui.dialog.DialogBuilderHelper

/**
 * Action to set the guide flags, dismiss the dialog and continue.
 */
internal class JaltaVikEnableFlagsAction(
    private val dialog: DialogBuilderHelper.Handle,
    private val onContinue: kotlin.jvm.functions.Function0<kotlin.Unit>
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        enableFlagsAndContinue()
    }

    /**
     * Records the guide as both ignored and shown, whereas JaltaVikEnableFlagAction records only
     * shown. Both flags are saved before dismiss and continue.
     */
    private fun enableFlagsAndContinue() {
        PersistentConfig.steamConfirmationGuideIgnored = true
        PersistentConfig.steamConfirmationGuideShown = true
        dialog.dismiss()
        onContinue.invoke()
    }
}
