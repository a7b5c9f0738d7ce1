/*
 * Shows the Steam account a page acts for: setAccount keeps the item and writes its name line,
 * with the formatted steamID on a second line when the account has one.
 */
package com.netease.buff.market.search.searchView.steamAccount

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.market.steam.SteamAccountHelper
import com.netease.buff.R
import com.netease.buff.market.search.model.SteamAccountSearchItem

/** The Steam account a page acts for: its name, and its id below. */
class SteamAccountView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatTextView(context, attrs, defStyle) {

    /** The account shown. */
    var account: SteamAccountSearchItem? = null
        /**
         * Changed only through setAccount, so the text shown always matches this account.
         */
        private set

    fun setAccount(item: SteamAccountSearchItem) {
        account = item
        val name = context.getString(R.string.pay_steam_account, item.steamName.orEmpty())
        // Without a steamID the view shows only the name line.
        text = item.steamID?.let { "$name\n${SteamAccountHelper.formatSteamId(it)}" } ?: name
    }
}
