package app.dialog

import android.content.Context
import android.content.DialogInterface
import android.text.InputFilter
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.netease.buff.R

/** The dialog that edits a short text, such as the note of a sell order. */
object DescriptionDialog {

    /**
     * Shows [title] over a field holding [text] (with [hint], at most [maxLength] characters); OK
     * hands [onConfirm] the button, the dialog and the field, and leaves closing it to the caller.
     */
    fun show(
        context: Context,
        title: String,
        text: String?,
        hint: String,
        maxLength: Int,
        onConfirm: (Int, AlertDialog, EditText) -> Unit,
    ): AlertDialog {
        val input = EditText(context).apply {
            setText(text.orEmpty())
            this.hint = hint
            filters = arrayOf(InputFilter.LengthFilter(maxLength))
        }
        val dialog = BuffDialog.buildAlertDialog(context)
            .setTitle(title)
            .setView(input)
            .setPositiveButton(R.string.ok, null)
            .setNegativeButton(R.string.cancel, null)
            .create()
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                onConfirm(DialogInterface.BUTTON_POSITIVE, dialog, input)
            }
        }
        dialog.show()
        return dialog
    }
}
