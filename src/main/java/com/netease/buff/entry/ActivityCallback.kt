package com.netease.buff.entry

import fc.FeatureSwitches
import si.GameNotifier

class ActivityCallback(private val activity: MainActivity) : GameNotifier.Callback() {
    override fun onChanged() {
        activity.showAnnouncement(animate = false)
        activity.startFilterUpdate()
        // Unlike the two steps above, this refresh runs only while the switch is on.
        if (FeatureSwitches.isEnabled()) {
            activity.refreshTradeFiltersStatic()
        }
    }
}
