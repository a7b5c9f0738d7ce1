/*
 * Reads the trade URL field. An empty entry shakes the field; any other entry goes to
 * updateTradeUrlOf as trimmed text.
 */
package com.netease.buff.settings_steam.ui

import android.net.Uri
import com.netease.buff.databinding.ActivitySteamSettingsBinding
import util.ViewUtils

private class SaveTradeUrlAction(private val binding: ActivitySteamSettingsBinding, private val activity: SolreLinActivity) : () -> Unit {

    override fun invoke() {
        // Whitespace-only input trims to empty, so it is treated as missing.
        val newTradeUrl = binding.steamTradeUrl.text.toString().trim()
        if (newTradeUrl.isEmpty()) {
            ViewUtils.shake(binding.steamTradeUrl)
        } else {
            Uri.parse(newTradeUrl)
            SolreLinActivity.updateTradeUrlOf(activity, newTradeUrl)
        }
    }
}
