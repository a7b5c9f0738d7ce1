package com.netease.buff.settings_preferences.ui.activity

import app.account.AccountManager
import android.widget.CompoundButton
import com.netease.buff.account.model.User
import app.userCenter.request.UserPreferencesRequest

/**
 * On error, the switch is flipped back to !isChecked and re-enabled before the message is toasted.
 */
suspend fun updateBargainChat(isChecked: Boolean, view: CompoundButton, activity: PreferencesActivity, user: User) = UserPreferencesRequest(allowBargainChat = isChecked).execute(onMessageResult = {
    view.isChecked = !isChecked
    view.isEnabled = true
    activity.toastLong(it.message)
}) {
    view.isEnabled = true
    // Saves the switch's state as shown after the request, then stores the updated user in the
    // current account.
    user.allowBuyerBargainChat = view.isChecked
    AccountManager.updateUser(user)
}
