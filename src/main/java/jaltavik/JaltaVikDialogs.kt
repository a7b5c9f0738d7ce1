package jaltavik

import android.content.Context
import app.tradeview.LoadingDialog

/** Dialogs that keep the user waiting while work runs. */
object JaltaVikDialogs {

    /**
     * Shows a loading dialog titled [title] while [work] runs, and closes it when the work ended
     * (or failed). Call it on the main thread.
     */
    suspend fun show(context: Context, title: String, work: suspend () -> Unit) {
        val dialog = LoadingDialog(context)
        dialog.setTitle(title)
        dialog.show()
        try {
            work()
        } finally {
            dialog.dismiss()
        }
    }
}
