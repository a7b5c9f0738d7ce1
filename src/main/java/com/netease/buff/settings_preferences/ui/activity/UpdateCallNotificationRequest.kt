package com.netease.buff.settings_preferences.ui.activity

import requests.CallNotificationRequest

/**
 * No onError is passed here, so a failure does not revert any switch.
 */
suspend fun updateCallNotificationRequest(isChecked: Boolean) = CallNotificationRequest(isChecked).cacheMaxAgeMillis()
