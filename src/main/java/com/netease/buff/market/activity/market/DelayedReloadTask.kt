package com.netease.buff.market.activity.market

import scheduler.Scheduler

/**
 * A task that reloads the market selling list unless its view is hidden.
 * @param fragment the market selling fragment
 */
internal class DelayedReloadTask(private val fragment: MarketSellingFragment): Scheduler.Task() {

    /**
     * Run the task.
     */
    override fun execute() {
        // The view is null once destroyed, so a late run does nothing.
        val view = fragment.view
        if (view != null && view.isShown) {
            fragment.reload()
        }
    }
}
