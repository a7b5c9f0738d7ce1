package app.market.steam

import android.content.Context
import com.netease.buff.R

/**
 * Asks which Steam account a payment is for. With one bound account that account is used at
 * once; with several the user picks one; with none the Steam settings open to bind one and the
 * payment stops.
 */
object SteamIdRequester {

    fun requestSteamId(context: Context, steamIdCallback: (String) -> Unit, onCloseClick: () -> Unit) {
        val accounts = SteamAccountManager.getAccounts()
        val current = SteamAccountManager.currentAccount()
        when {
            current == null -> {
                SteamAccountManager.navigateToBind(context)
                onCloseClick()
            }
            !SteamAccountManager.isAccountSelectorEnabled() -> steamIdCallback(current.steamId)
            else -> SteamAccountDialog.show(
                context,
                title = context.getString(R.string.switch_steam_account),
                items = accounts,
                initItem = current,
                onOK = { picked, dialog ->
                    dialog.dismiss()
                    if (picked == null) onCloseClick() else steamIdCallback(picked.steamId)
                },
                onCancel = { dialog ->
                    dialog.dismiss()
                    onCloseClick()
                }
            )
        }
    }
}
