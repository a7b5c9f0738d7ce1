package com.netease.buff.settings_preferences.ui.activity

/**
 * Forwards the flag unchanged and returns changeUserInspectionThumbnailPreference's result.
 */
suspend fun PreferencesActivity.populateInspectionThumbnail(isChecked: Boolean) = changeUserInspectionThumbnailPreference(isChecked)
