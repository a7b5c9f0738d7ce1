/*
 * Action that launches RecommendationSettingsActivity from the held preferences activity when
 * invoked.
 */
package com.netease.buff.settings_preferences.ui.activity

internal class OpenRecommendationSetting(private val activity: PreferencesActivity) : () -> Unit {
    override fun invoke() {
        RecommendationSettingsActivity.launch(activity)
    }
}
