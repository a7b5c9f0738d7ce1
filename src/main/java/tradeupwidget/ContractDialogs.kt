package tradeupwidget

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import com.netease.buff.R
import com.netease.ps.sly.candy.view.ProgressButton

/** The dialogs of the contract editor: the title of a contract to save or publish, and deleting it. */
object ContractDialogs {

    /**
     * Asks for the title of a contract to publish, [content] filled in and [hint] greyed until
     * typed. A tap on confirm hands the button, the dialog, the field and its layout (for errors) to
     * [onConfirm]; the dialog stays open until [onConfirm] dismisses it.
     */
    fun showTitleInputDialog(
        activity: Activity,
        title: String,
        content: String?,
        hint: String?,
        onConfirm: (confirm: ProgressButton, dialog: AlertDialog, desc: EditText, descContainer: TextInputLayout) -> Unit
    ): AlertDialog = showNoteInputDialog(activity, title, null, content, hint, onConfirm)

    /** As [showTitleInputDialog], with [note] shown under the field. */
    fun showNoteInputDialog(
        activity: Activity,
        title: String,
        note: String?,
        content: String?,
        hint: String?,
        onConfirm: (confirm: ProgressButton, dialog: AlertDialog, desc: EditText, descContainer: TextInputLayout) -> Unit
    ): AlertDialog = AlertDialogHelper.show(activity, title, hint, note, content, onConfirm)

    /** Asks whether to delete the contract; its confirm button and the dialog go to [onConfirm]. */
    fun deleteContract(activity: Activity, onConfirm: (confirm: ProgressButton, dialog: AlertDialog) -> Unit): AlertDialog {
        val confirm = ProgressButton(activity).apply { text = activity.getString(R.string.delete) }
        val dialog = AlertDialog.Builder(activity)
            .setMessage(R.string.contract_delete_confirm)
            .setView(confirm)
            .setNegativeButton(R.string.cancel, null)
            .create()
        confirm.setOnClickListener { _: View -> onConfirm(confirm, dialog) }
        dialog.show()
        return dialog
    }
}
