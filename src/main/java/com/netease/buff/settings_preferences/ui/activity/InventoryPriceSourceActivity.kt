package com.netease.buff.settings_preferences.ui.activity

import android.content.Intent
import android.os.Bundle
import app.account.AccountManager
import app.endpoints.OkResult
import app.userCenter.request.UserPreferencesRequest
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.MessageResult
import com.netease.ps.sparrow.activity.ActivityLaunchable
import extensions.launchOnUI
import ui.dialog.DialogBuilderHelper
import xe.InventoryPriceSource

/**
 * Picks the market whose prices value the user's inventory. The pick is sent to the server and
 * kept in the stored user; the screen closes when the list is dismissed.
 */
class InventoryPriceSourceActivity : BuffActivity() {

    companion object {
        fun launch(launchable: ActivityLaunchable, requestCode: Int? = null) =
            launchable.startLaunchableActivity(Intent(launchable.launchableContext, InventoryPriceSourceActivity::class.java), requestCode)
    }

    /** Set once an item is tapped: the screen then closes when the request has finished. */
    private var picked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sources = InventoryPriceSource.values()
        DialogBuilderHelper.create(this)
            .setItems(sources.map { getString(it.nameRes) }.toTypedArray()) { _, which ->
                picked = true
                pick(sources[which])
            }
            .onDismiss { if (!picked && !isChangingConfigurations) finish() }
            .show()
    }

    private fun pick(source: InventoryPriceSource) = launchOnUI {
        when (val result = UserPreferencesRequest(inventoryPriceSource = source.value).execute()) {
            is MessageResult -> toastLong(result.message)
            is OkResult -> {
                PersistentConfig.user?.let { AccountManager.updateUser(it.copy(inventoryPriceSource = source.value)) }
            }
        }
        finish()
    }
}
