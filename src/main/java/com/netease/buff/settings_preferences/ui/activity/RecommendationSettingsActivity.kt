package com.netease.buff.settings_preferences.ui.activity

import android.content.Intent
import android.os.Bundle
import app.endpoints.OkResult
import app.userCenter.request.UserPreferencesRequest
import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.ps.sparrow.activity.ActivityLaunchable
import extensions.launchOnUI
import ui.dialog.DialogBuilderHelper

/**
 * Turns personalized recommendations on or off for the user. The choice is sent to the server and
 * kept in [UserInfoConfigStore]; the screen closes when the list is dismissed.
 */
class RecommendationSettingsActivity : BuffActivity() {

    companion object {
        fun launch(launchable: ActivityLaunchable, requestCode: Int? = null) =
            launchable.startLaunchableActivity(Intent(launchable.launchableContext, RecommendationSettingsActivity::class.java), requestCode)
    }

    /** Set once an item is tapped: the screen then closes when the request has finished. */
    private var picked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val choices = arrayOf(true, false)
        DialogBuilderHelper.create(this)
            .setItems(choices.map {
                getString(if (it) R.string.preferences_recommendation_on else R.string.preferences_recommendation_off)
            }.toTypedArray()) { _, which ->
                picked = true
                pick(choices[which])
            }
            .onDismiss { if (!picked && !isChangingConfigurations) finish() }
            .show()
    }

    private fun pick(enabled: Boolean) = launchOnUI {
        when (val result = UserPreferencesRequest(personalizedRecommendation = enabled).execute()) {
            is MessageResult -> toastLong(result.message)
            is OkResult -> UserInfoConfigStore.allowPersonalizedRecommendation = enabled
        }
        finish()
    }
}
