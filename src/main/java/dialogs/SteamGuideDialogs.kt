package dialogs

import android.content.Context
import com.netease.buff.R
import ui.dialog.DialogBuilderHelper

/**
 * The guide to confirming a trade in the Steam app, shown before a trade offer is sent or
 * accepted.
 */
object SteamGuideDialogs {

    /** Shows the guide; [onDone] runs once the user has read it (OK), not when [cancelable] and cancelled. */
    fun show(context: Context, cancelable: Boolean, onDone: () -> Unit) {
        DialogBuilderHelper.create(context)
            .setMessage(R.string.steam_guide_dialog_message)
            .setPositiveButton(R.string.steam_guide_dialog_ok) { _, _ -> onDone() }
            .setCancelable(cancelable)
            .show()
    }
}
