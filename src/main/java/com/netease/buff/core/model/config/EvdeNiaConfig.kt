package com.netease.buff.core.model.config

import android.content.res.Resources
import com.netease.buff.R
import com.netease.buff.core.PersistentConfig
import com.squareup.moshi.Json

/**
 * The "weapon_case_config" block of the launch config
 * ([com.netease.buff.core.model.AppDataConfig]):
 * the message shown when a review needs the user to log in to Steam again.
 */
data class EvdeNiaConfig(
    @Json(name = "review_login_expired_prompt") val reviewLoginExpiredPrompt: String? = null
) {
    companion object {
        /** The server's message, or the app's own when the config has none. */
        fun resolveReviewLoginExpiredPrompt(resources: Resources): String =
            PersistentConfig.appConfigOrDefault.appDataConfig.evdeNiaConfig?.reviewLoginExpiredPrompt
                ?.takeIf { it.isNotBlank() }
                ?: resources.getString(R.string.error_code_steam_login_expired)
    }
}
