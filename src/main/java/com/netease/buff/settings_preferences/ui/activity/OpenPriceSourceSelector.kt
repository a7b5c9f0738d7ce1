/*
 * Action that launches InventoryPriceSourceActivity from the held preferences activity when
 * invoked.
 */
package com.netease.buff.settings_preferences.ui.activity

internal class OpenPriceSourceSelector(private val activity: PreferencesActivity) : () -> Unit {
    override fun invoke() {
        InventoryPriceSourceActivity.launch(activity)
    }
}
