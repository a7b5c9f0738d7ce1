package ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Builds the app's alert dialogs: a fluent [Builder] over AppCompat's AlertDialog.Builder. Callers
 * open one with [create] (or one of its other names) and end with [Builder.show].
 */
object DialogBuilderHelper {

    /** This object, for callers that ask for an instance. */
    val instance: DialogBuilderHelper
        get() = this

    fun create(context: Context): Builder = Builder(context)

    fun builder(context: Context): Builder = Builder(context)

    fun of(context: Context): Builder = Builder(context)

    fun get(context: Context): Builder = Builder(context)

    fun with(context: Context): Builder = Builder(context)

    fun newBuilder(context: Context): Builder = Builder(context)

    fun build(context: Context): Builder = Builder(context)

    /** A new builder; the dialog shows when the chain ends in [Builder.show]. */
    fun show(context: Context): Builder = Builder(context)

    /** Shows the built [dialog]. */
    fun show(dialog: Dialog): Dialog = dialog.show()

    /** Something that can close a shown dialog. */
    interface Handle {
        fun dismiss()
    }

    /** Told when the user took the action that a dialog offered. */
    interface Callback {
        fun onAction()
    }

    /** A built dialog. */
    class Dialog(val alertDialog: AlertDialog) : Handle {

        val isShowing: Boolean
            get() = alertDialog.isShowing

        fun show(): Dialog {
            alertDialog.show()
            return this
        }

        override fun dismiss() {
            alertDialog.dismiss()
        }

        /** Same as [dismiss]. */
        fun close() = dismiss()

        /** Shows the dialog as a sheet that [hideSheet] puts away and this brings back. */
        fun showSheet(): Dialog = show()

        /** Puts the sheet away without closing it. */
        fun hideSheet() {
            alertDialog.hide()
        }
    }

    /**
     * The builder. Each setter has a short name too (message, title, positive...), which callers use
     * as well; a null click listener just closes the dialog.
     */
    class Builder(val context: Context, themeResId: Int = 0) {

        private val builder = AlertDialog.Builder(context, themeResId)

        fun setTitle(title: CharSequence?): Builder = apply { builder.setTitle(title) }
        fun setTitle(titleRes: Int): Builder = apply { builder.setTitle(titleRes) }
        fun title(title: CharSequence?): Builder = setTitle(title)
        fun title(titleRes: Int): Builder = setTitle(titleRes)

        fun setMessage(message: CharSequence?): Builder = apply { builder.setMessage(message) }
        fun setMessage(messageRes: Int): Builder = apply { builder.setMessage(messageRes) }
        fun setMessageRes(messageRes: Int): Builder = setMessage(messageRes)
        fun message(message: CharSequence?): Builder = setMessage(message)
        fun message(messageRes: Int): Builder = setMessage(messageRes)

        fun setPositiveButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): Builder = apply { builder.setPositiveButton(text, listener) }
        fun setPositiveButton(textRes: Int, listener: DialogInterface.OnClickListener?): Builder = apply { builder.setPositiveButton(textRes, listener) }
        fun positiveButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): Builder = setPositiveButton(text, listener)
        fun positiveButton(textRes: Int, listener: DialogInterface.OnClickListener?): Builder = setPositiveButton(textRes, listener)
        fun positive(text: CharSequence?, listener: DialogInterface.OnClickListener?): Builder = setPositiveButton(text, listener)
        fun positive(textRes: Int, listener: DialogInterface.OnClickListener?): Builder = setPositiveButton(textRes, listener)
        fun okButton(textRes: Int, listener: DialogInterface.OnClickListener?): Builder = setPositiveButton(textRes, listener)
        fun setConfirmButton(textRes: Int, listener: DialogInterface.OnClickListener?): Builder = setPositiveButton(textRes, listener)

        fun setNegativeButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): Builder = apply { builder.setNegativeButton(text, listener) }
        fun setNegativeButton(textRes: Int, listener: DialogInterface.OnClickListener?): Builder = apply { builder.setNegativeButton(textRes, listener) }
        fun negativeButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): Builder = setNegativeButton(text, listener)
        fun negativeButton(textRes: Int, listener: DialogInterface.OnClickListener?): Builder = setNegativeButton(textRes, listener)
        fun negative(text: CharSequence?, listener: DialogInterface.OnClickListener?): Builder = setNegativeButton(text, listener)
        fun negative(textRes: Int, listener: DialogInterface.OnClickListener?): Builder = setNegativeButton(textRes, listener)

        fun setNeutralButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): Builder = apply { builder.setNeutralButton(text, listener) }
        fun setNeutralButton(textRes: Int, listener: DialogInterface.OnClickListener?): Builder = apply { builder.setNeutralButton(textRes, listener) }
        fun neutral(text: CharSequence?, listener: DialogInterface.OnClickListener?): Builder = setNeutralButton(text, listener)
        fun neutral(textRes: Int, listener: DialogInterface.OnClickListener?): Builder = setNeutralButton(textRes, listener)

        fun setItems(items: Array<out CharSequence>, listener: DialogInterface.OnClickListener?): Builder = apply { builder.setItems(items, listener) }

        fun setView(view: View?): Builder = apply { builder.setView(view) }
        fun view(view: View?): Builder = setView(view)
        fun setContentView(view: View?): Builder = setView(view)

        fun setCancelable(cancelable: Boolean): Builder = apply { builder.setCancelable(cancelable) }
        fun cancelable(cancelable: Boolean): Builder = setCancelable(cancelable)

        fun setOnDismissListener(listener: DialogInterface.OnDismissListener?): Builder = apply { builder.setOnDismissListener(listener) }
        fun onDismiss(listener: DialogInterface.OnDismissListener?): Builder = setOnDismissListener(listener)

        fun setOnCancelListener(listener: DialogInterface.OnCancelListener?): Builder = apply { builder.setOnCancelListener(listener) }
        fun onCancel(listener: DialogInterface.OnCancelListener?): Builder = setOnCancelListener(listener)

        /** Builds the dialog without showing it. */
        fun create(): Dialog = Dialog(builder.create())

        /** Same as [create]. */
        fun build(): Dialog = create()

        /** Builds a sheet that shows only once [Dialog.showSheet] is called. */
        fun createSheet(): Dialog = create()

        /** Builds and shows the dialog. */
        fun show(): Dialog = create().show()
    }
}
