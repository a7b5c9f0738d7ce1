/*
 * Wraps activity.refreshState as a no-argument function that invoke calls through refreshState.
 */
package com.netease.buff.listing.creation.ui

internal class RefreshStateAction(private val activity: SellingActivity) : () -> Unit {
    private fun refreshState() {
        activity.refreshState()
    }

    override fun invoke() {
        refreshState()
    }
}
