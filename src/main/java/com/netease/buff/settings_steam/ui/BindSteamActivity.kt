package com.netease.buff.settings_steam.ui

import android.content.Intent
import app.endpoints.ApiEndpoints
import com.netease.buff.R
import com.netease.buff.entry.WebActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * Binds a Steam account to the user: the Steam sign-in page, which comes back to the market once
 * the account is bound. The opener checks the user's Steam id when it returns.
 */
class BindSteamActivity : WebActivity() {

    companion object {
        fun start(launchable: ActivityLaunchable, requestCode: Int? = null) {
            val context = launchable.launchableContext
            val intent = Intent(context, BindSteamActivity::class.java)
                .putExtra("url", ApiEndpoints.loginBind())
                .putExtra("title", context.getString(R.string.settings_steam__bind))
            launchable.startLaunchableActivity(intent, requestCode)
        }
    }
}
