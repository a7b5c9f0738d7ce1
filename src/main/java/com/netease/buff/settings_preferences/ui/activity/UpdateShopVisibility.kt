package com.netease.buff.settings_preferences.ui.activity

import android.widget.CompoundButton
import com.netease.buff.account.model.User
import features.AppFeatureFlags
import requests.ShopVisibilityRequest

/**
 * On error, the switch is flipped back to !isChecked and re-enabled before the message is toasted.
 */
suspend fun updateShopVisibility(isChecked: Boolean, view: CompoundButton, activity: PreferencesActivity, user: User) = ShopVisibilityRequest(isChecked).cacheMaxAgeMillis(onError = {
    view.isChecked = !isChecked
    view.isEnabled = true
    activity.toastLong(it.message)
}) {
    view.isEnabled = true
    // Saves the switch's state as shown after the request, then pushes the updated user to the
    // feature flags.
    user.setShopVisible(view.isChecked)
    AppFeatureFlags.updateUser(user)
}
