/*
 * Passes the receiver's activity and the flag to LanguageHelper.applyCurrentLanguage and returns
 * its result.
 */
package com.netease.buff.settings_preferences.ui.activity

import languages.LanguageHelper

suspend fun PreferencesActivity.populateAutoLanguage(isChecked: Boolean) = LanguageHelper.applyCurrentLanguage(activity, isChecked)
