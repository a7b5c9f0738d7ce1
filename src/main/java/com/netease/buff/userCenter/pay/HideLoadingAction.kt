/*
 * Hides the pay screen's loading view first, then runs the completion callback.
 */
package com.netease.buff.userCenter.pay

import extensions.hide

class HideLoadingAction(private val activity: PayActivity, private val onComplete: () -> Unit) : () -> Unit {
    override fun invoke() {
        activity.binding.loadingView.hide()
        onComplete()
    }
}
