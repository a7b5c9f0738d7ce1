/*
 * Executes a UserPreferencesRequest built with callNotification set to the given flag.
 */
package com.netease.buff.settings_preferences.ui.activity

import app.userCenter.request.UserPreferencesRequest

suspend fun updateCallNotificationRequest(isChecked: Boolean) = UserPreferencesRequest(callNotification = isChecked).execute()
