package steam

import android.content.Context
import android.text.InputType
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import com.netease.buff.R
import util.dpToPx

/**
 * Asks for the Steam trade URL that items are sent to.
 */
object TradeUrlInput {

    /**
     * Shows a dialog titled [title] with a field for the URL. OK with a non-blank URL passes the
     * trimmed URL to [onInput]; OK with a blank field keeps the dialog open. Cancel, Back or a
     * tap outside calls [onCancel].
     */
    fun show(context: Context, title: String, onInput: (String) -> Unit, onCancel: () -> Unit) {
        val margin = dpToPx(context.resources, 20)
        val input = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
            setHint(R.string.backpack_trade_url_input_hint)
            isSingleLine = true
        }
        val container = FrameLayout(context).apply {
            setPadding(margin, margin / 2, margin, 0)
            addView(input)
        }
        val dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setView(container)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(R.string.cancel) { _, _ -> onCancel() }
            .setOnCancelListener { onCancel() }
            .create()
        dialog.setOnShowListener {
            // Replaces the default click handler, which would dismiss even with a blank field.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val url = input.text.toString().trim()
                if (url.isNotEmpty()) {
                    dialog.dismiss()
                    onInput(url)
                }
            }
        }
        dialog.show()
    }
}
