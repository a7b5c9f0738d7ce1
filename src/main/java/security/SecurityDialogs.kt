package security

import android.content.Context
import com.netease.buff.R
import ui.dialog.DialogBuilderHelper

/** The security check before paying with a pay method that is not verified while no phone number is bound. */
object SecurityDialogs {

    /** Asks the user to confirm the payment; [onConfirm] runs when they do. */
    fun show(context: Context, onConfirm: () -> Unit) {
        DialogBuilderHelper.builder(context)
            .message(R.string.security_unverifiedPayMethod_message)
            .positive(R.string.ok) { _, _ -> onConfirm() }
            .negative(R.string.cancel) { _, _ -> }
            .cancelable(false)
            .show()
    }
}
