package tradeupwidget

import android.app.Activity
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import com.netease.buff.databinding.DialogContractTitleInputBinding
import com.netease.ps.sly.candy.view.ProgressButton

/** The dialog that asks for a contract's title before it is published. */
object AlertDialogHelper {

    /**
     * Shows a dialog titled [title] with one text field, greyed [hint] until typed and [confirmText]
     * as its label. A tap on the confirm button hands the button, the dialog, the field and its
     * layout (for errors) to [onConfirm]; the dialog stays open until [onConfirm] dismisses it.
     * The field starts with [content].
     */
    fun show(
        activity: Activity,
        title: String,
        hint: String? = null,
        confirmText: String? = null,
        content: String? = null,
        onConfirm: (confirm: ProgressButton, dialog: AlertDialog, editText: EditText, container: TextInputLayout) -> Unit
    ): AlertDialog {
        val binding = DialogContractTitleInputBinding.inflate(activity.layoutInflater)
        binding.titleInput.hint = hint
        binding.titleInput.setText(content.orEmpty())
        binding.titleInputLayout.helperText = confirmText
        val dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setView(binding.root)
            .create()
        binding.titleConfirm.setOnClickListener {
            binding.titleInputLayout.error = null
            onConfirm(binding.titleConfirm, dialog, binding.titleInput, binding.titleInputLayout)
        }
        dialog.show()
        return dialog
    }
}
