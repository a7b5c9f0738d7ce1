package com.netease.buff.settings_preferences.ui.activity

import requests.SmsNotificationRequest

/**
 * No onError is passed here, so a failure does not revert any switch.
 */
suspend fun updateSmsNotificationRequest(isChecked: Boolean) = SmsNotificationRequest(isChecked).cacheMaxAgeMillis()
