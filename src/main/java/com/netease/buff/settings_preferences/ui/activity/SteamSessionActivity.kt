package com.netease.buff.settings_preferences.ui.activity

import android.content.Intent
import app.endpoints.ApiEndpoints
import com.netease.buff.R
import com.netease.buff.entry.WebActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * The Steam session authorization page, where the user lets the market use their Steam session.
 */
class SteamSessionActivity : WebActivity() {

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
