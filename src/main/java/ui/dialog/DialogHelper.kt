package ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/**
 * Shows simple message dialogs.
 */
object DialogHelper {

    /**
     * Shows [message] under [title] with a confirm button ([confirmText], or OK) that calls
     * [onConfirm], which closes the dialog, and a Cancel button when [showCancel].
     */
    fun show(
        context: Context,
        title: CharSequence?,
        message: CharSequence?,
        showCancel: Boolean = true,
        confirmText: CharSequence? = null,
        cancelable: Boolean = true,
        onConfirm: (DialogInterface, Dialog) -> Unit
    ): Dialog {
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(confirmText ?: context.getString(android.R.string.ok), null)
        if (showCancel) {
            builder.setNegativeButton(android.R.string.cancel, null)
        }
        val dialog = builder.create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { onConfirm(dialog, dialog) }
        }
        dialog.show()
        return dialog
    }
}
