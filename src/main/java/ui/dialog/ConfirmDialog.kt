package ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/**
 * A confirm dialog: a title, a message (HTML with [show]'s isHtml), an OK button and, unless the
 * close button is left out, a Cancel button. With a checkbox text the OK button stays disabled
 * until the box is ticked.
 */
object ConfirmDialog {

    /**
     * Shows the dialog; OK calls [onConfirm] with whether the box is ticked (false without a box)
     * and the dialog, which [onConfirm] closes.
     */
    fun show(
        context: Context,
        title: CharSequence?,
        message: CharSequence?,
        isHtml: Boolean,
        okBtn: CharSequence? = null,
        checkBox: CharSequence? = null,
        crossIconIsGone: Boolean = false,
        onConfirm: (Boolean, Dialog) -> Unit
    ): Dialog {
        val padding = (context.resources.displayMetrics.density * 20).toInt()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding / 2, padding, 0)
        }
        content.addView(TextView(context).apply {
            text = if (isHtml && message != null) HtmlFormatter.parseHtml(message.toString()) else message
        })
        val box = checkBox?.let { CheckBox(context).apply { text = it } }
        box?.let { content.addView(it) }
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setView(content)
            .setPositiveButton(okBtn ?: context.getString(android.R.string.ok), null)
        if (!crossIconIsGone) {
            builder.setNegativeButton(android.R.string.cancel, null)
        }
        val dialog = builder.create()
        dialog.setOnShowListener {
            val ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            ok.setOnClickListener { onConfirm(box?.isChecked ?: false, dialog) }
            if (box != null) {
                ok.isEnabled = box.isChecked
                box.setOnCheckedChangeListener { _, checked -> ok.isEnabled = checked }
            }
        }
        dialog.show()
        return dialog
    }
}
