/*
 * Applies a chosen Steam account search item: it shows the item in the account view and saves the
 * constructor's steamId to the Steam session state config.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.market.search.model.SteamAccountSearchItem
import prefs.save
import app.userinfo.config.UserInfoConfigStore

internal class SearchItemApplier(
    private val activity: PayActivity,
    private val item: SteamAccountSearchItem,
    private val steamId: String
) : (String) -> Unit {

    override fun invoke(confirmedSteamId: String) {
        activity.binding.steamAccountView.setAccount(item)
        UserInfoConfigStore.steamSessionStateConfig.save(steamId)
    }
}
