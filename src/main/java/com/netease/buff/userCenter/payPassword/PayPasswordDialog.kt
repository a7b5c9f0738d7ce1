package com.netease.buff.userCenter.payPassword

import android.content.Context
import android.content.DialogInterface
import android.text.InputFilter
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.netease.buff.R

/**
 * Asks for the pay password before a payment. The user types the six digits and confirms, or
 * cancels; the [Listener] hears which, once.
 */
class PayPasswordDialog private constructor(private val dialog: AlertDialog) {

    /** What the user did with the dialog. */
    interface Listener {
        /** The user confirmed [password]; the dialog stays until the listener dismisses it. */
        fun onPasswordEntered(dialog: PayPasswordDialog, password: String)

        /** The user left without a password. */
        fun onCancel()
    }

    fun dismiss() = dialog.dismiss()

    companion object {
        private const val PASSWORD_LENGTH = 6

        /** Shows the dialog on [context] and tells [listener] what the user did. */
        fun show(context: Context, listener: Listener): PayPasswordDialog {
            val input = EditText(context).apply {
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
                filters = arrayOf(InputFilter.LengthFilter(PASSWORD_LENGTH))
            }
            val cancel = DialogInterface.OnClickListener { _, _ -> listener.onCancel() }
            val alert = AlertDialog.Builder(context)
                .setTitle(R.string.pay_password_title)
                .setView(input)
                .setPositiveButton(R.string.confirm, null)
                .setNegativeButton(R.string.cancel, cancel)
                .setOnCancelListener { listener.onCancel() }
                .create()
            val passwordDialog = PayPasswordDialog(alert)
            alert.show()
            // Set after show so that a confirm with too few digits leaves the dialog open.
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                val password = input.text.toString()
                if (password.length == PASSWORD_LENGTH) {
                    listener.onPasswordEntered(passwordDialog, password)
                }
            }
            return passwordDialog
        }
    }
}
