/*
 * Polls every 100 ms on the given handler until the sell list has nothing remaining, then hides
 * the sell bar with a transition.
 */
package com.netease.buff.listing.creation.ui

import android.os.Handler
import android.view.View
import transitions.ViewTransitions

internal class ShowSellBarTipRunnable(private val activity: SellingActivity, private val handler: Handler) : Runnable {
    override fun run() {
        // Polling stops for good once the activity is finishing or destroyed.
        if (activity.isFinishingOrDestroyed()) return

        if (activity.sellList.remainingCount() <= 0) {
            val sellBar = activity.binding.sellBar
            ViewTransitions.setVisibility(sellBar, View.GONE)
        }
        else {
            handler.postDelayed(this, 100L)
        }
    }
}
