/*
 * Records in PersistentConfig that the Steam confirmation guide was shown, then dismisses the
 * dialog and continues; the flag is saved before onContinue runs.
 */
package app.jaltavik

import com.netease.buff.core.PersistentConfig
import ui.dialog.DialogBuilderHelper

/**
 * Action to enable flag and complete.
 */
internal class JaltaVikEnableFlagAction(
    private val dialog: DialogBuilderHelper.Handle,
    private val onContinue: kotlin.jvm.functions.Function0<kotlin.Unit>
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        enableFlagAndComplete()
    }

    private fun enableFlagAndComplete() {
        PersistentConfig.steamConfirmationGuideShown = true
        dialog.dismiss()
        onContinue.invoke()
    }
}
