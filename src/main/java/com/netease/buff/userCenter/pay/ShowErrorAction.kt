/*
 * On an error message, hides loading, shows the message as a short toast, then goes back from
 * child pages.
 */
package com.netease.buff.userCenter.pay

import extensions.hide

class ShowErrorAction(private val activity: PayActivity) : (String) -> Unit {
    override fun invoke(message: String) {
        activity.binding.loadingView.hide()
        activity.toastShort(message)
        activity.backFromChildren()
    }
}
