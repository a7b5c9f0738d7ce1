/*
 * Represents one selectable Steam account in a search filter, either read from JSON or built in
 * code. buildSearchItems lists an optional all-accounts entry followed by one item per account
 * from SteamAccountManager.
 */
package com.netease.buff.market.search.model

import appcontext.AppContextHolder
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.market.filterconfig.TextSource
import ue.UniqueIdentifiable as Identifiable
import app.market.steam.SteamAccountManager
import ui.dialog.FieldValidator

@JsonClass(generateAdapter = true)
data class SteamAccountSearchItem(
    @Json(name = "name")
    val steamName: String?,
    @Json(name = "value")
    val steamID: String?,
    @Json(name = "icon_url")
    val iconUrl: String? = null,
    @Json(name = "disabled")
    val disable: Boolean = false
) : Identifiable, TextSource {

    override fun getText(): String? {
        return iconUrl?.takeUnless { it.isBlank() }
    }

    /**
     * Validity depends only on steamID, checked under the field name value.
     */
    override fun isValid(): Boolean {
        return FieldValidator.validate("value", steamID)
    }

    companion object {

        /**
         * Items made here are always enabled, whatever the account's state.
         */
        fun fromAccountInfo(item: SteamAccountInfo): SteamAccountSearchItem {
            return SteamAccountSearchItem(item.steamName, item.steamID, item.iconUrl, false)
        }

        fun buildSearchItems(excludeAll: Boolean): List<SteamAccountSearchItem> {
            val resources = AppContextHolder.get().resources
            return ArrayList<SteamAccountSearchItem>().apply {
                // The all entry has a null steamID and takes its name from the steam_all string
                // resource.
                if (!excludeAll) {
                    add(SteamAccountSearchItem(resources.getString(com.netease.buff.R.string.steam_all), null, "https://files.example/file/steam-all-icon"))
                }
                // Accounts keep the manager's iteration order and carry its disabled flag into
                // disable.
                for (account in SteamAccountManager.getAccounts()) {
                    add(SteamAccountSearchItem(account.steamName, account.steamID, account.iconUrl, account.isDisabled))
                }
            }
        }
    }

}
