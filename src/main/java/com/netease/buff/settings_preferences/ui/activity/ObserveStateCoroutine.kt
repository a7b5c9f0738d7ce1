package com.netease.buff.settings_preferences.ui.activity

import config.ViewConfigs
import kotlinx.coroutines.flow.distinctUntilChanged

// Refreshes the views each time the observed flag emits a value.
suspend fun PreferencesActivity.observeStateCoroutine() = ViewConfigs.changes().distinctUntilChanged().collect {
    // The emitted value itself is unused; each emission only triggers a refresh.
    refreshViews()
}
