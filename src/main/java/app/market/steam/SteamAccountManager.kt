package app.market.steam

import android.app.Activity
import android.content.Context
import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.R
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.market.search.model.SteamAccountInfo
import extensions.toLaunchable
import qe.AppSession
import ui.dialog.DialogBuilderHelper

/**
 * The Steam accounts bound to the signed-in user, as [SteamAccountStore] keeps them: which one is
 * current, whether the user may pick among several, and the picker.
 */
object SteamAccountManager {

    /** The bound accounts. */
    fun getAccounts(): List<SteamAccountInfo> = SteamAccountStore.accounts

    /** The account of the user's current Steam id, else the first bound one. */
    fun currentAccount(): SteamAccountInfo? {
        val accounts = getAccounts()
        val steamId = AppSession.currentUser()?.steamId
        return accounts.firstOrNull { it.steamId == steamId } ?: accounts.firstOrNull()
    }

    /** Same as [getAccounts]. */
    fun steamAccounts(): List<SteamAccountInfo> = getAccounts()

    /** The Steam id of [currentAccount]. */
    fun currentSteamId(): String? = currentAccount()?.steamId

    /** Whether the user may bind more than one Steam account. */
    fun hasPermission(): Boolean = (UserInfoConfigStore.steamBindCountConfig.get() ?: 1) > 1

    fun hasMultipleAccounts(): Boolean = getAccounts().size > 1

    /** Whether screens offer a choice of account: there is more than one to choose from. */
    fun isAccountSelectorEnabled(): Boolean = hasMultipleAccounts()

    /** The Steam id as the account rows show it. */
    fun formatSteamId(steamId: String): String = steamId

    /**
     * Lets the user pick one of the bound accounts, starting from [current]; [onPicked] gets the
     * choice and the dialog, and closes it. Cancelling closes the dialog.
     */
    fun showAccountPicker(activity: Activity, current: SteamAccountInfo?, onPicked: (SteamAccountInfo?, DialogBuilderHelper.Dialog) -> Unit) {
        SteamAccountDialog.show(
            activity,
            title = activity.getString(R.string.switch_steam_account),
            items = getAccounts(),
            initItem = current,
            onOK = onPicked,
            onCancel = { it.dismiss() }
        )
    }

    /** Opens the Steam settings, where the user binds an account. */
    fun navigateToBind(context: Context) {
        Entry(type = Entry.Type.STEAM_SETTINGS.value).launch(context.toLaunchable())
    }
}

/** The same accounts, for the callers that name them so. */
typealias SteamAccountHelper = SteamAccountManager
