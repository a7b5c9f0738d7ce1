/*
 * Dismisses the given AlertDialog, then runs the optional onDismiss callback, in that order, on
 * each invoke.
 */
package app.jaltavik

import androidx.appcompat.app.AlertDialog

/**
 * Action to dismiss the dialog and invoke onDismiss.
 */
internal class JaltaVikDismissAction(
    private val dialog: AlertDialog,
    private val onDismiss: kotlin.jvm.functions.Function0<kotlin.Unit>?
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        dismissAndInvoke()
    }

    private fun dismissAndInvoke() {
        dialog.dismiss()
        onDismiss?.invoke()
    }
}
