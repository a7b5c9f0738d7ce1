/*
 * Wraps a non-cancelable dialog around a single text row. show and dismiss go through the
 * isShowing flag, so repeated calls do nothing. Both the binding and the dialog are created lazily
 * on first use.
 */
package app.tradeview

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.TextView
import app.binding.TextRowBinding
import ui.dialog.DialogBuilderHelper
import extensions.hide
import extensions.show

class LoadingDialog(private val context: Context) : DialogInterface {
    val binding: TextRowBinding by lazy { TextRowBinding.inflate(LayoutInflater.from(context)) }

    val controller by lazy {
        DialogBuilderHelper.create(context).setView(binding.root).setCancelable(false).build()
    }

    /** The dialog's line of text, under which a loading message is shown. */
    val messageView: TextView
        get() = binding.titleText

    /**
     * Reflects only show and dismiss calls made through this class, not changes made on controller
     * directly.
     */
    var isShowing = false
        private set
    override fun cancel() {
        dismiss()
    }


    override fun dismiss() {
        // Returning before touching controller means dismissing a dialog that was never shown does
        // not build it.
        if (!isShowing) return
        isShowing = false
        controller.dismiss()
    }

    fun setTitle(text: CharSequence) {
        // Blank text, including whitespace only, hides the row instead of showing an empty line.
        if (text.isBlank()) binding.titleText.hide()
        else {
            binding.titleText.show()
            binding.titleText.text = text
        }
    }

    fun show() {
        if (isShowing) return
        isShowing = true
        controller.show()
    }

    /** Shows the dialog with the message set in [messageView]. */
    fun showLoading() = show()

}
