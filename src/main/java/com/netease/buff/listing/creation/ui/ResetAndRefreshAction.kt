/*
 * Starts a reset: marks it pending in the view model, clears the bottom bar, then returns the Job
 * from activity.launchReset.
 */
package com.netease.buff.listing.creation.ui

import kotlinx.coroutines.Job

internal class ResetAndRefreshAction(private val activity: SellingActivity) : () -> Job {
    override fun invoke(): Job {
        activity.viewModel.setResetPending(true)
        activity.binding.bottomBar.clear()
        return activity.launchReset()
    }
}
