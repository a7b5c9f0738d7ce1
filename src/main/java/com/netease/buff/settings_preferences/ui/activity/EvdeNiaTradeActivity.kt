/*
 * Shows the agreement in the shared web screen, adding no behaviour of its own. All setup is in
 * the intent built by launch: the page address taken from ApiEndpoints and a title read from the
 * app's string resources.
 */
package com.netease.buff.settings_preferences.ui.activity

import android.content.Intent
import app.endpoints.ApiEndpoints
import com.netease.buff.R
import com.netease.buff.entry.WebActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * The case trade agreement page, where the user confirms the agreement for trading cases.
 */
class EvdeNiaTradeActivity : WebActivity() {

    companion object {
        /**
         * requestCode defaults to null and is passed to startLaunchableActivity unchanged.
         */
        fun launch(launchable: ActivityLaunchable, requestCode: Int? = null) {
            val context = launchable.launchableContext
            val intent = Intent(context, EvdeNiaTradeActivity::class.java)
                .putExtra("url", ApiEndpoints.weaponCaseTradeAgreement())
                .putExtra("title", context.getString(R.string.preferences_weapon_case_trade_title))
            launchable.startLaunchableActivity(intent, requestCode)
        }
    }
}
