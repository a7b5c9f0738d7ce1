/*
 * Reports a fixed analytics event for the activity behind the context, then dismisses the dialog
 * and runs the optional onDismiss.
 */
package app.jaltavik

import android.content.Context
import androidx.appcompat.app.AlertDialog
import tracking.Analytics
import extensions.toActivity

/**
 * Action to report an event, dismiss the dialog and invoke onDismiss.
 */
internal class JaltaVikReportDismissAction(
    private val context: Context,
    private val dialog: AlertDialog,
    private val onDismiss: kotlin.jvm.functions.Function0<kotlin.Unit>?
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        reportAndDismiss()
    }

    private fun reportAndDismiss() {
        // The report call comes before the dismiss, so it happens even if onDismiss throws.
        Analytics.report(context.toActivity(), eventId = "12027")
        dialog.dismiss()
        onDismiss?.invoke()
    }
}
