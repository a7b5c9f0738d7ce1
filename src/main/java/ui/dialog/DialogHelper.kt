package ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.netease.buff.entry.SteamWebActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * Shows simple message dialogs, and the Steam page where the user changes what Steam hides.
 */
object DialogHelper {

    /** Steam's privacy settings of the signed-in Steam account (profile, inventory, friend list). */
    private const val STEAM_PRIVACY_SETTINGS_URL = "https://steamcommunity.com/my/edit/settings"

    /**
     * Opens the Steam page at [url], by default Steam's privacy settings, in the in-app Steam
     * browser; the page names the toolbar. The user's return comes back to [requestCode].
     */
    fun showDefault(launchable: ActivityLaunchable, url: String?, requestCode: Int?) {
        SteamWebActivity.launch(launchable, requestCode, url = url ?: STEAM_PRIVACY_SETTINGS_URL, title = "", enableBoostingPromptOnStartUp = false)
    }

    /**
     * Shows [message] under [title] with a confirm button ([confirmText], or OK) that calls
     * [onConfirm], which closes the dialog, and a Cancel button when [showCancel].
     */
    fun show(
        context: Context,
        title: CharSequence?,
        message: CharSequence?,
        showCancel: Boolean = true,
        confirmText: CharSequence? = null,
        cancelable: Boolean = true,
        onConfirm: (DialogInterface, Dialog) -> Unit
    ): Dialog {
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(confirmText ?: context.getString(android.R.string.ok), null)
        if (showCancel) {
            builder.setNegativeButton(android.R.string.cancel, null)
        }
        val dialog = builder.create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { onConfirm(dialog, dialog) }
        }
        dialog.show()
        return dialog
    }
}
