package com.netease.buff.settings_preferences.ui.activity

import android.content.Intent
import app.endpoints.ApiEndpoints
import app.userCenter.request.SteamSessionRequest
import com.netease.buff.R
import com.netease.buff.core.network.MessageResult
import com.netease.buff.entry.WebActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * The Steam session authorization page, where the user lets the market use their Steam session.
 * The server first previews whether the session can be authorized ([SteamSessionRequest]); when it
 * can't, its message shows in place of the page, with a retry.
 */
class SteamSessionActivity : WebActivity() {

    override suspend fun getUrlAsync(): String? {
        val result = SteamSessionRequest().execute()
        if (result is MessageResult) throw PrepareUrlException(result.message)
        return super.getUrlAsync()
    }

    companion object {
        fun launch(launchable: ActivityLaunchable, requestCode: Int? = null) {
            val context = launchable.launchableContext
            val intent = Intent(context, SteamSessionActivity::class.java)
                .putExtra("url", ApiEndpoints.steamSessionAuthenticationPage())
                .putExtra("title", context.getString(R.string.preferences_steam_session_title))
            launchable.startLaunchableActivity(intent, requestCode)
        }
    }
}
