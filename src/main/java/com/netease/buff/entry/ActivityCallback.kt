/*
 * Refreshes the main activity's announcement and filters whenever the event center reports a
 * change.
 */
package com.netease.buff.entry

import events.EventCenter
import features.FeatureSwitchStore

class ActivityCallback(private val activity: MainActivity) : EventCenter.Listener() {
    override fun onChanged() {
        activity.showAnnouncement(animate = false)
        activity.startFilterUpdate()
        // Trade filters are refreshed only while the feature switch is enabled.
        if (FeatureSwitchStore.isEnabled()) {
            activity.refreshTradeFiltersStatic()
        }
    }
}
