package com.netease.buff.settings_preferences.ui.activity

/**
 * Forwards the flag unchanged and returns includeInspectionThumbnailItem's result.
 */
suspend fun PreferencesActivity.populateInspectionThumbnail(isChecked: Boolean) = includeInspectionThumbnailItem(isChecked)
