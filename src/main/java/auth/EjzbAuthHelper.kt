package auth

import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.userCenter.pay.model.EJZBAuthInfo
import extensions.launchOnUI
import pay.settings.request.EjzbAuthRequest
import ui.dialog.DialogBuilderHelper

/**
 * Authorizes the user's e-pay account before a payment that needs it (see [EJZBAuthInfo]).
 */
object EjzbAuthHelper {

    /** Told how the authorization ended. */
    interface Callback {
        /** The account is authorized; the payment may go on. */
        fun onConfirm()

        /** The user left, or the authorization failed. */
        fun onCancel()
    }

    /**
     * The e-pay account [authInfo] is not authorized for the Steam account [steamId]: shows
     * [message] and, once the user agrees, asks the server for the authorization. A failure shows
     * the server's message.
     */
    @Suppress("UNUSED_PARAMETER")
    fun authorize(activity: BuffActivity, message: String, onConfirm: Callback, authInfo: EJZBAuthInfo, steamId: String) {
        DialogBuilderHelper.builder(activity)
            .setMessage(message)
            .setPositiveButton(R.string.confirm) { _, _ ->
                activity.launchOnUI {
                    val result = EjzbAuthRequest(null).execute()
                    if (result is MessageResult) {
                        activity.toastLong(result.message)
                        onConfirm.onCancel()
                    } else {
                        onConfirm.onConfirm()
                    }
                }
            }
            .setNegativeButton(R.string.cancel) { _, _ -> onConfirm.onCancel() }
            .setCancelable(false)
            .show()
    }
}
